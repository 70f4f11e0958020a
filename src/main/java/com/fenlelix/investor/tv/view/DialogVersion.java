/*
 * Shows a version's number, publish time and description, and offers to update now or later.
 * Choosing update registers a progress listener in UpdateAppService's static list, starts the
 * service with the download URL, and dismisses this dialog. From then on, the service's callbacks
 * drive a separate waiting dialog until the update fails or completes. At that point the listener
 * removes itself from the static list.
 */
package com.fenlelix.investor.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmenix.investor.tv.model.VersionInfo;
import com.fenlelix.investor.tv.R;
import com.fenlelix.investor.tv.frame.constant.CXConstants;
import com.prisara.dialog.DateUtil;
import com.prisara.service.UpdateAppListener;
import com.prisara.service.UpdateAppService;

/**
 * App版本升级的对话框
 */
public class DialogVersion extends Dialog implements View.OnClickListener {
    private VersionInfo version;
    private Context mContext;
    /**
     * Created in onCreate and used by the update callbacks, which keep running after this dialog
     * has been dismissed.
     */
    private WaitingDialog mWaitingDialog;

    public DialogVersion(Context context, VersionInfo version) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.version = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        TextView tvVersionCode = (TextView) findViewById(R.id.dialog_tv_version_code);
        TextView tvVersionTime = (TextView) findViewById(R.id.dialog_tv_version_time);
        TextView tvMessage = (TextView) findViewById(R.id.dialog_tv_message);
        Button btnUpdateNow = (Button) findViewById(R.id.dialog_btn_yes);
        Button btnUpdateLater = (Button) findViewById(R.id.dialog_btn_no);
        tvVersionCode.setText(version.getVersionNo());
        tvVersionTime.setText(DateUtil.format(version.getPublishTime()));

        // Each semicolon-separated part goes on its own line. For example, "Fix A;Add B" becomes
        // "Fix A\nAdd B\n". Trailing empty parts are dropped by split, so "A;B;" also yields two
        // lines.
        String[] lines = version.getDescription().split(";");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            sb.append(lines[i]).append("\n");
        }

        tvMessage.setText(sb.toString());
        btnUpdateNow.setOnClickListener(this);
        btnUpdateLater.setOnClickListener(this);
        mWaitingDialog = new WaitingDialog(mContext);
        // Not cancelable, so the user cannot close the progress display while the download runs.
        mWaitingDialog.setCancelable(false);
    }

    /**
     * 开启升级服务
     */
    private void startUpdateService(String url) {
        // The listener is registered before the service starts, so the service's first callbacks
        // can reach it.
        UpdateAppService.mUpdateListeners.add(updateAppListener);
        Intent intent = new Intent(mContext, UpdateAppService.class);
        intent.putExtra("type", 2000);
        intent.putExtra("url", url);
        intent.putExtra("path", CXConstants.DOWNLOAD_APP_PATH);
        mContext.startService(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_yes:
                startUpdateService(version.getDownUrl());
                // Dismissing here does not stop the update; the listener and waiting dialog stay
                // alive through the static listener list.
                dismiss();
                break;
            case R.id.dialog_btn_no:
                dismiss();
                break;
        }
    }

    /**
     * app升级进度的回调监听
     */
    UpdateAppListener updateAppListener = new UpdateAppListener() {
        @Override
        public void onUpdate(int progress) {
            // Each progress callback replaces the waiting dialog's text, for example "升级进度 ： 40%".
            mWaitingDialog.updateView("升级进度 ： " + progress + "%");
        }

        @Override
        public void onStart() {
            mWaitingDialog.show("开始升级");
        }

        @Override
        public void onFail() {
            mWaitingDialog.show("升级失败");
            mWaitingDialog.dismiss();
            // Removing itself from the static list means later updates no longer call into this
            // dialog's waiting dialog.
            UpdateAppService.mUpdateListeners.remove(updateAppListener);
        }

        @Override
        public void onComplete() {
            mWaitingDialog.show("升级完成");
            mWaitingDialog.dismiss();
            UpdateAppService.mUpdateListeners.remove(updateAppListener);
        }
    };
}
