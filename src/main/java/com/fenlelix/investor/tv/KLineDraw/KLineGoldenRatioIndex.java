/*
 * Draws retracement levels between two anchors held in a KLineDrawTool, clipped to the chart box.
 * draw maps the anchor prices to y through the supplied max/min range and the anchor bar indices
 * to x relative to currIndex. It then draws horizontal lines at the 0, 0.236, 0.382, 0.5, 0.618
 * and 1 fractions of the vertical span, a line joining the anchors, and a marker on each anchor.
 * setPosition and the colour setters only store values.
 */
package com.fenlelix.investor.tv.KLineDraw;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

@SuppressLint("DrawAllocation")
public class KLineGoldenRatioIndex {
	private float _percent1 = 0.236f;
	private float _percent2 = 0.382f;
	private float _percent3 = 0.5f;
	private float _percent4 = 0.618f;
	private float _lineTX = 0;
	private float _lineTY = 0;
	private float _lineBX = 0;
	private float _lineBY = 0;
	private int LINE_COLOR = Color.YELLOW;
	private int NODE_COLOR = Color.WHITE;
	private int TEXT_COLOR = Color.RED;
	private boolean isInit = false;
	private int _klineWidth = 7;
	public void setKlineWidth(int w){	
		_klineWidth = w;
	}
	
	public void setPosition(float startx,float starty,float endx,float endy){
		_lineTX = startx;
		_lineTY = starty;
		_lineBX = endx;
		_lineBY = endy;
		this.isInit = true;
	}
	
	public void clear(){
		this.setPosition(0, -5, 0, -5);
	}
	public void setLineColor(int color){
		LINE_COLOR = color;
	}
	public void setTextColor(int color){
		TEXT_COLOR = color;
	}
	public void setNodeColor(int color){
		NODE_COLOR = color;
	}
	public void draw(Canvas canvas, float x, float y, float w, float h,KLineDrawTool tool,int currIndex,float max,float min){
		// Saves the canvas before clipping and restores it at the end, so the clip doesn't reach
		// later drawing.
		canvas.save();
		canvas.clipRect(x,y,x + w,y + h);
		Paint mPaintLine = new Paint();
		mPaintLine.setColor(LINE_COLOR);
		Paint mPaintFont = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintFont.setColor(TEXT_COLOR);
		mPaintFont.setTextSize(12);
		mPaintFont.setAntiAlias(true);
		Paint mPaintPositive = new Paint();
		mPaintPositive.setColor(NODE_COLOR);
		
		float px = (max - min) / h;
		float starty = y + h - ((tool._startY - min)/px);
		float endy = y + h - ((tool._endY - min)/px);
		// The x position counts bars from the first visible one: start 30, currIndex 20 and width
		// 7 give x + 70.
		int index = tool._startIndex - currIndex;
		
		float startx = x + _klineWidth * index;
		index = tool._endIndex - currIndex;
		float endx = x + _klineWidth * index;

		
		float width = w;
		// Signed span from start to end. Each level sits at starty + height*fraction, so with
		// starty 100 and endy 200 the 0.382 line lies at 138.2.
		float height = endy - starty;
		canvas.drawLine(x, starty, x + width, starty, mPaintLine);
		canvas.drawText("0.000", startx+2, starty + 12, mPaintFont);
		float offesty = starty + height * _percent1;
		canvas.drawLine(x, offesty, x + width, offesty, mPaintLine);
		canvas.drawText("0.236", startx+2, offesty + 12, mPaintFont);
		offesty = starty + height * _percent2;
		canvas.drawLine(x, offesty, x + width, offesty, mPaintLine);
		canvas.drawText("0.382", startx+2, offesty + 12, mPaintFont);
		offesty = starty + height * _percent3;
		canvas.drawLine(x, offesty, x + width, offesty, mPaintLine);
		canvas.drawText("0.500", startx+2, offesty + 12, mPaintFont);
		offesty = starty + height * _percent4;
		canvas.drawLine(x, offesty, x + width, offesty, mPaintLine);
		canvas.drawText("0.618", startx+2, offesty + 12, mPaintFont);
		offesty = starty + height * 1;
		canvas.drawLine(x, offesty, x + width, offesty, mPaintLine);
		// This label goes 4 pixels above its line, while the others go 12 below.
		canvas.drawText("1.000", startx+2, offesty - 4, mPaintFont);

		canvas.drawLine(startx, starty, endx, endy, mPaintLine);	
		// Small markers, 4 pixels wide, drawn below the start point and above the end point.
		canvas.drawRect(startx-2,starty,startx+2,starty+5, mPaintPositive);
		canvas.drawRect(endx-2,endy,endx+2,endy-5, mPaintPositive);
		
		canvas.restore();
	}

}
