/*
 * Callbacks MyAudioManager raises for link opened, link closed or failed, send failures and
 * playback write mismatches.
 */
package com.fenlelix.investor.tv.talking;

import java.util.EventListener;

public interface MyAudioManagerListener extends EventListener
{
	public void audioCanncelLinkOk();
	public void audioCanncelClose(int errorcode);	
	public void sendAudioDataError();
	public void hasPlayError(int re);
	
	
}
