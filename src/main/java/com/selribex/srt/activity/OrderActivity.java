/*
 * Shows the user's orders on a screen with four tabs: a ViewPager holds four page fragments, and
 * an indicator line slides under the selected tab. Tapping a tab text only changes the pager page.
 * The pager's page-change callback then moves the indicator and recolours the tabs. On every
 * resume, if a customer id is set, the activity posts the customer token to the order-list
 * endpoint and parses the reply into mList. It then sends a message to MyHandler, which switches
 * between the empty-state layout and the order layout on the thread that created the handler.
 */
package com.selribex.srt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.adapter.OrderPageAdapter;
import com.selribex.srt.model.Customer;
import com.selribex.srt.model.OrdersList;
import com.selribex.srt.service.OkHttpClientManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class OrderActivity extends BaseFragmentActivity implements View.OnClickListener{

	private OrdersList mList;
	private LinearLayout no_order_layout, have_order_layoout;
	private TextView tv_allOrders,tv_noPayment,tv_paid,tv_completed;
	private ImageView img_line,img_close;
	private ViewPager mViewPager;
	/**
	 * Index of the tab the indicator line sits under. It starts at 0, which matches the first page
	 * the pager shows.
	 */
	private int oldposition;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Holds only the last fragment created by the loop in initView; the list in mFragments holds
	 * all four.
	 */
	private OrderPageActivity mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neworder);
		// The handler must exist before onResume runs getOrderLoad, because the request callback
		// sends its message to it.
		handler = new MyHandler(this);
		initView();
	}

	private void initView(){
		no_order_layout = (LinearLayout) findViewById(R.id.neworder_no_order_layout);
		have_order_layoout = (LinearLayout) findViewById(R.id.neworder_have_order_layout);

		tv_allOrders = (TextView) findViewById(R.id.neworder_txt_all_order);
		tv_noPayment = (TextView) findViewById(R.id.neworder_txt_nopayment);
		tv_paid = (TextView) findViewById(R.id.neworder_txt_paid);
		tv_completed = (TextView) findViewById(R.id.neworder_txt_completed);

		img_close = (ImageView) findViewById(R.id.neworder_img_close);

		tv_allOrders.setOnClickListener(this);
		tv_noPayment.setOnClickListener(this);
		tv_paid.setOnClickListener(this);
		tv_completed.setOnClickListener(this);

		img_close.setOnClickListener(this);

		img_line = (ImageView) findViewById(R.id.img_line);
		// The line is two density units thick in pixels; for example, a density of 3 gives a
		// 6-pixel line.
		int line_height = (int)(window_density*2);
		// One quarter of the window width, so the line is as wide as one of the four tabs; for
		// example, a width of 1080 gives 270.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(window_width/4,line_height);
		img_line.setLayoutParams(param);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Page index i matches the tab index used in onClick and onPageSelected, from 0 to 3.
        for (int i = 0; i < 4; i++) {
			mFragment = new OrderPageActivity().newInstance(i);
            mFragments.add(mFragment);
        }
		OrderPageAdapter adapter = new OrderPageAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// slide the indicator line under the selected tab
				TranslateAnimation mTranslateAnimation = new TranslateAnimation(oldposition*window_width/4, position*window_width/4,0,0);
				// With setFillAfter the line stays at its end position. The next animation starts
				// from oldposition's offset, so oldposition must be updated after the animation
				// starts, as below; for example, moving from tab 1 to tab 3 at width 1080 animates
				// from 270 to 810.
				mTranslateAnimation.setDuration(300);
				mTranslateAnimation.setFillAfter(true);
				img_line.startAnimation(mTranslateAnimation);

				oldposition = position;

				// Every tab is reset to black before the selected one is highlighted, so only one
				// tab is ever coloured.
				tv_allOrders.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
				tv_noPayment.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
				tv_paid.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
				tv_completed.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));

				switch (position){
					case 0:
						tv_allOrders.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.dfcolor));
						break;
					case 1:
						tv_noPayment.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.dfcolor));
						break;
					case 2:
						tv_paid.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.dfcolor));
						break;
					case 3:
						tv_completed.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.dfcolor));
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tab clicks only change the pager page; the indicator and colours are updated by
		// onPageSelected.
		switch(v.getId()){
		case R.id.neworder_img_close:
			finish();
			break;
		case R.id.neworder_txt_all_order:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.neworder_txt_nopayment:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.neworder_txt_paid:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.neworder_txt_completed:
			mViewPager.setCurrentItem(3);
			break;
		}
	}
	
	private void getOrderLoad(){
		// A customer id of 0 sends no request, so both layouts stay as the layout file inflated
		// them.
		if(Customer.getInstance().getCustomer_id()!=0){
			FormBody formBody = new FormBody.Builder()
					.add("customer_token",Customer.getInstance().getCustomer_token())
					.build();
			OkHttpClientManager.getInstance().postAsynHttp("https://www.api-server.example/app/index.php/Home/Orders/getList", formBody,new OkHttpClientManager.HttpInterface(){
				@Override
				public void success(String result) {
					// The reply is parsed inside the callback, and only a message is passed on.
					// MyHandler then performs the view change on the thread the handler was
					// created on.
					mList = new OrdersList(result);
					handler.sendEmptyMessage(HANDLER_STATUS);
				}
				@Override
				public void error(String error) {
					MsgBox("请重试");
				}
			});
		}
	}

	private static final int HANDLER_STATUS = 0;
	private MyHandler handler;
	/**
	 * Holds the activity through a weak reference, so a message that arrives after the activity is
	 * gone is dropped instead of keeping it alive.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<OrderActivity> mOuter;
		public MyHandler(OrderActivity activity) {
			mOuter = new WeakReference<OrderActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			OrderActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case HANDLER_STATUS:
					outer.setVisibility();
					break;
				default:
					break;
				}
			}
		}
	}
	
	public void setVisibility(){
		// A count above zero shows the order layout; zero shows the empty-state layout.
		if(mList.count>0){
			no_order_layout.setVisibility(View.GONE);
			have_order_layoout.setVisibility(View.VISIBLE);
		}else{
			have_order_layoout.setVisibility(View.GONE);
			no_order_layout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloads every time the screen returns to the foreground, so the empty or filled state
		// reflects the latest list.
		getOrderLoad();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		mFragments.clear();
	}
}
