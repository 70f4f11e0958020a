/*
 * Keeps one prompt helper per context in a static map and shows a custom short toast and a waiting
 * dialog for that context. get looks the context up and creates a helper, caching it unless told
 * not to, and remove drops the cache entry. Each helper builds its toast on first use and its
 * dialog on first showDialog, then reuses both. The showDialog overloads all funnel into the
 * three-argument version with defaults filled in.
 */
package com.fenlelix.investor.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlelix.investor.tv.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 对话框和文本提示的工具类
 */
public class PromptBox {

    /**
     * Holds a strong reference to each cached context until remove is called for it.
     */
    private static final Map<Context, PromptBox> boxes = new HashMap<Context, PromptBox>();
    private static PromptBox instance = null;

    private Context context;
    private WaitingDialog dialog;
    private Toast toast;
    private TextView toastContent;

    private PromptBox(Context context) {
        this.context = context;
    }

    /**
     * 获取实例（缓存）
     *
     * @param context ：上下文
     * @return ：PromptBox的实例
     */
    public static PromptBox get(Context context) {
        if (instance == null && context != null) {
            // the application's context, so no activity is held here after it closes
            instance = new PromptBox(context.getApplicationContext());
        }
        return get(context, true);
    }

    /**
     * 获取实例详细说明
     *
     * @param context ：上下文
     * @param isCache ：是否缓存新建的实例
     * @return  ：PromptBox的实例
     */
    public static PromptBox get(Context context, boolean isCache) {

        if (null == context) {
            return null;
        }

        // A cached box is returned even when isCache is false. With no entry, isCache false builds
        // a fresh box on every call, so two calls yield two separate boxes.
        PromptBox box = boxes.get(context);
        if (box == null) {
            if (isCache) {
                box = new PromptBox(context);
                boxes.put(context, box);
            } else {
                box = new PromptBox(context);
            }
        }
        return box;
    }

    /**
     * 显示自定义toast
     *
     * @param message ：将要展示的内容
     */
    public void showToast(String message) {
        // The toast and its view are built once, so repeated calls only replace the text and show
        // the same toast again.
        if (toast == null) {
            initToast();

        }
        toastContent.setText(message);
        toast.show();
    }

    /**
     * 初始化自定义toast
     */
    private void initToast() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_toast, null);
        toastContent = (TextView) view.findViewById(R.id.content);

        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
    }

    /**
     * 显示不同的对话框
     *
     * @param message  ：将要展示的内容
     * @param listener ：设置取消的事件监听
     * @param cancelable ：对话框是否可以取消（仅在首次创建时生效）
     * @return ：对话框
     */
    public Dialog showDialog(String message, DialogInterface.OnCancelListener listener, boolean cancelable) {
        if (dialog == null) {
            dialog = new WaitingDialog(context);
            dialog.setCancelable(cancelable);
        }
        // While the dialog is showing, the new message and listener are ignored. For example,
        // showDialog("B") during showDialog("A") keeps "A" on screen and returns the same dialog.
        if (!dialog.isShowing()) {
            dialog.setOnCancelListener(listener);
            dialog.show(message);
        }
        return dialog;
    }

    /**
     * 显示不同的对话框
     *
     * @param message  ：将要展示的内容
     * @param listener ：设置取消的事件监听
     * @return ：对话框
     */
    public Dialog showDialog(String message, DialogInterface.OnCancelListener listener) {
        return showDialog(message, listener, true);
    }

    /**
     * 显示不同的对话框
     *
     * @param message ：将要展示的内容
     * @return ：对话框
     */
    public Dialog showDialog(String message) {
        return showDialog(message, null);
    }

    /**
     * 默认显示的对话框
     *
     * @return ：对话框
     */
    public Dialog showDialog() {
        return showDialog("正在加载，请稍候...");
    }

    /**
     * 取消对话框的显示
     */
    public void cancelDialog() {
        // cancel, rather than dismiss, fires the OnCancelListener last set in showDialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * 判断是否显示
     *
     * @return ：是否在显示
     */
    public boolean isShowing() {
        // True only when a dialog has been created and is currently showing.
        if (dialog != null && dialog.isShowing())
            return dialog.isShowing();
        return false;

    }

    /**
     * 删除缓存的实例
     *
     * @param context ：上下文
     */
    public static void remove(Context context) {
        // Only the cache entry is dropped; a dialog or toast the removed box already created is
        // left as it is.
        boxes.remove(context);
    }

}
