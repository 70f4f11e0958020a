package com.fenlelix.investor.tv.base;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类。FragmentActivity 提供 MainTabActivity 用到的 getSupportFragmentManager。
 * onCreate 不设置内容，子类可在 super.onCreate 之后 requestWindowFeature。
 */
public class BaseActivity extends FragmentActivity {

}
