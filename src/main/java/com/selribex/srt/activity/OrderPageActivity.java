/*
 * Shows the signed-in customer's orders in a list, filtered by the order status in the "flag"
 * argument. loadData posts the customer token, plus the status when flag is positive, to the order
 * list endpoint. On success it parses the reply into mList and posts HANDLER_LOADDATA to
 * MyHandler, which calls bin to show either the list or the empty layout. MyHandler also routes
 * the public HANDLER_DEL, HANDLER_TOPAY and HANDLER_INFO codes, each with a row position in
 * msg.obj, to del, topay and toInfo. The same handler is passed to OrderAdapter, and
 * pull-to-refresh and a successful delete both rerun loadData.
 */
package com.selribex.srt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.adapter.OrderAdapter;
import com.selribex.srt.model.Customer;
import com.selribex.srt.model.Orders;
import com.selribex.srt.model.OrdersList;
import com.selribex.srt.service.OkHttpClientManager;

import java.lang.ref.WeakReference;

import okhttp3.FormBody;

public class OrderPageActivity extends Fragment {
	/**
	 * Handler消息常量
	 */
	private static final int HANDLER_LOADDATA = 1;
	/**
	 * These codes are public, and MyHandler expects an int position in msg.obj; a null or
	 * non-Integer obj would throw when the handler unboxes it.
	 */
	public static final int HANDLER_DEL = 2;
	public static final int HANDLER_TOPAY = 3;
	public static final int HANDLER_INFO = 4;

	private SwipeRefreshLayout refresh;
	private ListView listview;
	private LinearLayout no_order;
	/**
	 * Parsed result of the latest list request, replaced whole on each success; the positions used
	 * by toInfo, topay and del index into its getOrders() list.
	 */
	private OrdersList mList;
	private OrderAdapter mAdapter;

	/**
	 * Screen size in pixels, read in onActivityCreated, so the delete confirmation popup covers
	 * the whole display.
	 */
	private int window_height, window_width;
	/**
	 * Only one confirmation popup is kept; del dismisses a showing one before replacing this
	 * reference.
	 */
	private PopupWindow mPopWindow;

	/**
	 * 订单状态
	 */
	private int flag;
	private MyHandler handler;

