/*
 * Hosts a web page inside a WebView, with a colour scheme, an optional share menu and close
 * buttons chosen from the launching intent's extras. The page can call Success() on the object
 * registered as "android". That call, and any BROADCAST_CLOSE broadcast, become messages for
 * MyHandler, which either broadcasts MainActivity.BROADCAST_PASS and finishes or just finishes.
 * The share menu leads to either a QR-code popup or a share sheet, and all three popups use the
 * one mPopWindow field. A receiver registered in onCreate is unregistered in onDestroy.
 */
package com.selribex.srt.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selribex.srt.MainActivity;
import com.selribex.srt.R;
import com.selribex.srt.util.ShareFunction;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class WebActivity extends BaseActivity {
	// 加载网址的action变量
	public static String INTENT_URL = "weburl";
	/**
	 * Read with default -1. The values 0, 1 and 2 each pick a scheme in loadData; any other value
	 * gets the default background.
	 */
	public static String INTENT_COLOR = "color";
	/**
	 * Read with default -1. Only a positive value shows the share button, and the same value keys
	 * the QR-code request.
	 */
	public static String INTENT_MYLINEID = "myline_id";
	
	/**
	 * Action of the broadcast that makes a running instance of this screen close itself.
	 */
	public static final String BROADCAST_CLOSE = "com.broadcast.closeReceiver";

	public static final int HANDLER_PASS = 0;
	public static final int HANDLER_CLOSE = 1;
	// 通过intent获取到的url
	private String url;
	private int color;
	private RelativeLayout ly_main;
	private RelativeLayout mRootView;

	private ImageView bt_menu;
	private ImageView bt_close;
	private ImageView bt_close2;
	private MyHandler handler;
	private CloseBroadcastReceiver closeBroadcastReceiver;
	
	private long myline_id;
	
	private LinearLayout ly_sweep;
	private LinearLayout ly_qrcode;
	// 分享弹出框事件
	private PopupWindow mPopWindow;

	private ProgressBar progressBar;

	/**
	 * Static, holding only a weak reference, so queued messages do not keep a finished activity
	 * alive. If the activity has already been collected, the message is dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<WebActivity> mOuter;
		public MyHandler(WebActivity activity) {
			mOuter = new WeakReference<WebActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			WebActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case HANDLER_PASS:
					outer.pass();
					break;
				case HANDLER_CLOSE:
					outer.finish();
					break;
				}
			}
		}
	};
	
	class MyJSInterface {
		@JavascriptInterface
		public void Success() {
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_PASS;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Sends MainActivity.BROADCAST_PASS with no required permission, then closes this screen.
	 */
	public void pass(){
		Intent broadcast = new Intent(MainActivity.BROADCAST_PASS);
		sendBroadcast(broadcast,null);
		finish();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		handler = new MyHandler(this);
		// 判断网络是否连接
		if (isNetConnect()) {
			// 获取传递过来的url的变量
			url = getIntent().getStringExtra(INTENT_URL);
			color = getIntent().getIntExtra(INTENT_COLOR, -1);
			myline_id = getIntent().getLongExtra(INTENT_MYLINEID, -1);
			// A missing url closes the screen at once. With no network only a message is shown and
			// loadData never runs.
			if (url != null) {
				loadData();
			} else {
				finish();
			}
		} else {
			MsgBox("当前没有网络哦");
		}
		
		// Set up whether or not a page was loaded, since neither the layout listener nor the close
		// receiver below depends on it.
		mRootView = (RelativeLayout) findViewById(R.id.web_ly_main);
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						// 获取当前界面可视部分
						mRootView.getWindowVisibleDisplayFrame(r);

						// 此处就是用来获取键盘的高度的, 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
						int heightDifference = window_height - r.bottom;
						// A gap over 150 pixels is taken as the soft keyboard being open, and the
						// root is then scrolled up by a third of the window. For a 1920-pixel
						// window whose visible frame ends at 1100, the gap is 820 and scrollY
						// becomes 640. With no keyboard the frame ends at 1920, so the gap is 0
						// and scrolling resets to 0.
						if (heightDifference > 150) {
							mRootView.setScrollY(window_height/3);
						} else {
							mRootView.setScrollY(0);
						}
					}
				});
		
		// Registered here and unregistered in onDestroy. The two calls must stay paired, or the
		// receiver outlives the activity.
		closeBroadcastReceiver = new CloseBroadcastReceiver();
	    IntentFilter closeFilter = new IntentFilter();
	    closeFilter.addAction(BROADCAST_CLOSE);
	    registerReceiver(closeBroadcastReceiver, closeFilter);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadData() {
		WebView webview = (WebView) findViewById(R.id.web_webView);
		ly_main = (RelativeLayout) findViewById(R.id.web_ly_main);
		
		bt_menu = (ImageView)findViewById(R.id.web_img_share);
		// myline_id is -1 when the extra is absent, so the share button shows only for an id above
		// zero.
		if(myline_id>0){
			bt_menu.setVisibility(View.VISIBLE);
		}else{
			bt_menu.setVisibility(View.GONE);
		}
		bt_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
		bt_close = (ImageView)findViewById(R.id.web_img_close);
		bt_close.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_close2 = (ImageView)findViewById(R.id.web_img_close2);
		bt_close2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// color is -1 when the extra is absent, which lands in the default branch.
		switch(color){
		case 0:
			ly_main.setBackground(ContextCompat.getDrawable(this,R.color.Cff7200));
			break;
		case 1:
			ly_main.setBackground(ContextCompat.getDrawable(this,R.color.Cf5b508));
			break;
		// Scheme 2 swaps the top bar: the first close button is hidden, the second bar is shown,
		// and the WebView's margins are cleared so the page fills the freed space.
		case 2:
			bt_close.setVisibility(View.GONE);
			RelativeLayout web_ly_top2 = (RelativeLayout) findViewById(R.id.web_ly_top2);
			web_ly_top2.setVisibility(View.VISIBLE);
			web_ly_top2.setBackground(ContextCompat.getDrawable(this,R.color.C13b5b1));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webview.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			webview.setLayoutParams(params);
			ly_main.setBackground(ContextCompat.getDrawable(this,R.color.C13b5b1));
			break;
		default:
			ly_main.setBackground(ContextCompat.getDrawable(this,R.color.dfcolor));
			break;
		}
		
		progressBar = (ProgressBar) findViewById(R.id.web_ProgressBar);
		webview.setVerticalScrollbarOverlay(true);
		webview.setVerticalScrollBarEnabled(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url);
		// Loading the link in the same view and returning true keeps every navigation inside this
		// WebView instead of handing it to another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden once progress reaches 100 and is never shown again, so later
				// navigations in the same view show no progress.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		// Exposes Success() to page JavaScript as android.Success(). JavaScript must be enabled,
		// as done above, for the page to reach it.
		webview.addJavascriptInterface(new MyJSInterface(), "android");
	}
	
	@SuppressLint("InflateParams") 	
	private void showPopupWindow() {
		if(mPopWindow!=null){
			if(mPopWindow.isShowing()){
				mPopWindow.dismiss();
			}
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.popsharemenu, null); 
        // Wrap-content, non-focusable menu pinned to the top right. Each entry closes the menu
        // before opening its own popup, and tapping the menu's background also closes it.
        mPopWindow = new PopupWindow(contentView,  
        		LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, false);    
        mPopWindow.setContentView(contentView);
        ly_sweep = (LinearLayout)contentView.findViewById(R.id.popsharemenu_ly_sweep);
        ly_sweep.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mPopWindow.isShowing()){
					mPopWindow.dismiss();
				}
				popShare();
			}
        });
        ly_qrcode = (LinearLayout)contentView.findViewById(R.id.popsharemenu_ly_qrcode);
        ly_qrcode.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mPopWindow.isShowing()){
					mPopWindow.dismiss();
				}
				popQrcode();
			}
        });
        mPopWindow.showAtLocation(bt_menu, Gravity.RIGHT|Gravity.TOP, 0, 0);
        contentView.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		if(mPopWindow.isShowing()){
        			mPopWindow.dismiss();
        		}
        	}
        });
	}
	
	/**
	 * 弹出二维码窗口
	 */
	@SuppressLint("InflateParams")
	private void popQrcode(){
		if(mPopWindow!=null){
			if(mPopWindow.isShowing()){
				mPopWindow.dismiss();
			}
		}
		//加载布局
		View contentView = LayoutInflater.from(this).inflate(R.layout.popqrcode,null);
		// Full-window popup. The QR image is requested from the server for this myline_id and
		// shows a loading placeholder until it arrives.
		mPopWindow = new PopupWindow(contentView, window_width, window_height, false);    
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopWindow.setContentView(contentView);
        
        ImageView img_code = (ImageView)contentView.findViewById(R.id.popqrcode_img_code);
        TextView txt_info = (TextView)contentView.findViewById(R.id.popqrcode_txt_info);
        txt_info.setText("扫一扫打印完赛证书");
        String url = "http://www.service.example/app/index.php/Home/Util/qrcode/myline_id/"+myline_id;
        Picasso.with(this).load(url).placeholder(R.drawable.img_loading2).into(img_code);
		mPopWindow.showAtLocation((View) findViewById(R.id.web_ly_main), Gravity.TOP, 0, 0);		       
		contentView.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		if(mPopWindow.isShowing()){
        			mPopWindow.dismiss();
        		}
        	}
        });
	}
	
	/**
	 * 绑定分享弹出窗口
	 */
	@SuppressLint("InflateParams")
	private void popShare(){
		if(mPopWindow!=null){
			if(mPopWindow.isShowing()){
				mPopWindow.dismiss();
			}
		}
		//加载布局
		View contentView = LayoutInflater.from(this).inflate(R.layout.popshare,null);
		Rect rectangle= new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// Top of the visible frame, so the sheet's height leaves out the area above it. With a
		// 1920-pixel window and a top of 72, the popup is 1848 pixels tall.
		int window_top = rectangle.top;
		// Focusable, unlike the other popups, so it receives key events such as Back while open.
		mPopWindow = new PopupWindow(contentView,window_width, window_height-window_top, true);    
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopWindow.setContentView(contentView);
        RelativeLayout share_ly_amina = (RelativeLayout)contentView.findViewById(R.id.popshare_ly_amina);
        share_ly_amina.setAnimation(upAmima());
        Button btn_cancel = (Button)contentView.findViewById(R.id.popshare_sharecancel);
        // Every button of the sheet uses mOnClickListener, which dispatches by view id.
        btn_cancel.setOnClickListener(mOnClickListener);    
        TextView btn_weixin_friend =  (TextView)contentView.findViewById(R.id.popshare_txt_weixin_friend);
        btn_weixin_friend.setOnClickListener(mOnClickListener);
        TextView btn_weixin_friedcircle =  (TextView)contentView.findViewById(R.id.popshare_txt_weixin_friedcircle);
        btn_weixin_friedcircle.setOnClickListener(mOnClickListener);
        TextView btn_qq_area =  (TextView)contentView.findViewById(R.id.popshare_txt_qq_area);
        btn_qq_area.setOnClickListener(mOnClickListener);
        TextView btn_qq_friend =  (TextView)contentView.findViewById(R.id.popshare_txt_qq_friend);
        btn_qq_friend.setOnClickListener(mOnClickListener);
		mPopWindow.showAtLocation((View) findViewById(R.id.web_ly_main), Gravity.BOTTOM, 0, 0);		       
		contentView.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		if(mPopWindow.isShowing()){
        			mPopWindow.dismiss();
        		}
        	}
        });
	}
	
	/**
	 * Builds the share text on every tap. The customer's name is the title, and the description is
	 * prefixed with that name when customer_id is above zero, otherwise with a fixed label. Each
	 * of the four targets dismisses the sheet and passes the page url, not the QR url, to
	 * ShareFunction; they differ only in method and flag. Cancel just dismisses.
	 */
	OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String title = customer.getCustomer_cn();
			String description = "完赛证书";
			if(customer.getCustomer_id()>0){
				description = "【"+customer.getCustomer_cn()+"】为您分享 "+description;
			}else{
				description = "【趣定向】为您分享 "+description;
			}
			
			
			switch (v.getId()) {
			case R.id.popshare_txt_weixin_friend:
				mPopWindow.dismiss();
				int wxFlag = 0;
				ShareFunction.WeiXinShare(WebActivity.this, title,description, url,wxFlag);
				break;
			case R.id.popshare_txt_weixin_friedcircle:
				mPopWindow.dismiss();
				int wxFriendflag = 1;
				ShareFunction.WeiXinShare(WebActivity.this, title,description, url,wxFriendflag);
				break;
			case R.id.popshare_txt_qq_friend:
				mPopWindow.dismiss();
				ShareFunction.QQShare(WebActivity.this, title, description , url,false);
				break;
			case R.id.popshare_txt_qq_area:
				mPopWindow.dismiss();
				ShareFunction.QQShare(WebActivity.this, title, description, url,true);
				break;
			case R.id.popshare_sharecancel:
				mPopWindow.dismiss();
				break;
			}
		}
	};
	
	public class CloseBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Routes the close request through the handler, which finishes the activity only if it
			// is still referenced.
			Message msg = handler.obtainMessage();
			msg.what = WebActivity.HANDLER_CLOSE;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Registration in onCreate happens whether or not a page loaded or the network was up, so
		// unregistering here matches it in each case.
		unregisterReceiver(closeBroadcastReceiver);
		super.onDestroy();
	}
}
