/*
 * Shows the customer's point list and opens LocationActivity for a tapped point. Each onResume
 * calls getPointListLoad, which posts the imei and customer token to the point list endpoint when
 * a customer is signed in. On success the reply is parsed into mList and HANDLER_LOADDATA is
 * posted to MyHandler, whose handleMessage calls loaddata to bind a new adapter and click
 * listener. Leaving by the close button or the back key starts MainActivity before finishing.
 */
package com.selribex.srt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selribex.srt.MainActivity;
import com.selribex.srt.R;
import com.selribex.srt.adapter.PointManagerAdapter;
import com.selribex.srt.model.Point;
import com.selribex.srt.model.PointList;
import com.selribex.srt.service.OkHttpClientManager;

import java.lang.ref.WeakReference;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class PointManagerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 景点列表
	 * 
	 */
	private ListView listview_point;
	/**
	 * 景点信息
	 * 
	 */
	private PointList mList;
	// handler消息机制
	private static final int HANDLER_LOADDATA = 1;
	/**
	 * Created at the end of onCreate, before onResume can start the request whose success posts to
	 * it.
	 */
	private MyHandler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_manager);
		// Hidden again by either callback of the request in getPointListLoad.
		showProgress();
		initView();
		handler = new MyHandler(this);
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.point_img_close);
		img_back.setOnClickListener(this);
		listview_point = (ListView) findViewById(R.id.point_listview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.point_img_close:
			Intent mIntent = new Intent();
			mIntent.setClass(this, MainActivity.class);
			startActivity(mIntent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 数据加载
	 */
	private void loaddata() {
		// Runs once per successful load, so the adapter and listener are rebuilt from the freshly
		// parsed mList each time.
		listview_point.setAdapter(new PointManagerAdapter(this, mList));
		listview_point.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped point's id, name and coordinate strings go to LocationActivity as
				// separate extras, not as one object.
				Point mPoint = mList.getPoint().get(position);
				Bundle mBundle = new Bundle();
				mBundle.putLong("point_id", mPoint.getPoint_id());
				mBundle.putString("point_cn", mPoint.getPoint_cn());
				mBundle.putString("point_lon", mPoint.getPoint_lon());
				mBundle.putString("point_lat", mPoint.getPoint_lat());
				Intent mIntent = new Intent(PointManagerActivity.this,LocationActivity.class);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
		});
	}

	/**
	 * 点位列表加载
	 * 
	 */
	private void getPointListLoad() {
		// No request is sent when customer is null or has id 0, so the list stays as it was.
		if (customer != null && customer.getCustomer_id() != 0l) {
			RequestBody formBody = new FormBody.Builder()
					.add("imei", imei)
					.add("customer_token", customer.getCustomer_token()).build();
			OkHttpClientManager.getInstance().postAsynHttp(
					"https://www.server.example/app/index.php/Home/Point/getPointList", formBody,
					new OkHttpClientManager.HttpInterface() {

						@Override
						public void success(String result) {
							hideProgress();
							Log.e("", result);
							// Parsing happens in the callback; binding waits for the handler
							// message.
							mList = new PointList(result);
							// 调用Handler通知
							handler.sendEmptyMessage(HANDLER_LOADDATA);
						}

						@Override
						public void error(String error) {
							hideProgress();
							MsgBox("请重试");
						}
					});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity and finishes this screen, and the event is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			mIntent.setClass(this, MainActivity.class);
			startActivity(mIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume refreshes the list each time the screen returns to the foreground,
		// for example after LocationActivity closes.
		getPointListLoad();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Handler消息机制
	 * 
	 */
	static class MyHandler extends Handler{
		private WeakReference<PointManagerActivity> mOuter;
		
		public MyHandler(PointManagerActivity activity) {
			mOuter = new WeakReference<PointManagerActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			PointManagerActivity outer = mOuter.get();
			// Messages that arrive after the activity has been collected are dropped.
			if(outer != null){
				switch (msg.what) {
				case HANDLER_LOADDATA:
					outer.loaddata();
					break;
				default:
					break;
				}
			}
		}
		
	}
	
}
