package com.prisara.view;

import android.content.Context;
import android.view.View;

/**
 * 滚轮控件; only the type the wheel listeners name.
 */
public class WheelView extends View {
	public WheelView(Context context) {
		super(context);
	}
}
