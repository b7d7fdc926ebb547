package com.selribex.srt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.selribex.srt.R;
import com.selribex.srt.model.PayInfo;
import com.selribex.srt.zfbutil.PayResult;
import com.selribex.srt.zfbutil.SignUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs an Alipay payment for the PayInfo passed under the "payinfo" extra and shows the outcome.
 * toPay builds a quoted key=value order string and signs it with the PayInfo private key through
 * SignUtils. It then appends the URL-encoded signature and the sign type, and calls PayTask.payV2
 * on a new thread. That thread reports back through MyHandler: a result map goes to sdk_Pay, which
 * sets the order number, status text and image, and an exception goes to check, which only shows a
 * message.
 */
public class AlipayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * SDK_PAY_FLAG carries the SDK result map in msg.obj; CHK_PAY_FLAG carries nothing.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int CHK_PAY_FLAG = 2;

	private PayInfo mPayInfo;
	private ImageView img_paystate;
	private TextView tv_ordercn, tv_paystate;
	private MyHandler mHandler;

	static class MyHandler extends Handler {

		private WeakReference<AlipayActivity> mOuter;

		public MyHandler(AlipayActivity activity) {
			mOuter = new WeakReference<AlipayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AlipayActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					// The cast holds because only toPay sends SDK_PAY_FLAG, always with the map
					// returned by payV2.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					outer.sdk_Pay(payResult);
					break;
				}
				case CHK_PAY_FLAG:
					outer.check();
					break;
				}
			}
		}
	}

	private void sdk_Pay(PayResult payResult) {
		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为9000则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			MsgBox("支付成功");
			tv_ordercn.setText("订单号：" + mPayInfo.getOrderCn());
			tv_paystate.setText("您已支付成功哦！");
			img_paystate.setImageResource(R.drawable.order_success);
		} else if (TextUtils.equals(resultStatus, "8000")) {
			MsgBox("支付结果确认中");
		} else {
			tv_ordercn.setText("订单号：" + mPayInfo.getOrderCn());
			tv_paystate.setText("您支付失败了哦！");
			img_paystate.setImageResource(R.drawable.order_empty_img);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay);
		initView();
		Intent intent = getIntent();
		// The activity must be started with extras holding a serialized PayInfo under "payinfo";
		// with no extras at all getExtras returns null.
		mPayInfo = (PayInfo) intent.getExtras().getSerializable("payinfo");
		// Must exist before toPay, because the payment thread posts to it.
		mHandler = new MyHandler(this);

		tv_paystate.setText("加载中...请稍后");
		toPay();
	}

	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.alipay_img_close);
		img_back.setOnClickListener(this);
		img_paystate = (ImageView) findViewById(R.id.img_paystate);
		tv_ordercn = (TextView) findViewById(R.id.tv_ordercn);
		tv_paystate = (TextView) findViewById(R.id.tv_paystate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alipay_img_close:
			finish();
			break;
		}
	}

	private void toPay() {
		String orderInfo = getOrderInfo();
		// The signature covers only the order string; the sign and sign_type fields appended below
		// lie outside it.
		String sign = sign(orderInfo);
		try {
			// The signature is percent-encoded before it is embedded; if encoding throws, the raw
			// signature is used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// payV2 blocks until the SDK returns, so it runs on this thread; the handler
					// brings the result back to the main thread, where views are updated.
					PayTask alipay = new PayTask(AlipayActivity.this);
					Map<String, String> result = alipay.payV2(payInfo, true);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = CHK_PAY_FLAG;
					mHandler.sendMessage(msg);
				}
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void check() {
		MsgBox("可能未发现支付宝哦");
	}

	/**
	 * Each value is wrapped in double quotes and inserted as is, seven PayInfo values first and
	 * fixed fields after. Example: partner "P" and seller "S" start the string as
	 * partner="P"&seller_id="S". This field order is the exact text that gets signed.
	 */
	public String getOrderInfo() {
		String orderInfo = "partner=" + "\"" + mPayInfo.getPartner() + "\"";
		orderInfo += "&seller_id=" + "\"" + mPayInfo.getSeller() + "\"";
		orderInfo += "&out_trade_no=" + "\"" + mPayInfo.getOrderCn() + "\"";
		orderInfo += "&subject=" + "\"" + mPayInfo.getGoodCn() + "\"";
		orderInfo += "&body=" + "\"" + mPayInfo.getGoodContent() + "\"";
		orderInfo += "&total_fee=" + "\"" + mPayInfo.getTotalPrice() + "\"";
		orderInfo += "&notify_url=" + "\"" + mPayInfo.getNotify() + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	public String sign(String content) {
		return SignUtils.sign(content, mPayInfo.getPrivateKey());
	}

	/**
	 * Returned as a complete key="value" pair, which toPay joins after the signature.
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
