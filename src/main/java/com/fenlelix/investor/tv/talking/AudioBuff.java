/*
 * Holds one captured PCM chunk: its byte array and the count of valid bytes.
 */
package com.fenlelix.investor.tv.talking;

public class AudioBuff
{
	public byte[] _buff = null;
	public int _size   = 0;
}
