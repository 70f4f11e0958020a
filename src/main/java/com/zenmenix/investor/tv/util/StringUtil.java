/*
 * Two string checks: null or blank, and accounts made only of ASCII letters, digits and
 * underscores.
 */
package com.zenmenix.investor.tv.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null 或只含空白时为 true
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 账号只能由字母、数字和下划线组成
	 */
	public static boolean accountIsLegal(String account) {
		// matches needs the whole string to fit, so + rejects an empty account; a null account
		// throws.
		return account.matches("[A-Za-z0-9_]+");
	}
}
