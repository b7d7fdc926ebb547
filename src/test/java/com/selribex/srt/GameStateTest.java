package com.selribex.srt;

import static com.selribex.srt.Phone.text;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.selribex.srt.activity.WebActivity;
import com.selribex.srt.model.Customer;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 8: a logged-in player's current game on the map: state button, timer and checkpoints. */
@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
	static final String TASK = "https://www.task-server.example/app/index.php/Home/";

	/** A request to the backend, as another device or the task pages the app opens make it. */
	static String post(String route, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(route.startsWith("http") ? route : TASK + route).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Registers the phone number through the app, logged in; gives the token. */
	static String account(String phone) throws Exception {
		Phone.register(phone, "secret1");
		return Customer.getInstance().getCustomer_token();
	}

	/** Takes a line with the ticket, then opens the task page at each given path (sign-in "", check-ins). */
	static long game(String token, String ticket, int line, String... pages) throws Exception {
		long id = new JSONObject(post("Myline/selectMyline", "customer_token=" + token + "&ticketinfo_cn=" + ticket + "&line_id=" + line))
				.getJSONObject("Msg").getLong("myline_id");
		for (String p : pages) post("Taskv3/task/myline_id/" + id + p, "");
		return id;
	}

	/** The map, once its state button shows the given state. */
	static MainActivity main(String state) {
		MainActivity m = Phone.launch(MainActivity.class, new Intent());
		waitFor(() -> text(m, R.id.main_txt_strat).equals(state));
		return m;
	}

	/** The running game counts up, a countdown line counts down; checkpoint markers open their history. */
	@Test
	public void currentGameShowsStateTimerAndCheckpoints() throws Exception {
		Phone.setUp();
		Phone.login("13900000001", "player123");
		MainActivity main = main("任务书");
		String t = text(main, R.id.main_txt_time);
		waitFor(() -> !text(main, R.id.main_txt_time).equals(t));
		String t1 = text(main, R.id.main_txt_time);
		waitFor(() -> text(main, R.id.main_txt_time).compareTo(t1) > 0);
		MapTest.tap(main, MapTest.marker(main, "point", List.of("起点·断桥", "白堤", "终点·平湖秋月"), "白堤"));
		Intent history = MapTest.started(main);
		assertEquals(WebActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("http://www.task-server.example/app/index.php/Home/Taskv3/pointhistory/pointmap_id/2", history.getStringExtra(WebActivity.INTENT_URL));

		game(account("13720000001"), "EVT202500000005", 2, "", "/pointmap_mac/AA:BB:CC:DD:EE:04");
		MainActivity down = main("任务书");
		String d = text(down, R.id.main_txt_time);
		waitFor(() -> !text(down, R.id.main_txt_time).equals(d));
		String d1 = text(down, R.id.main_txt_time);
		assertTrue(d1, d1.startsWith("00:59:"));
		waitFor(() -> text(down, R.id.main_txt_time).compareTo(d1) < 0);
	}

	/** A closed map's clock stops with it. */
	@Test
	public void closedMapStopsItsClock() throws Exception {
		Phone.setUp();
		Phone.login("13900000001", "player123");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> text(c.get(), R.id.main_txt_strat).equals("任务书"));
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		String t = text(c.get(), R.id.main_txt_time);
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(t, text(c.get(), R.id.main_txt_time));
	}
}
