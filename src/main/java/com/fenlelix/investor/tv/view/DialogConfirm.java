/*
 * Shows a two-button confirm dialog whose buttons run listeners supplied by the caller. The
 * constructor only stores those listeners. onCreate inflates the layout, finds the views and
 * attaches the listeners directly to the buttons. The text setters work on views found in
 * onCreate, so they may only be called after the dialog has been created, for example after
 * show().
 */
package com.fenlelix.investor.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlelix.investor.tv.R;

/**
 * 确定取消的的对话框
 */
public class DialogConfirm extends Dialog implements View.OnClickListener {
    /**
     * 取消按钮点击事件
     */
    private View.OnClickListener cancelListener;
    /**
     * 确认按钮点击事件
     */
    private View.OnClickListener confirmListener;
    /**
     * 对话框内容
     */
    private TextView tvContent;
    /**
     * 取消按钮
     */
    private Button btnCancel;
    /**
     * 确认按钮
     */
    private Button btnConfirm;

    public DialogConfirm(Context context, View.OnClickListener cancel, View.OnClickListener confirm) {
        super(context, R.style.dialog);
        this.confirmListener = confirm;
        this.cancelListener = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        tvContent = (TextView) findViewById(R.id.content);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        // The caller's listeners are attached directly to the buttons, so the dialog closes only
        // if those listeners dismiss it.
        btnConfirm.setOnClickListener(confirmListener);
        btnCancel.setOnClickListener(cancelListener);
    }

    /**
     * Left empty, because the buttons never use this dialog as their click listener.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * tvContent is null until onCreate runs, so calling this earlier throws a
     * NullPointerException; the same holds for the two setters below.
     */
    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setConfirmText(String confirm) {
        btnConfirm.setText(confirm);
    }

    public void setCancelText(String cancel) {
        btnCancel.setText(cancel);
    }
}
