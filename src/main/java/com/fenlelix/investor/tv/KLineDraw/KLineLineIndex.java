/*
 * Draws a straight line through two points chosen on a chart, extended from the left edge to the
 * right edge of the drawing rectangle, and marks each chosen point with a small square. draw
 * clamps each price into the min to max range before mapping it to pixel y. It converts bar
 * indices to x offsets relative to the rectangle using the bar width from setKlineWidth.
 */
package com.fenlelix.investor.tv.KLineDraw;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * KLine的直线画线工具
 */
@SuppressLint("DrawAllocation")
public class KLineLineIndex {
	
	private int LINE_COLOR = 0xffff0000;
	private int NODE_COLOR = 0xffffffff;
	
	private int _klineWidth = 7;

	public void setKlineWidth(int w) {
		_klineWidth = w;
	}
	
	public void setPosition(float startx, float starty, float endx, float endy){
		
	}
	public void clear() {
	}
	/**
	 * 画直线
	 */
	public void draw(Canvas canvas, float x, float y, float w, float h, KLineDrawTool tool, int currIndex,float max, float min){
		Paint mPaintLine = new Paint();
		mPaintLine.setColor(LINE_COLOR);
		Paint mPaintPositive = new Paint();
		mPaintPositive.setColor(NODE_COLOR);
		canvas.save();
		
		canvas.clipRect(x, y, x + w, y + h);
		// This x is relative to the rectangle, and x is added only when drawing.
		float _startX = this._klineWidth * (tool._startIndex - currIndex);
		float _endX;
		float _startY;
		float _endY;
		float px = (max - min) / h;
		
		// Prices outside max or min are pinned to the top or bottom edge, so the marker stays
		// visible.
		if (tool._startY >= max) {
			_startY = y;
		}else if (tool._startY <= min) {
			_startY = y + h;
		}else{
			_startY = y + h - (tool._startY - min) / px;
		}
		_endX = this._klineWidth * (tool._endIndex - currIndex);
		if (tool._endY >= max) {
			_endY = y;
		}else if (tool._endY <= min) {
			_endY = y + h;
		}else{
			_endY = y + h - (tool._endY - min) / px;
		}
		float _leftX = 0;
		// Right-edge and left-edge y values come from the line equation: start (10, 50), end (20,
		// 70) and w 100 give _rightY 230 and _leftY 30.
		float _rightY = (w - _startX) * (_endY - _startY) / (_endX - _startX) + _startY;
		float _leftY = (_leftX - _startX) * (_endY - _startY) / (_endX - _startX) + _startY;
		if (_endX == _startX) { // both points on one bar: the line through them is vertical
			canvas.drawLine(x + _startX, y, x + _startX, y + h, mPaintLine);
		} else {
			canvas.drawLine(x + _leftX, _leftY, x + w, _rightY, mPaintLine);
		}
		//原始点
		canvas.drawRect(x + _startX - 2, _startY - 2, x + _startX + 2, _startY + 2, mPaintPositive);
		// Each marker is a 4-pixel square centered on its point.
		canvas.drawRect(x + _endX - 2, _endY - 2, x + _endX + 2, _endY + 2, mPaintPositive);
		canvas.restore();
	}
}
