/*
 * Shows every route a scanned ticket passes through, lets the user confirm one, sends that choice
 * to the server and then returns to MainActivity. onCreate reads the ticket code, and loadData
 * posts it. A successful reply fills mList and sends a message to MyHandler, which calls bin on
 * the main thread to fill the list. A row tap opens a confirm popup (popSelectLine). Confirming
 * runs selectConfrim, whose success message makes the handler call close. Pull-to-refresh repeats
 * loadData with the same ticket code.
 */
package com.selribex.srt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selribex.srt.MainActivity;
import com.selribex.srt.R;
import com.selribex.srt.adapter.LineListAdapter;
import com.selribex.srt.model.Line;
import com.selribex.srt.model.LineList;
import com.selribex.srt.service.OkHttpClientManager;

import java.lang.ref.WeakReference;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车票经过的所有线路信息选择
 */
@SuppressLint("InflateParams")
public class LineListActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/** 获取车票经过的所有线路信息 */
	private static final int GET_LINELIST_INFO = 0x01;
	/** 选择线路成功 */
	private static final int GET_LINELIST_SELECT = 0x02;
	
	/**
	 * Made in onCreate, so its messages run on the main thread; list building and navigation are
	 * moved onto that thread through it.
	 */
	private MyHandler handler;

	private SwipeRefreshLayout mycard_refresh;
	private ListView myLine_listview;

	private LineListAdapter mAdapter;
	private LineList mList;

	/**
	 * Ticket code from the launching intent; reused for every refresh and sent again as
	 * ticketinfo_cn when a route is chosen.
	 */
	private String qrcode;

	/** 当前选择线路信息 */
	private Line currinfo;
	/**
	 * At most one confirm popup is kept here; popSelectLine dismisses any open one before
	 * replacing it.
	 */
	private PopupWindow mPopWindow;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linelist);
		handler = new MyHandler(this);
		initView();
		showProgress();
		Intent intent = getIntent();
		// If the extra is absent this is null, and loadData then leaves for MainActivity instead
		// of posting.
		qrcode = intent.getStringExtra("qrcode");
		loadData(qrcode);
	}

	private void initView() {
		ImageView img_close = (ImageView) findViewById(R.id.linelist_img_close);
		img_close.setOnClickListener(this);
		mycard_refresh = (SwipeRefreshLayout) findViewById(R.id.linelist_refresh);
		mycard_refresh.setColorSchemeResources(R.color.dfcolor);
		mycard_refresh.setDistanceToTriggerSync(300);
		mycard_refresh.setOnRefreshListener(this);
		myLine_listview = (ListView) findViewById(R.id.linelist_listview);
	}

	/**
	 * A null or empty code hides the progress indicator and navigates away, so no request is sent
	 * without a ticket.
	 */
	private void loadData(String ticketinfo_cn) {
		if (ticketinfo_cn == null || ticketinfo_cn.equals("")){
			hideProgress();
			close();
			return;
		}
		RequestBody mFormBody = new FormBody.Builder()
				.add("imei", imei)
				.add("curr", "1")
				.add("ticketinfo_cn",ticketinfo_cn)
				.add("customer_token",customer.getCustomer_token())
				.build();
		OkHttpClientManager.getInstance().postAsynHttp("https://www.srt-service.example/api/index.php/Home/Ticketline/getLineList",mFormBody, 
				new OkHttpClientManager.HttpInterface() {
			@Override
			public void success(String result) {
				hideProgress();
				// The parsed list replaces mList before the message is sent, so bin always adapts
				// the newest reply.
				mList = new LineList(result);
				handler.sendEmptyMessage(GET_LINELIST_INFO);
			}
			@Override
			public void error(String error) {
				Log.e("====", error);
				hideProgress();
				// Only the failure path stops the refresh spinner here; on success bin stops it
				// after the list is rebuilt.
				mycard_refresh.setRefreshing(false);
				MsgBox("请重试");
			}
		});
	}

	/**
	 * Runs once per successful load and builds a new adapter each time, so any row highlight from
	 * an earlier load is lost on refresh.
	 */
	private void bin() {
		if (mycard_refresh.isRefreshing()) {
			mycard_refresh.setRefreshing(false);
		}
		mAdapter = new LineListAdapter(this, mList);
		myLine_listview.setAdapter(mAdapter);
		myLine_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg) {
				// The tapped row is marked in the adapter before the popup asks for confirmation.
				mAdapter.setSelectitem(position);
				popSelectLine(position);
			}
		});
	}

	private void popSelectLine(int position) {
		// The chosen route is kept in a field so the confirm button sends the same route that the
		// popup names.
		currinfo = mList.getLine().get(position);
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popconfirm, null);
		mPopWindow = new PopupWindow(contentView, window_width, window_height,
				false);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		TextView txt_title = (TextView) contentView
				.findViewById(R.id.popconfirm_txt_title);
		TextView txt_info = (TextView) contentView
				.findViewById(R.id.popconfirm_txt_info);
		txt_title.setText("选择线路");
		txt_info.setText("您是否确认选择【" + currinfo.getLine_cn() + "】吗？");
		Button btn_cancel = (Button) contentView.findViewById(R.id.popconfirm_btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});
		Button btn_confirm = (Button) contentView
				.findViewById(R.id.popconfirm_btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is sent only while the popup is still showing, so a tap after it
				// closes does not post again.
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
					selectConfrim(currinfo);
				}
			}
		});
		// The popup is anchored to the root layout at the top edge, shifted 20 pixels upward.
		mPopWindow.showAtLocation((View) findViewById(R.id.linelist_root),Gravity.TOP, 0, -20);
	}

	/**
	 * Posts the route id with the original ticket code. A reply with Code 1 makes the handler call
	 * close; any other code shows a retry prompt. A reply that is not valid JSON is only logged,
	 * so the user stays on this screen.
	 */
	protected void selectConfrim(Line info) {
		RequestBody mFormBody = new FormBody.Builder()
				.add("imei", imei)
				.add("line_id", info.getLine_id()+"")
				.add("ticketinfo_cn",qrcode)
				.add("customer_token",customer.getCustomer_token())
				.build();
		OkHttpClientManager.getInstance().postAsynHttp("https://www.srt-service.example/api/index.php/Home/Myline/selectMyline",mFormBody,
				new OkHttpClientManager.HttpInterface() {
			@Override
			public void success(String result) {
				hideProgress();
				try {
					JSONObject mJsonObject = new JSONObject(result);
					int Code = mJsonObject.getInt("Code");
					if(Code == 1){
						handler.sendEmptyMessage(GET_LINELIST_SELECT);
					}else{
						MsgBox("请重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void error(String error) {
				Log.e("====", error);
				hideProgress();
				MsgBox("请重试");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linelist_img_close:
			close();
			break;
		}
	}

	/**
	 * Starts MainActivity explicitly before finishing, so leaving always lands there, whatever
	 * activity launched this one.
	 */
	private void close() {
		Intent intent = new Intent();
		intent.setClass(LineListActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// A pull-down reloads with the stored ticket code.
		loadData(qrcode);
	}

	static class MyHandler extends Handler {

		private WeakReference<LineListActivity> mOuter;

		public MyHandler(LineListActivity activity) {
			mOuter = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped.
			final LineListActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case GET_LINELIST_INFO:
					outer.bin();
					break;
				case GET_LINELIST_SELECT:
					outer.close();
					break;
				}
			}
		}
	}
	
}
