/*
 * Callback that receives the GridChart passed on by an ITouchEventNotify broadcast.
 */
package com.fenlelix.investor.tv.KLinePart;

public interface ITouchEventResponse {

	void notifyEvent(GridChart object);
}
