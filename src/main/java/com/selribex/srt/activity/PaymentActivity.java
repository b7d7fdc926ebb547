/*
 * Lets the customer pick one of two payment options for a single order, then asks the server for
 * that option's payment parameters. onCreate reads the serialized Orders from the INTENT_ORDER
 * extra and shows its total. onClick keeps the choice in pay_flag and what_pay_flag and, on the
 * pay button, calls getWeiXinPayLoad or getZFBPayLoad. The weixin path turns the JSON reply into a
 * PayReq sent through the WXAPI SDK. The zfb path packs the reply and order fields into a PayInfo
 * handed to AlipayActivity. Both paths finish this screen after a successful hand-off.
 */
package com.selribex.srt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selribex.srt.R;
import com.selribex.srt.model.Orders;
import com.selribex.srt.model.PayInfo;
import com.selribex.srt.service.OkHttpClientManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付类，完成微信和支付宝支付
 * 
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The value under this key is cast straight to Orders in onCreate, so callers must put a
	 * serialized Orders there.
	 */
	public static final String INTENT_ORDER = "order";
	/**
	 * 用来判断是否选中支付方式
	 * 
	 */
	private int pay_flag = 0;
	/**
	 * 用来判断选择的支付方式 1:微信支付 0:支付宝支付
	 * 
	 */
	private int what_pay_flag = 0;
	private TextView tv_totalpay;
	/**
	 * 微信支付按钮选中状态
	 * 
	 */
	private ImageView img_weixin_chose;
	/**
	 * 支付宝支付按钮选中状态
	 * 
	 */
	private ImageView img_zfb_chose;
	/**
	 * 微信支付接口
	 * 
	 */
	private IWXAPI mIwxapi;
	/**
	 * Set in onCreate and read by both request builders and the zfb success callback.
	 */
	private Orders order;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		initView();
		// Both getExtras() and this extra must be non-null, or the next line throws; the total
		// shows as "￥" followed by the order's account value.
		order = (Orders) getIntent().getExtras().getSerializable(INTENT_ORDER);
		tv_totalpay.setText("￥"+order.getOrders_account());
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.payment_img_close);
		tv_totalpay = (TextView) findViewById(R.id.tv_totalpay);
		/** 微信支付布局 **/
		RelativeLayout layout_weixin_cost = (RelativeLayout) this
				.findViewById(R.id.layout_weixin_cost);
		/** 支付宝支付布局 **/
		RelativeLayout layout_zfb_cost = (RelativeLayout) this
				.findViewById(R.id.layout_zfb_cost);
		/** 微信支付选中状态按钮 **/
		img_weixin_chose = (ImageView) this.findViewById(R.id.img_weixin_chose);
		/** 支付宝支付选中状态按钮 **/
		img_zfb_chose = (ImageView) this.findViewById(R.id.img_zfb_chose);
		/** 确认支付按钮 **/
		Button btn_topay = (Button) this.findViewById(R.id.btn_topay);

		layout_weixin_cost.setOnClickListener(this);
		layout_zfb_cost.setOnClickListener(this);
		btn_topay.setOnClickListener(this);
		img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		/* 设置所有按钮为未选中状态 */
		img_weixin_chose.setImageResource(R.drawable.orderpayment_click_normal);
		img_zfb_chose.setImageResource(R.drawable.orderpayment_click_normal);
		switch (v.getId()) {
		case R.id.payment_img_close:
			finish();
			break;
		case R.id.layout_weixin_cost:
			img_weixin_chose
					.setImageResource(R.drawable.orderpayment_click_clicked);
			// pay_flag records that some option was chosen and what_pay_flag records which one (1
			// weixin, 0 zfb); both keep their values across later clicks.
			pay_flag = 1;
			what_pay_flag = 1;
			break;
		case R.id.layout_zfb_cost:
			img_zfb_chose
					.setImageResource(R.drawable.orderpayment_click_clicked);
			pay_flag = 1;
			what_pay_flag = 0;
			break;
		case R.id.btn_topay:
			// 判断用户是否选择支付方式
			if (pay_flag == 0) {
				MsgBox("请选择支付方式");
			} else {
				// 判断选择的支付方式
				if (what_pay_flag == 1) {/* 微信支付 */
					MsgBox("微信支付中，请稍后...");
					img_weixin_chose
							.setImageResource(R.drawable.orderpayment_click_clicked);
					getWeiXinPayLoad();
				} else {/* 支付宝支付 */
					MsgBox("支付宝支付中，请稍后...");
					img_zfb_chose
							.setImageResource(R.drawable.orderpayment_click_clicked);
					getZFBPayLoad();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取微信支付加载
	 * 
	 */
	private void getWeiXinPayLoad() {
		// Both pay requests send the token of the inherited customer field and the order id as a
		// string.
		FormBody formbody = new FormBody.Builder().add("customer_token",customer.getCustomer_token())
				.add("orders_id", order.getOrders_id() + "")
				.build();
		OkHttpClientManager.getInstance().postAsynHttp("https://www.server.example/app/index.php/Home/Weixin/pay",
				formbody, new OkHttpClientManager.HttpInterface() {

					@Override
					public void success(String result) {
						// The progress indicator is hidden before parsing, so it goes away whether
						// parsing succeeds or throws.
						hideProgress();
						try {
							final JSONObject mJsonObject = new JSONObject(result);
							// The request is built and sent only while mIwxapi is null.
							if (mIwxapi == null) {
								mIwxapi = WXAPIFactory.createWXAPI(PaymentActivity.this,
										"YOUR_WECHAT_APP_ID",true);
								PayReq mPayReq = new PayReq();
								// Every PayReq field comes from the reply by key; a missing key
								// throws JSONException before sendReq, so nothing is sent.
								mPayReq.appId = mJsonObject.getString("appid");
			                    mPayReq.partnerId = mJsonObject.getString("partnerid");
			                    mPayReq.nonceStr = mJsonObject.getString("noncestr");
			                    mPayReq.prepayId = mJsonObject.getString("prepayid");
			                    mPayReq.sign = mJsonObject.getString("sign");
			                    mPayReq.timeStamp = mJsonObject.getString("timestamp");
			                    mPayReq.packageValue = mJsonObject.getString("package");
								mPayReq.extData = "app data";
								// 注册微信
								mIwxapi.registerApp(mJsonObject.getString("appid"));
								// 发起支付请求
								mIwxapi.sendReq(mPayReq);
								// The screen closes right after sendReq; the payment result is not
								// handled here.
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// The API object may already exist when a later getString throws, so
							// resetting it lets a retry pass the null check again.
							mIwxapi = null;
							MsgBox("请重试");
						}
					}

					@Override
					public void error(String error) {
						hideProgress();
						MsgBox("请重试");
					}
				});
	}

	/**
	 * 支付宝支付加载
	 * 
	 */
	private void getZFBPayLoad() {
		FormBody formbody = new FormBody.Builder().add("customer_token",customer.getCustomer_token())
				.add("orders_id", order.getOrders_id()+"")
				.build();
		OkHttpClientManager.getInstance().postAsynHttp("https://www.server.example/app/index.php/Home/Alipay/pay", formbody,
				new OkHttpClientManager.HttpInterface() {

					@Override
					public void success(String result) {
						hideProgress();
						try {
							final JSONObject mJsonObject = new JSONObject(result);
							final PayInfo mPayInfo = new PayInfo();
							// Price and names come from the local order; only the key, partner,
							// seller and notify values come from the server. goods_cn fills both
							// the name and the description.
							mPayInfo.setTotalPrice(order.getOrders_account()+"");
							//订单号
							mPayInfo.setOrderCn(order.getOrders_cn());
							//商品名称
							mPayInfo.setGoodCn(order.getGoods_cn());
							//商品描述
							mPayInfo.setGoodContent(order.getGoods_cn());
							mPayInfo.setPrivateKey(mJsonObject.getString("privateKey"));
							mPayInfo.setPartner(mJsonObject.getString("partner"));
							mPayInfo.setSeller(mJsonObject.getString("seller"));
							mPayInfo.setNotify(mJsonObject.getString("notify"));
							Bundle mBundle = new Bundle();
							// PayInfo is passed serialized under the "payinfo" key.
							mBundle.putSerializable("payinfo", mPayInfo);
							
							Intent mIntent = new Intent(PaymentActivity.this,AlipayActivity.class);
							mIntent.putExtras(mBundle);
							PaymentActivity.this.startActivity(mIntent);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							MsgBox("请重试");
						}
					}

					@Override
					public void error(String error) {
						hideProgress();
						MsgBox("请重试");
					}
				});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
