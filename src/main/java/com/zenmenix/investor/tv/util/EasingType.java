/*
 * Int constants that BounceInterpolator compares against; the enum is not used there.
 */
package com.zenmenix.investor.tv.util;

public class EasingType {
	public enum Type {
		IN, OUT, INOUT
	};

	public static final int IN = 0;
	public static final int OUT = 1;
	public static final int INOUT = 2;
}
