/*
 * Checks paying an order: the payment page asks for a method first, WeChat shows its wait message
 * or a retry for a paid order, and Alipay's result page shows failure or success. WeChat's pay
 * result and its register broadcast are replayed through the WeChat SDK's own channel. The
 * PaidPayTask shadow plays an Alipay client that approves an order only when its signature checks
 * out with the key the app was given.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.message;
import static com.selribex.srt.Phone.text;
import static com.selribex.srt.Phone.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.alipay.sdk.app.PayTask;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import com.selribex.srt.model.Orders;
import com.selribex.srt.model.PayInfo;
import com.selribex.srt.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/** Job 16: paying an order with WeChat or Alipay, and WeChat's answers to the app. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp();
	}

	/** The seed player's order (2 is unpaid, 1 paid), as the order list hands it to the payment page. */
	private PaymentActivity payment(long id) {
		// Logs in the seed player, then builds the order the way the order list hands it over.
		Phone.login("13900000001", "player123");
		Orders order = new Orders();
		order.setOrders_id(id);
		order.setOrders_cn("SRT202505020002");
		order.setGoods_cn("西湖定向赛");
		order.setOrders_account(100);
		Bundle extras = new Bundle();
		extras.putSerializable(PaymentActivity.INTENT_ORDER, order);
		return Phone.launch(PaymentActivity.class, new Intent().putExtras(extras));
	}

	private AlipayActivity alipay() {
		PaymentActivity pay = payment(2);
		// Alipay is chosen, and paying closes this page for the Alipay page, which loads its order
		// number.
		click(pay, R.id.layout_zfb_cost);
		click(pay, R.id.btn_topay);
		waitFor(pay::isFinishing);
		AlipayActivity alipay = Phone.next(pay, AlipayActivity.class);
		waitFor(() -> !text(alipay, R.id.tv_ordercn).isEmpty());
		assertEquals("订单号：SRT202505020002", text(alipay, R.id.tv_ordercn));
		return alipay;
	}

	@Test
	public void weChatPayNeedsAChoiceThenGoesToWeChat() {
		PaymentActivity pay = payment(2);
		// Paying with no method chosen only shows a prompt.
		click(pay, R.id.btn_topay);
		assertEquals("请选择支付方式", message(pay));
		click(pay, R.id.layout_weixin_cost);
		click(pay, R.id.btn_topay);
		assertEquals("微信支付中，请稍后...", message(pay));
		waitFor(pay::isFinishing);
	}

	/** Order 1 is paid already: WeChat's pay answer has no pay fields, and each tap says so. */
	@Test
	public void weChatPayOfPaidOrderSaysRetryEachTap() {
		PaymentActivity pay = payment(1);
		click(pay, R.id.layout_weixin_cost);
		// A second tap must show the retry message again, not only the first.
		for (int i = 0; i < 2; i++) {
			click(pay, R.id.btn_topay);
			waitFor(() -> "请重试".equals(message(pay)));
		}
	}

	@Test
	public void weChatPayResultShowsSuccessOrFailure() {
		// Error code 0 shows success; -2 shows failure.
		assertEquals("您已支付成功哦！", text(fromWeChat(0), R.id.wxpay_tv_weixinpaystate));
		assertEquals("您支付失败了哦！", text(fromWeChat(-2), R.id.wxpay_tv_weixinpaystate));
	}

	/** WeChat's refresh reaches AppRegister, which asks the SDK to register the app (refused here: no WeChat). */
	@Test
	public void appRegistersWhenWeChatAsks() {
		// The broadcast WeChat sends to ask apps to register again.
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		// The SDK logs its register attempt under this tag, which shows the receiver handled the
		// broadcast.
		assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("register app")));
	}

	/** WeChat hands the app its pay response, through the SDK's own channel. */
	private WXPayEntryActivity fromWeChat(int errCode) {
		PayResp resp = new PayResp();
		// The code is the only result the pay entry screen reads in these tests.
		resp.errCode = errCode;
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = WXPayEntryActivity.class.getName();
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		// Token key the SDK checks on messages it delivers.
		args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		// A context claiming WeChat's package name makes the SDK take the message as coming from
		// WeChat.
		MMessageActV2.send(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.tencent.mm";
			}
		}, args);
		// The SDK's send starts the pay entry screen; that intent is launched as WeChat would
		// start it.
		return Phone.launch(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void alipayUnpaidShowsFailure() {
		AlipayActivity alipay = alipay();
		// The real PayTask, with no Alipay client installed, leaves the order unpaid.
		assertEquals("您支付失败了哦！", text(alipay, R.id.tv_paystate));
	}

	@Test
	@Config(shadows = PaidPayTask.class)
	public void alipayPaidShowsSuccess() {
		AlipayActivity alipay = alipay();
		assertEquals("您已支付成功哦！", text(alipay, R.id.tv_paystate));
		assertEquals("支付成功", message(alipay));
	}

	/** An Alipay client that pays an order whose signature its key verifies. */
	@Implements(value = PayTask.class, isInAndroidSdk = false)
	public static class PaidPayTask {
		/**
		 * The constructor keeps the Alipay screen so payV2 can read its pay info extra.
		 */
		private Activity activity;

		@Implementation
		protected void __constructor__(Activity activity) {
			this.activity = activity;
		}

		@Implementation
		protected Map<String, String> payV2(String order, boolean loading) throws Exception {
			PayInfo info = (PayInfo) activity.getIntent().getSerializableExtra("payinfo");
			KeyFactory rsa = KeyFactory.getInstance("RSA");
			// The pay info carries a Base64 PKCS#8 RSA private key; its modulus and public
			// exponent give the public key to verify with.
			RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(info.getPrivateKey())));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(rsa.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
			// The order string's signed part is everything before the sign field.
			int at = order.indexOf("&sign=\"");
			check.update(order.substring(0, at).getBytes(UTF_8));
			// The value starts 7 characters after the field's start, past the sign name and its
			// opening quote, ends at the next quote, and is URL-decoded before Base64.
			String sign = URLDecoder.decode(order.substring(at + 7, order.indexOf('"', at + 7)), UTF_8);
			// A valid signature answers 9000, which the Alipay page shows as success; any other
			// answers 4000, shown as failure.
			return Map.of("resultStatus", check.verify(Base64.getDecoder().decode(sign)) ? "9000" : "4000");
		}
	}
}
