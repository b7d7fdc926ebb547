/*
 * Shows the entries of one order, whose id arrives as a long extra under INTTENT_ID; an id of 0
 * finishes the activity at once. loadData posts the device id, customer token and order id, parses
 * the reply into mList and signals MyHandler, which rebuilds the list adapter in bin. The adapter
 * gets the same handler, and the public codes HANDER_BTN and HANDER_QRCODE carry a row position.
 * Those codes lead to a use or delete confirmation, chosen by entry status, or to a QR code popup.
 * A successful use reply sends HANDER_TOMAIN, which opens MainActivity and closes this screen. All
 * three popups share one PopupWindow field.
 */
package com.selribex.srt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.selribex.srt.adapter.OrderInfoAdapter;
import com.selribex.srt.model.Customer;
import com.selribex.srt.model.Ordersinfo;
import com.selribex.srt.model.OrdersinfoList;
import com.selribex.srt.service.OkHttpClientManager;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Callers must store a long under this key; if it is missing, getLongExtra returns 0 and
	 * onCreate finishes.
	 */
	public static final String INTTENT_ID = "order_id";

	private ListView orderifn_listview;
	private SwipeRefreshLayout orderinfo_refresh;
	private Long order_id;
	private OrderInfoAdapter mAdapter;

	private OrdersinfoList mList;

	private static final int HANDER_LOADDATA = 1;
	/**
	 * For HANDER_BTN, HANDER_QRCODE and HANDER_TOMAIN, msg.obj must hold an Integer, because the
	 * handler unboxes it directly.
	 */
	public static final int HANDER_BTN = 2;
	public static final int HANDER_QRCODE = 3;
	public static final int HANDER_TOMAIN = 4;
	private MyHandler handler;

	/**
	 * The weak reference lets a late network reply arrive after the activity is gone without
	 * keeping it alive; such messages are dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<OrderInfoActivity> mOuter;
		public MyHandler(OrderInfoActivity activity) {
			mOuter = new WeakReference<OrderInfoActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			OrderInfoActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case HANDER_LOADDATA:
					outer.bin();
					break;
				case HANDER_BTN:{
					int position = (Integer) msg.obj;
					outer.btnItem(position);
				}
				break;
				case HANDER_QRCODE:{
					int position = (Integer) msg.obj;
					outer.selectItem(position);
				}
				break;
				case HANDER_TOMAIN:{
					int myline_id = (Integer) msg.obj;
					outer.toAction(myline_id);
				}
				break;
				}
			}
		}
	}

	private void bin(){
		// Stops the spinner when the load came from pull-to-refresh; on a failed load, error stops
		// it instead.
		if(orderinfo_refresh.isRefreshing()){
			orderinfo_refresh.setRefreshing(false);
		}
		// A new adapter is built on every load, so the list always shows the latest reply. The
		// adapter is given the handler so it can report button and QR taps back here.
		mAdapter = new OrderInfoAdapter(this, mList, handler);
		orderifn_listview.setAdapter(mAdapter);
		orderifn_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
	}

	private void selectItem(int position){
		// The position indexes mList.getOrdersinfo(), so it must be within that list's size.
		Ordersinfo ointfo = mList.getOrdersinfo().get(position);
		popQrcode(ointfo.getQrcode());
	}



	private void btnItem(int position){
		Ordersinfo ointfo = mList.getOrdersinfo().get(position);
		// Only status 1 (use confirmation) and status 5 (delete confirmation) do anything; any
		// other status is ignored.
		if(ointfo.getOrdersinfost_id()==1){
			usrOrder(ointfo);
		}else if(ointfo.getOrdersinfost_id()==5){
			delOrderInfo(ointfo);
		}
	}


	/**
	 * Shared by the use, delete and QR popups. Each popup dismisses the one showing before it
	 * replaces the field, so at most one is visible.
	 */
	private PopupWindow mPopWindow;

	@SuppressLint("InflateParams")
	private void usrOrder(final Ordersinfo ointfo){
		if ((mPopWindow != null) && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.popconfirm, null);
		// The popup covers the whole window and is created without focus.
		mPopWindow = new PopupWindow(contentView,
				window_width, window_height, false);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		TextView txt_title = (TextView) contentView.findViewById(R.id.popconfirm_txt_title);
		TextView txt_info = (TextView) contentView.findViewById(R.id.popconfirm_txt_info);
		txt_title.setText("使用门票");
		txt_info.setText("您是否确认使用呢？");
		Button btn_cancel = (Button) contentView.findViewById(R.id.popconfirm_btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});
		Button btn_confirm = (Button) contentView.findViewById(R.id.popconfirm_btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent only if the popup is still showing, so a tap after it has
				// closed sends nothing.
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
					FormBody formBody = new FormBody.Builder()
							.add("ticketinfo_cn", ointfo.getOrdersinfo_cn())
							.add("customer_token", Customer.getInstance().getCustomer_token())
							.build();
					OkHttpClientManager.getInstance().postAsynHttp("https://www.api-server.example/app/index.php/Home/Myline/selectMyline", formBody, new OkHttpClientManager.HttpInterface() {
						@Override
						public void success(String result) {
							// The entry list is reloaded on any reply, before the Code is checked.
							loadData();
							try {
								JSONObject json = new JSONObject(result);
								// Code 1 means success. Msg is itself a JSON string and is parsed
								// again; for example, a Msg of {"myline_id":12} sends
								// HANDER_TOMAIN with 12.
								int code = json.getInt("Code");
								if(code==1){
									JSONObject msgjson =new JSONObject(json.getString("Msg"));
									int myline_id = msgjson.getInt("myline_id");
									// Routing through the handler makes toAction run on the
									// handler's thread rather than inside the network callback.
									Message msg2 = handler.obtainMessage();
									msg2.obj = myline_id;
									msg2.what = HANDER_TOMAIN;
									handler.sendMessage(msg2);
									Log.e("=====",myline_id+"");

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void error(String error) {
							MsgBox("请重试");
						}
					});
				}
			}
		});
		mPopWindow.showAtLocation((View) findViewById(R.id.orderinfo_root), Gravity.TOP, 0, 0);
	}



	private void toAction(int id){
		Intent intent = new Intent();
		// MainActivity reads the id under the extra key MYLINE_ID. This activity then returns
		// RESULT_OK with its own starting intent and finishes.
		intent.putExtra("MYLINE_ID", id);
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}



	@SuppressLint("InflateParams")
	private void delOrderInfo(Ordersinfo oinfo){
		if ((mPopWindow != null) && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.popconfirm, null);
		mPopWindow = new PopupWindow(contentView,
				window_width, window_height, false);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		TextView txt_title = (TextView) contentView.findViewById(R.id.popconfirm_txt_title);
		TextView txt_info = (TextView) contentView.findViewById(R.id.popconfirm_txt_info);
		txt_title.setText("删除记录");
		txt_info.setText("您是否确认删除本记录呢？");
		Button btn_cancel = (Button) contentView.findViewById(R.id.popconfirm_btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});
		Button btn_confirm = (Button) contentView.findViewById(R.id.popconfirm_btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
					// The quantity sent is the current entry count minus one; for example, 3
					// entries send "2", together with the order's goods id.
					int quantity = mList.getOrdersinfo().size()-1;
					FormBody formBody = new FormBody.Builder()
							.add("orders_quantity", quantity+"")
							.add("goods_id", mList.goods_id)
							.add("customer_token", Customer.getInstance().getCustomer_token())
							.build();
					OkHttpClientManager.getInstance().postAsynHttp("https://www.api-server.example/app/index.php/Home/Orders/addOrders", formBody, new OkHttpClientManager.HttpInterface() {
						@Override
						public void success(String result) {
							loadData();
						}
						@Override
						public void error(String error) {
							MsgBox("请重试");
						}
					});
				}
			}
		});
		mPopWindow.showAtLocation((View) findViewById(R.id.orderinfo_root), Gravity.TOP, 0, 0);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderinfo);
		handler = new MyHandler(this);
		order_id = getIntent().getLongExtra(INTTENT_ID, 0);
		// An id of 0, the default for a missing extra, is treated as no order.
		if(order_id==0){
			finish();
		}else{
			initView();
			// The progress indicator appears only on this first load; both network callbacks hide
			// it.
			showProgress();
			loadData();
		}
	}
	
	private void initView(){
		ImageView img_close = (ImageView) findViewById(R.id.orderinfo_img_close);
		img_close.setOnClickListener(this);
		
		orderinfo_refresh = (android.support.v4.widget.SwipeRefreshLayout) findViewById(R.id.orderinfo_refresh);
		orderinfo_refresh.setColorSchemeResources(R.color.dfcolor);
		// Sets how far the user must pull down before a refresh starts.
		orderinfo_refresh.setDistanceToTriggerSync(300);
		orderinfo_refresh.setOnRefreshListener(this);
		orderifn_listview=(ListView) findViewById(R.id.orderinfo_list);
		
	}

	private void loadData(){
		// The device id and customer object come from the base activity.
		RequestBody formBody = new FormBody.Builder()
				.add("imei", imei)
				.add("customer_token", customer.getCustomer_token()).add("orders_id", order_id+"")
				.build();
		OkHttpClientManager.getInstance().postAsynHttp("https://www.api-server.example/app/index.php/Home/Orders/getInfo", formBody, new OkHttpClientManager.HttpInterface(){

			@Override
			public void success(String result) {
				hideProgress();
				mList = new OrdersinfoList(result);
				handler.sendEmptyMessage(HANDER_LOADDATA);
			}

			@Override
			public void error(String error) {
				hideProgress();
				// Clears the pull-to-refresh spinner on failure; on success, bin clears it.
				orderinfo_refresh.setRefreshing(false);
				MsgBox("请重试");
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.orderinfo_img_close:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing an open popup here keeps it from outliving the activity's window.
		if ((mPopWindow != null) && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh runs the same request as the first load, minus the progress indicator.
		loadData();
	}

	@SuppressLint("InflateParams")
	private void popQrcode(String url){
		if ((mPopWindow != null) && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.popqrcode, null);
		mPopWindow = new PopupWindow(contentView, window_width, window_height, false);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		ImageView img_code = (ImageView) contentView.findViewById(R.id.popqrcode_img_code);
		TextView txt_info = (TextView) contentView.findViewById(R.id.popqrcode_txt_info);
		txt_info.setText("分享他人时使用");
		// Picasso loads the QR image from the entry's url in the background and shows the
		// placeholder until it arrives.
		Picasso.with(this).load(url).placeholder(R.drawable.img_loading2).into(img_code);


		mPopWindow.showAtLocation((View) findViewById(R.id.orderinfo_root), Gravity.TOP, 0, 0);
		// A tap anywhere on the popup content closes it.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});
	}
	
	
}
