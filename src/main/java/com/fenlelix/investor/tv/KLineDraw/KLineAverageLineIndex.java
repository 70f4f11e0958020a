/*
 * Computes a trailing simple average of close prices over a 5, 10, 15 or 20 bar cycle and draws it
 * as a polyline over the bars. setKline copies the bars and builds the averages, and
 * setAverageLineCycle rebuilds them from the stored bars for a new cycle. Both record the lowest
 * and highest average in _low and _max, which draw uses to scale heights into the box. Points use
 * the same x step as KLineCandlestickLine, klinestartx + width*i, offset to the bar centre.
 */
package com.fenlelix.investor.tv.KLineDraw;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

@SuppressLint("DrawAllocation")
public class KLineAverageLineIndex {
	public static final int AVG_LINE_CYCLE_5DAY = 1;
	public static final int AVG_LINE_CYCLE_10DAY = 2;
	public static final int AVG_LINE_CYCLE_15DAY = 3;
	public static final int AVG_LINE_CYCLE_20DAY = 4;
	
	private int _cycle = 0;
	private float _max = 0;
	private float _low = 0;
	private int _klineWidth = 7;
	private ArrayList<KLineItem> _klines = new ArrayList<KLineItem>();
	private ArrayList<Float> _avgs = new ArrayList<Float>();
	
	public KLineAverageLineIndex(int cycle){
		_cycle = cycle;
	}
	
	public void setKlineWidth(int w){
		_klineWidth = w;
	}
	
	/**
	 * Returns 0 when no averages exist yet.
	 */
	public float lastValue(){
		if(_avgs.size() > 0){
			Float last = _avgs.get(_avgs.size()-1);
			if(last != null){
				return last.floatValue();
			}
		}
		return 0;
	}
	
	public void setKline(ArrayList<KLineItem> klines){
		_klines.clear();
		_klines.addAll(klines);
		int daycount = 0;
		if(AVG_LINE_CYCLE_5DAY == _cycle){
			daycount = 5;
		}else if(AVG_LINE_CYCLE_10DAY == _cycle){
			daycount = 10;
		}else if(AVG_LINE_CYCLE_15DAY == _cycle){
			daycount = 15;
		}else if(AVG_LINE_CYCLE_20DAY == _cycle){
			daycount = 20;
		}
		ArrayList<Float> tempavgs = new ArrayList<Float>();
		// Walks from the newest bar back and inserts each average at index 0, so _avgs lines up
		// with _klines. A bar with fewer earlier bars averages only those: on a 5-day cycle, bar 2
		// averages closes 0 to 2.
		for(int i = _klines.size()-1 ; i >= 0; i--){
			float sum = 0;
			int days = 0;
			for(int j = i ; j >= 0 && j > (i-daycount); j--){
				KLineItem item = _klines.get(j);
				sum += item._close;
				days++;
			}
			float avg = sum / days;
			// The first average sets both bounds; later ones widen them.
			if(tempavgs.size() == 0){
				_max = avg;
				_low = avg;
			}else if(avg > _max){
				_max = avg;
			}else if(avg < _low){
				_low = avg;
			}
			tempavgs.add(0,avg);
		}
		_avgs.clear();
		_avgs.addAll(tempavgs);
		
	}
	public void setAverageLineCycle(int cycle){
		_cycle = cycle;
		int daycount = 0;
		if(AVG_LINE_CYCLE_5DAY == _cycle){
			daycount = 5;
		}else if(AVG_LINE_CYCLE_10DAY == _cycle){
			daycount = 10;
		}else if(AVG_LINE_CYCLE_15DAY == _cycle){
			daycount = 15;
		}else if(AVG_LINE_CYCLE_20DAY == _cycle){
			daycount = 20;
		}
		
		// An unknown cycle leaves daycount at 0, so no closes are summed and every average becomes
		// 0.
		_avgs.clear();
		for(int i = _klines.size()-1;i >= 0;i--){
			float sum = 0;
			int j = 0;
			for(; j < daycount; j++){
				if(i-j >= 0){
					KLineItem item = _klines.get(i-j);
					sum += item._close;
				}else{
					break;
				}
			}
			// j is the number of closes summed
			float avg = j > 0 ? sum / j : 0;
			if(_avgs.size() == 0){
				_max = avg;
				_low = avg;
			}else if(avg > _max){
				_max = avg;
			}else if(avg < _low){
				_low = avg;
			}
			_avgs.add(0,avg);
		}
	}
	
	public void draw(Canvas canvas, float x, float y, float w, float h,float scaleWidth){
		Paint mPaintLine = new Paint();
		if(AVG_LINE_CYCLE_5DAY == _cycle){
			mPaintLine.setColor(Color.WHITE);
		}else if(AVG_LINE_CYCLE_10DAY == _cycle){
			mPaintLine.setColor(Color.YELLOW);
		}else if(AVG_LINE_CYCLE_15DAY == _cycle){
			mPaintLine.setColor(Color.GREEN);
		}else if(AVG_LINE_CYCLE_20DAY == _cycle){
			mPaintLine.setColor(Color.DKGRAY);
		}
		try {
			if(_avgs.size() > 0){
				// Bar i's centre is offestx + width*i + width/2: with width 7 and scaleWidth 40 at
				// x 0, bar 0 sits at 43.5.
				float offestx = x + scaleWidth;
				float height = h;
				float rang = _max - _low;
				// Price units per pixel, so (value - _low)/unith is the height above the bottom
				// edge.
				float unith = rang / height;
				if (unith == 0) unith = 1; // equal averages all sit at the bottom edge
				// Stops one short because each segment joins point i to point i+1.
				for(int i = 0 ; i< _avgs.size()-1;i++){
					Float f = _avgs.get(i);
					float x1 = offestx + _klineWidth * i + _klineWidth / 2.0f;
					float y1 = y + h - ((f - _low) / unith);
					float x2 = x1 + _klineWidth;
					Float next = _avgs.get(i + 1);
					float y2 = y + h - ((next - _low) / unith);
					canvas.drawLine(x1, y1, x2, y2, mPaintLine);
				}
			}
		} catch (Exception e) {
		}
	}
}
