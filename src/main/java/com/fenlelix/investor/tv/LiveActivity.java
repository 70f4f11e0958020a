/*
 * Runs one live room screen: it shows the analyst header, a K-line chart, a chat list, praise and
 * listener counters and a clock. onCreate builds the views and calls open(), which registers this
 * activity as a network listener and enters the room through LiveManager. Server pushes arrive in
 * hasData as JSON and are parsed there. Every visible change is posted to mHandler as a message
 * code, and handleMessage applies it to the views. The room is left through close(), either from a
 * confirm dialog or from onDestroy.
 */
package com.fenlelix.investor.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmenix.investor.tv.model.ChatInfo;
import com.zenmenix.investor.tv.model.LiveInfo;
import com.zenmenix.investor.tv.model.LiveResult;
import com.zenmenix.investor.tv.util.CXImageLoader;
import com.zenmenix.investor.tv.util.CXLogger;
import com.zenmenix.investor.tv.util.CXToast;
import com.zenmenix.investor.tv.util.LiveManager;
import com.zenmenix.investor.tv.util.StringUtil;
import com.fenlelix.investor.tv.KLineDraw.KLineStateListener;
import com.fenlelix.investor.tv.KLineDraw.KLineView;
import com.fenlelix.investor.tv.adapter.LiveRoomChatAdapter;
import com.fenlelix.investor.tv.base.BaseActivity;
import com.fenlelix.investor.tv.base.BaseApplication;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.fenlelix.investor.tv.netPart.MyNetListener;
import com.fenlelix.investor.tv.view.DialogConfirm;
import com.prisara.dialog.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播主Activity
 */
