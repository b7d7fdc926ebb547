/*
 * Checks an event's detail page as the event list opens it. The bottom price bar shows only for an
 * on-sale event, and ordering first asks for a login. The order popup's plus and minus change the
 * quantity, a failed order call shows a retry message, and paying opens the payment page with the
 * total. Sharing reaches QQ when it is installed and shows a toast for QQ Zone otherwise.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 15: an event's page, its order popup, to pay, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class GoodsActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp();
	}

	/** The event's page as the event list opens it. */
	private GoodsActivity open(int id, int status) {
		// Builds the same extras the event list passes: the page URL ends in the id, and status
		// decides the price bar (1 shows it, 2 hides it in the test below).
		return Phone.launch(GoodsActivity.class, new Intent().putExtra("weburl", "http://www.service.example/app/index.php/Home/goods/index/goods_id/" + id)
				.putExtra("goods_cn", "西湖定向赛").putExtra("goods_id", "" + id).putExtra("goods_price", "50.0")
				.putExtra("goodstatus_id", status).putExtra("goods_url", "Uploads/goods/1.png"));
	}

	private String popupText(int id) {
		return ((TextView) Phone.popup(id)).getText().toString();
	}

	@Test
	public void priceBarOnlyOnSaleAndLoginFirst() {
		// Status 2 hides the bar, so there is nothing to order from.
		assertEquals(View.GONE, open(2, 2).findViewById(R.id.goods_bottom).getVisibility());
		GoodsActivity goods = open(1, 1);
		assertEquals(View.VISIBLE, goods.findViewById(R.id.goods_bottom).getVisibility());
		click(goods, R.id.goods_txt_once);
		// No one has logged in after Phone.setUp here, so ordering asks for a login, and
		// confirming moves on to LoginActivity.
		assertEquals("您还未登录", popupText(R.id.popconfirm_txt_title));
		click(Phone.popup(R.id.popconfirm_btn_confirm));
		Phone.next(goods, LoginActivity.class);
	}

	@Test
	public void orderPlusMinusTotalAndPay() throws Exception {
		Phone.register("13740000015", "test123");
		GoodsActivity goods = open(1, 1);
		click(goods, R.id.goods_txt_once);
		// The popup opens with no quantity, so the amount line shows the no-order text instead of
		// a total.
		assertEquals("当前无订单", popupText(R.id.poporder_txt_amount));
		// Each entry's sign picks the button and its digits are the quantity expected after that
		// click: starting from none, +, +, -, -, + give 1, 2, 1, 0, 1.
		for (String q : new String[] {"+1", "+2", "-1", "-0", "+1"}) {
			click(Phone.popup(q.startsWith("+") ? R.id.poporder_btn_btnplus : R.id.poporder_btn_btnminus));
			waitFor(() -> popupText(R.id.poporder_txt_quantity).equals(q.substring(1)));
		}
		// With addOrders down, the next plus fails and only the retry message appears.
		Phone.down("Orders/addOrders");
		click(Phone.popup(R.id.poporder_btn_btnplus));
		waitFor(() -> "请重试".equals(Phone.message(goods)));
		Phone.down();
		// The quantity left at 1 by the loop times the 50.0 price gives the 50.0 total, so the
		// failed plus did not add to it.
		assertEquals("总金额: ￥50.0", popupText(R.id.poporder_txt_amount));
		click(Phone.popup(R.id.poporder_txt_topay));
		assertEquals("￥50.0", Phone.text(Phone.next(goods, PaymentActivity.class), R.id.tv_totalpay));
	}

	@Test
	public void shareToWeChatAndQq() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		ComponentName shareTo = new ComponentName(qq.packageName, qq.packageName + ".ShareActivity");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		// Installs a QQ package whose share activity answers ACTION_SEND for text/plain, the kind
		// of intent the share targets send.
		shadowOf(app.getPackageManager()).installPackage(qq);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(shareTo);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(shareTo, send);
		// Starting an activity that no installed app resolves now fails as on a device, so of the
		// three taps only the QQ friend share is expected to leave a started intent.
		shadowOf(app).checkActivities(true);
		GoodsActivity goods = open(1, 1);
		for (int target : new int[] {R.id.popshare_txt_weixin_friend, R.id.popshare_txt_weixin_friedcircle, R.id.popshare_txt_qq_friend}) {
			click(goods, R.id.goods_img_share);
			click(Phone.popup(target));
		}
		Intent sent = shadowOf(goods).getNextStartedActivity();
		assertEquals(qq.packageName, sent.getPackage());
		// The shared text is the event name, a share line with the name, then the page URL, joined
		// by newlines.
		assertEquals("西湖定向赛\n【悦游】为您分享 西湖定向赛\nhttp://www.service.example/app/index.php/Home/goods/index/goods_id/1", sent.getStringExtra(Intent.EXTRA_TEXT));
		// The WeChat friend and moments taps left no second started activity.
		assertNull(shadowOf(goods).getNextStartedActivity());
		click(goods, R.id.goods_img_share);
		click(Phone.popup(R.id.popshare_txt_qq_area));
		// Only the QQ package is installed, so the QQ Zone target reports it is missing with a
		// toast.
		assertEquals("您还没有安装QQ空间哦", ShadowToast.getTextOfLatestToast());
	}
}
