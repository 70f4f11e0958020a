/*
 * Callbacks the download service sends, on its handler, as an APK download starts, advances,
 * completes or fails.
 */
package com.prisara.service;

public interface UpdateAppListener {
    public void onStart();
    public void onUpdate(int progress);
    public void onComplete();
    public void onFail();
}
