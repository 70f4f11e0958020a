/*
 * An event object that carries only its source, with no fields of its own.
 */
package com.fenlelix.investor.tv.talking;

import java.util.EventObject;

public class MyAudioCollectEvent extends EventObject
{
	private static final long serialVersionUID = 2931051433724892008L;
	public MyAudioCollectEvent(Object source) 
	{
		super(source);
	}
}
