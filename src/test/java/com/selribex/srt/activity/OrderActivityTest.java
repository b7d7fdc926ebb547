/*
 * Checks the orders screen: a new player sees the no-orders layout, an order made through the
 * backend shows in the all and unpaid tabs only, and its pay, name and delete buttons each work. A
 * failed list load ends a pull to refresh with a retry message, and a list that arrives after the
 * screen is destroyed must not crash. The post helper calls the backend directly with the
 * logged-in token and is shared with OrderInfoActivityTest.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import com.selribex.srt.adapter.OrderPageAdapter;
import com.selribex.srt.model.Customer;
import com.selribex.srt.model.Orders;
import com.selribex.srt.service.OkHttpClientManager;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 19: the orders screen's tabs and empty view, and an order's delete, pay and open. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
	@Before
	public void setUp() throws Exception {
		Phone.setUp();
	}

	/** A backend call with the logged-in customer's token, as the app's screens post it. */
	static JSONObject post(String action, String... form) throws Exception {
		// The customer token is always the first form field, as on the app's own requests.
		FormBody.Builder f = new FormBody.Builder().add("customer_token", Customer.getInstance().getCustomer_token());
		// The form is name and value pairs in turn: post("Orders/addOrders", "goods_id", "1",
		// "orders_quantity", "2") sends goods_id=1 and orders_quantity=2; an odd count would throw
		// on the last name.
		for (int i = 0; i < form.length; i += 2) f.add(form[i], form[i + 1]);
		Request q = new Request.Builder().url("http://www.server.example/app/index.php/Home/" + action).post(f.build()).build();
		// A separate client, so these calls never queue behind the app's own.
		try (Response r = new OkHttpClient().newCall(q).execute()) {
			return new JSONObject(r.body().string());
		}
	}

	/** The tab's page once its orders are loaded. */
	private static View page(OrderActivity a, int tab) {
		// The tab index 0 to 3 picks the header to tap, in order: all, unpaid, paid, completed.
		click(a, new int[] {R.id.neworder_txt_all_order, R.id.neworder_txt_nopayment, R.id.neworder_txt_paid, R.id.neworder_txt_completed}[tab]);
		View v = ((OrderPageAdapter) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter()).getItem(tab).getView();
		// A page counts as loaded once it has rows or shows its empty view.
		waitFor(() -> rows(v) > 0 || empty(v));
		return v;
	}

	private static int rows(View page) {
		return ((ListView) page.findViewById(R.id.item_orderpage_listview)).getChildCount();
	}

	private static boolean empty(View page) {
		return page.findViewById(R.id.item_orderpage_order_no).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tabsEmptyViewDeletePayAndOpen() throws Exception {
		// A freshly registered player has no orders yet, so the first screen shows the no-orders
		// layout.
		Phone.register("13750000190", "secret1");
		OrderActivity none = Phone.launch(OrderActivity.class, new Intent());
		waitFor(() -> none.findViewById(R.id.neworder_no_order_layout).getVisibility() == View.VISIBLE);
		// The order id from the backend is what the pay and detail intents must carry.
		long id = post("Orders/addOrders", "goods_id", "1", "orders_quantity", "2").getJSONObject("Msg").getLong("orders_id");
		OrderActivity a = Phone.launch(OrderActivity.class, new Intent());
		waitFor(() -> a.findViewById(R.id.neworder_have_order_layout).getVisibility() == View.VISIBLE);
		assertEquals(1, rows(page(a, 0)));
		// The new unpaid order is in neither the paid nor the completed tab.
		assertTrue(empty(page(a, 2)) && empty(page(a, 3)));
		View unpaid = page(a, 1), row = ((ListView) unpaid.findViewById(R.id.item_orderpage_listview)).getChildAt(0);
		assertEquals("待付款", ((TextView) row.findViewById(R.id.item_order_state_tv)).getText().toString());
		click(row.findViewById(R.id.item_orders_pay_btn));
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(id, ((Orders) pay.getSerializableExtra(PaymentActivity.INTENT_ORDER)).getOrders_id());
		click(row.findViewById(R.id.item_order_name_tv));
		// Tapping the order's name opens its detail page with the same id.
		assertEquals(id, shadowOf(a).getNextStartedActivity().getLongExtra(OrderInfoActivity.INTTENT_ID, 0));
		click(row.findViewById(R.id.item_orders_delete_btn));
		// Delete asks for confirmation first, then the unpaid tab falls back to its empty view and
		// the server lists no orders.
		click(Phone.popup(R.id.popconfirm_btn_confirm));
		waitFor(() -> empty(unpaid));
		assertEquals(0, post("Orders/getList").getInt("count"));
	}

	/** The order list fails to load: a pull to refresh (the layout's own listener) stops spinning, and the screen says so. */
	@Test
	public void failedListPullStopsSpinnerAndSaysRetry() throws Exception {
		Phone.login("13900000001", "player123");
		// With the list action down, every load fails, including the one the pull starts.
		Phone.down("Orders/getList");
		OrderActivity a = Phone.launch(OrderActivity.class, new Intent());
		SwipeRefreshLayout srl = ((OrderPageAdapter) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter()).getItem(0).getView().findViewById(R.id.item_orderpage_srt);
		Phone.pull(srl);
		waitFor(() -> !srl.isRefreshing());
		// The failure shows on the screen's progress dialog, read through its progress field.
		assertEquals("请重试", ((TextView) a.progress.findViewById(R.id.dialog_message)).getText().toString());
	}

	/** The user leaves the orders screen before its list arrives; the late list must not crash the app. */
	@Test
	public void closedBeforeListArrives() throws Exception {
		Phone.login("13900000001", "player123");
		// The screen goes through its whole lifecycle before its list request can finish.
		Robolectric.buildActivity(OrderActivity.class, new Intent()).setup().pause().stop().destroy();
		// Reads the app's own OkHttp client, a private field named client, to wait until its
		// request ends.
		Dispatcher calls = ReflectionHelpers.<OkHttpClient>getField(OkHttpClientManager.getInstance(), "client").dispatcher();
		waitFor(() -> calls.runningCallsCount() == 0);
		// Runs any callbacks the late response posted to the main thread; the test passes if none
		// throws.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
