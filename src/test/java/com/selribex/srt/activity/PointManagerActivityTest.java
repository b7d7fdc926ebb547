/*
 * Robolectric tests of the admin point screens. point6 opens the point list, checks the sixth row
 * and taps it to reach its LocationActivity. The first test takes a simulated GPS fix through that
 * screen to the server, then reads it back through a fresh list. The second test opens a point
 * from extras with an empty longitude, then opens the list logged out and while its route is down.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.text;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: the admin's point list with battery; point 6's stored and current position; submit saves it. */
@RunWith(RobolectricTestRunner.class)
public class PointManagerActivityTest {
	/**
	 * Each call launches a new list activity, so the rows come from a fresh fetch. All six rows
	 * must show before index 5, the sixth point, is read and clicked.
	 */
	private static LocationActivity point6() {
		PointManagerActivity m = Phone.launch(PointManagerActivity.class, new Intent());
		ListView list = m.findViewById(R.id.point_listview);
		waitFor(() -> list.getChildCount() == 6);
		assertEquals("苏堤春晓 5%", ((TextView) list.getChildAt(5).findViewById(R.id.item_point_txt_cn)).getText() + " "
				+ ((TextView) list.getChildAt(5).findViewById(R.id.item_point_txt_power)).getText());
		shadowOf(list).performItemClick(5);
		return Phone.next(m, LocationActivity.class);
	}

	@Test
	public void pointPositionIsShownAndSaved() throws Exception {
		Application app = Phone.setUp();
		Phone.login("13800000000", "admin123");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LocationActivity a = point6();
		assertEquals("纬度:30.2360", text(a, R.id.location_tv_used_lat));
		// Submitting before any fix has arrived must only show the still-locating message and save
		// nothing.
		Phone.click(a, R.id.location_tv_submit);
		assertEquals("正在定位，请稍后再试", Phone.message(a));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.2371);
		here.setLongitude(120.1433);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		// Only after the fix shows in the current-position fields may the second submit save it.
		waitFor(() -> text(a, R.id.location_tv_now_lat).equals("30.2371"));
		assertEquals("120.1433", text(a, R.id.location_tv_now_lon));
		Phone.click(a, R.id.location_tv_submit);
		waitFor(() -> "保存成功".equals(Phone.message(a)));
		// Reopening through a new list shows the saved position came back from the server, not
		// from the old screen.
		LocationActivity again = point6();
		assertEquals("纬度:30.2371", text(again, R.id.location_tv_used_lat));
		assertEquals("经度:120.1433", text(again, R.id.location_tv_used_lon));
	}

	/** A point with no longitude yet opens; the list asked for logged out, or while the server is down, does not hang. */
	@Test
	public void missingLongitudeLoggedOutAndOutage() throws Exception {
		Phone.setUp();
		// An empty longitude extra is shown as 0.0, while the latitude string is shown exactly as
		// passed.
		LocationActivity half = Phone.launch(LocationActivity.class, new Intent().putExtra("point_id", 6L).putExtra("point_lon", "").putExtra("point_lat", "30.2360"));
		assertEquals("经度:0.0 纬度:30.2360", text(half, R.id.location_tv_used_lon) + " " + text(half, R.id.location_tv_used_lat));
		// This launch happens before login, and the test asserts nothing about it beyond its
		// returning.
		Phone.launch(PointManagerActivity.class, new Intent());
		Phone.login("13800000000", "admin123");
		// With the list route marked down, the fresh list must end in the retry message rather
		// than wait forever.
		Phone.down("Point/getPointList");
		PointManagerActivity m = Phone.launch(PointManagerActivity.class, new Intent());
		waitFor(() -> "请重试".equals(Phone.message(m)));
	}
}
