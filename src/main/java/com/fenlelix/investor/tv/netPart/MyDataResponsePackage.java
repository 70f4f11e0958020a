/*
 * Header fields and payload of one received message, without the type, encryption or zip fields.
 */
package com.fenlelix.investor.tv.netPart;

public class MyDataResponsePackage {
	public byte command = 0;
	
	public int session = 0;
	
	public int packageLen = 0;
	
	public byte packageCount = 0;
	
	public byte packageOrder = 0;
	
	public byte[] dataBody = null;
}
