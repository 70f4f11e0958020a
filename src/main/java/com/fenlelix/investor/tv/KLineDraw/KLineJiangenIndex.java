/*
 * Draws a fan of rays from a start point picked on a candlestick chart, with the start and a
 * second point taken from a KLineDrawTool as bar indices and prices. draw maps prices to pixel y
 * inside the given rectangle and bar indices to pixel x using the bar width from setKlineWidth. It
 * then picks one of four quadrants from where the end point lies relative to the start. In that
 * quadrant it draws a vertical ray, a horizontal ray and nine sloped rays whose slopes are the
 * start-to-end slope times 1, 1/2, 1/3, 1/4, 1/8, 2, 3, 4 and 8.
 */
package com.fenlelix.investor.tv.KLineDraw;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * KLine的jiangen画线工具
 */
@SuppressLint("DrawAllocation")
public class KLineJiangenIndex {
	/**
	 * Quadrant codes stored by draw: RIGHT or LEFT compares end x with start x, and BOTTOM or TOP
	 * compares end y with start y in screen coordinates, where y grows downward.
	 */
	public static final int JIANGEN_INDEX_LEFT_TOP = 1;
	public static final int JIANGEN_INDEX_LEFT_BOTTOM = 2;
	public static final int JIANGEN_INDEX_RIGHT_TOP = 3;
	public static final int JIANGEN_INDEX_RIGHT_BOTTOM = 4;
	
	private int LINE_COLOR = 0xffff0000;
	private int TEXT_COLOR =0xffff0000;
	/**
	 * Quadrant chosen by the most recent draw; it stays 0 until draw first runs.
	 */
	private int _jiangen_index_d = 0;
	
	private boolean isInit = false;
	/**
	 * Pixel width of one bar; each bar-index difference is multiplied by it to get a horizontal
	 * distance.
	 */
	private int _klineWidth = 7;

	public void setKlineWidth(int w){
		_klineWidth = w;
	}
	
