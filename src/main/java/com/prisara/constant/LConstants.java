package com.prisara.constant;

/**
 * 全局状态
 */
public class LConstants {
	/**
	 * 是否正在下载更新
	 */
	public static boolean isDownLoading = false;
}
