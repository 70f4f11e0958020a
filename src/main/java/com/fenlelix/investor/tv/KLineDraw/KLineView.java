/*
 * Draws a candlestick chart with 5- and 10-period average lines, a lower MACD or KDJ panel, an
 * optional BOLL overlay and user-drawn straight, golden-ratio and Jiangen lines, and keeps the
 * view in step with other clients in the same room. Candle data comes in through the network
 * listener that initKline registers. setklineData parses it into _klines, and every layout step
 * cuts a visible window of _klineMaxNum candles starting at _klineIndex and hands that window to
 * the drawing helpers. In presenter mode (_isTalker) touches scroll, zoom and draw, and each
 * change is cached as a KLineState; a sender thread serializes that cache every 500 ms with a
 * sequence counter. In follower mode incoming packets are queued raw, decoded into JSON states by
 * one thread and applied in order by another, under the same object lock that onDraw holds. Call
 * lockWindow and initKline before start, because start picks its threads by mode.
 */
package com.fenlelix.investor.tv.KLineDraw;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fenlelix.investor.tv.base.BaseApplication;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.fenlelix.investor.tv.netPart.MyNetListener;
import com.fenlelix.investor.tv.netPart.MyNetManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scrolling and pinching are handled in onTouchEvent; the GestureDetector is fed from onTouch and
 * is used only to pick the two tap points of a drawing tool.
 */
@SuppressLint({"DrawAllocation", "DefaultLocale", "UseValueOf", "UseSparseArrays"})
public class KLineView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener {
	/*************状态字段**********************/
	private static final int TOUCH_NONE = 0;	//没有触摸状态
	private static final int TOUCH_DRAG = 1;	//拖动状态
	private static final int TOUCH_ZOOM = 2; 	//缩放状态
	// onTouchEvent sets this to TOUCH_DRAG on the first finger down and to TOUCH_ZOOM when a
	// second finger lands more than 10 px away, and clears it when any finger lifts.
	private int _mode = TOUCH_NONE;
	// The pinch distance in pixels that must build up before one zoom step of 2 px runs: with
	// oldDistance 100, a new distance of 110 does nothing and 115 widens the candles.
	private static final int ZOOM_D = 14;
	// The price-scale margin that layout starts from. The margin actually kept in _scaleWidth is
	// this value plus the pixels left over after whole candles are fitted.
	private static final int SCALEMAXWIDTH = 60;
	// The finger distance at the last zoom step. It changes only when a step fires, so small pinch
	// movements add up until they pass ZOOM_D.
	private float oldDistance;
	
	/*************K线时间分钟数*******************/
	public static final int KLINE_TYPE_1MIN  = 1;
	// Cycle codes are sent as ktype by requestKline and read back into _klineCycle from each
	// response; updateKlineChange accepts only codes in the range 1 to 7.
	public static final int KLINE_TYPE_5MIN  = 2;
	public static final int KLINE_TYPE_15MIN = 3;
	public static final int KLINE_TYPE_30MIN = 4;
	public static final int KLINE_TYPE_60MIN = 5;
	public static final int KLINE_TYPE_DAY   = 6;
	public static final int KLINE_TYPE_week  = 7;
	
	/*************常量**************************/
	private static final int _KLINE_ORDER_OLD= 0;
	// requestKline is called with this count, ktime 0 and _KLINE_ORDER_OLD everywhere in this
	// class.
	private static final int _KLINE_MAX_COUNT= 500;	
	private static final int KLINE_MIN_WIDTH = 3;	//最窄宽度
	private static final int KLINE_MAX_WIDTH = 25;	//最宽宽度
	
	/**********属性数据变量******************/
	private LinkedList<KLineItem> _klines = new LinkedList<KLineItem>(); //所有的k线数据
	// _klines is kept oldest first by _time. Whenever more candles exist than fit, scrolling keeps
	// _klineIndex at 0 or above and _klineIndex + _klineMaxNum at or below the list size.
	private int _klineIndex = 0;		//第一根k线的在列表中的索引
	private int _klineWidth = 7;		//每根k线的宽度
	// Derived as (screen width minus margin) divided by the candle width, rounded down, and
	// recomputed on every new data set and every zoom.
	private int _klineMaxNum = 0;		//界面中能绘画的k线数量(klineWidth计算)
	// Set in onSizeChanged. While it is 0, setklineData and both zoom paths skip layout.
	private float _screenWidth = 0;
	// The x position where the last scroll step ended. It moves only after a step, so a slow drag
	// builds up until it passes one candle width.
	private float _preX = 0;			//记录一个坐标
	// Set on every onDraw. Taps below it are ignored, and it turns a tap's y pixel into a price.
	private float _klineBoxH = 0;		//k线区域高度

