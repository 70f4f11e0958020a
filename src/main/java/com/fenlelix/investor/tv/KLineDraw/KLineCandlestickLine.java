/*
 * Draws a candlestick chart in a box whose left scaleWidth margin holds price labels. setKline
 * copies the bars and finds the overall high and low, and getMax/getMin expose that range so other
 * drawings can share the vertical scale. drawLine writes five labels and three grid lines at
 * quarter steps, then a body and wick for each bar, then a frame.
 */
package com.fenlelix.investor.tv.KLineDraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class KLineCandlestickLine {
	private float _max = 0;
	private float _min = 0;
	private int _klineWidth = 7;
	private ArrayList<KLineItem> _klines = new ArrayList<KLineItem>();
	public void setKlineWidth(int w){	
		_klineWidth = w;
	}
	public void setKline(ArrayList<KLineItem> klines){
		_klines.clear();
		// An empty list clears the bars but keeps the previous _max and _min.
		if(klines.size() == 0){
			return;
		}
		_klines.addAll(klines);
		KLineItem firstitem = klines.get(0);
		_max = firstitem._max;
		_min = firstitem._low;
		for(KLineItem item : klines){
			if(item._max > _max){
				_max = item._max;
			}
			if(item._low < _min){
				_min = item._low;
			}
		}
	}
	
	public float getMax(){
		return _max;
	}
	
	public float getMin(){
		return _min;
	}
	public void drawLine(Canvas canvas, float x, float y, float w, float h,float scaleWidth){
		Paint klineColor = new Paint();
		Paint lineColor = new Paint();
		Paint mPaintFont = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintFont.setColor(Color.WHITE);
		mPaintFont.setTextSize(12);
		mPaintFont.setAntiAlias(true);
		
		float klinestartx = x + scaleWidth;
		// Price units per pixel across the box height.
		float px = (_max - _min) / h;
		// A one-price range has no height: its prices all sit at the bottom edge, beside the min label.
		if (px == 0) px = 1;
		float gh = h/4;
		// One quarter of the range. For max 12 and min 8 the labels read 12, 11, 10, 9, 8 from top
		// to bottom.
		float pricescale = (_max - _min) / 4;
		canvas.drawText(String.format("%.02f", _max), x + 4, y+14, mPaintFont);
		canvas.drawText(String.format("%.02f", _max - 1 * pricescale), x + 4,y+gh+4, mPaintFont);
		canvas.drawText(String.format("%.02f", _max - 2 * pricescale), x + 4,y+2*gh+4, mPaintFont);
		canvas.drawText(String.format("%.02f", _max - 3 * pricescale), x + 4,y+3*gh+4, mPaintFont);
		canvas.drawText(String.format("%.02f", _min), x + 4, y + h - 2, mPaintFont);

		lineColor.setStyle(Paint.Style.STROKE);
		lineColor.setColor(Color.GRAY);
		lineColor.setAlpha(80);
		canvas.drawLine(klinestartx, y+gh, x + w, y+gh, lineColor);
		canvas.drawLine(klinestartx, y+2*gh, x + w, y+2*gh, lineColor);
		canvas.drawLine(klinestartx, y+3*gh, x + w, y+3*gh, lineColor);
		
		try{
			int size = _klines.size();		
			for(int i = 0; i < size; i ++){
				KLineItem item = _klines.get(i);
				float offestx = klinestartx + _klineWidth * i;
				// Insets the body one pixel on each side so adjacent bars don't touch.
				float x1 = offestx + 1;
				float x2 = offestx + _klineWidth - 1;
				float y1 = 0, y2 = 0; 
				// A bar whose close is not below its open is red, with its top at the close;
				// otherwise it is green, with its top at the open. Equal prices give a zero-height
				// body.
				if(item._open <= item._close){
					klineColor.setColor(Color.RED);
					y1 = y + h - ((item._close - _min)/px);
					y2 = y + h - ((item._open - _min)/px);
				} else {
					klineColor.setColor(Color.GREEN);
					y1 = y + h - ((item._open - _min)/px);
					y2 = y + h - ((item._close - _min)/px);
				}
				canvas.drawRect(x1,y1,x2,y2,klineColor);
				// Integer division puts the wick at pixel 3 of a 7-wide bar.
				x1 = offestx + _klineWidth/2;
				y1 = y + h - ((item._max - _min)/px);
				y2 = y + h - ((item._low - _min)/px);
				canvas.drawLine(x1, y1, x1, y2, klineColor);
			}

			lineColor.setColor(Color.GRAY);
			canvas.drawLine(klinestartx, y, x + w, y, lineColor);
			canvas.drawLine(x + w, y, x + w, y + h, lineColor);
			canvas.drawLine(klinestartx, y + h, x + w, y + h, lineColor);
			canvas.drawLine(klinestartx, y, klinestartx, y + h, lineColor);
		}catch(Exception e){
		}
		
	}
}
