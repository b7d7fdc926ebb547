/*
 * Shows the signed-in customer's profile screen: avatar, name and a masked customer code, plus
 * entries that open other screens, a call-us dialog, a cache-clearing dialog and logout. binView
 * looks up every view, fills it from the inherited customer and sends all taps to one shared
 * listener, which dispatches by view id. binView runs on create and again on every resume, so
 * values changed on other screens show when the user comes back. Both dialogs share the single
 * mPopWindow field, and each closes any popup still showing before building its own.
 */
package com.selribex.srt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.model.Customer;
import com.selribex.srt.util.DataCleanManager;
import com.selribex.srt.util.SharedData;
import com.squareup.picasso.Picasso;

@SuppressLint("InflateParams")
public class UserInfoActivity extends BaseActivity {

	/**
	 * The only popup of this screen. Each dialog method reassigns it, and the dialog button
	 * listeners read this field, so they act on whichever popup was built last.
	 */
	private PopupWindow mPopWindow;
	
	private ImageView btn_colse; 
	private ImageView btn_head;
	private TextView txt_name;
	private TextView txt_code;
	private TextView txt_mycard;
	private TextView txt_myline;
	private TextView txt_myorder;
	private TextView txt_about;
	private TextView txt_online;
	private TextView txt_clear;
	private TextView txt_cache;
	

