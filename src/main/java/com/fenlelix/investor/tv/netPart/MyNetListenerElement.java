/*
 * Pairs a listener with an integer id that starts at -1.
 */
package com.fenlelix.investor.tv.netPart;

public class MyNetListenerElement {
	public int _id = -1;
	public MyNetListener _listener = null;
}
