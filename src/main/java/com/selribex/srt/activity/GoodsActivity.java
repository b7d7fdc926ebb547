/*
 * Shows a goods detail page in a WebView and lets a logged-in customer build an order for that
 * item and pay for it. onCreate reads the page URL and goods fields from the launching Intent.
 * loadData then wires the bottom bar and the WebView, and when the goods status is 1 it posts an
 * initial order request with quantity 0. Every order request goes through getOrderOperationLoad,
 * whose response replaces the shared ordes field and then, through MyHandler, calls setValue to
 * refresh the order popup. The share, order and login-confirm popups all reuse the single
 * mPopWindow field, so each one dismisses any popup already showing before it builds its own.
 */
package com.selribex.srt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.selribex.srt.R;
import com.selribex.srt.model.Orders;
import com.selribex.srt.service.OkHttpClientManager;
import com.selribex.srt.util.ShareFunction;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/** 
* @ClassName: GoodsActivity 
* @Description: 商品详细页面
*/
public class GoodsActivity extends BaseActivity{
	/**
	 * Page address from INTENT_GOODSURL; the WebView loads it and every share call passes it as
	 * the link.
	 */
	private String url;
	/**
	 * Extra keys the launching Intent must use; the URL is required, since onCreate finishes the
	 * activity when it is null.
	 */
	public static String INTENT_GOODSURL="weburl";
	public static String INTENT_GOODID="goods_id";
	public static String INTENT_GOODPRICE="goods_price";
	public static String INTENT_GOODSTATUS="goodstatus_id";
	public static String INTENT_GOODSCN="goods_cn";
	public static String INTENT_GOODSIMG="goods_url";
	private ProgressBar progressBar;
	private ImageView bt_close,bt_share,btn_cancel,btn_btnplus,btn_btnminus;
	private PopupWindow mPopWindow;
	/**
	 * Starts as a fresh Orders and is replaced as a whole after each order request; setValue
	 * treats it as an order only when its id is above 0.
	 */
	private Orders ordes=new Orders();
	private RelativeLayout ly_amina;
	private TextView txt_amount,txt_quantity,txt_once,txt_price,txt_topay,txt_goonds_cn; //下单
	private LinearLayout bottom,bottom_line,ly_shop;
	private ImageView img_goods ;
	private String goods_id,goods_price,goods_cn,goods_url;
	/**
	 * Read with default 0; only the value 1 shows the bottom order bar and triggers the initial
	 * order fetch.
	 */
	private int goods_status;
	private MyHandler handler;
	/**
	 * Message id that MyHandler maps to a setValue call.
	 */
	public static final int HANDLER_ORDER=0x001;
	