	private Button bt_exit;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		binView();
	}
	
	/**
	 * One listener serves every clickable view. The view id decides the action, and any id not
	 * listed falls to the default branch and does nothing.
	 */
	View.OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.userinfo_img_close:
				finish();
				break;
			case R.id.userinfo_img_head:
				toEdit();
				break;
			case R.id.userinfo_txt_myline:
				toMyline();
				break;
			case R.id.userinfo_txt_myorder:
				toMyorder();
				break;
			case R.id.userinfo_txt_mycard:
				toMycard();
				break;
			case R.id.userinfo_txt_about:
				toAbout();
				break;
			case R.id.userinfo_txt_online:
				popComfirmCall();
				break;
			case R.id.userinfo_txt_clear:
				popComfirmClear();
				break;
			case R.id.userinfo_bt_exit:
				// Logout clears the in-memory customer first, then overwrites the saved
				// customer_token with an empty string, and only then closes the screen.
				Customer.getInstance().logout();
				SharedData.setSharedData(getApplicationContext(), "customer_token", "");
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private void binView(){
		btn_colse = (ImageView) findViewById(R.id.userinfo_img_close);
		btn_colse.setOnClickListener(onClickListener);
		btn_head = (ImageView) findViewById(R.id.userinfo_img_head);
		btn_head.setOnClickListener(onClickListener);
		String url = "http://www.service.example/app/"+customer.getCustomer_headurl();
		// The avatar is loaded only when the stored path is non-null and non-empty; otherwise the
		// image view keeps whatever it already shows.
		if(customer.getCustomer_headurl()!=null && !customer.getCustomer_headurl().equals("")){
			Picasso.with(this).load(url).into(btn_head);
		}
		txt_name = (TextView) findViewById(R.id.userinfo_txt_name);
		txt_name.setText(customer.getCustomer_cn());
		txt_code = (TextView) findViewById(R.id.userinfo_txt_code);
		String code = customer.getCustomer_code();
		// Masks the middle of the code by keeping characters 0-2, putting four asterisks in place
		// of characters 3-6 and keeping everything from index 7, so "ABCDEFGHIJK" becomes
		// "ABC****HIJK". The code must be non-null and at least 7 characters long, or substring
		// throws.
		code = code.substring(0,3)+"****"+code.substring(7);
		txt_code.setText(code);
		txt_mycard = (TextView) findViewById(R.id.userinfo_txt_mycard);
		txt_mycard.setOnClickListener(onClickListener);
		txt_myline = (TextView) findViewById(R.id.userinfo_txt_myline);
		txt_myline.setOnClickListener(onClickListener);
		txt_myorder = (TextView) findViewById(R.id.userinfo_txt_myorder);
		txt_myorder.setOnClickListener(onClickListener);
		txt_about = (TextView) findViewById(R.id.userinfo_txt_about);
		txt_about.setOnClickListener(onClickListener);
		txt_online = (TextView) findViewById(R.id.userinfo_txt_online);
		txt_online.setOnClickListener(onClickListener);
		txt_clear = (TextView) findViewById(R.id.userinfo_txt_clear);
		txt_clear.setOnClickListener(onClickListener);
		
		// The size label is hidden, yet its text is still computed from the formatted size of the
		// cache directory. If that computation throws, "0.0MB" stays as the text.
		txt_cache = (TextView) findViewById(R.id.userinfo_txt_cache);
		txt_cache.setVisibility(View.GONE);
		String data = "0.0MB";
		try {
			data = DataCleanManager.getFormatSize(DataCleanManager.getFolderSize(getCacheDir()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		txt_cache.setText(data);
		bt_exit = (Button) findViewById(R.id.userinfo_bt_exit);
		bt_exit.setOnClickListener(onClickListener);
	}
	
	/**
	 * 跳转到修改界面
	 */
	private void toEdit(){
		Intent intent = new Intent();
		intent.setClass(this, UserEditActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 跳转到关于我们
	 */
	private void toAbout(){
		Intent intent = new Intent();
		intent.setClass(this, AboutActivity.class);
		startActivity(intent);
	}
	/**
	 * 跳转到我的证书包
	 */
	private void toMycard(){
		Intent intent = new Intent();
		intent.setClass(this, MyBagActivity.class);
		startActivity(intent);
	}
	/**
	 * 跳转到我的订制线路
	 */
	private void toMyline(){
		Intent intent = new Intent();
		intent.setClass(this, MyLineActivity.class);
		// Started with request code 0 so onActivityResult can tell this return apart from others.
		startActivityForResult(intent, 0);
	}
	
	// 内部类跳转回调
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the line screen reports success, this screen passes RESULT_OK up with its own
        // launch intent and finishes. A success two screens deep therefore closes this one too and
        // reaches its caller.
        if (requestCode == 0 && resultCode == RESULT_OK) {// 从页面内部跳转后返回
        	setResult(RESULT_OK, getIntent());
        	finish();
        }
    };
	/**
	 * 跳转到我的订单
	 */
	private void toMyorder(){
		Intent intent = new Intent();
		intent.setClass(this, OrderActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 弹出确认框
	 */
	private void popComfirmCall() {
		// Any popup from an earlier tap is dismissed before the field is overwritten, because the
		// old window would otherwise stay on screen with no reference left to close it.
		if (mPopWindow != null) {
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			}
		}
		// 加载布局
		View contentView = LayoutInflater.from(this)
				.inflate(R.layout.popconfirm, null);
		// Full-window, non-focusable popup, sized from the inherited window_width and
		// window_height.
		mPopWindow = new PopupWindow(contentView, window_width,
				window_height, false);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);

		TextView txt_title = (TextView) contentView.findViewById(R.id.popconfirm_txt_title);
		TextView txt_info = (TextView) contentView.findViewById(R.id.popconfirm_txt_info);
		txt_title.setText("联系我们");
		txt_info.setText("拨打电话：4000000000");

		Button btn_cancel = (Button) contentView.findViewById(R.id.popconfirm_btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});

		Button btn_confirm = (Button) contentView.findViewById(R.id.popconfirm_btn_confirm);
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the popup is still showing, so a tap after dismissal places no
				// call. ACTION_CALL dials directly without the dialer's confirmation and needs the
				// CALL_PHONE permission.
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
					String phoneNumber = "4000000000";
					Intent intentPhone = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));  
					startActivity(intentPhone);
				}
			}
		});
		mPopWindow.showAtLocation((View) findViewById(R.id.userinfo_root), Gravity.TOP,0, 0);
	}
	
	/**
	 * 弹出确认框
	 */
	private void popComfirmClear() {
		if (mPopWindow != null) {
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			}
		}
		// 加载布局
		View contentView = LayoutInflater.from(this)
				.inflate(R.layout.popconfirm, null);
		mPopWindow = new PopupWindow(contentView, window_width,
				window_height, false);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);

		TextView txt_title = (TextView) contentView.findViewById(R.id.popconfirm_txt_title);
		TextView txt_info = (TextView) contentView.findViewById(R.id.popconfirm_txt_info);
		txt_title.setText("清空缓存");
		txt_info.setText("您是否确认清空缓存？");

		Button btn_cancel = (Button) contentView.findViewById(R.id.popconfirm_btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});

		Button btn_confirm = (Button) contentView.findViewById(R.id.popconfirm_btn_confirm);
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the internal cache directory and resets the label, using "0.00MB" rather
				// than the "0.0MB" default. It then clears the "cache" store through SharedData.
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
					DataCleanManager.cleanInternalCache(UserInfoActivity.this);
					txt_cache.setText("0.00MB");
					SharedData.clearAll(getApplicationContext(), "cache");
				}
			}
		});
		// Both dialogs anchor to the root layout at its top edge, so the full-size popup covers
		// the whole screen.
		mPopWindow.showAtLocation((View) findViewById(R.id.userinfo_root), Gravity.TOP,0, 0);
	}
	
	@Override
	protected void onResume() {
		// Rebinding here reloads customer data every time the screen returns to the front. On
		// first launch it runs again after the call in onCreate.
		binView();
		super.onResume();
	}
}
