/*
 * Exercises the map's plus menu for a player who already holds a game, and then for the level-10
 * admin account. The team screen saves only after its name and its leader are filled, in that
 * order, and reopening it must show the saved values. Quitting is tried once with the game-over
 * route answering 503, which keeps the start label, and once with that route working, which resets
 * the label. The helper menu reopens the popup before each item is read.
 */
package com.selribex.srt;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.popup;
import static com.selribex.srt.Phone.message;
import static com.selribex.srt.Phone.text;
import static com.selribex.srt.Phone.type;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.selribex.srt.activity.PointManagerActivity;
import com.selribex.srt.activity.TeamInfoActivity;
import com.selribex.srt.activity.WebActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 13: the map's menu: team, point manager for level 10, point-scan text, help and quitting the game. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void menuTeamPointScanHelpQuitAndPointManager() throws Exception {
		Phone.setUp();
		GameStateTest.game(GameStateTest.account("13730001301"), "EVT202500000002", 1);
		MainActivity main = Phone.launch(MainActivity.class, new Intent());
		waitFor(() -> "签到".equals(text(main, R.id.main_txt_strat)));
		// A regular player's menu hides the point-manager row; the admin account later reaches
		// PointManagerActivity through it.
		assertEquals(View.GONE, menu(main, R.id.popmain_ly_point).getVisibility());

		click(menu(main, R.id.popmain_ly_group));
		TeamInfoActivity team = Phone.next(main, TeamInfoActivity.class);
		// The team QR field fills in asynchronously, so the QR button is pressed only after it is
		// set.
		waitFor(() -> ReflectionHelpers.getField(team, "teamQRcode") != null);
		click(team, R.id.teaminfo_img_showteamqrocde);
		PassTest.image(popup(R.id.popqrcode_img_code), R.drawable.img_loading2);
		click(team, R.id.teaminfo_txt_save);
		// The empty team name is rejected before the leader is checked; filling the name alone
		// then yields the leader message.
		assertEquals("队伍名称必须填写", message(team));
		type(team, R.id.teaminfo_et_teamname, "猎豹队");
		click(team, R.id.teaminfo_txt_save);
		assertEquals("必须指定队长", message(team));
		type(team, R.id.teaminfo_et_teamleader, "小刚");
		click(team, R.id.teaminfo_txt_save);
		waitFor(team::isFinishing);
		click(menu(main, R.id.popmain_ly_group));
		TeamInfoActivity saved = Phone.next(main, TeamInfoActivity.class);
		// A fresh TeamInfoActivity must load the saved leader and name back from the server, not
		// from the finished screen.
		waitFor(() -> "小刚".equals(text(saved, R.id.teaminfo_et_teamleader)));
		assertEquals("猎豹队", text(saved, R.id.teaminfo_et_teamname));

		// The point-scan item toggles the overlay text, so a second tap hides what the first one
		// showed.
		click(menu(main, R.id.popmain_ly_pointscan));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_txt_pointscan).getVisibility());
		click(menu(main, R.id.popmain_ly_pointscan));
		assertEquals(View.GONE, main.findViewById(R.id.main_txt_pointscan).getVisibility());
		click(menu(main, R.id.popmain_ly_help));
		assertEquals(QrScanTest.TASK + "QAhelp/find.html", shadowOf(main).getNextStartedActivity().getStringExtra(WebActivity.INTENT_URL));
		// With Myline/gameover down, confirming the quit shows the retry message and the start
		// label keeps its value.
		Phone.down("Myline/gameover");
		click(menu(main, R.id.popmain_ly_exit));
		click(popup(R.id.popconfirm_btn_confirm));
		waitFor(() -> "请重试".equals(message(main)));
		assertEquals("签到", text(main, R.id.main_txt_strat));
		// Restoring every route lets the second quit succeed and reset the start label.
		Phone.down();
		click(menu(main, R.id.popmain_ly_exit));
		click(popup(R.id.popconfirm_btn_confirm));
		waitFor(() -> "开始".equals(text(main, R.id.main_txt_strat)));

		Phone.login("13800000000", "admin123");
		MainActivity admin = Phone.launch(MainActivity.class, new Intent());
		click(menu(admin, R.id.popmain_ly_point));
		assertEquals(PointManagerActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
	}

	/** The team screen says so when its team request fails. */
	@Test
	public void teamRequestFailureIsShown() throws Exception {
		Phone.setUp();
		Phone.down("Team/getTeam");
		TeamInfoActivity team = Phone.launch(TeamInfoActivity.class, new Intent().putExtra("MYLINE_ID", 1));
		waitFor(() -> "请重试".equals(message(team)));
	}

	/**
	 * Taps the plus button on each call, then returns the requested item from whichever popup was
	 * shown last.
	 */
	private static View menu(MainActivity main, int item) {
		click(main, R.id.main_img_plus);
		return popup(item);
	}
}
