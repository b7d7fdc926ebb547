package com.selribex.srt;

import static com.selribex.srt.GameStateTest.TASK;
import static com.selribex.srt.GameStateTest.main;
import static com.selribex.srt.GameStateTest.post;
import static com.selribex.srt.Phone.IMEI;
import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.selribex.srt.activity.ActionActivity;
import com.selribex.srt.activity.ProtocolActivity;
import com.selribex.srt.activity.WebActivity;
import com.selribex.srt.util.SharedData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the start button in each state of the player's game. */
@RunWith(RobolectricTestRunner.class)
public class StartButtonTest {
	/**
	 * Presses start and returns the next activity the map launched.
	 */
	private static Intent start(MainActivity m) {
		click(m, R.id.main_img_start);
		return MapTest.started(m);
	}

	/** None: the "go see" popup; 0 and 2: the task page; 1: the protocol once, then the start page; 3: the result page. */
	@Test
	public void startButtonFollowsTheGame() throws Exception {
		Application app = Phone.setUp();
		String token = GameStateTest.account("13720000002");
		MainActivity none = main("开始");
		// With no game yet, start shows a confirm popup instead of launching anything.
		click(none, R.id.main_img_start);
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("您还没有参加赛事", ((TextView) pop.findViewById(R.id.popconfirm_txt_title)).getText().toString());
		click(pop.findViewById(R.id.popconfirm_btn_confirm));
		assertEquals(ActionActivity.class.getName(), MapTest.started(none).getComponent().getClassName());

		// The game created here has an id that forms part of every task URL checked below.
		long id = GameStateTest.game(token, "EVT202500000001", 1);
		String task = TASK + "Taskv3/task/myline_id/" + id + "/imei/" + IMEI;
		assertEquals(task, start(main("签到")).getStringExtra(WebActivity.INTENT_URL));
		// The task page is posted to with an empty body before the next state's screen is loaded.
		post(task, "");

		MainActivity ready = main("准备");
		ProtocolActivity protocol = Phone.launch(ProtocolActivity.class, start(ready));
		click(protocol, R.id.btn_userprotocol_disagreee);
		// Disagreeing only shows the message and keeps the protocol screen open.
		assertEquals("请同意用户协议后开始游戏", Phone.message(protocol));
		click(protocol, R.id.btn_userprotocol_agree);
		assertTrue(protocol.isFinishing());
		// Agreeing stores "1" under the game id in shared data, so a second press of start skips
		// the protocol and opens the index page.
		assertEquals("1", SharedData.getSharedData(app, id + ""));
		assertEquals(TASK + "Taskv3/index/myline_id/" + id + "/imei/" + IMEI, start(ready).getStringExtra(WebActivity.INTENT_URL));

		// Two beacon MAC visits and the pass, the last sent with the player's token, bring the
		// game to its final state.
		post(task + "/pointmap_mac/AA:BB:CC:DD:EE:01", "");
		MainActivity running = main("任务书");
		assertEquals(task, start(running).getStringExtra(WebActivity.INTENT_URL));
		post(task + "/pointmap_mac/AA:BB:CC:DD:EE:02", "");
		post("TaskPass/pass/myline_id/" + id, "customer_token=" + token);
		// The pass broadcast has to refresh the start label on the already open map, without a
		// relaunch.
		app.sendBroadcast(new Intent(MainActivity.BROADCAST_PASS));
		waitFor(() -> Phone.text(running, R.id.main_txt_strat).equals("完赛"));
		WebActivity result = Phone.launch(WebActivity.class, start(running));
		assertEquals(TASK + "Taskv3/index/myline_id/" + id + "/imei/" + IMEI, result.getIntent().getStringExtra(WebActivity.INTENT_URL));
		click(result, R.id.web_img_share);
		// The result page offers sharing; its share menu has to contain the sweep row.
		assertNotNull(Phone.popup(R.id.popsharemenu_ly_sweep));
	}
}
