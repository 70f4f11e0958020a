/*
 * Shows a styled dialog with a single text line. show(message) sets the text before the dialog
 * appears, while updateView changes the text of a dialog already on screen.
 */
package com.fenlelix.investor.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenlelix.investor.tv.R;

/**
 * 带文字的等待对话框
 */
public class WaitingDialog extends Dialog {

	private TextView tvContent;

	public WaitingDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_waiting);
		tvContent = (TextView) findViewById(R.id.content);
	}

	/**
	 * 显示对话框
	 * @param message ：提示内容
	 */
	public void show(String message) {
		tvContent.setText(message);
		show();
	}

	/**
	 * 只更新显示中的提示内容
	 */
	public void updateView(String message) {
		tvContent.setText(message);
	}
}
