/*
 * Holds one bar's high (_max), low, open, close and time as public fields, each also reachable
 * through a getter and setter. The constructor starts all five at zero, and the indicator classes
 * read high, low and close through the getters.
 */
package com.fenlelix.investor.tv.KLineDraw;

public class KLineItem
{
	public float _max;
	public float _low;
	public float _close;
	public float _open;
	public long _time;	//日期
	
	public KLineItem(){
		_max = 0;
		_low = 0;
		_close = 0;
		_open = 0;
		_time = 0;
	}
	
	public float get_max() {
		return _max;
	}
	public void set_max(float _max) {
		this._max = _max;
	}
	public float get_low() {
		return _low;
	}
	public void set_low(float _low) {
		this._low = _low;
	}
	public float get_close() {
		return _close;
	}
	public void set_close(float _close) {
		this._close = _close;
	}
	public float get_open() {
		return _open;
	}
	public void set_open(float _open) {
		this._open = _open;
	}
	public long get_time() {
		return _time;
	}
	public void set_time(long _time) {
		this._time = _time;
	}
	
}
