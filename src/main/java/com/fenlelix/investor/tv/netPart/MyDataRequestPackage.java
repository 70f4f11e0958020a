/*
 * Header fields and payload of one outgoing message; pushSendData fills it in as a single-part
 * package.
 */
package com.fenlelix.investor.tv.netPart;

public class MyDataRequestPackage {
	public byte command = 0;
	
	public int session = 0;
	
	public int packageLen = 0;
	
	public byte packageCount = 0;
	
	public byte packageOrder = 0;
	
	public short dataType = 0;
	
	public boolean isEncrytp = false;
	
	public boolean isZip = false;
	
	public byte[] dataBody = null;
}
