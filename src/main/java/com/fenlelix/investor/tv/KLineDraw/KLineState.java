/*
 * Holds one chart state as a type code plus typed key-value pairs in a single map, which
 * toJsonString serializes to JSON with Gson. setType records the code both in a field and under
 * the map key "type", so the code appears in the JSON. The typed getters cast the stored value and
 * return 0 when the key is absent.
 */
package com.fenlelix.investor.tv.KLineDraw;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

/**
 * 界面集成工具类
 *
 */
@SuppressLint("UseValueOf")
public class KLineState {
	public static final int KLINE_STATE_NONE = -1;
	public static final int KLINE_STATE_START = 0x0000;
	/**
	 * Shares the value 0 with KLINE_STATE_START, so getType cannot tell the two apart.
	 */
	public static final int KLINE_STATE_MOVE = 0x0000;
	public static final int KLINE_STATE_DRAW_LINE = 0x0001;
	public static final int KLINE_STATE_DRAW_HJ = 0x0002;
	public static final int KLINE_STATE_DRAW_JE = 0x0003;
	public static final int KLINE_STATE_INDEX = 0x0004;
	public static final int KLINE_STATE_CLEAR_DRAW_LINE = 0x0005;
	public static final int KLINE_STATE_ZOOM = 0x0006;
	public static final int KLINE_STATE_KLINE_CHANGE = 0x0007;
	/**
	 * K线中心点
	 */
	public static final int KLINE_STATE_KLINE_CENTER_POINT = 0x0008;
	public static final int KLINE_STATE_END = 0x0009;
	
	private int _type = KLINE_STATE_NONE;
	public boolean _isChange = false;
	
	private HashMap<String, Object> _jsonMap = new HashMap<String, Object>();
	
	public KLineState(){
	}
	
	/**
	 * Writing "type" through setInt instead would change the JSON but leave getType unchanged.
	 */
	public void setType(int type){
		_type = type;
		_jsonMap.put("type", new Integer(type));
	}
	public int getType(){
		return _type;
	}
	public void setString(String key, String v){
		_jsonMap.put(key, v);
	}
	public String getString(String key){
		return (String)_jsonMap.get(key);
	}
	public void setInt(String key, int v){
		_jsonMap.put(key, new Integer(v));
	}
	/**
	 * An absent key yields 0; a key holding a value of another type makes the cast throw
	 * ClassCastException.
	 */
	public int getInt(String key){
		Integer v = (Integer)_jsonMap.get(key);
		return v != null ? v.intValue() : 0;
	}
	public void setLong(String key, long v){
		_jsonMap.put(key, new Long(v));
	}
	public long getLong(String key){
		Long v = (Long)_jsonMap.get(key);
		return v != null ? v.longValue() : 0;
	}
	public void setFloat(String key, float v){
		_jsonMap.put(key, new Float(v));
	}
	public float getFloat(String key){
		Float v = (Float)_jsonMap.get(key);
		return v != null ? v.floatValue() : 0;
	}
	public void setDouble(String key, double v){
		_jsonMap.put(key, new Double(v));
	}
	public double getDouble(String key){
		Double v = (Double)_jsonMap.get(key);
		return v != null ? v.doubleValue() : 0;
	}
	public void setObject(String key, Object obj){
		_jsonMap.put(key, obj);
	}
	public Object getObject(String key){
		return _jsonMap.get(key);
	}
	
	public String toJsonString(){
		GsonBuilder builder = new GsonBuilder();
		// Turning off HTML escaping keeps characters such as <, > and & as written rather than as
		// unicode escapes.
		Gson gson  = builder.disableHtmlEscaping().create();
		String json = gson.toJson(_jsonMap);
		return json;
	}
}
