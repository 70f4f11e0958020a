package com.zenmenix.investor.tv.model;

/**
 * 直播间消息(31020/31040/31030)。No caller reads a field of it, so it has none.
 */
public class LiveMessageInfo {
}
