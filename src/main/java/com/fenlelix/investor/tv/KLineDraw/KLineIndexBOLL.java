/*
 * Computes Bollinger-style bands from a list of bars and draws them on an Android Canvas. setKline
 * copies the closes, builds a middle line with IndexExpMA, derives upper and lower lines from it,
 * and stores a three-step price scale. draw later reads those arrays and the scale to plot three
 * polylines inside a bordered box. setKline must run on a non-empty list before draw shows any
 * lines, because the result arrays start empty.
 */
package com.fenlelix.investor.tv.KLineDraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class KLineIndexBOLL
{
	/**
	 * Upper, middle and lower lines, one value per bar. calc replaces all three at its end, so
	 * draw never sees a half-filled set.
	 */
	private float[]  Result1     = new float[0];
	private float[]  Result2     = new float[0];
	private float[]  Result3     = new float[0];
	private int      nCount;
	/**
	 * Prices at the bottom, middle and top of the chart. draw maps ScalesOfBOLL[0] to the bottom
	 * edge and ScalesOfBOLL[2] to the top edge.
	 */
	private float[]  ScalesOfBOLL= new float[BOLL_SCALES_COUNT];
	
	private static final int nPeriod              = 20;
	private static final int BOLL_K               = 2;
	private static final int Curves_type		  = 1;
	private static final int BOLL_SCALES_COUNT       = 3;
	
	private static final int DivisionLineColor    = 0xFF804000;
	private static final int UBColor 			  = 0xFFFF0000;
	private static final int LBColor   			  = 0xFF00FF00;
	private static final int MAColor			  = 0xFF00FFFF;

	private static final int ScalesColor		  = 0xFFFF0000;
	
	private static final int UpColor              = 0xFFFF0000;
	private static final int DownColor            = 0xFF00FFFF;

	/**
	 * Horizontal pixels per bar; bar i is plotted at i times this width plus half of it.
	 */
	private int    _klineWidth = 7;
	
	public void setKlineWidth(int w){
		_klineWidth = w;
	}
	
	public void setKline(ArrayList<KLineItem> klines){
		// An empty list leaves the previous results and scale in place.
		if(klines.size() == 0){
			return;
		}
		calc(klines);
	}
	
	private boolean calc(ArrayList<KLineItem> klines)
	{
		nCount = klines.size();
		
		int nCount_modify = klines.size();
		float[] arDeviation = new float[nCount_modify];
		float[] arSD = new float[nCount_modify];
		float[] close = new float[nCount_modify];
		KLineItem item;
		float[] tempResult1 = new float[nCount_modify];
		float[] tempResult2 = new float[nCount_modify];
		float[] tempResult3 = new float[nCount_modify];

		for(int i = 0; i < nCount_modify; i++)
		{
			item = klines.get(i);
			close[i] = item.get_close();
		}
		  
		IndexExpMA.ccMovingAverage(close, tempResult2, nCount_modify, nPeriod, Curves_type);

		for(int i = 0; i < nCount_modify; i++)
		{
			item = klines.get(i);
			arDeviation[i] = item.get_close() - tempResult2[i];
		}
		   
		IndexExpMA.ccSSD(arDeviation, arSD, nCount_modify, nPeriod);
		   
		for(int i = 0; i < nCount_modify; i++)
		{
			// Upper and lower lines sit BOLL_K (2) times arSD above and below the middle line; for
			// example, middle 10 and arSD 0.5 give 11 and 9.
			tempResult1[i] = (tempResult2[i] + arSD[i] * BOLL_K);
			tempResult3[i] = (tempResult2[i] - arSD[i] * BOLL_K);
		}
		  
		double BOLLMax = 0;
		double BOLLMin = tempResult3[0];

		for(int i=0;i<nCount;i++) {
			if(BOLLMax < tempResult1[i])
			BOLLMax = tempResult1[i];
	
			if(BOLLMin > tempResult3[i])
			BOLLMin = tempResult3[i];
		}
		  
		// The range is widened to the bars' own highs and lows, so prices outside the bands still
		// fit in the box.
		for(int i = 0; i < nCount; i++)
		{
			item = klines.get(i);
			if(item.get_max() > BOLLMax)
			{
				BOLLMax = item.get_max();
			}
			   
			if(item.get_low() < BOLLMin)
			{
				BOLLMin = item.get_low();
			}
		}
		  
		for(int i = 0; i < BOLL_SCALES_COUNT; i++)
		{
			// Splits the range into halves: min 10 and max 14 give scales 10, 12 and 14.
			ScalesOfBOLL[i] = (float)(BOLLMin + (BOLLMax - BOLLMin) / 2.0 * i);
		}
		   
		Result1 = tempResult1;
		Result2 = tempResult2;
		Result3 = tempResult3;	
		return true;
	  
	}
	
	public void draw(Canvas canvas,float x,float y, float w, float h, float scaleWidth) {
		Paint mPaintFont = new Paint();
		mPaintFont.setColor(Color.WHITE);
		mPaintFont.setTextSize(12);
		mPaintFont.setAntiAlias(true);
		Paint linepaint = new Paint();
		float divide = 0;
		
		try {
			// draw scales
			divide = 1.0f;
			// The label is the mean of the bottom and top scales, which is the price at the
			// horizontal middle line drawn next.
			canvas.drawText(String.format("%.02f", (ScalesOfBOLL[0]+ScalesOfBOLL[2])/2/divide ),
								x,y+h/2-6, mPaintFont);
			float offestx = x+scaleWidth;
			Paint lineColor = new Paint();
			lineColor.setStyle(Paint.Style.STROKE); 
			lineColor.setColor(Color.GRAY);
			lineColor.setAlpha(80);
			canvas.drawLine(offestx, y+h/2, x+w, y+h/2, lineColor);

			// draw bolL
			for(int j = 0;j<3;j++){
				float[] result = null;
				if(j==0){
					result = Result1;
					linepaint.setColor(UBColor);
				}else if(j==1){
					result = Result2;
					linepaint.setColor(MAColor);
				}else if(j==2){
					result = Result3;
					linepaint.setColor(LBColor);
				}
				for (int i = 0; i < result.length; i++) {
					if (i < result.length-1) {
						float x1 = offestx + _klineWidth * i + _klineWidth / 2.0f;
						// A value equal to the bottom scale lands at y+h and one equal to the top
						// scale lands at y; with scales 10 and 14 and h 80, a value of 12 plots at
						// y+40.
						float y1 = y + h
								- (result[i] - ScalesOfBOLL[0]) * h / (ScalesOfBOLL[2] - ScalesOfBOLL[0]);
						float x2 = x1 + _klineWidth;
						float y2 = y + h
								- (result[i + 1] - ScalesOfBOLL[0]) * h / (ScalesOfBOLL[2] - ScalesOfBOLL[0]);
						canvas.drawLine(x1, y1, x2, y2, linepaint);
					}
				}
			}

			// draw border
			linepaint.setColor(Color.GRAY);
			canvas.drawLine(offestx, y, x+w, y, linepaint);
			canvas.drawLine(x+w, y, x+w, y+h, linepaint);
			canvas.drawLine(offestx, y+h, x+w, y+h, linepaint);
			canvas.drawLine(offestx, y, offestx, y+h, linepaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
