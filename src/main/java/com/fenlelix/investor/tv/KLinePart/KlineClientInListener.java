/*
 * Listener tagged as an EventListener that is handed a byte array through rev.
 */
package com.fenlelix.investor.tv.KLinePart;

import java.util.EventListener;

public interface KlineClientInListener extends EventListener{
	
	public void rev(byte[] _recBuff);
	
}
