/*
 * Callbacks through which MyNetReader reports decoded data or errors.
 */
package com.fenlelix.investor.tv.netPart;

public interface MyNetReadListener{
	public void hasNetError(int errorCode, String errorMessage);
	
	public void hasData(short dataType, final byte[] dataBuff, int offest);
}
