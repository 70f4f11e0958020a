/*
 * Responds to connectivity broadcasts and two custom actions by starting or stopping
 * InvestorService. On a connectivity change it refreshes network state, tells every registered
 * EventHandler, then starts the service if CXContext.IsNetWorkConnected is set and stops it
 * otherwise.
 */
package com.fenlelix.investor.tv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.zenmenix.investor.tv.util.CXUtils;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.fenlelix.investor.tv.service.InvestorService;

import java.util.ArrayList;

public class CXBroadcastReceiver extends BroadcastReceiver {
    public static final String LONG_CONNECT = "com.prisara.investor.action.START_LONG_CONNECT";
    public static final String LONG_DISCONNECT = "com.prisara.investor.action.START_LONG_DISCONNECT";
    public static final String BOOT_COMPLETED_ACTION = "com.prisara.action.BOOT_COMPLETED";
    /**
     * Static and unsynchronized; callers add and remove their own handlers.
     */
    public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();

    public CXBroadcastReceiver() {

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Runs before the handlers are called and before IsNetWorkConnected is read.
            CXUtils.checkNetWork(context);
            if (mListeners.size() > 0) {
                for (EventHandler handler : mListeners) {
                    handler.onNetChange();
                }
            }
            if (CXContext.IsNetWorkConnected) {
                context.startService(new Intent(context, InvestorService.class));
            } else {
                context.stopService(new Intent(context, InvestorService.class));
            }
            return;
        }
        // System shutdown and boot broadcasts are received but do nothing.
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction()) || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }

        if (TextUtils.equals(action, LONG_CONNECT)) {
            context.startService(new Intent(context, InvestorService.class));
            return;
        }
        if (TextUtils.equals(action, LONG_DISCONNECT)) {
            context.stopService(new Intent(context, InvestorService.class));
            return;
        }
    }


    public interface EventHandler {
        void onNetChange();
    }

}
