/*
 * Holds a chart drawing tool's type and its two anchors, each a bar index and a price value, which
 * KLineGoldenRatioIndex maps to screen points.
 */
package com.fenlelix.investor.tv.KLineDraw;

public class KLineDrawTool {
	public static final int DRAW_TOOL_NONE = 0;
	public static final int DRAW_TOOL_LINE = 1;
	public static final int DRAW_TOOL_GOLDEN = 2;
	public static final int DRAW_TOOL_JIANGEN = 3;
	public static final int DRAW_TOOL_CLEAR = 4;
	
	public int _count = 0;
	public int _type = 0;
	public int _startIndex = 0;
	public float _startY = 0;
	public int _endIndex = 0;
	public float _endY = 0;
}
