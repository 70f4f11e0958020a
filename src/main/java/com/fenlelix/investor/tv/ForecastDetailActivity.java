/*
 * Shows one forecast. It reads an id from the intent, requests that forecast, and fills the views
 * when the Handler gets the success code. The praise button sends a praise request, and a
 * successful reply raises the shown count by one without reloading. Without an id, nothing is
 * requested and no view is looked up.
 */
package com.fenlelix.investor.tv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmenix.investor.tv.http.CommonRequest;
import com.zenmenix.investor.tv.http.ForcastRequest;
import com.zenmenix.investor.tv.model.ForecastInfo;
import com.zenmenix.investor.tv.util.CXImageLoader;
import com.zenmenix.investor.tv.util.CXToast;
import com.fenlelix.investor.tv.base.BaseActivity;
import com.prisara.dialog.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ForecastDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private ImageView ivHead;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvContent;
	private Button btnPraise;
	private ProgressBar mProgressBar;
	private ImageLoader mImageLoader;
	private int detailId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forcast_detail);
		// The default of -1 skips both the request and initView.
		detailId = getIntent().getIntExtra("id", -1);
		title = getIntent().getStringExtra("title");
		if (detailId != -1) {
			new ForcastRequest(this, mHandler).getForecast(detailId);
			initView();
		}

	}

	private void initView() {
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mProgressBar.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_forecast_title);
		ivHead = (ImageView) findViewById(R.id.iv_forecast_head);
		tvName = (TextView) findViewById(R.id.tv_forecast_name);
		tvTime = (TextView) findViewById(R.id.tv_forecast_time);
		tvContent = (TextView) findViewById(R.id.tv_detail_content);
		btnPraise = (Button) findViewById(R.id.btn_praise);
		btnPraise.setOnClickListener(this);
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Request results arrive here; a failure hides the spinner and shows a toast.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ForcastRequest.GET_FORECAST_SUCCESSED:
				info = (ForecastInfo) msg.obj;
				if (null != info) {
					initData();
				}
				break;
			case CommonRequest.REQUEST_FAILED:
				CXToast.showToast(ForecastDetailActivity.this, "网络请求异常,请检查网络后重试");
				mProgressBar.setVisibility(View.GONE);
				break;
			case CommonRequest.COMMAND_PRAISE_SUCCESSED:
				// Counts the praise locally, once code 3 has loaded info.
				if (null != info) {
					info.setPraise(info.getPraise() + 1);
					btnPraise.setText(info.getPraise() + "");
				}
				break;
			default:
				break;
			}

		};
	};
	private ForecastInfo info;
	private boolean isCared = false;

	/**
	 * Needs info and the views; the content is rendered as HTML, and the time is formatted from
	 * its milliseconds.
	 */
	private void initData() {
		
		mProgressBar.setVisibility(View.GONE);
		tvName.setText(info.getAnalystName());
		tvTitle.setText(info.getTitle());
		tvContent.setText(Html.fromHtml(info.getContent()));
		tvTime.setText(DateUtil.getChatTime(info.getAddTime().getTime()));
		mImageLoader.displayImage(info.getHeadImageUrl(), ivHead, CXImageLoader.mOptions);
		btnPraise.setText(info.getPraise() + "");

	}

	private String title;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_praise:
			// Success comes back as COMMAND_PRAISE_SUCCESSED, which bumps the count.
			new CommonRequest(this, mHandler).praise(detailId, 2);
			break;

		default:
			break;
		}

	}

}
