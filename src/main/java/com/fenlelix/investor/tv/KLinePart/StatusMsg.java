/*
 * Mutable holder that pairs an int status type with two long values. The fields are public and can
 * also be read and written through getters and setters. toString prints all three.
 */
package com.fenlelix.investor.tv.KLinePart;

/**
 * 异常状态实体类
 */
public class StatusMsg {
	@Override
	public String toString() {
		return "StatusMsg [_type=" + _type + ", _data=" + _data
				+ ", _RecLine=" + _RecLine + "]";
	}

	/**
	 * 状态类型
	 */
	public int _type;
	/**
	 * 按时间拉取的实验主要用来做开始日期
	 */
	public long _data;
	/**
	 * 最后一条是接收的多少行数据
	 */
	public long _RecLine;

	public StatusMsg(int _type, long _data, long _recLine) {
		super();
		this._type = _type;
		this._data = _data;
		this._RecLine = _recLine;
	}

	public int get_type() {
		return _type;
	}

	public void set_type(int _type) {
		this._type = _type;
	}

	public long get_data() {
		return _data;
	}

	public void set_data(long _data) {
		this._data = _data;
	}

	public long get_RecLine() {
		return _RecLine;
	}

	public void set_RecLine(long _recLine) {
		this._RecLine = _recLine;
	}

	/**
	 * The no-argument constructor leaves the type, data and line count at zero until they are set.
	 */
	public StatusMsg() {
	}

}
