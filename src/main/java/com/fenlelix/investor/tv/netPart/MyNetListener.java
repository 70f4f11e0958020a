/*
 * The callback contract MyNetChannel uses to pass on errors and received data.
 */
package com.fenlelix.investor.tv.netPart;

import java.util.EventListener;

public interface MyNetListener extends EventListener {
	void hasError(int err, String errMsg);
	
	void hasData(short dataType, byte[] buff, int offest);
}