	@SuppressLint("InflateParams")
    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Without arguments flag stays 0, which loadData treats as no status filter.
		Bundle bundle = getArguments();
		if (bundle != null) {
			flag = bundle.getInt("flag");
		}
		// Inflated without a parent, so no container applies layout params from the root of
		// item_orderpage.
		return inflater.inflate(R.layout.item_orderpage, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The handler has to exist before the first loadData, because the success callback posts
		// to it.
		handler = new MyHandler(this);
		// 初始化控件
		listview = (ListView) getView().findViewById(R.id.item_orderpage_listview);
		no_order = (LinearLayout) getView().findViewById(R.id.item_orderpage_order_no);
		
		refresh = (SwipeRefreshLayout) getView().findViewById(R.id.item_orderpage_srt);

		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 加载数据
				loadData();
			}
		});
		// The display size is read after the first load; it is only needed once a delete popup is
		// shown.
		loadData();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		window_height = dm.heightPixels;
		window_width = dm.widthPixels;
	}

	private void loadData() {
		// Nothing is requested while no customer is signed in (id 0), so the view keeps what it
		// showed before.
		if (Customer.getInstance().getCustomer_id() != 0l) {
			FormBody formBody;
			// flag为0时加载全部订单记录
			if (flag > 0) {
				// 按订单状态加载已符合条件的订单	
				formBody = new FormBody.Builder()
				.add("ordersst_id", flag + "")
				.add("customer_token",
						Customer.getInstance()
								.getCustomer_token()).build();
			} else {
				formBody = new FormBody.Builder()
						.add("customer_token", Customer.getInstance()
								.getCustomer_token()).build();
			}
			// Success only stores the parsed list and leaves the view update to MyHandler, which
			// skips it if the fragment is no longer added. The error path stops the spinner
			// directly and shows the retry message only while attached to an activity.
			OkHttpClientManager.getInstance().postAsynHttp(
					"https://www.server.example/app/index.php/Home/Orders/getList", formBody,
					new OkHttpClientManager.HttpInterface() {

						@Override
						public void success(String result) {
							mList = new OrdersList(result);
							// 发送消息通知Handler更新列表
							handler.sendEmptyMessage(
									HANDLER_LOADDATA);
						}

						@Override
						public void error(String error) {
							refresh.setRefreshing(false);
							if (getActivity() != null) {
								((BaseFragmentActivity) getActivity()).MsgBox("请重试");
							}
						}
					});
		}
	}

	/**
	 * 列表赋值
	 */
	private void bin() {
		// 停止列表刷新
		if (refresh.isRefreshing()) {
			refresh.setRefreshing(false);
		}
		// 如果订单返回结果为0，显示没有相关订单
		if (mList.count == 0) {
			// An empty result hides the whole SwipeRefreshLayout, not just the list, and shows
			// no_order instead.
			refresh.setVisibility(View.GONE);
			no_order.setVisibility(View.VISIBLE);
		} else {
			// 如果有订单，显示列表
			no_order.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			// A new adapter is built on every load instead of updating the old one, and it gets
			// the shared handler.
			mAdapter = new OrderAdapter(getContext(), mList,handler);
			listview.setAdapter(mAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A row tap opens details for that position, the same path HANDLER_INFO
					// reaches.
					toInfo(position);
				}
			});
		}
	}

	/**
	 * 跳转至订单详情页
	 * 
	 * @param position
	 *            选定列表的项的索引
	 */
	private void toInfo(int position) {
		Intent mIntent = new Intent();
		mIntent.setClass(getContext(), OrderInfoActivity.class);
		// Only the order id is passed, under OrderInfoActivity's INTTENT_ID key.
		mIntent.putExtra(OrderInfoActivity.INTTENT_ID,
				mList.getOrders().get(position).getOrders_id());
		startActivity(mIntent);
	}

	/**
	 * 页面传值工具
	 * 
	 * @param which
	 *            订单状态
	 */
	public OrderPageActivity newInstance(int which) {
		// Builds a separate fragment that carries the status as its "flag" argument, which
		// onCreateView reads; the receiving instance is not used. For example, newInstance(2)
		// gives a fragment that requests orders with ordersst_id 2.
		Bundle bundle = new Bundle();
		bundle.putInt("flag", which);
		OrderPageActivity mFragment = new OrderPageActivity();
		mFragment.setArguments(bundle);
		return mFragment;
	}

	/**
	 * 跳转至支付页面
	 * 
	 * @param position
	 *            选定支付列表项的索引
	 */
	private void topay(int position) {
		// The whole Orders object goes serialized under INTENT_ORDER, where PaymentActivity reads
		// it to show the total and build the pay requests.
		Orders info = mList.getOrders().get(position);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(PaymentActivity.INTENT_ORDER, info);
		Intent mIntent = new Intent();
		mIntent.setClass(getContext(), PaymentActivity.class);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}

	/**
	 * 删除订单
	 * 
	 * @param position
	 *            删除列表项的索引
	 */
	@SuppressLint("InflateParams")
    private void del(final int position) {
		// Dismiss a popup that is still showing before the reference is replaced, so an old one is
		// not left on screen.
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
		// 获得布局文件
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popconfirm, null);
		// 生成新的弹出框
		mPopWindow = new PopupWindow(contentView, window_width, window_height,false);
		// The popup was sized to the full screen captured earlier and created non-focusable.
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		TextView txt_title = (TextView) contentView.findViewById(R.id.popconfirm_txt_title);
		TextView txt_info = (TextView) contentView.findViewById(R.id.popconfirm_txt_info);
		txt_title.setText("删除订单");
		txt_info.setText("您是否确认删除本订单呢？");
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
				// Confirm acts only while the popup is still showing. The order is looked up by
				// the position captured when del was called, in whatever mList holds at that
				// moment.
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
					// 删除订单
					Orders info = mList.getOrders().get(position);
					FormBody formBody = new FormBody.Builder()
					.add("orders_id",
							info.getOrders_id() + "")
					.add("customer_token", Customer.getInstance()
							.getCustomer_token()).build();
					// A successful remove reloads the whole list from the server instead of
					// dropping the row locally; a failure only shows the retry message.
					OkHttpClientManager.getInstance().postAsynHttp(
							"https://www.server.example/app/index.php/Home/Orders/remove",
							formBody, new OkHttpClientManager.HttpInterface() {

								@Override
								public void success(String result) {
									// 刷新列表
									loadData();
								}

								@Override
								public void error(String error) {
									if (getActivity() != null) {
										((BaseFragmentActivity) getActivity()).MsgBox("请重试");
									}
								}

							});
				}
			}
		});
		// 显示弹出框
		mPopWindow.showAtLocation((View) getView().findViewById(R.id.item_orderpage_root), Gravity.TOP, 0, 0);
	}

	/**
	 * 消息管理器，防止Handler引起内存泄露
	 *
	 */
	public static class MyHandler extends Handler {
		/**
		 * A weak reference lets the fragment be collected while messages are still queued;
		 * handleMessage then drops them.
		 */
		private WeakReference<OrderPageActivity> mOuter;

		public MyHandler(OrderPageActivity fragment) {
			mOuter = new WeakReference<OrderPageActivity>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			OrderPageActivity outer = mOuter.get();
			// isAdded is also checked, so a detached fragment that is still reachable does not
			// touch its views or start activities.
			if (outer != null && outer.isAdded()) {
				switch (msg.what) {
				case HANDLER_LOADDATA:
					outer.bin();
					break;
				case HANDLER_DEL:
					// This cast unboxes msg.obj, so it must hold an Integer position.
					int position = (int) msg.obj;
					outer.del(position);
					break;
				case HANDLER_TOPAY:
					int pos = (int) msg.obj;
					outer.topay(pos);
					break;
				case HANDLER_INFO:
					int position_info = (int) msg.obj;
					outer.toInfo(position_info);
					break;
				}
			}
		}

	}
}
