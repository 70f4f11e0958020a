/*
 * Downloads an APK over HTTP on a background thread, shows its progress in a custom notification,
 * and then opens the system package installer. onStart reads the URL, directory and type extras,
 * takes the file name from the URL, picks the icon and texts by type, and starts a
 * DownloadRunnable. The runnable posts start, progress, finish and fail messages to mHandler.
 * mHandler updates the notification, the shared LConstants.isDownLoading flag and every listener
 * in the static mUpdateListeners list. Finish and fail both stop the service.
 */
package com.prisara.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.prisara.R;
import com.prisara.constant.LConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class UpdateAppService extends Service {

	/**
	 * Intent extra keys read in onStart: the target directory, the APK URL and the app type that
	 * selects the icon and texts.
	 */
	private static final String DOWNLOAD_PATH = "path";

	private static final String DOWNLOAD_URL = "url";

	/**
	 * The same id is used to post, update and cancel the notification, so there is one download
	 * notification at a time.
	 */
	private static final int NOTIFICATION_ID = 18;

	private static final String VERSION_TYPE = "type";

	private Context mContext;

	private Notification mNotification = null;

	private NotificationManager mNotificationManager = null;

	private File mSavePath;

	private int mProgress = 0;

	private Thread mDownloadThread = null;// 下载线程

	private Binder binder = new UpdateServiceBinder();

	/**
	 * Static and public, so listeners registered from other classes outlive any one service
	 * instance; each event is sent to every entry.
	 */
	public static ArrayList<UpdateAppListener> mUpdateListeners = new ArrayList<UpdateAppListener>();

	private String mAppName = "";

	private String mApkName = "";

	private int iconId = R.drawable.icon_investor; // 图标

	private int notificationLayoutId = R.layout.prisara_download; // 自定义通知栏布局

	private String mDownLoadingVersion = "";

	private String mDownLoadFailVersion = "";
	
	private String mUrl = "";

	private String TAG = "UpdateService";

	/**
	 * Created along with the service on the main thread, so all notification and listener work
	 * runs there while the download thread only posts messages.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DOWNLOADSTART:
				LConstants.isDownLoading = true;
				createNotifition();
				mNotification.contentView.setTextViewText(R.id.tv_app_name,
						mAppName);
				mNotification.contentView.setTextViewText(R.id.tv_progress,
						"下载中" + mProgress + "%");
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
				if (mUpdateListeners.size() != 0) {
					for (UpdateAppListener listener : mUpdateListeners) {
						listener.onStart();
					}
				}
				break;
			case DOWNLOADINPROGRESS:
				updateProgress(msg.arg1);
				// 给UpdateAppListener更新数据
				if (mUpdateListeners.size() != 0) {
					for (UpdateAppListener listener : mUpdateListeners) {
						listener.onUpdate(msg.arg1);
					}
				}
				break;
			case DOWNLOADFINISH:
				LConstants.isDownLoading = false;
				cancelProgressBar();
				// 安装应用
				installApk(mSavePath.getAbsolutePath(), mApkName);
				if (mUpdateListeners.size() != 0) {
					// Iterates over a copy, so a listener that removes itself inside onComplete
					// does not cause a ConcurrentModificationException; the fail branch does the
					// same.
					for (UpdateAppListener listener : new ArrayList<UpdateAppListener>(mUpdateListeners)) {
						listener.onComplete();
					}
				}
				// stopSelf leads to onDestroy, which cancels the notification.
				UpdateAppService.this.stopSelf();// 停掉Service
				break;
			case DOWNLOADFAIL:
				LConstants.isDownLoading = false;
				Toast.makeText(mContext, mDownLoadFailVersion, Toast.LENGTH_LONG)
						.show();
				if (mNotification != null) {
					mNotificationManager.cancel(NOTIFICATION_ID);
				}
				// 给UpdateAppListener更新数据
				if (mUpdateListeners.size() != 0) {
					for (UpdateAppListener listener : new ArrayList<UpdateAppListener>(mUpdateListeners)) {
						listener.onFail();
					}
				}
				UpdateAppService.this.stopSelf();// 停掉Service
				break;
			}
		}
	};

	private static final int DOWNLOADSTART = 0x01;
	private static final int DOWNLOADINPROGRESS = 0x02;
	private static final int DOWNLOADFINISH = 0x03;
	private static final int DOWNLOADFAIL = 0x04;

	/**
	 * Bound clients reach this service instance through UpdateServiceBinder.getService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class UpdateServiceBinder extends Binder {
		public UpdateAppService getService() {
			return UpdateAppService.this;
		}
	}

	/**
	 * 下载线程
	 */
	class DownloadRunnable implements Runnable {
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				URL url = new URL(mUrl);
				conn = (HttpURLConnection) url.openConnection();
				// 20-second limits on connecting and on each read; a timeout throws and the catch
				// reports it as a failure.
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.connect();
				final int responseCode = conn.getResponseCode();
				// Any status other than 200 fails before a file is created.
				if (HttpURLConnection.HTTP_OK != responseCode) {
					mHandler.sendEmptyMessage(DOWNLOADFAIL);
					return;
				}

				// -1 when the server sends no length.
				long length = conn.getContentLength();
				is = conn.getInputStream();

				if (is != null) {
					File file = new File(mSavePath, mApkName);

					// Replaces any file of the same name before writing.
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					fos = new FileOutputStream(file);

					byte[] bytes = new byte[1024 * 5];// 每次缓存大小，定义为5k
					long current = 0;
					int subProgress = 0;// 当前进度
					int progressCount = 0;// 已通知的进度
					mHandler.sendEmptyMessage(DOWNLOADSTART);
					Message msg = new Message();

					while (true) {
						int len = is.read(bytes);
						if (len == -1) {
							break;
						}
						fos.write(bytes, 0, len);
						current += len;
						// Progress is a whole percent of the reported length. A message goes out
						// on the first chunk, and after that only when progress is more than 3
						// above the notified level; each message raises the level by 3. For a 1000
						// KB file, the first 5 KB gives 0 and is sent (level 3). The next message
						// goes at 7% (level 6), then at 10%.
						subProgress = (int) (current * 100 / length);
						// 一般来说如果刷新的太快界面会卡，因为网络下载速度本身就不快，所以这里做了一个判断
						// 如果progressCount 比 subProgress（减去3） 不小的话,没有必要去重新刷新notifition
						if (0 == progressCount
								|| (subProgress - 3) > progressCount) {
							progressCount += 3;
							msg = mHandler.obtainMessage();
							msg.what = DOWNLOADINPROGRESS;
							msg.arg1 = subProgress;
							mHandler.sendMessage(msg);
						}
					}
					// complete (all of the length, or to the end when none was given), then send finish msg to update ui
					if (current == length || length == -1) {
						mHandler.sendEmptyMessage(DOWNLOADFINISH);
					} else {
						mHandler.sendEmptyMessage(DOWNLOADFAIL);
					}
					fos.flush();
				}

			} catch (Exception e) {
				// Any exception, such as a malformed URL or an I/O error, is logged and reported
				// as a failure.
				Log.d(TAG, e.toString());
				mHandler.sendEmptyMessage(DOWNLOADFAIL);
			} finally {
				// Streams and connection are closed whether the download succeeded or not.
				if (is != null) {
					try {
						is.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the notification whether the download finished, failed or the service was
		// stopped from outside.
		mNotificationManager.cancel(NOTIFICATION_ID);
		UpdateAppService.this.stopSelf();// 停掉服务自身
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			// Without a non-empty URL the service stays idle.
			mUrl = intent.getStringExtra(UpdateAppService.DOWNLOAD_URL);
			if (null == mUrl || "".equals(mUrl)) {
				return;
			}
			mApkName = mUrl.substring(mUrl.lastIndexOf("/") + 1);
			Log.d("devlog","mApkName-----------:"+mApkName);
			String path = intent.getStringExtra(UpdateAppService.DOWNLOAD_PATH);
			// A missing path extra makes new File throw; the outer catch swallows it, so no
			// download starts.
			mSavePath = new File(path);
			if (!mSavePath.exists()) {
				mSavePath.mkdirs();
			}
			int type = intent.getIntExtra(UpdateAppService.VERSION_TYPE, -1);
			// A download starts only when a type extra is given; unknown types keep the default
			// icon and an empty app name and empty texts.
			if (-1 != type) {
				switch (type) {
				case 2000:
					iconId = R.drawable.icon_investor;
					mAppName = "财信";
					mDownLoadingVersion = getResources().getString(
							R.string.downloading_investor);
					mDownLoadFailVersion = getResources().getString(
							R.string.version_investor_download_fail);
					break;
				case 2500:
					iconId = R.drawable.icon_analyst;
					mAppName = "财信分析师";
					mDownLoadingVersion = getResources().getString(
							R.string.downloading_analyst);
					mDownLoadFailVersion = getResources().getString(
							R.string.version_analyst_download_fail);
					break;
				default:
					break;
				}
				new Thread(new DownloadRunnable()).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void createNotifition() {
		mNotification = new Notification(iconId, mDownLoadingVersion,
				System.currentTimeMillis());
		// FLAG_NO_CLEAR keeps the user from dismissing the notification while the download runs.
		mNotification.flags = Notification.FLAG_NO_CLEAR;
		mNotification.contentView = new RemoteViews(getApplication()
				.getPackageName(), notificationLayoutId);
		// The bar runs from 0 to 100, matching the percent values that updateProgress sends.
		mNotification.contentView.setProgressBar(R.id.pb_download, 100, 0,
				false);
		mNotification.contentView.setImageViewResource(R.id.iv_icon, iconId);
	}

	/**
	 * 更新通知栏下载进度
	 */
	private void updateProgress(int data) {
		mNotification.contentView.setProgressBar(R.id.pb_download, 100, data,
				false);
		mNotification.contentView.setTextViewText(R.id.tv_progress, "下载中"
				+ data + "%");
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	/**
	 * 删除通知栏下载进度
	 */
	public void cancelProgressBar() {
		// Does nothing if no start message ever created a notification.
		if (mNotification != null) {
			mNotification.tickerText = "下载完成";
			mNotificationManager.cancel(NOTIFICATION_ID);
		}
	}

	/**
	 * 安装APK
	 * 
	 * @param filePath
	 * @param apkName
	 */
	public void installApk(String filePath, String apkName) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setDataAndType(
					Uri.fromFile(new File(filePath, apkName)),
					"application/vnd.android.package-archive");
			// Needed because the activity is started from a service context, outside any task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
