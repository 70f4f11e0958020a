/*
 * Background service that logs in on the shared MyNetManager connection and turns incoming data
 * into stored messages, notifications, sounds and handler callbacks. init builds the notification,
 * sound and DAO objects, creates and starts the TCP manager if BaseApplication.manager is null,
 * and registers this service as its listener. onCreate, onStartCommand and both binder methods
 * call init if it has not yet run. hasData dispatches on the data type. onDestroy unregisters and
 * clears the shared manager, so the next init builds a new one.
 */
package com.fenlelix.investor.tv.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.zenmenix.investor.tv.model.MessageInfo;
import com.zenmenix.investor.tv.model.SubscibeInfo;
import com.zenmenix.investor.tv.util.CXLogger;
import com.zenmenix.investor.tv.util.JsonUtil;
import com.zenmenix.investor.tv.util.SoundManager;
import com.fenlelix.investor.tv.MainActivity;
import com.fenlelix.investor.tv.R;
import com.fenlelix.investor.tv.base.BaseApplication;
import com.fenlelix.investor.tv.dao.MessageDao;
import com.fenlelix.investor.tv.dao.MessageRoomDao;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.fenlelix.investor.tv.netPart.MyNetListener;
import com.fenlelix.investor.tv.netPart.MyNetManager;
import com.nostra13.universalimageloader.utils.L;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("HandlerLeak")
public class InvestorService extends Service implements MyNetListener {
    private boolean isInited = false;
    public static final String ACTION = "com.prisara.service.investor";
    private static final String MAIN_ACTIVITY_NAME = "com.prisara.investor.activity.ActionBarActivity";

    private NotificationManager mManager;
    private Notification mNotification;

    private static final int LIVE = 0;
    private static final int NEWS = 1;
    private static final int FORCAST = 2;
    private static final int MESSAGE = 3;
    private static final String LIVE_INFO = "您关注的分析师发布了新的直播";
    private static final String NEWS_INFO = "新的快讯";
    private static final String FORCAST_INFO = "新的预测";
    private static final String MESSAGE_INFO = "您接收到了新消息";

    private ActivityManager mActivityManager;

    /**
     * Has no handling of its own. It is used only to post displaySetting onto the thread that
     * created the service.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
        }
    };

    /**
     * Id returned by registerListener; onDestroy needs it to unregister.
     */
    private int listenerId;

    @Override
    public IBinder onBind(Intent intent) {
        return iBackService;
    }

    @Override
    public void onCreate() {
        if (!isInited) {
            init();
        }
        CXLogger.e("net", "------投资者----------长连接开启成功,并注册完监听------------ : " + listenerId);
    }

