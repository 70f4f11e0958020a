/*
 * Carries one live-room message or reply: ids for the message, its kind, its command and its room,
 * a domain, a JSON text, a result code and text, and a raw byte payload. Values go in through the
 * full constructor or through the no-argument constructor plus setters, and come out through
 * getters; nothing is checked or transformed.
 */
package com.zenmenix.investor.tv.model;

import java.util.Arrays;

public class LiveResult {
	
	private int MsgId;
	private int SendKind;
	private int SendCommand;
	private int RoomNumber;
	private String Domain;
	private String Json;
	private int Code;
	private String Msg;
	/**
	 * The payload array is kept by reference: setData stores the array and getData returns that
	 * same array, so changes made by one holder are seen by all.
	 */
	private byte[] Data;

	
	public int getMsgId() {
		return MsgId;
	}


	public void setMsgId(int msgId) {
		MsgId = msgId;
	}


	public int getSendKind() {
		return SendKind;
	}


	public void setSendKind(int sendKind) {
		SendKind = sendKind;
	}


	public int getSendCommand() {
		return SendCommand;
	}


	public void setSendCommand(int sendCommand) {
		SendCommand = sendCommand;
	}


	public int getRoomNumber() {
		return RoomNumber;
	}


	public void setRoomNumber(int roomNumber) {
		RoomNumber = roomNumber;
	}


	public String getDomain() {
		return Domain;
	}


	public void setDomain(String domain) {
		Domain = domain;
	}


	public String getJson() {
		return Json;
	}


	public void setJson(String json) {
		Json = json;
	}


	public int getCode() {
		return Code;
	}


	public void setCode(int code) {
		Code = code;
	}


	public String getMsg() {
		return Msg;
	}


	public void setMsg(String msg) {
		Msg = msg;
	}


	public byte[] getData() {
		return Data;
	}


	public void setData(byte[] data) {
		Data = data;
	}
	


	/**
	 * Arrays.toString prints the payload as a bracketed list of byte values, or as null when it is
	 * unset.
	 */
	@Override
	public String toString() {
		return "LiveResult [MsgId=" + MsgId + ", SendKind=" + SendKind
				+ ", SendCommand=" + SendCommand + ", RoomNumber=" + RoomNumber
				+ ", Domain=" + Domain + ", Json=" + Json + ", Code=" + Code
				+ ", Msg=" + Msg + ", Data=" + Arrays.toString(Data) + "]";
	}


	public LiveResult(int msgId, int sendKind, int sendCommand,
			int roomNumber, String domain, String json, int code,
			String msg, byte[] data) {
		super();
		MsgId = msgId;
		SendKind = sendKind;
		SendCommand = sendCommand;
		RoomNumber = roomNumber;
		Domain = domain;
		Json = json;
		Code = code;
		Msg = msg;
		Data = data;
	}


	public LiveResult() {
		super();
	}
}
