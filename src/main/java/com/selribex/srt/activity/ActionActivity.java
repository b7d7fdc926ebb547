/*
 * Loads a goods list from the server for the area given in the starting intent, shows it in a
 * pull-to-refresh list, and opens GoodsActivity for a tapped row. onCreate reads the extras and
 * calls loadData. The network callback stores the parsed GoodsList in mList and posts
 * GET_ACTION_INFO to MyHandler, which calls bin to attach a fresh adapter and click listener. A
 * pull-down refresh repeats the same request.
 */
package com.selribex.srt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.adapter.ActionAdapter;
import com.selribex.srt.model.Goods;
import com.selribex.srt.model.GoodsList;
import com.selribex.srt.service.OkHttpClientManager;

import java.lang.ref.WeakReference;

import okhttp3.FormBody;

/**
 * 活动列表
 * 
 */
@SuppressLint("InflateParams") public class ActionActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Intent extra keys a caller sets: a long area id and the text shown as the header title.
	 */
	public static final String INTENT_AREAR = "AREA_ID";
	public static final String INTENT_AREARCN = "AREA_CN";

	private final static int GET_ACTION_INFO = 1;
	private final static int GET_ACTION_SELECT = 2;

	private Long area_id;
	private String area_cn;
	private ListView action_listview;
	private ActionAdapter mAdapter;
	/**
	 * Replaced on each successful load; bin and the row click listener both read it.
	 */
	private GoodsList mList;
	private SwipeRefreshLayout mycard_refresh;
	private TextView txt_title;
	private Goods currinfo;
	private MyHandler handler;

	private void close() {
		finish();
	}

	/**
	 * Runs on the handler's thread after a load succeeds. It stops the refresh spinner and builds
	 * a new adapter each time rather than updating the old one.
	 */
	private void bin() {
		if (mycard_refresh.isRefreshing()) {
			mycard_refresh.setRefreshing(false);
		}
		mAdapter = new ActionAdapter(this, mList);
		action_listview.setAdapter(mAdapter);
		action_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is used directly as an index into mList.getGoods(), the list
				// the adapter was built from.
				currinfo = mList.getGoods().get(position);


				Intent intent = new Intent();
				String Url = "http://www.service.example/app/index.php/Home/goods/index/goods_id/"
						+ currinfo.getGoods_id();
				intent.putExtra(GoodsActivity.INTENT_GOODSURL, Url);
				intent.putExtra(GoodsActivity.INTENT_GOODSCN, currinfo.getGoods_cn());
				// Id and price are passed as strings built by concatenation with "", while the
				// status is passed with its own type.
				intent.putExtra(GoodsActivity.INTENT_GOODID, currinfo.getGoods_id() + "");
				intent.putExtra(GoodsActivity.INTENT_GOODPRICE, currinfo.getGoods_price() + "");
				intent.putExtra(GoodsActivity.INTENT_GOODSTATUS, currinfo.getGoodstatus_id());
				intent.putExtra(GoodsActivity.INTENT_GOODSIMG, currinfo.getGoods_url());
				
				intent.setClass(ActionActivity.this, GoodsActivity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action);
		// Created before loadData so the network callback has a handler to post to. As a
		// no-argument Handler made in onCreate it delivers to the main thread, where bin touches
		// views.
		handler = new MyHandler(this);
		initView();
		showProgress();
		// A missing extra gives 0, which loadData treats as having no area.
		area_id = getIntent().getLongExtra(INTENT_AREAR, 0L);
		area_cn = getIntent().getStringExtra(INTENT_AREARCN);
		txt_title.setText(area_cn);
		loadData(area_id);
	}

	private void initView() {
		ImageView img_close = (ImageView) findViewById(R.id.action_img_close);
		img_close.setOnClickListener(ActionActivity.this);

		mycard_refresh = (SwipeRefreshLayout) findViewById(R.id.action_refresh);
		mycard_refresh.setColorSchemeResources(R.color.dfcolor);
		// Distance in pixels the user must pull before a refresh fires.
		mycard_refresh.setDistanceToTriggerSync(300);
		mycard_refresh.setOnRefreshListener(this);

		action_listview = (ListView) findViewById(R.id.action_listview);
		txt_title = (TextView) findViewById(R.id.action_txt_title);
	}

	/**
	 * A positive id sends area_id with goodstype_id 1, while zero or a negative id omits area_id
	 * and sends goodstype_id 2. Both always ask for page "curr" 1. Example: area 5 sends imei,
	 * curr=1, area_id=5, goodstype_id=1.
	 */
	private void loadData(Long Area_id) {
		FormBody formBody = null;
		if (Area_id > 0) {
			formBody = new FormBody.Builder().add("imei", imei).add("curr", "1").add("area_id", Area_id + "")
					.add("goodstype_id", "1").build();
		} else {
			formBody = new FormBody.Builder().add("imei", imei).add("curr", "1").add("goodstype_id", "2").build();
		}

		OkHttpClientManager.getInstance().postAsynCacheHttp(ActionActivity.this,
				"https://www.service.example/app/index.php/Home/Goodsv3/getList", formBody,
				new OkHttpClientManager.HttpInterface() {
					@Override
					public void success(String result) {
						hideProgress();
						// mList is set before the message is posted, so bin sees the new list.
						mList = new GoodsList(result);
						handler.sendEmptyMessage(GET_ACTION_INFO);
					}

					@Override
					public void error(String error) {
						hideProgress();
						// The spinner is stopped here because bin, which normally does it, is not
						// reached on failure.
						mycard_refresh.setRefreshing(false);
						MsgBox("请重试");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_img_close:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Reloads the same area, again from page 1 only.
		loadData(area_id);
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
	 * arriving after it is collected are dropped.
	 */
	static class MyHandler extends Handler {

		private WeakReference<ActionActivity> mOuter;

		public MyHandler(ActionActivity activity) {
			mOuter = new WeakReference<ActionActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActionActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case GET_ACTION_INFO:
					outer.bin();
					break;
				case GET_ACTION_SELECT:
					outer.close();
					break;
				}
			}
		}
	}
}