public class LiveActivity extends BaseActivity implements
        MyNetListener, View.OnClickListener {

    private ListView mListView;

    /**
     * Message codes read by mHandler. They must stay distinct from the other what values posted in
     * this class (10001, 40004 and 0x3ea), or one case would shadow another.
     */
    private static final int LISTENER_COUNT = 0x65;
    private static final int PRAISE_COUNT = 0x6A;
    // 改变品种
    private static final int CHANGEKIND = 0x6C;
    // 改变周期
    private static final int CHANGEPERIOD = 0x6D;
    // 被踢出房间
    private static final int KICKED = 0x6E;
    // 被拒绝加入房间
    private static final int REFUSED = 0x6F;

    private EditText etInput;

    private Button btnPraise, btnSend;

    private LiveRoomChatAdapter mChatAdapter;

    private List<ChatInfo> chatInfos;

    /**
     * Id returned by registerListener in open(); close() needs it to cancel the same registration.
     */
    private int registeNetId;

    /**
     * Written from hasData and read in handleMessage; the server always supplies the value, so it
     * is never counted up locally.
     */
    private int praiseCount = 0;

    private int listenerCount = 0;

    private TextView tvName, tvTime, tvTitle, tvClass, tvCategory;

    private ImageView ivHead;

    private Button btnListener;

    private LiveManager mManager;

    private KLineView mKlineView;

    private RelativeLayout mLayoutTitle, mLayoutPraise;

    private DialogConfirm confirmDialog;

    /**
     * Set by the K-line listener just before CHANGEKIND or CHANGEPERIOD is posted, so the handler
     * reads the latest kind or period label.
     */
    private String nowKind = "";

    private String nowPeriod = "";

    private ImageLoader mImageLoader;

    /**
     * One-second ticker; onDestroy interrupts it, which ends its loop.
     */
    private Thread timeThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        mImageLoader = ImageLoader.getInstance();
        timeThread = new TimeThread();
        timeThread.start();
        // mManager has to exist before initViews, because initViews calls getKindName and
        // getkindType on it to fill the header.
        mManager = new LiveManager(this);

        // Views are built before open(), so the ones that handler messages update already exist
        // when room data arrives.
        initViews();
        open();
    }

    /**
     * 进入直播间
     */
    private void open() {
        // Registers this activity for hasData and hasError callbacks, then enters the room.
        registeNetId = BaseApplication.manager.registerListener(this);
        mManager.open();
    }

    private void close() {
        // Cancels the listener with the id saved in open(), then leaves the room through
        // LiveManager.
        BaseApplication.manager.cancelListener(registeNetId);
        mManager.close();
    }

    /**
     * 初始化界面，用CXContext中的直播间信息对界面进行赋值
     */
    private void initViews() {
        mLayoutTitle = (RelativeLayout) findViewById(R.id.layout_title);
        tvTime = (TextView) findViewById(R.id.tv_time);

        mKlineView = (KLineView) findViewById(R.id.KLineView);
        mKlineView.initKline("", "");
        mKlineView.lockWindow(true);
        // Chart callbacks only store the new value and post a message, so the header text is
        // always updated inside handleMessage.
        mKlineView.addListener(new KLineStateListener() {

            @Override
            public void klineTypeChanged(int klineType) {
                nowPeriod = mManager.getkindType(klineType);
                mHandler.sendEmptyMessage(CHANGEPERIOD);
            }

            @Override
            public void kindChanged(String market, String kind) {
                nowKind = kind;
                mHandler.sendEmptyMessage(CHANGEKIND);
            }

        });

        mListView = (ListView) findViewById(R.id.lv_live);

        // The adapter shares this list, so setChatList can append to it and then call
        // notifyDataSetChanged to show the new row.
        chatInfos = new ArrayList<ChatInfo>();
        mChatAdapter = new LiveRoomChatAdapter(this, chatInfos);
        mListView.setAdapter(mChatAdapter);

        // 发送
        etInput = (EditText) findViewById(R.id.et_input);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        // 点赞
        mLayoutPraise = (RelativeLayout) findViewById(R.id.layout_praise);
        btnPraise = (Button) findViewById(R.id.btn_k_praise);
        btnPraise.setOnClickListener(this);

        ivHead = (ImageView) findViewById(R.id.iv_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvClass = (TextView) findViewById(R.id.tv_class);
        tvCategory = (TextView) findViewById(R.id.tv_category);
        btnListener = (Button) findViewById(R.id.btn_listener);

        // With no room info in CXContext, the header views keep their layout defaults.
        LiveInfo info = CXContext.liveInfo;
        if (info != null) {
            mImageLoader.displayImage(info.getAnalystHeadImgUrl(), ivHead,
                    CXImageLoader.mOptions);
            tvName.setText(info.getAnalystNickName());
            tvTitle.setText(info.getTitle());
            tvClass.setText("品种：" + mManager.getKindName(mKlineView.getKind()));
            tvCategory.setText(mManager.getkindType(mKlineView.getKlineType()));
            // listenerCount is still 0 here; the real count arrives later with command 18 or 9.
            btnListener.setText(listenerCount + "");
        }
    }

    /**
     * 刷新聊天列表
     */
    public void setChatList(ChatInfo info) {
        // Appends one message, refreshes the list and scrolls to the last row, for example index 4
        // after the fifth message.
        chatInfos.add(info);
        mChatAdapter.notifyDataSetChanged();
        mListView.setSelection(chatInfos.size() - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the clock first so no more 10001 ticks are queued; any exception from stopping the
        // chart or closing is printed, not thrown.
        timeThread.interrupt();
        try {
            mKlineView.stop();
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back leaves the room only through the dialog. The first listener
        // only dismisses; the second also closes the room and finishes.
        confirmDialog = new DialogConfirm(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                close();
                finish();
            }
        });

        confirmDialog.show();
        // The text is set after show(), as it is for the live-ended dialog.
        confirmDialog.setContent("确认退出直播间吗?");
    }

    /**
     * 网络接口返回的错误数据
     */
    @Override
    public void hasError(int err, String errMsg) {
        CXLogger.e("err code = " + err + "\n errMsg = " + errMsg);
    }

    @Override
    public void hasData(short dataType, byte[] dataBuff, int offset) {
        switch (dataType) {
            case 10005:
                // The whole buffer is decoded with the platform default charset.
                String result = new String(dataBuff);
                Log.d("xwl", "result = " + result);
                LiveResult liveResult = new LiveResult();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj != null) {
                        liveResult.setMsgId(obj.getInt("MsgId"));
                        liveResult.setSendKind(obj.getInt("SendKind"));
                        liveResult.setSendCommand(obj.getInt("SendCommand"));
                        liveResult.setRoomNumber(obj.getInt("RoomNumber"));
                        liveResult.setDomain(obj.getString("Domain"));
                        liveResult.setJson(obj.getString("Json"));
                        liveResult.setCode(obj.getInt("Code"));
                        liveResult.setMsg(obj.getString("Msg"));
                    }

                    // Code -8118 posts REFUSED, which shows a toast and finishes the activity. The
                    // branches below still run for the same envelope.
                    if (-8118 == liveResult.getCode()) {
                        mHandler.sendEmptyMessage(REFUSED);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (liveResult.getSendKind()) {
                    case 1:// 收到状态机SendKind为1
                        switch (liveResult.getSendCommand()) {
                            case 9:// 收到状态机信息
                                try {
                                    JSONObject obj = new JSONObject(
                                            liveResult.getJson());
                                    int status = obj.getInt("status");
                                    // Each status 101 record adds one to the local listener count.
                                    if (101 == status) {
                                        listenerCount++;
                                        mHandler.sendEmptyMessage(LISTENER_COUNT);
                                    }

                                } catch (Exception e) {
                                }
                                break;
                            case 11:// 房间状态信息(是否直播开始或结束)
                                try {
                                    JSONObject obj = new JSONObject(
                                            liveResult.getJson());
                                    int active = obj.getInt("active");
                                    if (12 == active) {// 12--直播结束
                                        // Posts 40004, which opens the "live ended" dialog instead
                                        // of leaving at once.
                                        mHandler.sendEmptyMessage(40004);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 12:// 历史聊天纪录
                                JSONObject obj;
                                try {
                                    obj = new JSONObject(liveResult.getJson());
                                    // chart_records is parsed only when count is above 0. It
                                    // arrives as a string and is parsed into an array.
                                    int count = obj.getInt("count");
                                    if (count > 0) {
                                        JSONArray array = new JSONArray(
                                                obj.getString("chart_records"));
                                        for (int i = 0; i < array.length(); i++) {
                                            ChatInfo info = new ChatInfo();
                                            // History times are in seconds, so they are scaled to
                                            // milliseconds; for example, 1500 s becomes 1,500,000
                                            // ms.
                                            Date date = new Date(
                                                    ((JSONObject) array.get(i))
                                                            .getLong("chartTime") * 1000);
                                            info.setAddTime(date);
                                            info.setContent(((JSONObject) array
                                                    .get(i)).getString("chatMsg"));
                                            int accountFrom = ((JSONObject) array
                                                    .get(i))
                                                    .getInt("accountFrom");
                                            info.setUserId(accountFrom);// 发送方用户ID
                                            // A record counts as sent by this user only when
                                            // accountFrom equals the logged-in UID.
                                            boolean isSend = false;
                                            if (CXContext.UID == accountFrom) {
                                                isSend = true;
                                            }
                                            info.setSend(isSend);// 判断发送方
                                            info.setName(((JSONObject) array
                                                    .get(i)).getString("nickName"));
                                            // Each record gets its own 0x3ea message, so the
                                            // records are appended on the handler thread in array
                                            // order.
                                            Message message = new Message();
                                            message.obj = info;
                                            message.what = 0x3ea;
                                            mHandler.sendMessage(message);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 18:// 进入房间
                                try {
                                    // The chart is started only once room entry is confirmed.
                                    mKlineView.start(); // 进入房间后接口 继续接受数据
                                    JSONObject praiseCountObj = new JSONObject(
                                            liveResult.getJson());
                                    // Room entry supplies both counters; praises and lineuses
                                    // replace the local values outright.
                                    praiseCount = praiseCountObj
                                            .getInt("praises");
                                    listenerCount = praiseCountObj
                                            .getInt("lineuses");
                                    mHandler.sendEmptyMessage(LISTENER_COUNT);
                                    mHandler.sendEmptyMessage(PRAISE_COUNT);

                                    JSONObject obj1 = new JSONObject(
                                            liveResult.getJson());
                                    listenerCount = obj1.getInt("lineuses");
                                    mHandler.sendEmptyMessage(LISTENER_COUNT);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 17:// 点赞
                                Log.d("xwl", "result17 = "
                                        + liveResult.getJson());
                                try {
                                    JSONObject obj1 = new JSONObject(
                                            liveResult.getJson());
                                    // The server's total replaces praiseCount, so tapping praise
                                    // changes the button text only after this reply arrives.
                                    praiseCount = obj1.getInt("count");
                                    mHandler.sendEmptyMessage(PRAISE_COUNT);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 23: // 踢人
                                Log.d("xwl", "res23 = " + liveResult.getJson());
                                try {
                                    obj = new JSONObject(liveResult.getJson());
                                    if (null != obj) {
                                        int kickID = obj.getInt("bybooterid");
                                        // Matches the kicked id against the logged-in UID. When
                                        // UID is -1 (not logged in), it matches against the
                                        // visitor id instead.
                                        if (kickID == CXContext.UID || (-1 == CXContext.UID && kickID == CXContext.visitor.getId())) {
                                            mHandler.sendEmptyMessage(KICKED);
                                        }
                                    }

                                } catch (Exception e) {
                                }
                                break;

                        }
                        break;
                    case 2:// 收到群发数据SendKind为2
                        switch (liveResult.getSendCommand()) {
                            case 7:// 在线聊天回复
                                try {
                                    JSONObject msg = new JSONObject(
                                            liveResult.getJson());
                                    ChatInfo info = new ChatInfo();
                                    int id = msg.getInt("accountFrom");
                                    // Live messages are marked as sent by comparing accountFrom
                                    // with UID.
                                    if (id == CXContext.UID) {
                                        info.setSend(true);
                                    } else {
                                        info.setSend(false);
                                    }
                                    info.setName(msg.getString("nickName"));
                                    info.setContent(msg.getString("chatMsg"));
                                    long time = msg.getLong("chartTime");
                                    // Unlike history, this chartTime is passed to Date without
                                    // scaling, so it is taken as milliseconds.
                                    Date date = new Date(time);
                                    info.setAddTime(date);
                                    info.setUserId(id);

                                    Message message = new Message();
                                    message.obj = info;
                                    message.what = 0x3ea;
                                    mHandler.sendMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;

                        }
                        break;

                }
            default:
                break;
        }
    }

    /**
     * Posts a 10001 tick every second until it is interrupted.
     */
    public class TimeThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 10001;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    return; // onDestroy stops the clock
                }
            }
        }
    }

    /**
     * A no-argument Handler is bound to the Looper of the thread that creates the activity, so all
     * view updates here run on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:
                    long sysTime = System.currentTimeMillis();
                    // Builds a "yyyy-MM-dd HH:mm:ss" timestamp, a space, then the Chinese day of
                    // the week from DateUtil.
                    CharSequence sysTimeStr = new StringBuilder(
                            new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss").format(new Date(
                                    sysTime))).append(" ").append(
                            DateUtil.getCNDayOfWeek(Calendar.getInstance()));
                    tvTime.setText(sysTimeStr);
                    break;
                case PRAISE_COUNT:
                    btnPraise.setText(praiseCount + "");
                    break;
                case LISTENER_COUNT:// 用户数
                    btnListener.setText(listenerCount + "");
                    break;
                case REFUSED:
                    CXToast.showToast(LiveActivity.this, "抱歉，该直播分析师拒绝您加入房间！");
                    LiveActivity.this.finish();
                    break;
                case CHANGEKIND:
                    tvClass.setText("品种：" + mManager.getKindName(nowKind));
                    break;
                case CHANGEPERIOD:
                    tvCategory.setText(nowPeriod);
                    break;
                // Besides KICKED, any what value without its own case lands here and also shows
                // the toast and finishes. Cases listed after default are still matched first.
                case KICKED:
                default:
                    CXToast.showToast(LiveActivity.this, "抱歉，该直播分析师请您离开房间！");
                    LiveActivity.this.finish();
                    break;
                case 40004:
                    // Same two-button dialog as Back: "later" only dismisses, "exit now" closes
                    // the room and finishes.
                    confirmDialog = new DialogConfirm(LiveActivity.this,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    close();
                                    finish();
                                }
                            });

                    confirmDialog.show();
                    confirmDialog.setContent("直播已结束,立即退出直播间吗?");
                    confirmDialog.setConfirmText("立即退出");
                    confirmDialog.setCancelText("稍后退出");
                    break;
                // Chat entries from both history and live messages come here as ChatInfo in
                // msg.obj.
                case 0x3ea:
                    ChatInfo info = (ChatInfo) msg.obj;
                    setChatList(info);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String content = etInput.getText().toString();
                if (StringUtil.isNull(content)) {
                    CXToast.showToast(this, "发送内容不能为空!");
                    return;
                }
                if (CXContext.UID == -1) {// 此处登录
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivityForResult(login, 500);
                } else {
                    mManager.send(content);
                    // The input is cleared only after the message is handed to LiveManager.
                    etInput.setText("");
                }
                break;
            case R.id.btn_k_praise:
                // Sends a praise request; the count shown changes only when a command 17 reply
                // comes back.
                mManager.praiseOrShare(1);
                break;
        }
    }

}