	// -1 until initKline registers; stop cancels only positive ids and then sets the id to 0.
	private int _listenerId = -1;
	/***********视图字段*******************/
	private KLineIndexMACD _indexMACD = new KLineIndexMACD();
	// Each helper gets the same visible slice and candle width. MACD and KDJ share the lower
	// panel, while BOLL is drawn over the candle area.
	private KLineIndexKDJ _indexKDJ = new KLineIndexKDJ();
	private KLineIndexBOLL _indexBOLL = new KLineIndexBOLL();
	private KLineAverageLineIndex _avgLine5day = new KLineAverageLineIndex(KLineAverageLineIndex.AVG_LINE_CYCLE_5DAY);
	private KLineAverageLineIndex _avgLine10day = new KLineAverageLineIndex(KLineAverageLineIndex.AVG_LINE_CYCLE_10DAY);
	// Its getMax and getMin give the price range of the visible slice, which drawn tools and the
	// tap-to-price conversion both rely on.
	private KLineCandlestickLine _CandlestickLine = new KLineCandlestickLine();
	// One renderer per tool kind, shared by every stored tool of that kind. onDraw passes each
	// tool in along with the current window start and price range.
	private KLineJiangenIndex _jiangen = new KLineJiangenIndex();
	private KLineLineIndex _line = new KLineLineIndex();
	private KLineGoldenRatioIndex _golden = new KLineGoldenRatioIndex();
	// A BOLL choice is tracked in _isShowBoll and leaves _indexType alone, so _indexType keeps
	// MACD or KDJ for the lower panel.
	public static final int INDEX_TYPE_MACD = 1;
	public static final int INDEX_TYPE_KDJ  = 2;
	public static final int INDEX_TYPE_BOLL = 3;
	// True while a drawing tool is armed: onDraw shows a grey cover, taps pick points and drag
	// scrolling is skipped.
	private boolean _isDrawing = false;
	private int _drawing_tool_type = KLineDrawTool.DRAW_TOOL_NONE;
	// Keyed by tool type: 1 straight line, 2 golden ratio, 3 Jiangen.
	private Map<Integer,ArrayList<KLineDrawTool>> _drawIndexTools = new HashMap<Integer, ArrayList<KLineDrawTool>>();
	// The start point of a two-tap drawing: candle index and raw pixel y. The y is turned into a
	// price only when the end tap arrives, using the same range for both ends.
	private int _drawingStartIndex = 0;
	private float _drawingStartY = 0;
	// Drawing step: 0 waits for the start tap, 1 waits for the end tap.
	private int _drawingSetp = 0;
	// Market, kind and cycle start from these defaults and are overwritten from the header of
	// every k-line response.
	private String _marketType = "1";
	private String _kindType = "XAU";
	private int _klineCycle = KLINE_TYPE_DAY;
	private int _indexType = INDEX_TYPE_MACD;
	// Holds only the latest state of each type. pushSendState replaces entries and getSendState
	// reads them all into every snapshot.
	private Map<Integer,KLineState> _klineStatesCache = new HashMap<Integer,KLineState>();
	// Parsed states in the order processUpdateStateData queued them: k-line change, index, center
	// point, then the rest. UpdateStateWorker drains it.
	private ConcurrentLinkedQueue<JSONObject> _klineStatesForUpdate = new ConcurrentLinkedQueue<JSONObject>();
	// Raw sync packets from UpdateKlineStatus, each starting at the room id.
	// processStateDataWorker consumes them.
	private ConcurrentLinkedQueue<byte[]> _originalStatesForProcess = new ConcurrentLinkedQueue<byte[]>();
	// A presenter raises this counter for each snapshot that has changes and sends it; a follower
	// stores the last counter it received to spot gaps. start sets -1 on a presenter and -2 on a
	// follower, so a follower's first packet numbered 0 takes the full-update path.
	private int _klineStateCount = -1;
	// Worked value: with screen width 720, margin 60 and candle width 7, _klineMaxNum = 660 / 7 =
	// 94 and this becomes 720 - 94 * 7 = 62.
	private float _scaleWidth = SCALEMAXWIDTH;
	private KLineStateListener _listener = null;
	// A one-permit semaphore taken inside synchronized(this) by both methods that touch
	// _klineStatesCache.
	private Semaphore _sendflag = new Semaphore(1);
	private boolean _isShowBoll = false;
	// _isLiveing controls whether snapshots are sent and received packets applied; _isTalker
	// selects presenter or follower behaviour throughout.
	private boolean _isLiveing = false;
	private boolean _isTalker = false;
	// Setting it ends every worker loop at its next check, which comes within one sleep of 50 or
	// 500 ms.
	private boolean _isColse = false;
	// Worker threads started and not stopped: start() after suspend() starts no more.
	private boolean _isStarted = false;
	// The last midIndex applied from a center-point state; the same index arriving again is
	// ignored.
	private int _klineCenterIndex = -1;
	// Handshake with UpdateStateWorker: a state that returns true sets both fields, and the worker
	// then applies nothing more until setklineData clears _isWaiting after laying out new candles.
	private boolean _isWaiting = false;
	private int _updateStateStep = 0;
	private GestureDetector gestureDetector;
	// The no-argument Handler binds to the looper of the thread that builds the view, so scrolls
	// posted from workers and touches run there. what 0 scrolls to the index in obj and redraws;
	// what 1 only redraws.
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:{
					// obj holds the new window start, boxed when the message was built.
					int newIndex = (Integer)msg.obj;
					scrollKlineWithNewIndex(newIndex);
					postInvalidate();
					break;
				}
				case 1:{
					postInvalidate();
					break;
				}
				default:
					break;
			}
		}
	};
	// Each constructor makes the view its own touch listener and gesture listener, so onTouch sees
	// an event before onTouchEvent does.
	public KLineView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context,this);
		setOnTouchListener(this);	
	}
	public KLineView(Context context,AttributeSet attrs) {
		super(context,attrs);
		gestureDetector = new GestureDetector(context,this);
		setOnTouchListener(this);
	}
	public KLineView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);	
		gestureDetector = new GestureDetector(context,this);
		setOnTouchListener(this);
	}
	
	/****************************************************************
	 * 同步控制方法
	 ****************************************************************/
	//监听添加
	public void addListener(KLineStateListener listener) {
		// Only one listener is held and a new one replaces the old. After each k-line response it
		// is told the cycle first, then market and kind.
		_listener = listener;
	}
	public String getMarket() {
		return _marketType;
	}
	public String getKind() {
		return _kindType;
	}
	public int getKlineType() {
		return _klineCycle;
	}
	// Empty or null arguments keep the current values. A second call registers another network
	// listener and overwrites _listenerId, so only the newest one can be cancelled by stop.
	public void initKline(String market,String kind) {
		if (market != null && market.length() > 0) {
			_marketType = market;
		}
		if (kind != null && kind.length() > 0) {
			_kindType = kind;
		}
		// Callbacks arrive on the network layer's thread. K-line data goes to setklineData and
		// sync packets to UpdateKlineStatus; other types are ignored.
		_listenerId = BaseApplication.manager.registerListener(new MyNetListener() {
			@Override
			public void hasError(final int err,final String errMsg) {
				// Network errors are only printed; the view state is left as it was.
				System.out.println("net error " + err+" "+errMsg);					
			}
			@Override
			public void hasData(final short dataType, final byte[] dataBuff,final int offest) {	
				if (10002 == dataType) { //k线数据
					setklineData(dataBuff,offest);
				}
				else if (20005 == dataType) { //同步状态数据
					UpdateKlineStatus(dataBuff,offest);
				}
			}
		});
	}
	// Locking makes this view a follower, and unlocking makes it the presenter. Call it before
	// start, because start chooses threads from the mode.
	public void lockWindow(boolean isLock) {
		if (isLock) {
			_isTalker = false;
		}
		else {
			_isTalker = true;
		}
	}
	// A presenter starts the sender thread; a follower starts the decoder and applier threads.
	// While threads are running a repeated start only resets the counter, even if lockWindow
	// changed the mode in between, so the other mode's threads are not started.
	public void start() { //开始同步
		_isLiveing = true;
		_isColse = false;
		if (_isTalker) {		
			_klineStateCount = -1;
			if (!_isStarted)
				new Thread(new SendStateWorker()).start();
		}
		else {
			_klineStateCount = -2;
			if (!_isStarted) {
				new Thread(new UpdateStateWorker()).start();
				new Thread(new processStateDataWorker()).start();
			}
		}		
		_isStarted = true;
	}

	// Workers exit at their next loop check. Clearing _isStarted lets a later start create fresh
	// threads.
	public void stop() { //停止同步
		_isColse = true;
		_isStarted = false;
		// The listener is removed here, so k-line responses and sync packets stop arriving until
		// initKline registers again.
		if (_listenerId > 0) {
			BaseApplication.manager.cancelListener(_listenerId);
			_listenerId = 0;
		}
	}	
	// The threads keep running. The sender still builds snapshots, which clears change flags and
	// raises the counter, so the next packet sent has a counter gap and followers take the
	// full-update path.
	public void suspend() { //暂停同步
		_isLiveing = false;
	}
	/////////////////////////////////尺寸变化
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// Only a width change matters, because the number of visible candles depends on width
    	// alone.
    	if (w != oldw) {
    		//更新Kline
    		_screenWidth = getMeasuredWidth();
    		// Only the presenter requests data here; a follower gets its candles when a k-line
    		// change state makes it request the same series.
    		if (_isTalker) {
	    		requestKline(_marketType, _kindType, _klineCycle, _KLINE_MAX_COUNT, 0, _KLINE_ORDER_OLD);
    		}
    	}
    }
    /****************************************************
     * 数据更新方法
     ****************************************************/
	private void requestKline(String marketType,String kindType,int klineCycle,int knum,long ktime,int korder) {	
		// Fire and forget: nothing changes locally until the response reaches setklineData. For
		// cycle 6 and kind XAU the text reads
		// {'ktype':'6','knum':'500','ktime':'0','mtype':'1','kcode':'XAU','korder':'0','pt':'1'}.
		try {
			String request = "{'ktype':'" + klineCycle + "','knum':'" + knum + "','ktime':'" + ktime 
					+ "','mtype':'"	+ marketType + "','kcode':'"+kindType + "','korder':'" + korder + "','pt':'1'}";
			// getBytes uses the platform default charset.
			byte[] buff = request.getBytes();
			BaseApplication.manager.pushSendData(buff, 10002);
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
	//获取所有状态数据
	private String getSendState() {
		// Builds the full snapshot {"changeStates":[types],"states":["{...}",...]}, where each
		// state is itself a JSON string. Types changed since the last snapshot are listed once and
		// their flags cleared. K-line change, center point and index are written first, then the
		// rest in map order.
		synchronized (this) {
			try {
				// If the wait is interrupted, null is returned and the sender skips this round.
				_sendflag.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			}
			JSONObject json = new JSONObject();
			JSONArray states = new JSONArray();
			JSONArray changedTypes = new JSONArray();
			/*****************同步品种***************/
			KLineState kind = _klineStatesCache.get(new Integer(KLineState.KLINE_STATE_KLINE_CHANGE));
			if (kind != null) {
				if (kind._isChange) {
					changedTypes.put(new Integer(KLineState.KLINE_STATE_KLINE_CHANGE));
				}
				kind._isChange = false;
				String tempjson = kind.toJsonString();
				states.put(tempjson);
			}
			/*****************同步中点***************/
			KLineState center = _klineStatesCache.get(new Integer(KLineState.KLINE_STATE_KLINE_CENTER_POINT));
			if (center != null) {
				if (center._isChange) {
					changedTypes.put(new Integer(KLineState.KLINE_STATE_KLINE_CENTER_POINT));
				}
				center._isChange = false;
				String tempjson = center.toJsonString();
				states.put(tempjson);
			}
			/*************同步Index**********************/
			KLineState  index = _klineStatesCache.get(new Integer(KLineState.KLINE_STATE_INDEX));
			if (index != null) {
				if (index._isChange) {
					changedTypes.put(new Integer(KLineState.KLINE_STATE_INDEX));
				}
				index._isChange = false;
				String tempjson = index.toJsonString();
				states.put(tempjson);
			}
			
			// The loop skips only the index and k-line-change entries, so the center-point state
			// goes into states a second time. Its flag was already cleared above, so changedTypes
			// lists it once, and receivers key states by type.
			Iterator<KLineState> it = _klineStatesCache.values().iterator();
			while (it.hasNext()) {
				KLineState s = it.next();
				if (s.getType() == KLineState.KLINE_STATE_INDEX ||
					s.getType() == KLineState.KLINE_STATE_KLINE_CHANGE) {
					continue;
				}
				if (s._isChange) {
					changedTypes.put(new Integer(s.getType()));
				}
				s._isChange = false;
				// For drawing states the cached KLineState only marks that something changed. The
				// payload is rebuilt from _drawIndexTools each time, so it always carries the
				// current list.
				if (s.getType() == KLineState.KLINE_STATE_DRAW_LINE) { //直线
					if (_drawIndexTools.size() > 0) {
						ArrayList<KLineDrawTool> temptools = _drawIndexTools.get(new Integer(KLineDrawTool.DRAW_TOOL_LINE));
						if (temptools != null && temptools.size() > 0) {
							JSONObject tempj = new JSONObject();
							try {
								tempj.put("type", KLineState.KLINE_STATE_DRAW_LINE);
								JSONArray ts = new JSONArray();
								for (int i=0;i<temptools.size();i++) {
									KLineDrawTool tt = temptools.get(i);
									JSONObject tj = new JSONObject();
									tj.put("startindex",tt._startIndex);
									tj.put("endindex",tt._endIndex);
									// Candle times go with indices only when the index is inside
									// the list, so a receiver can check that an index points at
									// the same candle on its side.
									if (tt._startIndex >= 0 && tt._startIndex < _klines.size()) {
										tj.put("starttime",_klines.get(tt._startIndex)._time);
									}
									if (tt._endIndex >= 0 && tt._endIndex < _klines.size()) {
										tj.put("endtime",_klines.get(tt._endIndex)._time);
									}
									tj.put("starty", tt._startY);
									tj.put("endy",tt._endY);
									ts.put(tj);
								}
								tempj.put("list", ts);
								String tempjsonstr = tempj.toString();
								// The nested list object is added as a string, like every other
								// state.
								states.put(tempjsonstr);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else {
							// The literals hard-code 1, 2 and 3 as the state type. Receivers store
							// a received list in _drawIndexTools under that type value, so these
							// state codes have to match the tool codes.
							states.put("{'type':1,'list':[]}");
						}
					}
					else {
						states.put("{'type':1,'list':[]}");
					}
				}
				else if (s.getType() == KLineState.KLINE_STATE_DRAW_HJ) { //黄金分割线
					if (_drawIndexTools.size() > 0) {
						ArrayList<KLineDrawTool> temptools = _drawIndexTools.get(new Integer(KLineDrawTool.DRAW_TOOL_GOLDEN));
						if (temptools != null && temptools.size() > 0) {
							JSONObject tempj = new JSONObject();
							try {
								tempj.put("type", KLineState.KLINE_STATE_DRAW_HJ);
								JSONArray ts = new JSONArray();
								for (int i=0;i<temptools.size();i++) {
									KLineDrawTool tt = temptools.get(i);
									JSONObject tj = new JSONObject();
									tj.put("startindex",tt._startIndex);
									tj.put("endindex",tt._endIndex);
									if (tt._startIndex >= 0 && tt._startIndex < _klines.size()) {
										tj.put("starttime",_klines.get(tt._startIndex)._time);
									}
									if (tt._endIndex >= 0 && tt._endIndex < _klines.size()) {
										tj.put("endtime",_klines.get(tt._endIndex)._time);
									}
									tj.put("starty", tt._startY);
									tj.put("endy",tt._endY);
									ts.put(tj);
								}
								tempj.put("list", ts);
								String tempjsonstr = tempj.toString();
								states.put(tempjsonstr);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else {
							states.put("{'type':2,'list':[]}");
						}
					}
					else {
						states.put("{'type':2,'list':[]}");
					}
				}
				else if (s.getType() == KLineState.KLINE_STATE_DRAW_JE) { //江恩线
					if (_drawIndexTools.size() > 0) {
						ArrayList<KLineDrawTool> temptools = _drawIndexTools.get(new Integer(KLineDrawTool.DRAW_TOOL_JIANGEN));
						if (temptools != null && temptools.size() > 0) {
							JSONObject tempj = new JSONObject();
							try {
								tempj.put("type", KLineState.KLINE_STATE_DRAW_JE);
								JSONArray ts = new JSONArray();
								for (int i=0;i<temptools.size();i++) {
									KLineDrawTool tt = temptools.get(i);
									JSONObject tj = new JSONObject();
									tj.put("startindex",tt._startIndex);
									tj.put("endindex",tt._endIndex);
									if (tt._startIndex >= 0 && tt._startIndex < _klines.size()) {
										tj.put("starttime",_klines.get(tt._startIndex)._time);
									}
									if (tt._endIndex >= 0 && tt._endIndex < _klines.size()) {
										tj.put("endtime",_klines.get(tt._endIndex)._time);
									}
									tj.put("starty", tt._startY);
									tj.put("endy",tt._endY);
									ts.put(tj);
								}
								tempj.put("list", ts);
								String tempjsonstr = tempj.toString();
								states.put(tempjsonstr);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else {
							states.put("{'type':3,'list':[]}");
						}
					}
					else {
						states.put("{'type':3,'list':[]}");
					}
				}
				else {
					String tempjson = s.toJsonString();
					states.put(tempjson);
				}
			}
			try {
				json.put("changeStates", changedTypes);
				json.put("states", states);
			} catch (JSONException e) {		
				e.printStackTrace();
			}
			// The counter rises only when something changed. An unchanged snapshot goes out with
			// the same counter, and followers ignore a counter equal to their last one.
			if (changedTypes.length() > 0) {
				_klineStateCount++;
			}
			String s=json.toString(); 
			Log.d("swp", "jsonstr = "+s);
			// Released on the success path; the return carries the snapshot text to
			// SendStateWorker.
			_sendflag.release();
			return s;
		}
	}
	//单个状态数据
	private void pushSendState(KLineState s) {
		// Marks the state changed and replaces the cached state of the same type, so only the
		// newest survives until the next snapshot. Three quick center-point pushes leave just the
		// last.
		synchronized (this) {
			try {
				_sendflag.acquire();
			} catch (InterruptedException e) {		
				e.printStackTrace();
				return;
			}
			s._isChange = true;
			_klineStatesCache.put(new Integer(s.getType()), s);
			_sendflag.release();
		}
	}
	//接收状态数据(同一房间的数据放入待处理队列)
	private void UpdateKlineStatus(byte[] dataBuff, int offest) {
		// Packets are dropped while there is no live room info, or when the room lookup throws.
		if (CXContext.liveInfo == null) {
			return;
		}
		long currRoomId=0;
		try {
			currRoomId = CXContext.liveInfo.getSoundRoomId();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// At least 8 bytes of room id and 4 bytes of the next length field must follow the offset.
		if (dataBuff == null || offest < 0 || dataBuff.length - offest < 12) {
			return;
		}
		int count = offest;
		long sendRoomId = MyNetManager.bytes2Long(dataBuff, count);
		count += 8;
		// Packets for another room are dropped here, before anything is queued.
		if (currRoomId != sendRoomId) return;
		byte[] useid = MyNetManager.byteToLongString(dataBuff, count);
		count += 4;
		if (useid != null && useid.length > 0) {
			count += useid.length;
		}
		// The copy starts at the offset, so every queued packet begins with the room id;
		// processUpdateStateData skips those 8 bytes itself.
		byte[] statebuff = new byte[dataBuff.length - offest];
		System.arraycopy(dataBuff, offest, statebuff, 0, dataBuff.length-offest);
		_originalStatesForProcess.offer(statebuff);
	}
	//设置k线周期
	public void setKlineType(int type) {
		// Only requests data. _klineCycle changes when the response is parsed, so asking for the
		// current cycle again does nothing.
		if (_klineCycle != type) {
			requestKline(_marketType, _kindType, type, _KLINE_MAX_COUNT, 0, _KLINE_ORDER_OLD);	
		}
	}
	//设置品种
	public void setKindType(String market,String kind) {
		// Both values must be non-empty, and a request goes out only if one of them differs; the
		// stored values change when the response arrives.
		if (market != null && market.length() > 0 &&
				kind != null && kind.length() > 0) {
			if (!market.equals(_marketType) || !kind.equals(_kindType)) {
				requestKline(market, kind, _klineCycle, _KLINE_MAX_COUNT, 0, _KLINE_ORDER_OLD);
			}
		}
	}
	//设置指标类型
	public void setIndexType(int index) {
		// BOLL can only be switched on here. Asking again for the current MACD or KDJ while BOLL
		// is shown switches BOLL off and tells followers; asking for it while BOLL is off does
		// nothing.
		if (INDEX_TYPE_BOLL == index) {
			if (_isShowBoll) {
				return;
			}
		}
		else {
			// Example: with MACD in the panel and BOLL shown, setIndexType(MACD) only hides BOLL;
			// no helper is recalculated.
			if (_indexType == index) {
				if (_isShowBoll) {
					if (_isTalker) {
						KLineState  state = new KLineState();
						state.setType(KLineState.KLINE_STATE_INDEX);
						state.setInt("indextype", index);
						pushSendState(state);
					}
					_isShowBoll = false;
					postInvalidate();
				}
				return;
			}
		}
		// With no candles loaded nothing is switched or synced, so the choice is lost until called
		// again.
		int ksize = _klines.size();
		if (ksize > 0) {
			ArrayList<KLineItem> tempList = new ArrayList<KLineItem>();
			for (int i=0;i<_klineMaxNum && _klineIndex+i < ksize; i++) {
				KLineItem item = _klines.get(_klineIndex+i);
				tempList.add(item);
			}
			if (INDEX_TYPE_BOLL == index) {
				_isShowBoll = true;
				_indexBOLL.setKlineWidth(_klineWidth);
				_indexBOLL.setKline(tempList);
			}
			else {
				_isShowBoll = false;
				_indexType = index;
				if (_indexType == INDEX_TYPE_MACD) {
					_indexMACD.setKlineWidth(_klineWidth);
					_indexMACD.setKline(tempList);
				}
				else if (_indexType == INDEX_TYPE_KDJ) {
					_indexKDJ.setKlineWidth(_klineWidth);
					_indexKDJ.setKline(tempList);
				}
			}
			// The state carries the index the caller asked for, BOLL included, matching what
			// updateIndexStatus expects.
			if (_isTalker) {
				KLineState  state = new KLineState();
				state.setType(KLineState.KLINE_STATE_INDEX);
				state.setInt("indextype", index);
				pushSendState(state);
			}
			postInvalidate();
		}		
	}
	//设置画线工具
	public void setToolType(int toolType) {
		// Selecting the active tool again cancels drawing mode.
		if ( toolType == KLineDrawTool.DRAW_TOOL_LINE || 
				toolType == KLineDrawTool.DRAW_TOOL_JIANGEN || 
				toolType == KLineDrawTool.DRAW_TOOL_GOLDEN) {
			// Only the three drawing tools and the clear command are handled; any other code
			// leaves the state untouched.
			if (_isDrawing && _drawing_tool_type == toolType) {
				_isDrawing = false;
				_drawingSetp = 0;
				_drawing_tool_type = KLineDrawTool.DRAW_TOOL_NONE;
				postInvalidate();
				return;
			}	
			// Switching from one tool to another restarts point selection at the first tap.
			_drawing_tool_type = toolType;
			_isDrawing = true;
			_drawingSetp = 0;
			postInvalidate();
		}
		else if (toolType == KLineDrawTool.DRAW_TOOL_CLEAR) { //清除所有画线
			// Under the lock that getSendState holds, so no snapshot sees the cleared types with
			// the old lines.
			synchronized (this) {
				// Three empty drawing states are cached; the next snapshot rebuilds them from the
				// now-empty map as empty lists, which makes followers remove every tool kind.
				if (_isTalker) {
					KLineState  state = new KLineState();
					state.setType(KLineState.KLINE_STATE_DRAW_LINE);
					pushSendState(state);
					KLineState  state1 = new KLineState();
					state1.setType(KLineState.KLINE_STATE_DRAW_JE);
					pushSendState(state1);
					KLineState  state2 = new KLineState();
					state2.setType(KLineState.KLINE_STATE_DRAW_HJ);
					pushSendState(state2);
				}
				_drawIndexTools.clear();
			}
			// Clearing also ends any half-finished drawing.
			_isDrawing = false;
			_drawingSetp = 0;
			_drawing_tool_type = KLineDrawTool.DRAW_TOOL_NONE;
			postInvalidate();
		}
	}
	//k线数据处理
	// Synchronized with onDraw: the candles and indices change on the network thread.
	private synchronized void setklineData(byte[] dataBuff, int offest) {
		// Layout: a market byte, the kind string with a 2-byte length prefix, a cycle byte, a
		// 4-byte record count, then 24-byte records of high, low, open and close floats and an
		// 8-byte time. Kind, cycle and market are stored before the body is checked, so they
		// change even when the candles are rejected.
		if (dataBuff == null || dataBuff.length <= 0) {
			return;
		}
		ArrayList<KLineItem> templist = new ArrayList<KLineItem>();
		int len = dataBuff.length;
		int count = offest;
		if (count < 0 || len - count < 3) {
			return;
		}
		byte market = dataBuff[count];
		count++;
		byte[] kind = MyNetManager.byteToShortString(dataBuff, count);
		if (kind == null) {
			return;
		}
		try {
			String kstr = new String(kind,"UTF-8");
			_kindType = kstr;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		// Skips the kind bytes and the two-byte length field ahead of them.
		count += (kind.length + 2);
		if (len - count < 5) {
			return;
		}
		byte ktype = dataBuff[count];
		_klineCycle = ktype;
		_marketType = ""+market;
		count ++;
		int num = MyNetManager.byteToInt(dataBuff, count);
		count += 4;
		// Rejects negative counts and counts whose records would run past the buffer: 1200
		// remaining bytes allow at most 50 records.
		if (num < 0 || num > (len - count) / 24) {
			return;
		}
		for (int i=0;i<num; i++){
			KLineItem newitem = new KLineItem();
			newitem._max = MyNetManager.byte2float(dataBuff,count);
			count += 4;
			newitem._low = MyNetManager.byte2float(dataBuff,count);
			count += 4;
			newitem._open = MyNetManager.byte2float(dataBuff,count);
			count += 4;
			newitem._close = MyNetManager.byte2float(dataBuff,count);
			count += 4;
			newitem._time = MyNetManager.bytes2Long(dataBuff,count);
			count += 8;
			templist.add(newitem);
		}
		// Candles replace the list only when the records fill the buffer exactly. Since the list
		// is emptied first, AddKLine just copies the batch in.
		if (len == count) {
			_klines.clear();
			AddKLine(templist);
		}
		
		//状态更新
		if (_isTalker) {
			// The presenter caches the new series and the current indicator so followers request
			// the same data and select the same panel.
			KLineState  state = new KLineState();
			state.setType(KLineState.KLINE_STATE_KLINE_CHANGE);
			state.setString("markettype", _marketType);
			state.setString("kindtype", _kindType);
			state.setInt("klinecycle", _klineCycle);
			pushSendState(state);
			KLineState  state2 = new KLineState();
			state2.setType(KLineState.KLINE_STATE_INDEX);
			if (_isShowBoll) {
				state2.setInt("indextype", INDEX_TYPE_BOLL);
			}
			else {
				state2.setInt("indextype", _indexType);
			}
			pushSendState(state2);
		}
		//监听回调
		if (_listener != null) {
			_listener.klineTypeChanged(_klineCycle);
			_listener.kindChanged(_marketType, _kindType);
		}
		//其他参数处理
		_isDrawing = false;
		_drawingSetp = 0;
		_drawing_tool_type = KLineDrawTool.DRAW_TOOL_NONE;
		_scaleWidth = SCALEMAXWIDTH;
		_drawIndexTools.clear();
		// Shows the newest candles: with 500 candles and 94 visible, _klineIndex becomes 406 so
		// the last candle sits at the right edge. If everything fits, the window starts at 0.
		if (_klines.size() > 0 && _screenWidth > 0) {
			_klineMaxNum = (int)(_screenWidth-_scaleWidth) / _klineWidth ;
			_scaleWidth = _screenWidth - _klineMaxNum * _klineWidth;
			float totalWidth = _klineWidth * _klines.size();
			float kboxwidth = _screenWidth - _scaleWidth;
			if (totalWidth > kboxwidth) {
				_klineIndex = _klines.size() - _klineMaxNum;
			}
			else {
				_klineIndex = 0;
			}
			ArrayList<KLineItem> tempList = new ArrayList<KLineItem>();
			for (int i=0;i<_klineMaxNum && _klineIndex+i < _klines.size(); i++) {
				KLineItem item = _klines.get(_klineIndex+i);
				tempList.add(item);
			}
			if (tempList.size() > 0) {
				_CandlestickLine.setKlineWidth(_klineWidth);
				_CandlestickLine.setKline(tempList);
				_avgLine5day.setKlineWidth(_klineWidth);
				_avgLine5day.setKline(tempList);
				_avgLine10day.setKlineWidth(_klineWidth);
				_avgLine10day.setKline(tempList);
				if (_isShowBoll) {
					_indexBOLL.setKlineWidth(_klineWidth);
					_indexBOLL.setKline(tempList);
				}
				else {
					if (_indexType == INDEX_TYPE_MACD) {
						_indexMACD.setKlineWidth(_klineWidth);
						_indexMACD.setKline(tempList);
					}
					else if (_indexType == INDEX_TYPE_KDJ) {
						_indexKDJ.setKlineWidth(_klineWidth);
						_indexKDJ.setKline(tempList);
					}
				}							
			}
			// Lets UpdateStateWorker go on after a k-line change. This only happens when candles
			// exist and the width is known.
			_isWaiting = false;
			postInvalidate();

		}
	}
	
	// Packet: 8-byte room id, user id from longStringToByte, 4-byte counter, then the JSON from
	// longStringToByte. Visitors, marked by UID -1, send their visitor id.
	public void sendKlineStatus(String json) {
		try {
			long roomId = CXContext.liveInfo.getSoundRoomId();
			String userid;
			if (-1 == CXContext.UID) {
				userid = "" + CXContext.visitor.getId();
			} else {
				userid = "" + CXContext.UID;
			}
			
			byte[] roomidbuff = MyNetManager.long2Bytes(roomId);
			byte[] useridbuff = MyNetManager.longStringToByte(userid);
			// The JSON part is sized as its character count plus 4.
			int packSize = roomidbuff.length + useridbuff.length + 4;
			if (json != null && json.length() > 0) {
				packSize += (json.length() + 4);
			}
			byte[] pushBuff = new byte[packSize];
			int count = 0;
			System.arraycopy(roomidbuff, 0, pushBuff, count, 8);
			count += 8;
			System.arraycopy(useridbuff, 0, pushBuff, count, useridbuff.length);
			count = useridbuff.length + 8;
			System.arraycopy(MyNetManager.intToByte(_klineStateCount), 0, pushBuff, count, 4);
			count += 4;
			if (json != null && json.length() > 0) {
				byte[] jsonbuff = MyNetManager.longStringToByte(json);
				System.arraycopy(jsonbuff, 0, pushBuff, count, jsonbuff.length);
				count += jsonbuff.length;
			}
			// Sent only when the bytes written match the computed size. Any exception, such as
			// missing room info, is printed and the packet is dropped.
			if (count == packSize) {
				BaseApplication.manager.pushSendData(pushBuff, 10016);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/****************************************************
	 * K线方法
	 ****************************************************/
	/**
	 * 添加k线
	 * @param klines
	 */
	public boolean AddKLine(ArrayList<KLineItem> klines) {
		// Returns false only for an empty batch. The batch must be sorted by time; a batch that
		// overlaps the middle of the stored range is ignored, yet still returns true.
		if (klines.size() == 0) {
			return false;
		}
		if (_klines.size() > 0) {
			KLineItem firstitem = _klines.getFirst();
			KLineItem lateItem = _klines.getLast();
			KLineItem newfirstitem = klines.get(0);
			KLineItem newlateItem = klines.get(klines.size()-1);
			// A batch that ends at or before the first stored candle is prepended. Example: stored
			// 10..20 and batch 5..10 gives 5..10 then 11..20, the equal time 10 coming from the
			// batch.
			if (newlateItem._time <= firstitem._time) {		
				if (newlateItem._time == firstitem._time) {
					_klines.removeFirst();
				}
				// Inserting at the front from last to first keeps the list oldest first.
				for (int i=klines.size() - 1; i>=0; i--) {
					KLineItem newitem = klines.get(i);
					_klines.offerFirst(newitem);
				}
			}
			else if (newfirstitem._time >= lateItem._time) {
				// A batch that starts at or after the last stored candle is appended, and an equal
				// boundary time replaces the stored candle.
				if (newfirstitem._time == lateItem._time) {
					_klines.removeLast();
				}
				for (int i=0; i<klines.size(); i++) {
					KLineItem newitem = klines.get(i);
					_klines.offerLast(newitem);
				}	
			}
		}
		else {
			_klines.addAll(klines);		
		}
		return true;
	}
	
	/**
	 * 根据索引滚动
	 * @param newIndex
	 */
	private void scrollKlineWithNewIndex(int newIndex) {
		// Runs on the handler's thread. The index is used as given; callers clamp it first. Widths
		// stay as they are.
		if (_klines.size()>0) {
			_klineIndex = newIndex;
			int ksize = _klines.size();
			ArrayList<KLineItem> tempList = new ArrayList<KLineItem>();
			for (int i=0;i<_klineMaxNum && _klineIndex+i < ksize; i++) {
				KLineItem item = _klines.get(_klineIndex+i);
				tempList.add(item);
			}
			if (tempList.size() > 0) {
				_CandlestickLine.setKline(tempList);
				_avgLine5day.setKline(tempList);
				_avgLine10day.setKline(tempList);
				if (_isShowBoll) {
					_indexBOLL.setKline(tempList);
				}
				else {
					if (_indexType == INDEX_TYPE_MACD) {
						_indexMACD.setKline(tempList);
					}
					else if (_indexType == INDEX_TYPE_KDJ) {
						_indexKDJ.setKline(tempList);
					}
				}		
			}	
		}		
	}
	
	/**
	 * 根据k线宽度位置缩放k线
	 * @param klineWidth
	 */
	private void zoomKlineWithKlineWidth(int klineWidth) {
		// Keeps the centre candle in the middle. Example: 500 candles, start 406, 94 visible,
		// width 7 to 9: 660 / 9 = 73 visible, centre 453, new start 453 - 36 = 417, and 500 - 417
		// = 83 still fills 73, so the window starts at 417.
		int ksize = _klines.size();
		if (ksize>0 && !(_screenWidth <= 0)) {
			// Uses the fixed margin, and the leftover is then added to _scaleWidth below.
			int newmaxnum = (int)(_screenWidth-SCALEMAXWIDTH) / klineWidth;
			if (_klines.size() <= newmaxnum) {
				_klineIndex = 0;
				_klineMaxNum = newmaxnum;
				_scaleWidth = _screenWidth - _klineMaxNum * klineWidth;
				_klineWidth = klineWidth;
			}
			else {
				//新的开始索引
				int oldcenterIndex = _klineIndex + _klineMaxNum/2;
				// The new start is clamped below to 0 and above so that the window ends exactly at
				// the last candle.
				int newstartindex = oldcenterIndex - newmaxnum/2;
				if (newstartindex < 0) {
					_klineIndex = 0;
					_klineMaxNum = newmaxnum;
					_scaleWidth = _screenWidth - _klineMaxNum * klineWidth;
					_klineWidth = klineWidth;
				}
				else {
					if (_klines.size() - newstartindex < newmaxnum) {
						_klineIndex = _klines.size() - newmaxnum;
						_klineMaxNum = newmaxnum;
						_scaleWidth = _screenWidth - _klineMaxNum * klineWidth;
						_klineWidth = klineWidth;
					}
					else {
						_klineIndex = newstartindex;
						_klineMaxNum = newmaxnum;
						_scaleWidth = _screenWidth - _klineMaxNum * klineWidth;
						_klineWidth = klineWidth;
					}	
				}
			}
			//画线工具宽度更新
			_jiangen.setKlineWidth(_klineWidth);
			_line.setKlineWidth(_klineWidth);
			_golden.setKlineWidth(_klineWidth);
			
			//k线及指标数据更新
			ArrayList<KLineItem> tempList = new ArrayList<KLineItem>();
			for (int i=0;i<_klineMaxNum && _klineIndex+i < ksize; i++) {
				KLineItem item = _klines.get(_klineIndex+i);
				tempList.add(item);
			}
			if (tempList.size() > 0) {
				_CandlestickLine.setKlineWidth(_klineWidth);
				_CandlestickLine.setKline(tempList);
				_avgLine5day.setKlineWidth(_klineWidth);
				_avgLine5day.setKline(tempList);
				_avgLine10day.setKlineWidth(_klineWidth);
				_avgLine10day.setKline(tempList);
				if (_isShowBoll) {
					_indexBOLL.setKlineWidth(_klineWidth);
					_indexBOLL.setKline(tempList);
				}
				else {
					if (_indexType == INDEX_TYPE_MACD) {
						_indexMACD.setKlineWidth(_klineWidth);
						_indexMACD.setKline(tempList);					
					}
					else if (_indexType == INDEX_TYPE_KDJ) {
						_indexKDJ.setKlineWidth(_klineWidth);
						_indexKDJ.setKline(tempList);
					}
				}		
			}		
		}
	}
	
	
	/****************************************************
	 * 绘制方法
	 ****************************************************/  	
	private void drawKlineTime(Canvas canvas,float x,float y,float w,float h,float scaleWidth)
	{
		// Draws three labels under the candle area: first visible, middle and last visible candle.
		// Day and week cycles show the time divided by 1000000, other cycles the remainder,
		// zero-padded to six digits. Example: 123456789012 shows 123456 on day charts and 789012
		// intraday.
		Paint textpaint = new Paint();
		textpaint.setColor(Color.WHITE);
		textpaint.setTextSize(12);
		if (_klines.size() > 0) {
			//左边
			KLineItem fitem = _klines.get(_klineIndex);
			// Relies on _klineIndex being inside the list, which the scroll and zoom clamps keep.
			long time = fitem._time;
			if (_klineCycle == KLINE_TYPE_DAY) {
				time /= 1000000;
			}
			else if (_klineCycle == KLINE_TYPE_week) {
				time /= 1000000;
			}
			else {
				time %= 1000000;
			}
			String text = String.format("%06d", time);
			canvas.drawText(text, _scaleWidth+x+2, y + 16, textpaint);
			//右边
			if (_klineIndex+_klineMaxNum < _klines.size()) {
				// When the window runs past the end of the data, the last candle is labelled
				// instead.
				KLineItem litem = _klines.get(_klineIndex+_klineMaxNum-1);
				time = litem._time;
			}
			else {
				KLineItem litem = _klines.getLast();
				time = litem._time;
			}
			if (_klineCycle == KLINE_TYPE_DAY) {
				time /= 1000000;
			}
			else if (_klineCycle == KLINE_TYPE_week) {
				time /= 1000000;
			}
			else {
				time %= 1000000;
			}
			String text2 = String.format("%06d", time);
			float strwidth = textpaint.measureText(text2);
			canvas.drawText(text2, x + w - strwidth - 2, y + 16, textpaint);
			//中间
			int midindex = _klineMaxNum/2;
			// Same fallback for the middle label.
			if (_klineIndex+midindex < _klines.size()) {
				KLineItem litem = _klines.get(_klineIndex+midindex);
				time = litem._time;
			}
			else {
				KLineItem litem = _klines.getLast();
				time = litem._time;
			}
			if (_klineCycle == KLINE_TYPE_DAY) {
				time /= 1000000;
			}
			else if (_klineCycle == KLINE_TYPE_week) {
				time /= 1000000;
			}
			else {
				time %= 1000000;
			}
			String text3 = String.format("%06d", time);
			strwidth = textpaint.measureText(text3);
			canvas.drawText(text3, _scaleWidth + x + (w-_scaleWidth)/2 - strwidth/2, y + 16, textpaint);
		}	
	}
	
	/**
	 * 重画方法
	 */
    @Override
    protected synchronized void onDraw(Canvas canvas) {  
    	// Synchronized with data parsing and state application, so a frame never sees a
    	// half-updated window. The candle box takes two thirds of the height minus 20; with height
    	// 320 it is 200 px, labels take 200 to 218, and the indicator panel runs from 220 with 100
    	// px.
    	super.onDraw(canvas);
    	super.setBackgroundColor(Color.BLACK);
    	
    	float basex = 0;
    	float basey = 0;
    	float width = getRight() - getLeft();
    	float height = getBottom() - getTop();
    	float kh = (height-20)*2/3;
    	
    	Paint text = new Paint();
    	text.setColor(Color.WHITE);
    	text.setTextSize(16);
    	
    	_klineBoxH = kh;
    	//k线
    	_CandlestickLine.drawLine(canvas,basex,basey,width,kh,_scaleWidth);
    	// The average lines are hidden while BOLL is drawn over the candles.
    	if (!_isShowBoll) {
    		_avgLine5day.draw(canvas, basex, basey, width, kh,_scaleWidth);	
    		_avgLine10day.draw(canvas, basex, basey, width, kh,_scaleWidth);				
    	}
    	
    	drawKlineTime(canvas,basex,basey+_klineBoxH,width,18,_scaleWidth);
    	
    	// The header shows the last value of each average, the second one 150 px to the right.
    	float v = _avgLine5day.lastValue();
    	
    	text.setColor(Color.WHITE);
    	String vs = String.format("5:%.02f", v);
    	canvas.drawText(vs, _scaleWidth+basex + 4, 18+basey, text);
    	
    	v = _avgLine10day.lastValue();
    	text.setColor(Color.YELLOW);
    	vs = String.format("10:%.02f", v);
    	canvas.drawText(vs, _scaleWidth+basex + 4 + 150, 18+basey, text);
    	
    	text.setColor(Color.BLUE);
    	
    	//MACD KDJ
    	float ih = height - kh - 20;
    	// The lower panel still shows MACD or KDJ while BOLL is shown, because BOLL never changes
    	// _indexType.
    	if (_indexType == INDEX_TYPE_MACD) {
        	_indexMACD.drawMacd(canvas, basex, basey + kh + 20, width, ih,_scaleWidth);
    	}
    	else if (_indexType == INDEX_TYPE_KDJ) {
    		_indexKDJ.draw(canvas,basex,basey + kh + 20,width,ih,_scaleWidth);
    	}
    	if (_isShowBoll) {
    		_indexBOLL.draw(canvas, basex, basey, width, kh, _scaleWidth);
    	}
    	// Tools store prices and candle indices, so the current price range and window start place
    	// them again on each frame, and they follow scrolling and zooming.
    	float maxscale = _CandlestickLine.getMax();
    	float minscale = _CandlestickLine.getMin();
    	Iterator<Integer> it = _drawIndexTools.keySet().iterator();
    	while (it.hasNext()) {
    		Integer type = it.next();
    		if (type == KLineDrawTool.DRAW_TOOL_LINE) { //直线
    			ArrayList<KLineDrawTool> draws = _drawIndexTools.get(type);
    			if (draws.size() > 0) {
    				for (int j=0;j<draws.size();j++) {
    					KLineDrawTool tool = draws.get(j);
    					_line.draw(canvas, basex+_scaleWidth, basey, width-_scaleWidth, kh, 
    							tool,_klineIndex,maxscale,minscale);
    				}
    			}	
    		}
    		else if (type == KLineDrawTool.DRAW_TOOL_GOLDEN) { //黄金分割线
    			ArrayList<KLineDrawTool> draws = _drawIndexTools.get(type);
    			if (draws.size() > 0) {
    				for (int j=0;j<draws.size();j++) {
    					KLineDrawTool tool = draws.get(j);
    					_golden.draw(canvas, basex+_scaleWidth, basey+0, width-_scaleWidth, kh, 
    							tool,
        						_klineIndex,
        						maxscale,
        						minscale);
    				}
    			}	    			
    		}
    		else if (type == KLineDrawTool.DRAW_TOOL_JIANGEN) { //江恩线
    			ArrayList<KLineDrawTool> draws = _drawIndexTools.get(type);
    			if (draws.size() > 0) {
    				for (int j=0;j<draws.size();j++) {
    					KLineDrawTool tool = draws.get(j);
        				_jiangen.draw(canvas, basex+_scaleWidth, basey, width-_scaleWidth, kh,tool,
        						_klineIndex,
        						maxscale,
        						minscale);
    				}	
    			}	
    		}
    	}
    	// In drawing mode a translucent grey cover spans the whole view. After the first tap, a
    	// dot of radius 10 marks the start point.
    	if (_isDrawing) {
    		Paint coverColor = new Paint();
    		coverColor.setColor(Color.GRAY);
    		coverColor.setAlpha(120);
    		canvas.drawRect(basex, basey, width, height, coverColor);
    		if (_drawing_tool_type == KLineDrawTool.DRAW_TOOL_LINE) {
    			if (1 == _drawingSetp) {
    				// Candle centre: with margin 62, start index 410, window start 406 and width
    				// 7, x = 62 + 4 * 7 + 3 = 93. The half width is integer division.
    				float pointx = _scaleWidth + basex + (_drawingStartIndex - _klineIndex)*_klineWidth + _klineWidth/2;
    				float pointy = basey + _drawingStartY;
    				Paint point = new Paint();
    				point.setColor(Color.BLUE);
    				point.setStyle(Paint.Style.FILL);
    				RectF rect = new RectF(pointx - 10,pointy - 10,pointx + 10,pointy + 10);
    				canvas.drawArc( rect,0,360,true, point);
    			}
    		}
    		else if (_drawing_tool_type == KLineDrawTool.DRAW_TOOL_JIANGEN) {
    			if (1 == _drawingSetp) {
    				float pointx = _scaleWidth + basex + (_drawingStartIndex - _klineIndex)*_klineWidth + _klineWidth/2;
    				float pointy = basey + _drawingStartY;
    				Paint point = new Paint();
    				point.setColor(Color.BLUE);
    				point.setStyle(Paint.Style.FILL);
    				RectF rect = new RectF(pointx - 10,pointy - 10,pointx + 10,pointy + 10);
    				canvas.drawArc( rect,0,360,true, point);
    			}
    		}
    		else if (_drawing_tool_type == KLineDrawTool.DRAW_TOOL_GOLDEN) {
    			if (1 == _drawingSetp) {
    				float pointx = _scaleWidth + basex + (_drawingStartIndex - _klineIndex)*_klineWidth + _klineWidth/2;
    				float pointy = basey + _drawingStartY;
    				Paint point = new Paint();
    				point.setColor(Color.BLUE);
    				point.setStyle(Paint.Style.FILL);
    				RectF rect = new RectF(pointx - 10,pointy - 10,pointx + 10,pointy + 10);
    				canvas.drawArc( rect,0,360,true, point);
    			}
    		}
		}
    }
    
    /****************************************************
	 * 手势方法
	 ****************************************************/
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false does not stop tap detection, because the detector reports single taps
		// either way.
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {	

	}

	// Scrolling is done in onTouchEvent from raw events, so this callback does nothing.
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
		
	}

	// Two taps make a drawing: the first records the start, the second builds the tool. Taps in
	// the scale margin or below the candle box are ignored and leave the step unchanged.
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (_isDrawing) {
			if (_drawingSetp == 0) { //选起点
				float x = e.getX();
			    float y = e.getY();
			    if (x>_scaleWidth && y < _klineBoxH) {
			    	float dx = x - _scaleWidth;
			    	// Candle index under the tap: with margin 62, width 7 and x 100, (100 - 62) /
			    	// 7 = 5.4, so index is _klineIndex + 5.
			    	int index = _klineIndex + (int)(dx/_klineWidth);
			    	_drawingStartIndex = index;
					_drawingStartY = y;
					_drawingSetp = 1;
					postInvalidate();
			    }
			}
			else if (1 == _drawingSetp) { //选终点
				float x = e.getX();
			    float y = e.getY();
			    if (x>_scaleWidth && y < _klineBoxH) {
			    	float dx = x - _scaleWidth;
			    	int index = _klineIndex + (int)(dx/_klineWidth);
			    	KLineDrawTool tool = new KLineDrawTool();
			    	tool._type = _drawing_tool_type;
			    	tool._startIndex = _drawingStartIndex;
			    	// Price per pixel. With max 110, min 100 and a box 200 high it is 0.05, so a
			    	// tap at y 40 stores the price 110 - 2 = 108.
			    	float px = (_CandlestickLine.getMax()-_CandlestickLine.getMin()) / _klineBoxH;
			    	tool._startY = _CandlestickLine.getMax() - _drawingStartY * px;
			    	tool._endIndex = index;
			    	tool._endY = _CandlestickLine.getMax() - y * px;
			    	// Tools are grouped by tool type; the first tool of a kind creates its list.
			    	ArrayList<KLineDrawTool> tools = _drawIndexTools.get(_drawing_tool_type);
			    	if (tools != null) {
			    		tools.add(tool);
			    	}
			    	else {
			    		ArrayList<KLineDrawTool> newtools = new ArrayList<KLineDrawTool>();
			    		newtools.add(tool);
			    		_drawIndexTools.put(_drawing_tool_type, newtools);
			    	}
			    	//同步
			    	if (_isTalker) {
						// Only the tool kind is marked changed; the next snapshot sends the whole
						// list of that kind.
						KLineState  state = new KLineState();
						if (KLineDrawTool.DRAW_TOOL_LINE == _drawing_tool_type) {
							state.setType(KLineState.KLINE_STATE_DRAW_LINE);
						}
						else if (KLineDrawTool.DRAW_TOOL_JIANGEN == _drawing_tool_type) {
							state.setType(KLineState.KLINE_STATE_DRAW_JE);
						}
						else if (KLineDrawTool.DRAW_TOOL_GOLDEN == _drawing_tool_type) {
							state.setType(KLineState.KLINE_STATE_DRAW_HJ);
						}
						pushSendState(state);
					}
			    	
			    	// Each drawing ends after one tool, and the tool must be selected again for
			    	// the next one.
			    	_isDrawing = false;
					_drawingSetp = 0;
					_drawing_tool_type = KLineDrawTool.DRAW_TOOL_NONE;
					postInvalidate();
			    }
			}
		}
		
		
		return false;
	}

	//触摸处理事件
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Followers consume no touches, so only the presenter can scroll or zoom.
		if (!_isTalker) {
			return false;
		}
		switch (ev.getAction()& MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			_preX= ev.getX();
			_mode = TOUCH_DRAG;
			break;
		} 
		case MotionEvent.ACTION_UP: {
			_preX= 0;
			_mode = TOUCH_NONE;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:{
			_mode = TOUCH_NONE;
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			// The second finger starts a zoom only if it is more than 10 px from the first;
			// otherwise the mode stays at drag.
			oldDistance = (float)Math.sqrt((ev.getX(0)-ev.getX(1)) * (ev.getX(0)-ev.getX(1))
					+ (ev.getY(0)-ev.getY(1)) * (ev.getY(0)-ev.getY(1)));
			
			if (oldDistance > 10) {
				_mode = TOUCH_ZOOM;
			}			
			break;
		}
		case MotionEvent.ACTION_MOVE: { //移动
			if (_isDrawing) { //画线
				break;
			}
			// Direction 1 (finger moving left) reveals newer candles by raising the index;
			// direction 2 lowers it.
			if (_mode == TOUCH_DRAG) { //拖动
				float x1 = ev.getX();
				float dx = 0;
				int d = 0; //	 1右到左  2左到右
				if (x1 > _preX) {
					dx = x1 - _preX;
					d = 2;
				}
				else {
					dx = _preX - x1;
					d = 1;
				}
				// Moves in whole candles: with width 7 a move of 23 px scrolls 3 candles.
				if (dx > _klineWidth) {	
					if (1 == d) { //右到左
						int ksize = _klines.size();
						if (ksize > 0) {
							int newindex = _klineIndex;
							int num = (int)(dx/_klineWidth);
							// When every candle fits on screen, the index stays put and nothing is
							// sent.
							if (ksize > _klineMaxNum) {
								int lastindex = _klineIndex+_klineMaxNum;
								// A step that would pass the end is refused, not clamped: start
								// 400, 94 visible, 500 candles and 10 more gives 504, so the
								// window stays at 400.
								if (lastindex + num <= ksize) {
									newindex = _klineIndex + num;
								}
								else {
									newindex = _klineIndex;
								}
							}
							// The scroll is posted, so the state below is built from newindex, as
							// _klineIndex still holds the old value.
							if (newindex != _klineIndex) {						
								// The scroll runs through the handler, so the window is rebuilt on
								// the view's thread.
								Message message = new Message();
								message.what = 0;
								message.obj = newindex;
								handler.sendMessage(message);	
								//数据更新---------------------------
								if (_isTalker) {
									KLineState  state = new KLineState();
									state .setType(KLineState.KLINE_STATE_KLINE_CENTER_POINT);
									// The centre index is sent rather than the start, so followers
									// with another width can centre the same candle. Its time lets
									// them check that the candle matches.
									int moveindex = newindex+_klineMaxNum/2;
									if (moveindex >= 0 && moveindex < _klines.size()) {
										KLineItem item = _klines.get(moveindex);
										state.setInt("midIndex", moveindex);
										state.setLong("time", item._time);
									}
									pushSendState(state);
									
									// A move state is cached as well, though updateMoveState on
									// the receiving side does nothing with it.
									KLineState  state1 = new KLineState();
									state1.setType(KLineState.KLINE_STATE_MOVE);
									if (moveindex >= 0 && moveindex < _klines.size()) {
										KLineItem item = _klines.get(moveindex);
										state1.setInt("moveIndex", moveindex);
										state1.setLong("time", item._time);
									}
									pushSendState(state1);
								}
								postInvalidate();
							}
						}						
					}
					else if (2 == d) { //左到右		
						int ksize = _klines.size();
						if (ksize > 0) {
							int newindex = _klineIndex;
							int num = (int)(dx/_klineWidth);
							if (ksize > _klineMaxNum) {
								// Scrolling toward older candles is clamped at 0, unlike the other
								// direction.
								if (_klineIndex - num >= 0) {
									newindex = _klineIndex - num;
								}
								else {
									newindex = 0;
								}
							}
							if (newindex != _klineIndex) {
								Message message = new Message();
								message.what = 0;
								message.obj = newindex;
								handler.sendMessage(message);
								//数据更新------------------------------
								if (_isTalker) {
									KLineState  state = new KLineState();
									state .setType(KLineState.KLINE_STATE_KLINE_CENTER_POINT);
									int moveindex = newindex+_klineMaxNum/2;
									if (moveindex >= 0 && moveindex < _klines.size()) {
										KLineItem item = _klines.get(moveindex);
										state.setInt("midIndex", moveindex);
										state.setLong("time", item._time);
									}
									pushSendState(state);
									
									KLineState  state1 = new KLineState();
									state1.setType(KLineState.KLINE_STATE_MOVE);
									if (moveindex >= 0 && moveindex < _klines.size()) {
										KLineItem item = _klines.get(moveindex);
										state1.setInt("moveIndex", moveindex);
										state1.setLong("time", item._time);
									}
									pushSendState(state1);
								}
								postInvalidate();
							}
						}		
					}
					// The anchor moves only after a step, so leftover movement under one candle
					// width is carried into the next event.
					_preX= x1;
				}					
				
			} else if (_mode == TOUCH_ZOOM) { //缩放
				float newDist =  (float)Math.sqrt((ev.getX(0)-ev.getX(1))*(ev.getX(0)-ev.getX(1)) +
						(ev.getY(0)-ev.getY(1)) * (ev.getY(0)-ev.getY(1)));
				// Spreading the fingers widens candles by 2 px and pinching narrows them. Example:
				// width 7, distance 100 to 120 gives width 9 and a new reference distance of 120.
				if (newDist > 10) {
					if (newDist > oldDistance) {
						if (newDist - oldDistance < ZOOM_D) {
							break;
						} else {
							if (_klineWidth + 2 <= KLINE_MAX_WIDTH) {
								zoomKlineWithKlineWidth(_klineWidth + 2);	
								//数据更新----------------------------------------------
								if (_isTalker) {
									KLineState  state = new KLineState();
									state .setType(KLineState.KLINE_STATE_ZOOM);
									// Sends the width after zoomKlineWithKlineWidth has set it.
									state .setInt("zoom", _klineWidth);
									pushSendState(state);
								}
								postInvalidate();
							}							
							// The reference distance moves even when the width limit blocked the
							// step, so further spreading has to build up again.
							oldDistance = newDist;
						}
												
					} else {
						if (oldDistance > newDist) {
							if (oldDistance - newDist < ZOOM_D) {
								break;
							} else {
								if (_klineWidth - 2 >= KLINE_MIN_WIDTH) {
									zoomKlineWithKlineWidth(_klineWidth - 2);
									
									//数据更新----------------------------------------------
									if (_isTalker) {
										KLineState  state = new KLineState();
										state .setType(KLineState.KLINE_STATE_ZOOM);
										state .setInt("zoom", _klineWidth);
										pushSendState(state);
									}
									postInvalidate();
								}							
								oldDistance = newDist;
							}
						}
					}
				}			
			}
			break;
		}
		// Other actions, such as cancel, are consumed without changing the mode.
		default:
			return true;
		}
		return true;
	}
	// Only the presenter feeds the detector. Returning false lets the view's onTouchEvent handle
	// the same event for dragging and zooming.
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (_isTalker)
			gestureDetector.onTouchEvent(event);
		return false;
	}
	
	
	/****************************************************
	 * 更新方法
	 ****************************************************/
	//移动状态
	private boolean updateMoveState(JSONObject s) throws JSONException
	{
		
		// Move states are accepted and dropped; returning false lets the worker go straight on.
		return false;
	}
	//切换K线图
	private boolean updateKlineChange(JSONObject s) throws JSONException {
		// getString and getInt throw when a key is missing; the worker catches that and drops the
		// state.
		String market = s.getString("markettype");
		String kind = s.getString("kindtype");
		int kcycle = s.getInt("klinecycle");
		if (market != null && kind != null && 
				kcycle >= KLINE_TYPE_1MIN && kcycle <= KLINE_TYPE_week) {
			// Returns true so the worker pauses until the requested candles are laid out; states
			// queued behind this one then apply to the new series.
			requestKline(market, kind, kcycle, _KLINE_MAX_COUNT, 0, _KLINE_ORDER_OLD);	
			return true;	
		}
		return false;
	}
	//江恩线更新
	private boolean updateJiangenLine(JSONObject json) throws JSONException
	{
		// Replaces the whole Jiangen list. Entries survive only if both indices exist locally and
		// their candle times match the sender's, so a follower holding other data drops them. An
		// empty or missing list removes the kind.
		if (json.has("list")) {
			JSONArray list = json.getJSONArray("list");
			if (list != null && list.length() > 0) {
				ArrayList<KLineDrawTool> draws = new ArrayList<KLineDrawTool>();
				for (int i=0;i<list.length();i++) {
					JSONObject obj = list.getJSONObject(i);
					if (obj != null) {
						int startindex = obj.getInt("startindex");
						int endindex = obj.getInt("endindex");
						// A missing starttime or endtime throws JSONException here, which abandons
						// the whole state.
						if (startindex >= 0 && startindex < _klines.size() &&
								endindex >= 0 && endindex < _klines.size()) {
							
							long starttime = obj.getLong("starttime");
							long endtime = obj.getLong("endtime");
							KLineItem startitem = _klines.get(startindex);
							KLineItem enditem = _klines.get(endindex);
							if (starttime == startitem._time && endtime == enditem._time) {
								KLineDrawTool newtool = new KLineDrawTool();
								newtool._type = json.getInt("type");
								newtool._count = 0;
								newtool._startIndex = startindex;
								newtool._startY = (float)obj.getDouble("starty");
								newtool._endIndex = endindex;
								newtool._endY = (float)obj.getDouble("endy");
								draws.add(newtool);
							}
						}						
					}					
				}
				// Stored under the received state type, which therefore has to equal the tool
				// code.
				_drawIndexTools.put(new Integer(json.getInt("type")), draws);
				return false;
			}
			else {
				_drawIndexTools.remove(new Integer(KLineDrawTool.DRAW_TOOL_JIANGEN));
			}
		}
		else {
			_drawIndexTools.remove(new Integer(KLineDrawTool.DRAW_TOOL_JIANGEN));
		}
		return false;
	}
	//黄金分割线更新
	private boolean updateHjLine(JSONObject json) throws JSONException
	{
		// Same rules as the Jiangen update, applied to golden-ratio lines.
		if (json.has("list")) {
			JSONArray list = json.getJSONArray("list");
			if (list != null && list.length() > 0) {
				ArrayList<KLineDrawTool> draws = new ArrayList<KLineDrawTool>();
				for (int i=0;i<list.length();i++) {
					JSONObject obj = list.getJSONObject(i);
					if (obj != null) {
						int startindex = obj.getInt("startindex");
						int endindex = obj.getInt("endindex");
						if (startindex >= 0 && startindex < _klines.size() &&
								endindex >= 0 && endindex < _klines.size()) {
							
							long starttime = obj.getLong("starttime");
							long endtime = obj.getLong("endtime");
							KLineItem startitem = _klines.get(startindex);
							KLineItem enditem = _klines.get(endindex);
							if (starttime == startitem._time && endtime == enditem._time) {
								KLineDrawTool newtool = new KLineDrawTool();
								newtool._type = json.getInt("type");
								newtool._count = 0;
								newtool._startIndex = startindex;
								newtool._startY = (float)obj.getDouble("starty");
								newtool._endIndex = endindex;
								newtool._endY = (float)obj.getDouble("endy");
								draws.add(newtool);
							}
						}						
					}					
				}
				_drawIndexTools.put(new Integer(json.getInt("type")), draws);
				return false;
			}
			else {
				_drawIndexTools.remove(new Integer(KLineDrawTool.DRAW_TOOL_GOLDEN));
			}
		}
		else {
			_drawIndexTools.remove(new Integer(KLineDrawTool.DRAW_TOOL_GOLDEN));
		}
		return false;
	}
	//直线更新
	private boolean updateZxLine(JSONObject json) throws JSONException
	{
		// Same rules as the Jiangen update, applied to straight lines.
		if (json.has("list")) {
			JSONArray list = json.getJSONArray("list");
			if (list != null && list.length() > 0) {
				ArrayList<KLineDrawTool> draws = new ArrayList<KLineDrawTool>();
				for (int i=0;i<list.length();i++) {
					JSONObject obj = list.getJSONObject(i);
					if (obj != null) {
						int startindex = obj.getInt("startindex");
						int endindex = obj.getInt("endindex");
						if (startindex >= 0 && startindex < _klines.size() &&
								endindex >= 0 && endindex < _klines.size()) {
							
							long starttime = obj.getLong("starttime");
							long endtime = obj.getLong("endtime");
							KLineItem startitem = _klines.get(startindex);
							KLineItem enditem = _klines.get(endindex);
							if (starttime == startitem._time && endtime == enditem._time) {
								KLineDrawTool newtool = new KLineDrawTool();
								newtool._type = json.getInt("type");
								newtool._count = 0;
								newtool._startIndex = startindex;
								newtool._startY = (float)obj.getDouble("starty");
								newtool._endIndex = endindex;
								newtool._endY = (float)obj.getDouble("endy");
								draws.add(newtool);
							}
						}						
					}					
				}
				_drawIndexTools.put(new Integer(json.getInt("type")), draws);
				return false;
			}
			else {
				_drawIndexTools.remove(new Integer(KLineDrawTool.DRAW_TOOL_LINE));			
			}
		}
		else {
			_drawIndexTools.remove(new Integer(KLineDrawTool.DRAW_TOOL_LINE));			
		}
		return false;
	}
	//更新指标状态
	private boolean updateIndexStatus(JSONObject json) throws JSONException {
		// Mirrors setIndexType without sending anything. The redraw for a real change comes from
		// the worker, which posts what 1 after this returns false.
		int newindex = json.getInt("indextype");
		if (INDEX_TYPE_BOLL == newindex) {
			if (_isShowBoll) {
				return false;
			}
		}
		else {
			// Selecting the current MACD or KDJ while BOLL is shown hides BOLL, as on the
			// presenter.
			if (_indexType == newindex) {
				if (_isShowBoll) {
					_isShowBoll = false;
					postInvalidate();
				}
				return false;
			}
		}
		int ksize = _klines.size();
		if (ksize > 0) {
			ArrayList<KLineItem> tempList = new ArrayList<KLineItem>();
			for (int i=0;i<_klineMaxNum && _klineIndex+i < ksize; i++) {
				KLineItem item = _klines.get(_klineIndex+i);
				tempList.add(item);
			}
			if (INDEX_TYPE_BOLL == newindex) {
				_isShowBoll = true;
				_indexBOLL.setKlineWidth(_klineWidth);
				_indexBOLL.setKline(tempList);
			}
			else {
				_isShowBoll = false;
				_indexType = newindex;
				if (_indexType == INDEX_TYPE_MACD) {
					_indexMACD.setKlineWidth(_klineWidth);
					_indexMACD.setKline(tempList);
				}
				else if (_indexType == INDEX_TYPE_KDJ) {
					_indexKDJ.setKlineWidth(_klineWidth);
					_indexKDJ.setKline(tempList);
				}
			}
		}
		return false;
	}
	//更新缩放状态
	private boolean updateZoom(JSONObject json) throws JSONException {
		
		// Applies the presenter's candle width if it lies between 1 and KLINE_MAX_WIDTH, but
		// counts visible candles from this view's own width, so the two may show different numbers
		// of candles.
		int klineWidth = json.getInt("zoom");
		if (klineWidth < 1 || klineWidth > KLINE_MAX_WIDTH) {
			return false;
		}
		if (_klineWidth == klineWidth) {
			return false;
		}
		int ksize = _klines.size();
		if (ksize > 0 && !(_screenWidth <= 0)) {
			// Recentering follows the same clamping as zoomKlineWithKlineWidth.
			int newmaxnum = (int)(_screenWidth-SCALEMAXWIDTH) / klineWidth;
			if (_klines.size() <= newmaxnum) {
				_klineIndex = 0;
			}
			else {
				//新的开始索引
				int oldcenterIndex = _klineIndex + _klineMaxNum/2;
				int newstartindex = oldcenterIndex - newmaxnum/2;
				if (newstartindex < 0) {
					_klineIndex = 0;
				}
				else {
					if (_klines.size() - newstartindex < newmaxnum) {
						_klineIndex = _klines.size() - newmaxnum;
					}
					else {
						_klineIndex = newstartindex;
					}	
				}
			}
			// Width, count and margin are set even when no candles are loaded yet, as long as the
			// screen width is known.
			_klineWidth = klineWidth;
			_klineMaxNum = newmaxnum;
			_scaleWidth = _screenWidth - _klineMaxNum * klineWidth;
			//画线工具宽度更新
			_jiangen.setKlineWidth(_klineWidth);
			_line.setKlineWidth(_klineWidth);
			_golden.setKlineWidth(_klineWidth);
			//k线及指标数据更新
			ArrayList<KLineItem> tempList = new ArrayList<KLineItem>();
			for (int i=0;i<_klineMaxNum && _klineIndex+i < ksize; i++) {
				KLineItem item = _klines.get(_klineIndex+i);
				tempList.add(item);
			}
			if (tempList.size() > 0) {
				_CandlestickLine.setKlineWidth(_klineWidth);
				_CandlestickLine.setKline(tempList);
				_avgLine5day.setKlineWidth(_klineWidth);
				_avgLine5day.setKline(tempList);
				_avgLine10day.setKlineWidth(_klineWidth);
				_avgLine10day.setKline(tempList);
				if (_isShowBoll) {
					_indexBOLL.setKlineWidth(_klineWidth);
					_indexBOLL.setKline(tempList);
				}
				else {
					if (_indexType == INDEX_TYPE_MACD) {
						_indexMACD.setKlineWidth(_klineWidth);
						_indexMACD.setKline(tempList);					
					}
					else if (_indexType == INDEX_TYPE_KDJ) {
						_indexKDJ.setKlineWidth(_klineWidth);
						_indexKDJ.setKline(tempList);
					}
				}		
			}	
		}
		return false;
	}
	//更新中点
	private boolean updateCenterPoint(JSONObject json) throws JSONException {
		// The index must be inside the local list, and the same index twice is ignored. Example:
		// mid 453 with 94 visible gives start 406, and 500 - 406 = 94 fits, so no clamp.
		int midIndex = json.getInt("midIndex");
		int ksize = _klines.size();
		if (midIndex >= 0 && midIndex < ksize) {
			if (_klineCenterIndex == midIndex) {
				return false;
			}
			_klineCenterIndex = midIndex;
		}
		else {
			return false;
		}
		// When everything fits, the centre is recorded but nothing scrolls.
		if (ksize > _klineMaxNum) {
			int newindex = midIndex - _klineMaxNum/2;
			if (newindex < 0) {
				newindex = 0;
			}
			else {
				if (ksize - newindex< _klineMaxNum) {
					newindex = ksize - _klineMaxNum;
				}
			}
			Message message = new Message();
			message.what = 0;
			message.obj = newindex;
			handler.sendMessage(message);	
		}
		return false;
	}
	//按类型处理状态
	// Synchronized with onDraw: states are applied on the update worker thread.
	private synchronized boolean updateStatusWithType(int stateType,JSONObject json) throws JSONException {
		// Unknown types fall through and return false. True means the worker must wait for new
		// candle data.
		boolean iswaiting = false;
		if (stateType == KLineState.KLINE_STATE_MOVE) { //移动
			iswaiting = updateMoveState(json);	
		}
		else if (stateType == KLineState.KLINE_STATE_KLINE_CENTER_POINT) { //中点
			iswaiting = updateCenterPoint(json);
		}
		else if (stateType == KLineState.KLINE_STATE_KLINE_CHANGE) { //品种
			iswaiting = updateKlineChange(json);
		}
		else if (stateType == KLineState.KLINE_STATE_DRAW_HJ) { //黄金分割线
			iswaiting = updateHjLine(json);
		}
		else if (stateType == KLineState.KLINE_STATE_DRAW_JE) { //江恩线
			iswaiting = updateJiangenLine(json);
		}
		else if (stateType == KLineState.KLINE_STATE_DRAW_LINE) { //直线
			iswaiting = updateZxLine(json);
		}
		else if (stateType == KLineState.KLINE_STATE_INDEX) { //指标
			iswaiting = updateIndexStatus(json);
		}
		else if (stateType == KLineState.KLINE_STATE_ZOOM) { //缩放
			iswaiting = updateZoom(json);
		}
		return iswaiting;
	}
	//更新线程
	private class UpdateStateWorker implements Runnable {
		/**
		 * Runs only in follower mode, polling every 50 ms. After a state returns true it applies
		 * nothing more until setklineData clears _isWaiting. Exceptions are swallowed, so a bad
		 * state is dropped and the loop goes on.
		 */
		@Override
		public void run() {
			while (!_isColse) {
				try {
					if (!_isTalker) {
						if (_updateStateStep == 0) {
							JSONObject newjson = _klineStatesForUpdate.poll();
							if (newjson != null) {
								int statetype = newjson.getInt("type");
								if (statetype >= KLineState.KLINE_STATE_START &&
									  statetype < KLineState.KLINE_STATE_END) {
									// Runs under the view lock, so onDraw never sees a
									// half-applied state.
									if (updateStatusWithType(statetype, newjson)) {
										_isWaiting = true;
										_updateStateStep = 1;
									}
									else {
										// Each applied state that needs no waiting is followed by
										// a redraw on the view's thread.
										Message message = new Message();
										message.what = 1;
										handler.sendMessage(message);
									}
								}
								else {
									// Types outside the KLineState range are dropped without a
									// redraw.
									continue;
								}
							}
							else {
								Thread.sleep(50);
							}
						}
						else if (1 == _updateStateStep) {
							// Keeps waiting until setklineData lays out the requested series.
							if (!_isWaiting) {
								_updateStateStep = 0;
							}
							else {
								Thread.sleep(50);
							}			
						}
					}
					else {
						Thread.sleep(50);
					}
				} catch (InterruptedException e) {
					
				} catch (Exception e) {
					
				}
			}
		}
	}
	//发送状态线程
	private class SendStateWorker implements Runnable{
		//发送状态
		@Override
		public void run() {
			// Every 500 ms a presenter builds a snapshot even when nothing changed, and sends it
			// only while live.
			while (!_isColse) {
				try {			
					if (_isTalker) {
						String s = getSendState();
						if (s != null && _isLiveing) {
							sendKlineStatus(s);	
						}
					}
					Thread.sleep(500);	
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	//接收处理线程
	private class processStateDataWorker implements Runnable{
		//接收处理
		@Override
		public void run() {
			// A packet taken from the queue while not live is discarded, not put back.
			while (!_isColse) {
				try {
					if (!_isTalker) {
						byte[] s = _originalStatesForProcess.poll();
						if (s != null && s.length > 0 && _isLiveing) {
							processUpdateStateData(s);
						}
						else {
							Thread.sleep(500);
						}
					}
					else {
						Thread.sleep(500);
					}
				}
				catch (InterruptedException e) {
					
				}
				catch (Exception e) {
					
				}
			}
		}
	}
	//处理数据
	private boolean processUpdateStateData(byte[] dataBuff) {
		// Skips the 8-byte room id and the length-prefixed user id, reads the 4-byte counter, then
		// the length-prefixed JSON. A counter equal to the last one is ignored; the next counter
		// applies only the listed changes; any other value applies every state. Returns false in
		// every case.
		int count = 8; //跳过房间号
		if (dataBuff == null || dataBuff.length < count + 4) {
			return false;
		}
        byte[] useridbuff = MyNetManager.byteToLongString(dataBuff, count);
        if (useridbuff == null) {
        	return false;
        }
        // The user id bytes plus their 4-byte length field.
        count += (useridbuff.length + 4);
		if (dataBuff.length - count < 4) {
			return false;
		}
		int statecount = MyNetManager.byteToInt(dataBuff,count);
		count += 4;
		// Resent unchanged snapshots carry the same counter and are skipped here.
		if (_klineStateCount != statecount) {
			int len = dataBuff.length - count ;
			if (len >= 4) { 
				String jsonstr = null;
				byte[] statebuff = MyNetManager.byteToLongString(dataBuff, count);
				count += 4; 
				if (statebuff != null && statebuff.length > 0) {
					try {
						String json = new String(statebuff,"UTF-8");
						JSONObject jsonobj = new JSONObject(json);
						if (jsonobj != null) {
							// Example: last counter 5; packet 6 applies only changes, while packet
							// 8 (two lost) or a follower's first packet rebuilds everything.
							if (_klineStateCount + 1 != statecount) {
								//全部更新---------------------------------------------
								Map<Integer,JSONObject> statemap = new HashMap<Integer,JSONObject>();
								// States are keyed by type, so a type listed twice keeps its last
								// entry.
								JSONArray states = jsonobj.getJSONArray("states");
								for (int i=0;i<states.length();i++) {
									jsonstr = states.getString(i);
									JSONObject tempjson = new JSONObject(jsonstr);
									if (tempjson != null) {
										int statetype = tempjson.getInt("type");
										statemap.put(new Integer(statetype), tempjson);
									}
								}
								//先放切换k线图
								JSONObject changeKline = statemap.get(new Integer(KLineState.KLINE_STATE_KLINE_CHANGE)); 
								// The k-line change goes first, so the worker requests candles and
								// waits before applying the index, centre and tools to them.
								if (changeKline != null) {
									_klineStatesForUpdate.offer(changeKline);
									statemap.remove(new Integer(KLineState.KLINE_STATE_KLINE_CHANGE));
								}
								//再放切换Index
								JSONObject changeindex = statemap.get(new Integer(KLineState.KLINE_STATE_INDEX)); 
								if (changeindex != null) {
									_klineStatesForUpdate.offer(changeindex);
									statemap.remove(new Integer(KLineState.KLINE_STATE_INDEX));
								}
								//再放同步中点
								JSONObject centerpoint = statemap.get(new Integer(KLineState.KLINE_STATE_KLINE_CENTER_POINT)); 
								if (centerpoint != null) {
									_klineStatesForUpdate.offer(centerpoint);
									statemap.remove(new Integer(KLineState.KLINE_STATE_KLINE_CENTER_POINT));
								}
								//放其余状态
								Iterator<Integer> it = statemap.keySet().iterator();
								while (it.hasNext()) {
									Integer key = it.next();
									JSONObject tempjson = statemap.get(key);
									if (tempjson != null) {
										_klineStatesForUpdate.offer(tempjson);
									}
								}						
							}
							else {
								//变化更新---------------------------------------------
								JSONArray cs = jsonobj.getJSONArray("changeStates");
								// Each changed type first maps to an object holding only its type;
								// a full entry of that type in states replaces it.
								if (cs.length() > 0) {
									Map<Integer,JSONObject> statemap = new HashMap<Integer,JSONObject>();
									for (int i=0;i<cs.length();i++) {
										int changetype = cs.getInt(i);
										JSONObject newjson = new JSONObject();
										newjson.put("type", changetype);
										statemap.put(new Integer(changetype), newjson);
									}
									JSONArray states = jsonobj.getJSONArray("states");
									for (int i=0;i<cs.length();i++) {
										int changetype = cs.getInt(i);
										for (int j=0;j<states.length();j++) {
											jsonstr = states.getString(j);
											if (jsonstr != null && jsonstr.length() > 0) {
												JSONObject tempjson = new JSONObject(jsonstr);
												if (tempjson != null) {
													int statetype = tempjson.getInt("type");
													if (changetype == statetype) {
														statemap.put(new Integer(changetype), tempjson);
													}
												}
											}
										}
									}
									//先放切换k线图
									JSONObject changeKline = statemap.get(new Integer(KLineState.KLINE_STATE_KLINE_CHANGE)); 
									if (changeKline != null) {
										_klineStatesForUpdate.offer(changeKline);
										statemap.remove(new Integer(KLineState.KLINE_STATE_KLINE_CHANGE));
									}
									//再放切换Index
									JSONObject changeindex = statemap.get(new Integer(KLineState.KLINE_STATE_INDEX)); 
									if (changeindex != null) {
										_klineStatesForUpdate.offer(changeindex);
										statemap.remove(new Integer(KLineState.KLINE_STATE_INDEX));
									}
									//再放同步中点
									JSONObject centerpoint = statemap.get(new Integer(KLineState.KLINE_STATE_KLINE_CENTER_POINT)); 
									if (centerpoint != null) {
										_klineStatesForUpdate.offer(centerpoint);
										statemap.remove(new Integer(KLineState.KLINE_STATE_KLINE_CENTER_POINT));
									}
									//放其余状态
									Iterator<Integer> it = statemap.keySet().iterator();
									while (it.hasNext()) {
										Integer key = it.next();
										JSONObject tempjson = statemap.get(key);
										if (tempjson != null) {
											_klineStatesForUpdate.offer(tempjson);
										}
									}	
									// The states are only queued here; the redraw that shows them
									// follows each one applied by UpdateStateWorker.
									postInvalidate();
								}
								else {
									// A packet with the next counter but no changed types brings
									// up a dialog instead of applying anything.
									AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());
									dlg.setMessage("同步不可能出现的错误");
									dlg.create().show();
								}
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}		
			}
			// The counter is stored even when the JSON was missing or failed to parse, so the next
			// packet is judged against it.
			_klineStateCount = statecount;
		}
		return false;
	}
}
