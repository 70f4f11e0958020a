/*
 * Callback through which AudioCollector's dispatcher thread delivers each captured chunk and its
 * length.
 */
package com.fenlelix.investor.tv.talking;

import java.util.EventListener;

public interface MyAudioCollectListener extends EventListener
{
	public void hasAudioData(byte[] buff, int buffLen);
}
