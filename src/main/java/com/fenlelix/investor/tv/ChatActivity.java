/*
 * Shows one chat room. It loads the room's stored history on a background thread and appends live
 * messages through a main-thread Handler. It sends text or recorded voice messages through a bound
 * remote service. Each sent message is stored, queued in mSending while the service is bound, and
 * given a 1500 ms timer. Service feedback marks the oldest queued message status 0, and the timer
 * marks it 2 if it is still 1. Binding and the three listener registrations happen in onResume and
 * are undone in onStop.
 */
package com.fenlelix.investor.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmenix.investor.tv.model.MessageInfo;
import com.zenmenix.investor.tv.util.BaseUtil;
import com.zenmenix.investor.tv.util.CXBaseSoundPlayer;
import com.zenmenix.investor.tv.util.CXLogger;
import com.zenmenix.investor.tv.util.CXToast;
import com.zenmenix.investor.tv.util.CXUtils;
import com.zenmenix.investor.tv.util.JsonUtil;
import com.zenmenix.investor.tv.util.SoundMeter;
import com.zenmenix.investor.tv.util.StringUtil;
import com.fenlelix.investor.tv.adapter.ChatAdapter;
import com.fenlelix.investor.tv.base.BaseActivity;
import com.fenlelix.investor.tv.dao.MessageDao;
import com.fenlelix.investor.tv.dao.MessageRoomDao;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.fenlelix.investor.tv.receiver.CXBroadcastReceiver;
import com.fenlelix.investor.tv.service.IBackService;
import com.fenlelix.investor.tv.service.InvestorService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 聊天界面的activity
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, InvestorService.MessageHandler,
		CXBroadcastReceiver.EventHandler, InvestorService.SendMessageHandler {
	private Button mBtnLeft;
	private TextView mTitle;
	private ListView mListView;
	private EditText etInput;
	private Button btnSend;
	private Button btnSwitch;
	private Button btnSpeak;
	private ChatAdapter mAdapter;
	private List<MessageInfo> mList;
	/**
	 * Stays -1 when the intent carries no "roomId" extra.
	 */
	private int roomId = -1;
	private int fromId = -1;
	private String name = null;
	private String image = null;
	/**
	 * Holds the message most recently built by init.
	 */
	private MessageInfo mMessage;
	private MessageDao messageDao;
	private MessageRoomDao roomDao;
	/**
	 * Reset on each ACTION_DOWN, so the record length is measured from the last press.
	 */
	private long startTime = System.currentTimeMillis();
	/**
	 * Start time in milliseconds as text; it names the recording and is read back at ACTION_UP
	 * through BaseUtil.getBase.
	 */
	private String soundName = "";
	private CXBaseSoundPlayer mPlayer;
	private boolean voiceInput = false;
	private IBackService iBackService;
	private Intent mServiceIntent;
	private View rcChat_popup;
	private ImageView volume;
	private SoundMeter mRecorder;
	private Timer mLoopTimer;
	/**
	 * Messages sent and not yet answered, oldest first: each feedback takes the oldest and marks it
	 * sent, also after its timer has marked it failed. An unsent message is not queued.
	 */
	private ConcurrentLinkedQueue<MessageInfo> mSending = new ConcurrentLinkedQueue<MessageInfo>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		roomId = getIntent().getIntExtra("roomId", -1);
		fromId = getIntent().getIntExtra("fromId", -1);
		name = getIntent().getStringExtra("name");
		image = getIntent().getStringExtra("image");
		initView();
		initData();
		// Created here for bindService in onResume, which runs after onCreate.
		mServiceIntent = new Intent(this, InvestorService.class);
	}

	private void initView() {
		initTitleView();
		rcChat_popup = this.findViewById(R.id.rcChat_popup);
		volume = (ImageView) this.findViewById(R.id.volume);
		btnSwitch = (Button) findViewById(R.id.btn_switch);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSpeak = (Button) findViewById(R.id.btn_speak);
		btnSwitch.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnSpeak.setOnClickListener(this);
		etInput = (EditText) findViewById(R.id.et_input);
		mListView = (ListView) findViewById(R.id.lv_chat);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CXLogger.e("点击了 ： " + mList.get(position).getContent());
				// Maps the adapter position to the index among visible rows; for example, position
				// 12 with first visible 10 gives child 2.
				ImageView ivWave = (ImageView) mListView.getChildAt(position - mListView.getFirstVisiblePosition()).findViewById(R.id.iv_wave);
				MessageInfo info = mList.get(position);
				// isSend is true for messages with getIsSend() 0, the value init gives to messages composed
				// here.
				boolean isSend = info.getIsSend() == 0;
				// 2 为语音消息
				if (info.getPattern() == 2) {
					// Key built from room and send time; for example, room 5 and addTime 1000 give
					// "5_1000".
					String name = info.getRoomId() + "_" + info.getAddTime();
					
					mPlayer.displaySound(info.getSoundUrl(), name, ivWave, isSend);
				}
			}
		});

		btnSpeak.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				// Returning false here when there is no SD card tells Android this listener does
				// not want the rest of the gesture, so its ACTION_UP is not delivered here.
				case MotionEvent.ACTION_DOWN:
					btnSpeak.setBackgroundResource(R.drawable.btn_please_loosen);
					btnSpeak.setText("松开结束录音");
					if (!CXUtils.hasSdcard()) {
						Toast.makeText(ChatActivity.this, "No SDCard", Toast.LENGTH_LONG).show(); 
						return false;
					}
					rcChat_popup.setVisibility(View.VISIBLE);
					startTime = System.currentTimeMillis();
					soundName = startTime + "";
					start(soundName);
					break;
				case MotionEvent.ACTION_UP:
					btnSpeak.setBackgroundResource(R.drawable.btn_please_press);
					btnSpeak.setText("按下开始录音");
					if (!CXUtils.hasSdcard()) {
						return false;
					}
					long endTime = System.currentTimeMillis();
					// Integer division gives whole seconds, so 1800 ms becomes 1 and the check
					// below is true only for presses under 1000 ms.
					final long recordTime = (endTime - startTime) / 1000;
					rcChat_popup.setVisibility(View.GONE);
					stop();
					if (recordTime < 0.5) {
						CXToast.showToast(ChatActivity.this, "录音时间太短");
						break;
					}
					// The message is built, stored and sent off the main thread; updateUI hands
					// the list change back to the Handler.
					new Thread(new Runnable() {
						public void run() {
							MessageInfo info = init("", 2, BaseUtil.getBase(soundName), (int) recordTime);
							sendMessage(info);
						}
					}).start();
					break;
				}
				return true;
			}
		});
	}

	private void initTitleView() {
		mBtnLeft = (Button) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(name);
		mBtnLeft.setOnClickListener(this);
	}

	private void initData() {
		messageDao = new MessageDao();
		roomDao = new MessageRoomDao();
		mRecorder = new SoundMeter();
		mList = new ArrayList<MessageInfo>();
		mPlayer = new CXBaseSoundPlayer();
		mAdapter = new ChatAdapter(this, mList);
		mAdapter.setmPlayer(mPlayer);
		mListView.setAdapter(mAdapter);
		getDBData();
	}

	/** 获取数据库信息 */
	private void getDBData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Posts code 101 only when history exists; an empty room posts nothing.
				List<MessageInfo> infos = messageDao.getListByRoomId(roomId);
				if (infos != null && infos.size() > 0) {
					mHandler.sendMessage(mHandler.obtainMessage(101, infos));
				}

			}
		}).start();
	}
	
	/**
	 * Must run on the main thread; code 100 of mHandler calls it. It then scrolls to the newest
	 * row.
	 */
	public void setChatList(MessageInfo message) {
		mList.add(message);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mList.size() - 1);

	}
	
	/**
	 * Milliseconds between amplitude reads while recording.
	 */
	private static final int POLL_INTERVAL = 300;

	/**
	 * Codes: 100 appends msg.obj, 101 appends the history in msg.obj if any, refreshes and scrolls
	 * to the end, -101 shows a failure toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				MessageInfo info = (MessageInfo) msg.obj;
				setChatList(info);
				break;
			case 101:
				if (msg.obj != null) {
					// Code 101 without obj comes from updateStatus and only redraws rows so a
					// changed status shows.
					mList.addAll((List<MessageInfo>) msg.obj);
				}
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mList.size() - 1);
				break;
			case -101:
				CXToast.showToast(ChatActivity.this, "操作失败,请重试!");
				break;
			default:
				break;
			}
		};
	};

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reposts itself every POLL_INTERVAL, so polling goes on until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mRecorder.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private void start(String name) {
		mRecorder.start(name);
		// The first poll runs 300 ms after recording begins.
		mHandler.postDelayed(mPollTask, POLL_INTERVAL); 
	}

	private void stop() {
		// Callbacks are removed before the recorder stops so no poll reads amplitude from a
		// stopped recorder.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mRecorder.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * Truncates the amplitude and maps each pair of values to one of seven images; for example,
	 * 4.7 becomes 4 and shows amp3, and 12 or more, or a negative value, shows amp7.
	 */
	private void updateDisplay(double signalEMA) {

		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoopTimer != null) {
			mLoopTimer.cancel();
			mLoopTimer = null;
		}
		// Releases the shared player that the adapter also uses.
		mPlayer.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onStop, which unbinds and removes the same three listeners from their static
		// lists.
		bindService(mServiceIntent, conn, Context.BIND_AUTO_CREATE);
		InvestorService.mMessageListeners.add(this);
		InvestorService.mSendListeners.add(this);
		CXBroadcastReceiver.mListeners.add(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService(conn);
		InvestorService.mMessageListeners.remove(this);
		InvestorService.mSendListeners.remove(this);
		CXBroadcastReceiver.mListeners.remove(this);
	}

	/** 从服务获取iBinder对象 */
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			iBackService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			iBackService = IBackService.Stub.asInterface(service);
		}
	};

	/**
	 * Builds an outgoing message for this room with status 1, meaning not yet confirmed. Pattern 1
	 * is used for text, and 2 with a sound and a length in seconds for voice.
	 */
	private MessageInfo init(String message, int pattern, String sound, int soundTime) {
		mMessage = new MessageInfo();
		mMessage.setUsersId(fromId);
		mMessage.setUsersName(name);
		mMessage.setRoomId(roomId);
		mMessage.setContent(message);
		mMessage.setUsersHeadImg(image);
		mMessage.setSoundUrl(sound);
		mMessage.setPattern(pattern);
		mMessage.setSoundLong(soundTime);
		mMessage.setIsSend(0);
		mMessage.setAddTime(System.currentTimeMillis());
		mMessage.setStatus(1);
		return mMessage;
	}

	private void updateUI(MessageInfo info) {
		// Wrapping in code 100 lets background threads add rows, since the Handler runs the append
		// on the main thread.
		Message message = new Message();
		message.what = 100;
		message.obj = info;
		mHandler.sendMessage(message);
	}

	/** 发送消息 */
	private void sendMessage(final MessageInfo info) {
		// Shows the message, updates the room and stores it before the sender id and name are
		// replaced with the logged-in user's values for the JSON.
		updateUI(info);
		roomDao.updateRoomByMessage(info);
		mMessage.setUsersHeadImg(CXContext.loginUser.getHeadImageUrl());
		messageDao.insert(info);
		info.setUsersId(CXContext.UID);
		info.setUsersName(CXContext.loginUser.getNickName());
		String json = JsonUtil.toJson(info);
		try {
			// Queued just before sending. onSendFeedBack marks the oldest queued message status 0;
			// the timer marks this one status 2 after 1500 ms if it is still 1, also when it is not
			// sent.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() { 
					// Locks the same monitor as updateStatus, so the timeout check and a feedback
					// update do not interleave.
					synchronized (ChatActivity.this) {
						if (info.getStatus() == 1) {
							updateStatus(info, 2);
						}
					}
					// Cancels its own Timer so each message's timer thread ends after one run.
					timer.cancel();
				}
			};
			timer.schedule(task, 1500);
			if (iBackService != null) {
				mSending.add(info);
				iBackService.sendMessage(CXContext.UID, fromId, json);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** 更新发送状态 */
	private synchronized void updateStatus(MessageInfo message, int status) {
		message.setStatus(status);
		messageDao.update(message);
		mHandler.sendEmptyMessage(101);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_switch:
			// voiceInput true means voice mode is showing, with the speak button in place of the text
			// input.
			if (voiceInput) {
				etInput.setVisibility(View.VISIBLE);
				btnSpeak.setVisibility(View.GONE);
				voiceInput = false;
				btnSend.setVisibility(View.VISIBLE);
				btnSwitch.setBackgroundResource(R.drawable.btn_chat_voice_selector);
			} else {
				etInput.setVisibility(View.GONE);
				btnSpeak.setVisibility(View.VISIBLE);
				voiceInput = true;
				btnSend.setVisibility(View.GONE);
				btnSwitch.setBackgroundResource(R.drawable.btn_chat_keyboard_selector);
			}
			break;
		case R.id.btn_send:
			if (StringUtil.isNull(etInput.getText().toString())) {
				CXToast.showToast(this, "请输入内容...");
				return;
			}
			// Text is sent on the main thread, unlike voice, and the input is cleared afterwards.
			MessageInfo info = init(etInput.getText().toString(), 1, "", 0);
			sendMessage(info);
			etInput.setText("");
			break;

		}

	}

	@Override
	public void onMessageReceived(MessageInfo info) {
		// Messages for other rooms are dropped; updateUI makes this callable from the service's
		// thread.
		if (info.getRoomId() == roomId) {
			updateUI(info);
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the room's unread count and resets CXContext.roomId to -1 before the activity
		// finishes.
		roomDao.clearNewsCount(roomId);
		CXContext.roomId = -1;
		super.onBackPressed();
	}

	@Override
	public void onNetChange() {
	}

	@Override
	public void onSendFeedBack(int type) {
		// type is ignored. Feedback confirms in send order, and an empty queue leaves every status
		// unchanged.
		MessageInfo message = mSending.poll();
		if (message != null) {
			this.updateStatus(message, 0);
		}
	}

}