	public void setPosition(float startx, float starty, float endx, float endy){
		
	}
	public void clear() {
		setPosition(0, 0, 0, 0);
	}
	/**
	 * 画江恩角度线
	 */
	public void draw(Canvas canvas, float x, float y, float w, float h, KLineDrawTool tool, int currIndex, float max, float min){
		// Saving before clipping and restoring at the end keeps the clip from affecting later
		// drawing on the same canvas.
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
		Paint mPaintLine = new Paint();
		mPaintLine.setColor(LINE_COLOR);
		
		// Rays are drawn out to the full canvas edges, not the rectangle's edges, so the clip set
		// above is what trims them to the chart area.
		float width = canvas.getWidth();
		float height = canvas.getHeight();
		
		Paint mPaintFont = new Paint();
		mPaintFont.setColor(TEXT_COLOR);
		mPaintFont.setTextSize(12);
		mPaintFont.setAntiAlias(true);
		
		float _d = 0;
		// Price per pixel: with max 110, min 100 and h 200, px is 0.05, so a price of 105 maps to
		// y + 200 - 100 = y + 100; max equal to min makes px zero and the divisions below give
		// infinite values.
		float px = (max - min) / h;
		float _startY = y + h - (tool._startY - min) / px;
		float _endY = y + h - (tool._endY - min) / px;
		
		// Bars before currIndex get x left of the rectangle: with bar width 7, start index 50 and
		// currIndex 40, the start lands at x + 70.
		float _startX = x + this._klineWidth * (tool._startIndex - currIndex);
		float _endX = x + this._klineWidth * (tool._endIndex - currIndex);
		
		// Equal x values fall into a LEFT quadrant and equal y values into a TOP quadrant.
		if(_endX > _startX){
			if(_endY > _startY){
				this._jiangen_index_d = JIANGEN_INDEX_RIGHT_BOTTOM;
			}else{
				this._jiangen_index_d = JIANGEN_INDEX_RIGHT_TOP;
			}
		}else{
			if(_endY > _startY){
				this._jiangen_index_d = JIANGEN_INDEX_LEFT_BOTTOM;
			}else{
				this._jiangen_index_d = JIANGEN_INDEX_LEFT_TOP;
			}
		}
		//画线
		if (_jiangen_index_d == JIANGEN_INDEX_RIGHT_BOTTOM){
			//下右
			canvas.drawLine(_startX, _startY, _startX, height, mPaintLine);
			canvas.drawLine(_startX, _startY, width, _startY, mPaintLine);
			// _d is the vertical offset where the base ray meets the right canvas edge, found as
			// slope times horizontal run: start x 100, end x 150, a y rise of 20 and width 500
			// give slope 0.4 and _d 160.
			_d = (width - _startX)* (_endY - _startY)/(_endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY + _d, mPaintLine);
			// Dividing the y difference by 2, 3, 4 and 8 gives rays flatter than the base ray.
			_d = (width - _startX)* ((_endY - _startY) / 2)/(_endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY + _d, mPaintLine);
			_d = (width - _startX)* ((_endY - _startY) / 3)/(_endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY + _d, mPaintLine);
			_d = (width - _startX)* ((_endY - _startY) / 4)/(_endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY + _d, mPaintLine);
			_d = (width - _startX)* ((_endY - _startY) / 8)/(_endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY + _d, mPaintLine);
			
			// Multiplying the y difference by 2, 3, 4 and 8 gives rays steeper than the base ray.
			_d = (width - _startX)* ((_endY - _startY) * 2)/(_endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY + _d, mPaintLine);
			_d = (width - _startX)* ((_endY - _startY) * 3)/(_endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY + _d, mPaintLine);
			_d = (width - _startX)* ((_endY - _startY) * 4)/(_endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY + _d, mPaintLine);
			_d = (width - _startX)* ((_endY - _startY) * 8)/(_endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY + _d, mPaintLine);
		}else if (_jiangen_index_d == JIANGEN_INDEX_RIGHT_TOP){
			//上右
			canvas.drawLine(_startX, _startY, _startX, 0, mPaintLine);
			canvas.drawLine(_startX, _startY, width, _startY, mPaintLine);
			// In the upward case the end y is smaller, so startY - endY is positive and the offset
			// is subtracted to move up the screen.
			_d = ((width - _startX)* (_startY - _endY))/( _endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY - _d, mPaintLine);
			_d = ((width - _startX)* ((_startY - _endY) / 2))/( _endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY - _d, mPaintLine);
			_d = ((width - _startX)* ((_startY - _endY) / 3))/( _endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY - _d, mPaintLine);
			_d = ((width - _startX)* ((_startY - _endY) / 4))/( _endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY - _d, mPaintLine);
			_d = ((width - _startX)* ((_startY - _endY) / 8))/( _endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY - _d, mPaintLine);
			
			_d = ((width - _startX)* ((_startY - _endY) * 2))/( _endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY - _d, mPaintLine);
			_d = ((width - _startX)* ((_startY - _endY) * 3))/( _endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY - _d, mPaintLine);
			_d = ((width - _startX)* ((_startY - _endY) * 4))/( _endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY - _d, mPaintLine);
			_d = ((width - _startX)* ((_startY - _endY) * 8))/( _endX - _startX);
			canvas.drawLine(_startX, _startY, width, _startY - _d, mPaintLine);
		}else if (_jiangen_index_d == JIANGEN_INDEX_LEFT_BOTTOM){
			//左下
			canvas.drawLine(_startX, _startY, _startX, height, mPaintLine);
			canvas.drawLine(_startX, _startY, 0, _startY, mPaintLine);
			// Leftward rays end at x 0, so the run is the start's distance from the left edge and
			// the divisor startX - endX is the positive bar distance.
			_d = ((_startX - 0)* ( _endY - _startY))/( _startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY + _d, mPaintLine);
			_d = ((_startX - 0)* (( _endY - _startY) / 2))/( _startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY + _d, mPaintLine);
			_d = ((_startX - 0)* (( _endY - _startY) / 3))/( _startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY + _d, mPaintLine);
			_d = ((_startX - 0)* (( _endY - _startY) / 4))/( _startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY + _d, mPaintLine);
			_d = ((_startX - 0)* (( _endY - _startY) / 8))/( _startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY + _d, mPaintLine);
			
			_d = ((_startX - 0)* (( _endY - _startY) * 2))/( _startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY + _d, mPaintLine);
			_d = ((_startX - 0)* (( _endY - _startY) * 3))/( _startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY + _d, mPaintLine);
			_d = ((_startX - 0)* (( _endY - _startY) * 4))/( _startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY + _d, mPaintLine);
			_d = ((_startX - 0)* (( _endY - _startY) * 8))/( _startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY + _d, mPaintLine);
		}else if (_jiangen_index_d == JIANGEN_INDEX_LEFT_TOP){
			//左上
			canvas.drawLine(_startX, _startY, _startX, 0, mPaintLine);
			canvas.drawLine(_startX, _startY, 0, _startY, mPaintLine);			
			// Combines the leftward run with the upward rise, so each ray ends at x 0 above the
			// start.
			_d = ((_startX - 0) * (_startY - _endY))/(_startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY - _d, mPaintLine);
			_d = ((_startX - 0) * ((_startY - _endY) / 2))/(_startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY - _d, mPaintLine);
			_d = ((_startX - 0) * ((_startY - _endY) / 3))/(_startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY - _d, mPaintLine);
			_d = ((_startX - 0) * ((_startY - _endY) / 4))/(_startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY - _d, mPaintLine);
			_d = ((_startX - 0) * ((_startY - _endY) / 8))/(_startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY - _d, mPaintLine);
			
			_d = ((_startX - 0) * ((_startY - _endY) * 2))/(_startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY - _d, mPaintLine);
			_d = ((_startX - 0) * ((_startY - _endY) * 3))/(_startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY - _d, mPaintLine);
			_d = ((_startX - 0) * ((_startY - _endY) * 4))/(_startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY - _d, mPaintLine);
			_d = ((_startX - 0) * ((_startY - _endY) * 8))/(_startX - _endX);
			canvas.drawLine(_startX, _startY, 0, _startY - _d, mPaintLine);
		}
		// Restores the canvas state saved at the start, removing the clip.
		canvas.restore();
	}
}