	//分享弹窗的点击处理
	OnClickListener mOnClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			String title=goods_cn;
			String description=goods_cn;
			if(customer.getCustomer_id()>0)
			{
				description="【"+customer.getCustomer_cn()+"】为您分享 "+description;
			}
			else
			{
				description="【悦游】为您分享 "+description;
			}
			// Flags 0 and 1 choose between the two WeiXinShare targets, and the boolean chooses
			// between the two QQShare targets; each branch dismisses the popup first.
			switch (v.getId())
			{
				case R.id.popshare_txt_weixin_friend:
				{
					mPopWindow.dismiss();
					int wxFlag=0;
					ShareFunction.WeiXinShare(GoodsActivity.this, title, description, url, wxFlag);
					break;
				}
				case R.id.popshare_txt_weixin_friedcircle:
				{
					mPopWindow.dismiss();
					int wxFriendflag=1;
					ShareFunction.WeiXinShare(GoodsActivity.this, title, description, url, wxFriendflag);
					break;
				}
				case R.id.popshare_txt_qq_friend:
					mPopWindow.dismiss();
					ShareFunction.QQShare(GoodsActivity.this, title, description, url, false);
					break;
				case R.id.popshare_txt_qq_area:
					mPopWindow.dismiss();
					ShareFunction.QQShare(GoodsActivity.this, title, description, url, true);
					break;
				case R.id.popshare_sharecancel:
					mPopWindow.dismiss();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_goods);
		handler=new MyHandler(this);
		// Without a network nothing is read and loadData never runs, so the page shows only the
		// message.
		if(isNetConnect())
		{
			url=getIntent().getStringExtra(INTENT_GOODSURL);
			goods_id=getIntent().getStringExtra(INTENT_GOODID);
			goods_price=getIntent().getStringExtra(INTENT_GOODPRICE);
			goods_status=getIntent().getIntExtra(INTENT_GOODSTATUS, 0);
			goods_cn=getIntent().getStringExtra(INTENT_GOODSCN);
			goods_url=getIntent().getStringExtra(INTENT_GOODSIMG);
			// loadData needs the URL, so without it the activity finishes instead.
			if(url!=null)
			{
				showProgress();
				loadData();
			}
			else
			{
				this.finish();
			}
			// For orderable goods, quantity 0 is posted to fetch the current order;
			// getOrderOperationLoad skips the request while no customer is logged in (id 0).
			if(goods_status==1)
			{
				getOrderOperationLoad(0);
			}
		}
		else
		{
			MsgBox("当前没有网络哦");
		}
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadData()
	{
		bottom=(LinearLayout)findViewById(R.id.goods_bottom);
		bottom_line=(LinearLayout)findViewById(R.id.goods_bottom_line);
		txt_once=(TextView)findViewById(R.id.goods_txt_once);
		// Guests (customer id 0) get the login prompt; logged-in customers get the order popup.
		txt_once.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(customer.getCustomer_id()==0)
				{
					popComfirmLogin();
				}
				else
				{
					popOrder();
				}
			}
		});
		txt_price=(TextView)findViewById(R.id.goods_txt_price);
		txt_price.setText("￥ "+goods_price);
		if(goods_status==1)
		{
			bottom.setVisibility(View.VISIBLE);
		}
		else
		{
			bottom.setVisibility(View.GONE);
		}
		// Keeps the divider line shown or hidden together with the bar.
		bottom_line.setVisibility(bottom.getVisibility());
		bt_close=(ImageView)findViewById(R.id.goods_img_close);
		bt_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsActivity.this.finish();
			}
		});
		bt_share=(ImageView)findViewById(R.id.goods_img_share);
		bt_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popShare();
			}
		});
		
		progressBar=(ProgressBar)findViewById(R.id.goods_ProgressBar);
		WebView webview=(WebView)findViewById(R.id.goods_webView);

		webview.setVerticalScrollbarOverlay(true);//指定的垂直滚动条有叠加样式
		webview.setVerticalScrollBarEnabled(true);		
		webview.getSettings().setJavaScriptEnabled(true);//设置使用够执行JS脚本
		webview.loadUrl(url);//设置的url
		// Loads every clicked link inside the same WebView instead of handing it to another app,
		// returning true because the load is handled here.
		webview.setWebViewClient(new WebViewClient(){
			@Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); 
		    	return true;  
		   	}  
		});
		webview.setWebChromeClient(new WebChromeClient(){
		   @Override
		   public void onProgressChanged(WebView view, int newProgress)//设置进度条
		   {
			   progressBar.setProgress(newProgress);
				// At 100 both the inline bar and the progress shown from onCreate are removed.
				if(newProgress==100)
				{
						progressBar.setVisibility(View.GONE);
						hideProgress();
				}
			   super.onProgressChanged(view, newProgress);
		   }
		});
		
		
	}
	
	@SuppressLint("InflateParams")
	private void popShare() {
		if (mPopWindow != null) {
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			}
		}
		
		View contentView=LayoutInflater.from(GoodsActivity.this).inflate(R.layout.popshare, null);
		Rect rectangle=new Rect();
		GoodsActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int window_top=rectangle.top;
		// Height is window_height minus the top of the visible frame, so the popup fills the space
		// below it; focusable true lets it take touches.
		mPopWindow = new PopupWindow(contentView,window_width, window_height - window_top, true);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		
		RelativeLayout share_ly_amina=(RelativeLayout)contentView.findViewById(R.id.popshare_ly_amina);
		share_ly_amina.setAnimation(upAmima());

		Button btn_cancel=(Button) contentView.findViewById(R.id.popshare_sharecancel);
		btn_cancel.setOnClickListener(mOnClickListener);

		TextView btn_weixin_friend=(TextView) contentView.findViewById(R.id.popshare_txt_weixin_friend);
		btn_weixin_friend.setOnClickListener(mOnClickListener);


		TextView btn_weixin_friedcircle=(TextView) contentView.findViewById(R.id.popshare_txt_weixin_friedcircle);
		btn_weixin_friedcircle.setOnClickListener(mOnClickListener);

		TextView btn_qq_area=(TextView)	contentView.findViewById(R.id.popshare_txt_qq_area);
		btn_qq_area.setOnClickListener(mOnClickListener);

		TextView btn_qq_friend=(TextView)	contentView.findViewById(R.id.popshare_txt_qq_friend);
		btn_qq_friend.setOnClickListener(mOnClickListener);

		mPopWindow.showAtLocation((View) findViewById(R.id.goods_root), Gravity.BOTTOM, 0, 0);
		
		// A tap on the backdrop, outside the inner buttons that have their own listeners, reaches
		// contentView and closes the popup.
		contentView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private void popOrder()
	{
		if (mPopWindow != null) {
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			}
		}
		View contentView=LayoutInflater.from(GoodsActivity.this).inflate(R.layout.poporder, null);
		Rect rectangle=new Rect();
		GoodsActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int window_top=rectangle.top;
		mPopWindow=new PopupWindow(contentView, window_width, window_height-window_top, true);
		ly_amina=(RelativeLayout)contentView.findViewById(R.id.poporder_ly_amina);
		ly_amina.setAnimation(upAmima());
		btn_btnplus=(ImageView)contentView.findViewById(R.id.poporder_btn_btnplus);
		btn_btnplus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests one more than the current quantity; the server reply replaces ordes,
				// and setValue redraws the counts.
				getOrderOperationLoad(ordes.getOrders_quantity()+1);
			}
		});
		btn_btnminus=(ImageView)contentView.findViewById(R.id.poporder_btn_btnminus);
		btn_btnminus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any result of 0 or below becomes -1, the lowest flag getOrderOperationLoad
				// accepts; for example quantity 1 gives 0 and sends -1, while quantity 3 sends 2.
				int q=ordes.getOrders_quantity()-1;
				if(q<=0)
					q=-1;
				getOrderOperationLoad(q);
			}
		});
		txt_goonds_cn=(TextView)contentView.findViewById(R.id.poporder_txt_goonds_cn);
		txt_goonds_cn.setText(goods_cn);
		txt_quantity=(TextView)contentView.findViewById(R.id.poporder_txt_quantity);
		txt_amount=(TextView)contentView.findViewById(R.id.poporder_txt_amount);
		txt_topay=(TextView)contentView.findViewById(R.id.poporder_txt_topay);
		ly_shop=(LinearLayout)contentView.findViewById(R.id.poporder_ly_shop);
		txt_topay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				topay();
			}
		});
		img_goods=(ImageView)contentView.findViewById(R.id.poporder_img_goods);
		// Image address is a fixed server prefix followed by goods_url from the Intent.
		String url="http://www.app-server.example/srv/"+goods_url;
		if(url!=null&&!url.equals(""))
		{
			Picasso.with(this).load(url).into(img_goods);
		}
		// Runs after txt_quantity, txt_amount and ly_shop are found, since setValue returns early
		// while the first two are null and also writes to ly_shop.
		setValue();
		btn_cancel=(ImageView)contentView.findViewById(R.id.poporder_btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		mPopWindow.showAtLocation((View) findViewById(R.id.goods_root), Gravity.BOTTOM, 0, 0);
	}
	
	
	//设置值显示
	private void setValue()
	{
		// Before the order popup is first built these views are null, so a response that arrives
		// earlier only updates ordes; popOrder shows it later through its own setValue call.
		if(txt_quantity==null||txt_amount==null)
			return;
		// An id above 0 means the server returned an order, so its quantity and total are shown in
		// red; otherwise zero and a grey no-order state are shown.
		if(ordes.getOrders_id()>0)
		{
			txt_quantity.setText(""+ordes.getOrders_quantity());
			txt_amount.setText("总金额: ￥"+ordes.getOrders_account());
			txt_amount.setTextColor(ContextCompat.getColor(this, R.color.red));
			ly_shop.setBackgroundColor(ContextCompat.getColor(this, R.color.dfcolor));
		}
		else
		{
			txt_quantity.setText("0");
			txt_amount.setText("当前无订单");
			txt_amount.setTextColor(ContextCompat.getColor(this, R.color.C999));
			ly_shop.setBackgroundColor(ContextCompat.getColor(this, R.color.C999));
		}
	}
	//去支付
	private void topay()
	{
			Bundle mBundle=new Bundle();
			// Passes the current order to PaymentActivity as a Serializable extra under that
			// activity's INTENT_ORDER key.
			mBundle.putSerializable(PaymentActivity.INTENT_ORDER, ordes);
			Intent mIntent=new Intent();
			mIntent.setClass(GoodsActivity.this,PaymentActivity.class);
			mIntent.putExtras(mBundle);
			GoodsActivity.this.startActivity(mIntent);
	}
	/**
	 * Posts imei, goods id, customer token and flag (as orders_quantity) to the addOrders
	 * endpoint; onCreate passes 0, the plus button current+1, the minus button current-1 or -1.
	 * Calls made with no logged-in customer or with a flag below -1 send nothing.
	 */
	private void getOrderOperationLoad(int flag)
	{

		if(customer.getCustomer_id()!=0&&flag>=-1)
		{
			RequestBody formBody = new FormBody.Builder()
					.add("imei",imei)
					.add("goods_id",goods_id)
					.add("customer_token",customer.getCustomer_token())
					.add("orders_quantity",""+flag)
					.build();
			OkHttpClientManager.getInstance().postAsynHttp("https://www.app-server.example/srv/index.php/Home/Orders/addOrders", formBody, new OkHttpClientManager.HttpInterface()
			{
				@Override
				public void success(String res) {
					hideProgress();
					try
					{ 
						JSONObject json=new JSONObject(res);
						// Code 1 means Msg carries the order, which the Orders(String) constructor
						// parses; any other code resets to an empty order so the popup shows no
						// order.
						if(json.getInt("Code")==1)
						{
							ordes=new Orders(json.getString("Msg"));
						}
						else
						{
							ordes=new Orders();
						}
						// setValue touches views, so it is queued on MyHandler, created in
						// onCreate on the main thread, rather than called from this callback.
						handler.sendEmptyMessage(HANDLER_ORDER);
					}
					catch (JSONException e) {e.printStackTrace();MsgBox("请重试");}
				}
				@Override
				public void error(String error) {
					hideProgress();
					MsgBox("请重试");
				}
			});	
		}
	}
	
	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; a
	 * message that arrives after the activity is collected is dropped.
	 */
	static class MyHandler extends Handler
	{
		private WeakReference<GoodsActivity> mOuter;
		public MyHandler(GoodsActivity activity)
		{
			mOuter=new WeakReference<GoodsActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg)
		{
			GoodsActivity outer=mOuter.get();
			if(outer!=null)
			{
				switch (msg.what)
				{
					case HANDLER_ORDER:	outer.setValue();break;
				}
			}
		}
	}
	
	@SuppressLint("InflateParams") private void popComfirmLogin()
	{
		if (mPopWindow != null) {
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			}
		}
		View contentView=LayoutInflater.from(GoodsActivity.this).inflate(R.layout.popconfirm, null);
		// Unlike the other popups, this one spans the full window_height, is not focusable, and is
		// shown from the top.
		mPopWindow = new PopupWindow(contentView,window_width, window_height, false);
		TextView txt_title=(TextView)contentView.findViewById(R.id.popconfirm_txt_title);
		TextView txt_info=(TextView)contentView.findViewById(R.id.popconfirm_txt_info);
		txt_title.setText("您还未登录");
		txt_info.setText("是否确定去登录？");
		
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		
		Button btn_cancel=(Button) contentView.findViewById(R.id.popconfirm_btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPopWindow.isShowing())
				{
					mPopWindow.dismiss();
				}
			}
		});
		Button btn_confirm=(Button) contentView.findViewById(R.id.popconfirm_btn_confirm);
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm closes the prompt and opens LoginActivity; this page stays on the back
				// stack underneath.
				if(mPopWindow.isShowing())
				{
					mPopWindow.dismiss();
					//跳转到登录页
					Intent intent=new Intent();
					intent.setClass(GoodsActivity.this, LoginActivity.class);
					GoodsActivity.this.startActivity(intent);
				}
			}
		});
		mPopWindow.showAtLocation((View) findViewById(R.id.goods_root), Gravity.TOP, 0, 0);
	}
}
