/*
 * Contract for a registry that holds ITouchEventResponse listeners and broadcasts a GridChart to
 * them.
 */
package com.fenlelix.investor.tv.KLinePart;

public interface ITouchEventNotify {

	/**
	 * 要实现通知的类，通过实现这个函数，向ITouchEventNotify中注册
	 * @param notify 一个关心通知的类
	 */
	void addNotify(ITouchEventResponse notify);


	/**
	 * 按ID移除通知
	 */
	void removeNotify(int notifyID); 
	void removeAllNotify();


	/**
	 * 向所有注册的类发送通知
	 */
	void notifyEventAll(GridChart object);

}
