/*
 * Checks that scanning an event ticket's QR lists its routes, that choosing one asks for
 * confirmation by name, and that confirming closes the list and opens the map with the new game
 * ready to sign in.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.selribex.srt.MainActivity;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: an event ticket's QR lists its lines; the chosen one becomes the game on the map. */
@RunWith(RobolectricTestRunner.class)
public class LineListActivityTest {
	@Test
	public void chooseALineAndPlayIt() throws Exception {
		Phone.setUp();
		Phone.register("13740000017", "test123");
		// The QR code arrives as an intent extra, the way the scanner hands it over.
		LineListActivity lines = Phone.launch(LineListActivity.class, new Intent().putExtra("qrcode", "EVT202500000004"));
		ListView list = lines.findViewById(R.id.linelist_listview);
		waitFor(() -> list.getAdapter() != null);
		// This seeded ticket has two routes; the second is the one named in the confirmation
		// below.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		View confirm = shadowOf(lines.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("您是否确认选择【雷峰塔限时线】吗？", ((TextView) confirm.findViewById(R.id.popconfirm_txt_info)).getText().toString());
		click(confirm.findViewById(R.id.popconfirm_btn_confirm));
		// Confirming closes the list first, and only then is the map's start button checked for
		// the sign-in text.
		waitFor(lines::isFinishing);
		MainActivity map = Phone.next(lines, MainActivity.class);
		waitFor(() -> Phone.text(map, R.id.main_txt_strat).equals("签到"));
	}
}
