/*
 * Checks an order's ticket page: an unpaid order's ticket opens a QR popup and can be deleted
 * after confirmation, and a paid ticket's use button starts a new game and opens the map. The game
 * is ended afterwards through the backend so the seed player's current game stays the same for
 * other tests.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.selribex.srt.MainActivity;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: an order's tickets: the QR popup, delete (status 5) and use (status 1). */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp();
	}

	/**
	 * Waits for the expected number of ticket rows, because they load from the server.
	 */
	private static ListView open(long order, int tickets) {
		OrderInfoActivity a = Phone.launch(OrderInfoActivity.class, new Intent().putExtra(OrderInfoActivity.INTTENT_ID, order));
		ListView list = a.findViewById(R.id.orderinfo_list);
		waitFor(() -> list.getChildCount() == tickets);
		return list;
	}

	private View popup() {
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		// The latest popup may already be dismissed; null then stands for no popup on screen.
		return p.isShowing() ? p.getContentView() : null;
	}

	@Test
	public void qrPopupAndDeleteOfUnpaidTicket() throws Exception {
		Phone.register("13750000200", "secret1");
		long id = OrderActivityTest.post("Orders/addOrders", "goods_id", "1", "orders_quantity", "2").getJSONObject("Msg").getLong("orders_id");
		// An order of quantity 2 gives two tickets.
		ListView list = open(id, 2);
		click(list.getChildAt(0).findViewById(R.id.item_ticketinfo_img));
		assertEquals("分享他人时使用", ((TextView) popup().findViewById(R.id.popqrcode_txt_info)).getText().toString());
		Button del = list.getChildAt(0).findViewById(R.id.item_ticketinfo_delete_btn);
		// An unpaid ticket's button reads delete; a paid one's reads use.
		assertEquals("删除", del.getText().toString());
		click(del);
		click(popup().findViewById(R.id.popconfirm_btn_confirm));
		// After the confirmed delete, one ticket row is left.
		waitFor(() -> list.getChildCount() == 1);
	}

	/** Uses the player's paid seed ticket ORD202500000012, then quits the new game so the player's current game stays. */
	@Test
	public void useOfPaidTicketOpensMapWithNewGame() throws Exception {
		Phone.login("13900000001", "player123");
		// Seed order 1 has two tickets, and the second is paid.
		ListView list = open(1, 2);
		Button use = list.getChildAt(1).findViewById(R.id.item_ticketinfo_delete_btn);
		assertEquals("使用", use.getText().toString());
		click(use);
		click(popup().findViewById(R.id.popconfirm_btn_confirm));
		OrderInfoActivity a = (OrderInfoActivity) list.getContext();
		// Using the ticket closes this page and opens the map with the new game's id.
		waitFor(a::isFinishing);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
		int game = map.getIntExtra("MYLINE_ID", 0);
		// The server's current game for the player is the new one, and gameover ends it again.
		assertEquals(game, OrderActivityTest.post("Myline/getMyline").getInt("Msg"));
		OrderActivityTest.post("Myline/gameover", "myline_id", "" + game);
	}
}
