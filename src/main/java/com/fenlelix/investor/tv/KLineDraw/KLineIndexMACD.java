/*
 * Computes MACD lines from bar closes and draws them as a histogram with two lines on an Android
 * Canvas. setKline copies the closes, and calc builds the DIFF line from two IndexExpMA averages
 * (periods 12 and 26), a second line from DIFF with period 9, and their difference as Result.
 * calcScale then finds one shared range across all three lists. drawMacd places zero on a midline
 * derived from that range and draws bars above or below it.
 */
package com.fenlelix.investor.tv.KLineDraw;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

@SuppressLint("DrawAllocation")
public class KLineIndexMACD
{
	private static final int SMOOTH_INDEX = 2;
	/**
	 * arCurves1 holds DIFF and arCurves2 the line derived from it with period 9. calc swaps in all
	 * three lists together at its end.
	 */
	private ArrayList<Float>  arCurves1      = new ArrayList<Float>();
	private ArrayList<Float>  arCurves2      = new ArrayList<Float>();
	/**
	 * Per-bar DIFF minus arCurves2, drawn as the histogram bars.
	 */
	private ArrayList<Float>  Result         = new ArrayList<Float>();

	private float   maxScale;
	private float   minScale; 
	private int     _klineWidth = 7;
	
	public void setKlineWidth(int w){
		_klineWidth = w;
	}
	
	public void setKline(ArrayList<KLineItem> klines){
		if(klines.size() == 0){
			return;
		}
		
		ArrayList<Float> closeprices = new ArrayList<Float>();
		for(int i=0;i<klines.size();i++){
			KLineItem item = klines.get(i);
			closeprices.add(item.get_close());
		}
		 
		// Failures only print a message; the previous lists and scale stay in use.
		if(!calc(closeprices))
		{
			System.out.println("calc fail!!!!!!!!!");
		}
		if(!calcScale())
		{
			System.out.println("calc scale fail!!!!!!!!!");
		}
	}
	
	private boolean calc(ArrayList<Float> closes)
	{
		float v;
		float f1, f2;
		
		int nCount = closes.size();
		
		if (nCount < 1)
		{
			return false;
		}
		
		ArrayList<Float> temparCurves1   = new ArrayList<Float>();
		ArrayList<Float> temparCurves2   = new ArrayList<Float>();
		ArrayList<Float> tempResult      = new ArrayList<Float>();
		
		ArrayList<Float> ema12 = new ArrayList<Float>();
		ArrayList<Float> ema26 = new ArrayList<Float>();
		IndexExpMA.calc(closes, ema12, 12, SMOOTH_INDEX);
		IndexExpMA.calc(closes, ema26, 26, SMOOTH_INDEX);
		
		// DIFF = EMA12 - EMA26
		for (int i = 0; i < nCount; i++)
		{
			f1 = ema12.get(i);
			f2 = ema26.get(i);
			v = f1-f2;
			temparCurves1.add(v);
		}

		IndexExpMA.calcInput(temparCurves1, temparCurves2, 9, SMOOTH_INDEX);
		for (int i = 0; i < nCount; i++)
		{
			// The histogram value is DIFF minus the period-9 line: DIFF 0.8 and 0.5 give 0.3.
			v = temparCurves1.get(i)-temparCurves2.get(i);
			tempResult.add(v);
		}

		arCurves1 = temparCurves1;
		arCurves2 = temparCurves2;
		Result = tempResult;
		
		return true;
	}

	private boolean calcScale(){
		if(Result.size() == 0||arCurves1.size() == 0 || arCurves2.size() == 0)  {
			return false;
		}
		int size = Result.size();
		float Max1;
		float Min1;
		float Max2;
		float Min2;
		float Max3;
		float Min3;
		float cr,ca1,ca2;
		// Each min and max is seeded from index 0, and the final range spans all three lists.
		Min1 = Max1 = Result.get(0);
		Min2 = Max2 = arCurves1.get(0);
		Min3 = Max3 = arCurves2.get(0);
		
		for(int i=0;i<size;i++) {
			cr = Result.get(i);
			ca1 = arCurves1.get(i);
			ca2 = arCurves2.get(i);
			if(Max1<=cr) Max1 = cr;
			if(Min1>=cr) Min1 =cr;
			if(Max2 <=ca1) Max2 = ca1;
			if(Min2 >=ca1) Min2 = ca1;
			if(Max3 <=ca2) Max3 = ca2;
			if(Min3 >=ca2) Min3 = ca2;
		}
		
		maxScale=Max1;
		if(Max2 > maxScale) maxScale = Max2;
		if(Max3 > maxScale) maxScale = Max3;
		
		minScale = Min1;
		if(Min2 < minScale) minScale = Min2;
		if(Min3 < minScale) minScale = Min3;
		return true;
	}
	