    private void init() {
        initNotificationManager();
        mSoundManager = SoundManager.newInstance(getApplicationContext());
        messageDao = new MessageDao();
        roomDao = new MessageRoomDao();
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        /**
         * 初始化 长连接 并 且 注册监听
         */
        if (BaseApplication.manager == null) {
            BaseApplication.manager = new MyNetManager();
            BaseApplication.manager.InitTcpNet();
        }
        // Registers again after each onDestroy, because isInited is reset there.
        listenerId = BaseApplication.manager.registerListener(this);
        isInited = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CXLogger.e("net", "----------------可以接发消息了------------");
        if (!isInited) {
            init();
        }
        // A visitor id is used when no user is logged in. If there is no visitor either, no login
        // is sent.
        if (CXContext.UID == -1) {///未登陆
            if (CXContext.visitor != null) {
                loginConnecttion(CXContext.visitor.getId());
            }
        } else {
            loginConnecttion(CXContext.UID);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 登录长连接
     */
    private void loginConnecttion(int id) {
        // The payload is a 4-byte length followed by the decimal id string. Id 42 gives length 2
        // and then the characters '4' and '2', 6 bytes in all. The same bytes go out as type 10001
        // and again as 10012.
        CXLogger.e("net", "-------------登录UID---------------" + id);
        String userid = String.valueOf(id);
        byte[] ubuff = userid.getBytes();
        byte[] sbuff = new byte[ubuff.length + 4];
        //登录UID
        byte[] len = MyNetManager.intToByte(ubuff.length);
        System.arraycopy(len, 0, sbuff, 0, 4);
        System.arraycopy(ubuff, 0, sbuff, 4, ubuff.length);
        BaseApplication.manager.pushSendData(sbuff, 10001);
        BaseApplication.manager.pushSendData(sbuff, 10012);
    }

    /**
     * @param fromId
     * @param toId
     * @param json   发送聊天消息
     */
    private void sendChatMessage(int fromId, int toId, String json) {
        // Sender, receiver and JSON follow one another in the order ServiceUtil.parseMessage reads
        // them back, and go out as type 10013.
        String useid = String.valueOf(fromId);//发送者ID
        String recvId = String.valueOf(toId);//接收者ID
        byte[] ub = MyNetManager.shortStringToByte(useid);
        byte[] rb = MyNetManager.shortStringToByte(recvId);
        byte[] bodybuff = MyNetManager.longStringToByte(json);
        byte[] sendBuff = new byte[ub.length + rb.length + bodybuff.length];
        System.arraycopy(ub, 0, sendBuff, 0, ub.length);
        System.arraycopy(rb, 0, sendBuff, ub.length, rb.length);
        System.arraycopy(bodybuff, 0, sendBuff, rb.length + ub.length, bodybuff.length);
        BaseApplication.manager.pushSendData(sendBuff, 10013);
    }

    /**
     * 判断app是否在前台显示
     */
    public boolean isAppOnForeground() {
        // Only the top task is checked; the result is true only when its top activity class equals
        // MAIN_ACTIVITY_NAME.
        List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            L.i("top Activity = " + tasksInfo.get(0).topActivity.getPackageName());
            // 应用程序位于堆栈的顶层
            if (MAIN_ACTIVITY_NAME.equals(tasksInfo.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void initNotificationManager() {
        mManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        // One Notification object is reused; each showNotification rebuilds it from this one.
        mNotification = new Notification();

        mNotification.icon = R.drawable.ic_launcher;
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;


    }

    /**
     * 展示通知
     */
    private void showNotification(int type) {
        // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent, so the
        // "index" extra is always the latest type.
        mNotification.when = System.currentTimeMillis();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("index", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // For a type outside 0-3 the previous tickerText is kept.
        switch (type) {
            case LIVE:
                mNotification.tickerText = LIVE_INFO;
                break;
            case NEWS:
                mNotification.tickerText = NEWS_INFO;
                break;
            case FORCAST:
                mNotification.tickerText = FORCAST_INFO;
                break;
            case MESSAGE:
                mNotification.tickerText = MESSAGE_INFO;
                break;
        }
        mNotification = Notification.Builder.recoverBuilder(this, mNotification)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(mNotification.tickerText).setContentIntent(pendingIntent).build();
        // The fixed id 0 makes each notification replace the last, so only the newest type stays
        // visible.
        mManager.notify(0, mNotification);
    }

    @Override
    public void onDestroy() {
        CXLogger.e("----------------服务已停止------------" + listenerId);

        BaseApplication.manager.cancelListener(listenerId);
        // Cleared so a later init creates and starts a fresh manager.
        BaseApplication.manager = null;
        isInited = false;
        super.onDestroy();
    }

    private SoundManager mSoundManager;
    private MessageDao messageDao;
    private MessageRoomDao roomDao;

    @Override
    public void hasError(int err, String errMsg) {
    }

    /**
     * 接收数据
     *
     * @param dataType
     * @param dataBuff
     * @param offest   10010 订阅
     *                 10011 系统消息
     */
    @Override
    public void hasData(short dataType, byte[] dataBuff, int offest) {
        // Type 10010 first raises MESSAGE, then a second event for category 31 (FORCAST) or 33
        // (LIVE). Handlers therefore get two calls, and the notification left showing is the later
        // one.
        switch (dataType) {
            case 10010:
                MessageInfo info = displayBuffer(dataBuff, offest, dataType);
                //新消息 作一次通知
                displayNewMessage(MESSAGE);
                //新消息提示
                displaySetting();
                if (info.getSubscibeInfo() != null) {
                    switch (info.getSubscibeInfo().getCategory()) {
                        case 31:
                            displayNewMessage(FORCAST);
                            break;
                        case 33:
                            displayNewMessage(LIVE);
                            break;
                    }
                }
                break;
            case 10011:
                displayBuffer(dataBuff, offest, dataType);
                //新消息 作一次通知
                displayNewMessage(MESSAGE);
                //新消息提示
                displaySetting();
                break;
            case 10013://聊天消息
                MessageInfo message = displayBuffer(dataBuff, offest, dataType);
                // With chat handlers registered, they receive the message and no sound plays.
                // Otherwise sound and shake run on the service's handler only when the message's
                // room is not CXContext.roomId. The MESSAGE notification is raised in both cases.
                if (mMessageListeners.size() > 0) {
                    for (MessageHandler handler : mMessageListeners) {
                        handler.onMessageReceived(message);
                    }
                } else {
                    //不在聊天页面通知
                    if (message.getRoomId() != CXContext.roomId) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                displaySetting();
                            }
                        });
                    }
                }
                displayNewMessage(MESSAGE);
                break;
            case 10014:
                if (mSendListeners.size() > 0) {
                    for (SendMessageHandler handler : mSendListeners) {
                        // Only the data's first byte is passed on as the feedback flag. An empty
                        // buffer throws here.
                        handler.onSendFeedBack(dataBuff[offest]);
                    }
                }
                break;
        }
    }

    /**
     * Parses the JSON and marks the message as received (isSend 1, status 0). It is then stored,
     * its room updated and that room's unread count raised. The message is returned for the
     * caller's dispatch.
     */
    private MessageInfo displayBuffer(byte[] dataBuff, int offest, int type) {
        String json = ServiceUtil.parseMessage(dataBuff, offest);
        final MessageInfo message = JsonUtil.fromJson(json, MessageInfo.class);

        message.setIsSend(1);
        message.setStatus(0);

        // For 10009, 10010 and 10011, addTime is multiplied by 1000 in long arithmetic; 10013
        // keeps the value as parsed.
        switch (type) {
            case 10009:
                message.setAddTime(message.getAddTime() * 1000L);
                break;
            case 10010:
                // For subscriptions the content is itself JSON. Its msg replaces the content, and
                // the parsed object is kept on the message.
                SubscibeInfo subscibe = JsonUtil.fromJson(message.getContent(), SubscibeInfo.class);
                message.setSubscibeInfo(subscibe);
                message.setAddTime(message.getAddTime() * 1000L);
                message.setContent(subscibe.getMsg());
                break;
            case 10011:
                message.setAddTime(message.getAddTime() * 1000L);
                break;
        }

        messageDao.insert(message);
        roomDao.updateRoomByMessage(message);
        roomDao.updateNewsCount(message.getRoomId());
        return message;
    }

    /**
     * News handlers are called first, then the status-bar notification is posted.
     */
    private void displayNewMessage(int what) {
        if (mListeners.size() > 0) {
            for (NewsHandler handler : mListeners) {
                handler.onNewsReceived(what);
            }
        }
        showNotification(what);
    }

    /**
     * 消息通知
     */
    private void displaySetting() {
        // Recreated lazily, since this can run before init has set it.
        if (mSoundManager == null) {
            mSoundManager = SoundManager.newInstance(getApplicationContext());
        }
        if (CXContext.sound) {
            mSoundManager.playSysSound();
        }
        if (CXContext.shake) {
            mSoundManager.shake();
        }
    }


    /**
     * Static lists shared by every service instance. Callers add and remove their own handlers.
     */
    // Copy-on-write: screens add and remove themselves on the main thread while network threads go through the lists.
    public static CopyOnWriteArrayList<NewsHandler> mListeners = new CopyOnWriteArrayList<NewsHandler>();
    public static CopyOnWriteArrayList<MessageHandler> mMessageListeners = new CopyOnWriteArrayList<MessageHandler>();
    public static CopyOnWriteArrayList<SendMessageHandler> mSendListeners = new CopyOnWriteArrayList<SendMessageHandler>();

    /**
     * Receives LIVE 0, NEWS 1, FORCAST 2 and also MESSAGE 3.
     */
    public interface NewsHandler {
        //0 直播 / 1 快讯 / 2 预测
        public void onNewsReceived(int position);
    }

    public interface MessageHandler {
        public void onMessageReceived(MessageInfo info);
    }

    public interface SendMessageHandler {
        /**
         * The flag is one signed byte widened to int, so byte values above 127 arrive negative.
         */
        public void onSendFeedBack(int flag);
    }

    /**
     * Both methods run init first if needed, so a bound client can log in or send before
     * onStartCommand has run.
     */
    private IBackService.Stub iBackService = new IBackService.Stub() {
        @Override
        public void login(int id) throws RemoteException {
            //登录长连接
            if (!isInited) {
                init();
            }
            loginConnecttion(id);
        }

        @Override
        public void sendMessage(int fromId, int toId, String json) throws RemoteException {
            if (!isInited) {
                init();
            }
            sendChatMessage(fromId, toId, json);
        }
    };
}
