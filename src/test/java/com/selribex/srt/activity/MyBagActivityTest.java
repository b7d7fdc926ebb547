/*
 * Checks the card bag for the seeded player: of two cards, tapping the used first card opens no
 * popup, and the unused second one opens its QR popup with the usage hint.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the card bag; an unused card shows its QR popup, a used one (the seed's first card) none. */
@RunWith(RobolectricTestRunner.class)
public class MyBagActivityTest {
	@Test
	public void unusedCardShowsQrUsedNone() throws Exception {
		Application app = Phone.setUp();
		Phone.login("13900000001", "player123");
		MyBagActivity a = Phone.launch(MyBagActivity.class, new Intent());
		ListView list = a.findViewById(R.id.mycard_list);
		// The bag is read from the server, so it waits until both rows are drawn.
		waitFor(() -> list.getChildCount() == 2);
		shadowOf(list).performItemClick(0);
		// No popup window has been shown at all after the used card's tap.
		assertNull(shadowOf(app).getLatestPopupWindow());
		shadowOf(list).performItemClick(1);
		TextView info = Phone.popup(R.id.popqrcode_txt_info);
		assertEquals("使用时出示二维码", info.getText().toString());
	}
}
