/*
 * Callbacks that receive a new type code, or a kind with JSON text.
 */
package com.fenlelix.investor.tv.KLineDraw;

import java.util.EventListener;

/**
 * 周期状态转换接口
 */
public interface KLineStateListener extends EventListener{
	void klineTypeChanged(int type);
	void kindChanged(String kind, String json);
}
