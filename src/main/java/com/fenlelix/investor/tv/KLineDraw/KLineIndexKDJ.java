/*
 * Computes the K, D and J stochastic lines from a list of bars and draws them on an Android
 * Canvas. setKline runs calc, which fills the three arrays from a nine-bar high/low window, and
 * then GetScale, which finds one shared minimum and maximum across all three lines. draw maps
 * every value into the box using that range. The arrays start empty, so draw shows only the
 * midline and border until setKline has run on a non-empty list.
 */
package com.fenlelix.investor.tv.KLineDraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class KLineIndexKDJ
{
	private float[] _arCurves_j;
	private float[] _arCurves_D;
	private float[] _arCurves_K;
	/**
	 * Lowest and highest values across K, D and J, set by GetScale and used by draw as the
	 * vertical range.
	 */
	private float   _maxScale = 0;
	private float   _minScale = 0;

	private int    _klineWidth = 7;
	
	public void setKlineWidth(int w){
		_klineWidth = w;
	}
	
	public KLineIndexKDJ(){
		_arCurves_j = new float[0];
		_arCurves_D = new float[0];
		_arCurves_K = new float[0];
	}
	
	public void setKline(ArrayList<KLineItem> klines){
		if(klines.size() == 0){
			return;
		}
		
		calc(klines);
		GetScale();
	}
	
	private void calc(ArrayList<KLineItem> klines){
		int nCount = klines.size();
		
		float Close,Max,Min;
		KLineItem item;
		float[] RSV;
		float[] temparCurves_j;
		float[] temparCurves_D;
		float[] temparCurves_K;
		
		if (nCount < 1)
			return;
		RSV          = new float[nCount];
		temparCurves_j = new float[klines.size()];
		temparCurves_D = new float[klines.size()];
		temparCurves_K = new float[klines.size()];
		
		
		// All three lines and the RSV start at 50 for bar 0, which seeds the smoothing in the loop
		// below.
		temparCurves_j[0] = 50.0f;
		temparCurves_D[0] = 50.0f;
		temparCurves_K[0] = 50.0f;
		
		RSV[0] = 50.0f;
		
		for(int i=1;i<nCount;i++)
		{
			item = klines.get(i);
			Close =  item.get_close();
			Max = MaxPrice(klines, i, 9);
			Min = MinPrice(klines, i, 9);
			// A flat range would divide by zero, so RSV is set to 50 for this bar.
			if(Max==Min)
			{
				RSV[i] = 50.0f;
			}
			else
			{
				// RSV places the close within the recent range: a close of 12 with high 14 and low
				// 10 gives 50.
				RSV[i] = (Close - Min) / (Max - Min)*100;
			}
			// Each line blends one third of the new input with two thirds of its previous value.
			// With a previous K of 50 and RSV 80, K is 60; with a previous D of 50, D is about
			// 53.33, and J is 180 - 106.67 = 73.33.
			temparCurves_K[i] = (RSV[i] + 2.0f * temparCurves_K[i - 1]) / 3.0f;
			temparCurves_D[i] = (temparCurves_K[i] + 2.0f * temparCurves_D[i - 1])/ 3.0f;
			temparCurves_j[i] = 3.0f * temparCurves_K[i] - 2.0f * temparCurves_D[i];
		}
		
		_arCurves_j = temparCurves_j;
		_arCurves_D = temparCurves_D;
		_arCurves_K = temparCurves_K;
	}
	
	/**
	 * Returns the highest high of the period bars up to and including bar index. Near the start the
	 * window is clamped to bar 0.
	 */
	private float MaxPrice(ArrayList<KLineItem> klines, int index, int period)
	{
		int start_no = 0;
		float max = 0;
		KLineItem item;
		
		// With period 9, index 3 starts the window at bar 0, and index 10 covers bars 2 through
		// 10.
		if ( index - period + 1 < 0 )
			start_no = 0;
		else
			start_no = index - period + 1;
		
		item = klines.get(start_no);
		max = item.get_max();
		
		for(int i=start_no;i<=index;i++)
		{
			item = klines.get(i);
			if (max <= item.get_max())
				max = item.get_max();
		}
		return max;
	}
	
	/**
	 * Mirrors MaxPrice over the bars' lows, returning the lowest low of the same clamped window.
	 */
	private float MinPrice(ArrayList<KLineItem> klines, int index, int period)
	{
		int start_no = 0;
		float min = 0;
		KLineItem item;
		
		if ( index - period + 1 < 0 )
			start_no = 0;
		else
			start_no = index - period + 1;
		
		item = klines.get(start_no);
		min = item.get_low();
		
		for(int i=start_no;i<=index;i++)
		{
			item = klines.get(i);
			if (min >= item.get_low())
				min = item.get_low();
		}
		return min;
	}
	
	private void GetScale(){
		if(_arCurves_D == null || _arCurves_j==null || _arCurves_K==null)
			return;
		int cR = _arCurves_D.length ;
		float Max;
		float Min;
		float Max1;
		float Min1;
		float Max2;
		float Min2;
		
		// GetScale runs only after calc on a non-empty list, so cR is at least 1. Each extreme is
		// seeded from the last element before the scan.
		Max = Min = _arCurves_j[cR-1];
		Max1 = Min1 = _arCurves_D[cR-1];
		Max2 = Min2 = _arCurves_K[cR-1];
			
		for(int i=0;i<cR;i++)
		{
			if (Max <= _arCurves_j[i]) 
				Max = _arCurves_j[i];
			if (Min >= _arCurves_j[i]) 
				Min = _arCurves_j[i];
			if (Max1 <= _arCurves_D[i]) 
				Max1 = _arCurves_D[i];
			if (Min1 >= _arCurves_D[i]) 
				Min1 = _arCurves_D[i];
			if (Max2 <= _arCurves_K[i]) 
				Max2 = _arCurves_K[i];
			if (Min2 >= _arCurves_K[i]) 
				Min2 = _arCurves_K[i];
		}
		// The overall range is the widest of the three per-line ranges, so all lines share one
		// vertical scale.
		_maxScale = Max;
		if (Max1 > _maxScale)
			_maxScale = Max1;
		if (Max2 > _maxScale)
			_maxScale = Max2;
		
		_minScale = Min;
		if (Min1 < _minScale)
			_minScale = Min1;
		if (Min2 < _minScale)
			_minScale = Min2;
	}
	
	public void draw(Canvas canvas,float x,float y, float w, float h, float scaleWidth){
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL); 
		Paint lineColor = new Paint();
		
		int DivisionLineColor    = 0xFF804000;
		int JColor = 0xFFFF00FF;
		int size    = _arCurves_K.length;
		int size_d  = _arCurves_D.length;
		int size_j  = _arCurves_j.length;
		
		float Max   	 = _maxScale;
		float Min        = _minScale;
		float offestx    = x+scaleWidth;
		float bottomy    = y+h;
		float midy       = y+h / 2; // 中点线y数据
		lineColor.setColor(DivisionLineColor);
		lineColor.setStyle(Paint.Style.STROKE); 
		lineColor.setAlpha(80);
		canvas.drawLine(offestx, midy, x+w, midy, lineColor);
		
		try
		{
			// Lines are drawn only when the three arrays share the same non-zero length, because
			// each step reads index i+1 from all of them.
			if(size > 0 && size == size_d && size == size_j)
			{
				for(int i=0;i<size-1;i++)
				{
					float x1 = offestx+ _klineWidth*i+ _klineWidth/2.0f;
					// Min maps to the bottom edge and Max to the top: with Min 0, Max 100 and h
					// 100, a K of 60 plots 60 pixels above bottomy.
					float y1 = bottomy - (_arCurves_K[i] - Min)*h/(Max - Min);
					float x2 = x1 + _klineWidth;
					float y2 = bottomy - (_arCurves_K[i+1] - Min)*h/(Max - Min);
					paint.setColor(Color.YELLOW);
					canvas.drawLine(x1, y1, x2, y2, paint);
					y1 = bottomy - (_arCurves_D[i] - Min)*h/(Max - Min);
					y2 = bottomy - (_arCurves_D[i+1] - Min)*h/(Max - Min);
					paint.setColor(Color.BLUE);
					canvas.drawLine(x1, y1, x2, y2, paint);
					// The int casts cut the J coordinates to whole pixels, unlike those for K and
					// D.
					y1 = (int)(bottomy - (_arCurves_j[i] - Min)*h/(Max - Min));
					y2 = (int)(bottomy - (_arCurves_j[i+1] - Min)*h/(Max - Min));
					paint.setColor(JColor);
					canvas.drawLine(x1, y1, x2, y2, paint);
				}
				
				Paint mPaintFont = new Paint(Paint.ANTI_ALIAS_FLAG);
				mPaintFont.setColor(Color.WHITE);
				mPaintFont.setTextSize(12);
				mPaintFont.setAntiAlias(true);
				// The label shows the mean of Min and Max, which is the value at the midline drawn
				// earlier.
				float midvalue = (Max+ Min)/2/1.0f;
				canvas.drawText(String.format("%.02f", midvalue),
									x, y+h/2-6, mPaintFont);
			}
			
			lineColor.setColor(Color.GRAY);
			canvas.drawLine(offestx, y, x+w, y, lineColor);
			canvas.drawLine(x+w, y, x+w, y+h, lineColor);
			canvas.drawLine(offestx, y+h, x+w, y+h, lineColor);
			canvas.drawLine(offestx, y, offestx, y+h, lineColor);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}  
}
