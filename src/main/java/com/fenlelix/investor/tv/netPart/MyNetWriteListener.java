/*
 * Single callback reporting a network error as a code and an optional message.
 */
package com.fenlelix.investor.tv.netPart;

public interface MyNetWriteListener{
	public void hasNetError(int errorCode, String errorMessage);
}
