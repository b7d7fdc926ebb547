/*
 * Checks the seeded player's games list: each row opens the screen that matches its state. An
 * ended game opens the info screen with its reason, a task game opens the web page for its id, and
 * the others open the map with their game id.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: my games, each state's row opening its own screen. */
@RunWith(RobolectricTestRunner.class)
public class MyLineActivityTest {
	@Test
	public void eachStateOpensItsScreen() throws Exception {
		Phone.setUp();
		Phone.login("13900000003", "player123");
		MyLineActivity mine = Phone.launch(MyLineActivity.class, new Intent());
		ListView list = mine.findViewById(R.id.mylines_listview);
		waitFor(() -> list.getAdapter() != null);
		List<String> opened = new ArrayList<>();
		// Each row adds one string to the list: the info screen's text, the web URL and id, or the
		// map's short class name and id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.performItemClick(null, i, list.getAdapter().getItemId(i));
			Intent next = shadowOf(mine).getNextStartedActivity();
			String screen = next.getComponent().getShortClassName();
			if (screen.endsWith("InfoActivity")) opened.add(Phone.text(Phone.launch(InfoActivity.class, next), R.id.info_txt_info));
			else if (screen.endsWith("WebActivity")) opened.add(next.getStringExtra("weburl") + " " + next.getLongExtra("myline_id", 0));
			else opened.add(screen + " " + next.getIntExtra("MYLINE_ID", 0));
		}
		// Expected in list order: two ended games, the web task for game 6 with this phone's IMEI
		// in the URL, and map games 5 and 4.
		assertEquals(List.of("您已经超时结束了哦", "您已经强制结束了哦",
				"https://www.trailgame.example/api/index.php/Home/Taskv3/index/myline_id/6/imei/" + Phone.IMEI + " 6", ".MainActivity 5", ".MainActivity 4"), opened);
	}
}
