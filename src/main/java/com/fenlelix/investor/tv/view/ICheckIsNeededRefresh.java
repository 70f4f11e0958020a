/*
 * Declares checkRefresh, a callback with no arguments and no result.
 */
package com.fenlelix.investor.tv.view;

/**
 * 设置刷新
 */
public interface ICheckIsNeededRefresh {

    public void checkRefresh();
}