	public void drawMacd(Canvas canvas, float x, float y, float w, float h, float scaleWidth)
	{
		try
		{
			Paint UpPriceColor = new Paint();
			UpPriceColor.setColor(Color.RED);
			Paint DownPriceColor = new Paint();
			DownPriceColor.setColor(Color.GREEN);
			Paint  DIFColor  = new Paint();
			DIFColor.setColor(Color.CYAN);
			Paint  DEAColor  = new Paint();
			DEAColor.setColor(Color.BLUE);
			Paint  textColor     = new Paint();
			textColor.setColor(Color.BLACK);
			Paint mPaintFont = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintFont.setColor(Color.WHITE);
			mPaintFont.setTextSize(12);
			mPaintFont.setAntiAlias(true);
			Paint lineColor = new Paint();
			
		 	float basex=x+scaleWidth;
			float basey=y;
			float height=h;			 //h
			// basex+width works out to x+w, the right edge of the box.
			float width=w-scaleWidth; 	//w

			if(Result.size() > 1)
			{
				float a =Math.abs(maxScale),b = Math.abs(minScale);
				// pricepx is value units per pixel across the span from minScale to maxScale, and
				// midy is the zero line, placed a/pricepx below the top. With maxScale 3, minScale
				// -1 and height 80, pricepx is 0.05 and midy sits 60 pixels down.
				float pricepx = (a+b)/height;
				float midy;
				// When maxScale is zero, the zero line is the top edge.
				if(a ==0) midy =basey;
				else midy = basey+a/pricepx;	

				// draw scales
				canvas.drawText(String.format("%.02f",maxScale),4+x,14+y,mPaintFont);
				canvas.drawText("0.0",4+x,6+midy,mPaintFont);
				canvas.drawText(String.format("%.02f",minScale),4+x,(y+h-2),mPaintFont);

				int size    = Result.size();
				int size_a1 = arCurves1.size();
				int size_a2 = arCurves2.size();

				lineColor.setColor(Color.BLUE);
				canvas.drawLine(basex, midy, basex+width, midy, lineColor);
				// Bars and lines are drawn only when all three lists have the same length, because
				// each step reads index i and i+1 from them.
				if(size == size_a1 && size == size_a2)
				{
					// 绘制MACD曲线
					for(int i=0;i<size;i++)
					{
						// Slot i starts _klineWidth*i past basex. The lines below start at
						// _klineWidth/2, which is integer division, so a width of 7 puts them 3
						// pixels into the slot.
						float offestx = basex+ _klineWidth*i;
						float macdvalue = Result.get(i);
						// Each bar leaves a one-pixel gap on both sides of its slot.
						float x1 = offestx+1,x2 = offestx+ _klineWidth-1,y1,y2;
						if (macdvalue > 0)
						{
							// A positive value rises from the zero line: 1.5 with pricepx 0.05
							// gives a 30-pixel red bar. Negative values hang below the line in
							// green.
							y1 = midy-macdvalue/pricepx;
							y2 = midy;
							canvas.drawRect(x1, y1, x2, y2, UpPriceColor);
						}
						else
						{
							y1 = midy;
							y2 = midy-macdvalue/pricepx;
							canvas.drawRect(x1, y1, x2, y2, DownPriceColor);
						}
						// The last value has its bar only: the lines join each value to the next.
						if (i == size - 1)
							break;
						// 绘制DIFF曲线
						x1 = offestx+ _klineWidth/2;
						x2 = x1+ _klineWidth;
						y1 = midy-arCurves1.get(i)/pricepx;
						y2 = midy-arCurves1.get(i+1)/pricepx;
						canvas.drawLine(x1, y1, x2, y2, DIFColor);
						// 绘制DEA曲线
						y1 = midy-arCurves2.get(i)/pricepx;
						y2 = midy-arCurves2.get(i+1)/pricepx;
						canvas.drawLine(x1, y1, x2, y2, DEAColor);					
					}
				}
				// draw border
				lineColor.setColor(Color.GRAY);
				canvas.drawLine(basex, basey, basex+width, basey, lineColor);
				canvas.drawLine(basex+width, basey, basex+width, basey+h, lineColor);
				canvas.drawLine(basex, basey+h, basex+width, basey+h, lineColor);
				canvas.drawLine(basex, basey, basex, basey+h, lineColor);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("fail");
		}
	}
}
