/*
 * Drives the main map screen under Robolectric, starting from app launch. LoadActivity runs first,
 * and once it finishes, the intent it issued is used to build MainActivity. The single test then
 * walks one session in order, because each step relies on the state the previous one left behind:
 * the provider warnings, an area marker tap, the satellite switch, locating after GPS and
 * Bluetooth are turned on, the denied-permission path to app settings, and finally a lost network.
 * The static helpers find markers among the MapView's child views and read the intents the
 * activities launch; StartButtonTest reuses started.
 */
package com.selribex.srt;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.text;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.selribex.srt.activity.ActionActivity;
import com.selribex.srt.activity.LoadActivity;
import com.selribex.srt.model.AreaLoc;
import com.selribex.srt.model.AreaLocList;
import com.selribex.srt.model.LocPointmap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Job 7: the map from the start, with its area markers, map type, locate button and warnings. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/** The marker of the given kind that shows name, once each of the names shows on one; an area or checkpoint may get more than one. */
	static Marker marker(Activity main, String kind, Collection<String> names, String name) {
		MapView map = main.findViewById(R.id.location_mapview);
		Map<String, Marker> shown = new HashMap<>();
		// Each poll clears and rebuilds the map of markers, because markers can appear over
		// several looper turns; putIfAbsent keeps the first marker seen for a name, so later
		// duplicates of an area or checkpoint are ignored.
		waitFor(() -> {
			shown.clear();
			// Markers are recognised only through a child view's tag; children tagged with
			// anything else, or with a marker whose title differs from kind, are skipped.
			for (int i = 0; i < map.getChildCount(); i++)
				if (map.getChildAt(i).getTag() instanceof Marker m && kind.equals(m.getTitle()))
					shown.putIfAbsent(m.getObject() instanceof AreaLoc a ? a.getArea_cn() : ((LocPointmap) m.getObject()).getPointmap_cn(), m);
			// The wait ends only when every requested name has a marker, so a name that never
			// shows makes waitFor fail after its 20-second deadline.
			return shown.keySet().containsAll(names);
		});
		// name need not be one of names; if no marker for it appeared, the result is null.
		return shown.get(name);
	}

	static void tap(Activity main, Marker m) {
		MapView map = main.findViewById(R.id.location_mapview);
		// The tag is compared by identity, so only views holding this exact Marker object are
		// clicked, and every such view gets a click.
		for (int i = 0; i < map.getChildCount(); i++) if (map.getChildAt(i).getTag() == m) click(map.getChildAt(i));
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls give successive
	 * launches; the one-element array lets the lambda hand the intent back out.
	 */
	static Intent started(Activity a) {
		Intent[] i = {null};
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** The area markers open their events; map type switch; locate; Bluetooth, GPS and network warnings. */
	@Test
	public void mapShowsAreasLocatesAndWarns() throws Exception {
		Application app = Phone.setUp();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers start disabled so that the first info text carries the GPS warning next
		// to the Bluetooth one.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		LoadActivity load = Phone.launch(LoadActivity.class, new Intent(Intent.ACTION_MAIN));
		waitFor(load::isFinishing);
		// MainActivity is built from the exact intent LoadActivity started, and only after
		// LoadActivity has finished.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, started(load)).setup();
		MainActivity main = c.get();
		assertEquals("   您的蓝牙未打开,请在手机【设置】中打开；  您的GPS定位服务未打开,请在手机【设置】中打开；", text(main, R.id.main_txt_info));

		Set<String> areas = new HashSet<>();
		// The helper waits for markers of every area in the loaded list, not just the one tapped,
		// so the map must have placed all of them.
		for (AreaLoc a : AreaLocList.getInstance().getArea()) areas.add(a.getArea_cn());
		tap(main, marker(main, "area", areas, "滨江公园"));
		Intent area = started(main);
		assertEquals(ActionActivity.class.getName(), area.getComponent().getClassName());
		// The area id travels as a long extra; getLongExtra falls back to 0 when the extra is
		// missing.
		assertEquals(2, area.getLongExtra("AREA_ID", 0));

		AMap map = ((MapView) main.findViewById(R.id.location_mapview)).getMap();
		click(main, R.id.main_img_map);
		click(main, R.id.main_img_popmap2);
		// The map type is read by reflection from AMap's mapType field after the second popup
		// option is chosen, which must also close the popup.
		assertEquals(AMap.MAP_TYPE_SATELLITE, (int) ReflectionHelpers.getField(map, "mapType"));
		assertEquals(View.GONE, main.findViewById(R.id.main_ly_popmap).getVisibility());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// A pause and resume make the screen recheck GPS and Bluetooth; with both now on, the info
		// bar must hide.
		c.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.main_ly_info).getVisibility());
		click(main, R.id.main_img_loc);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.25);
		here.setLongitude(120.15);
		// The simulated GPS fix must move the camera target to its latitude, at zoom 15.
		shadowOf(lm).simulateLocation(here);
		waitFor(() -> ((LatLng) ReflectionHelpers.getField(map, "target")).latitude == 30.25);
		assertEquals(15f, (float) ReflectionHelpers.getField(map, "zoom"), 0);

		// With fine location denied, the locate button must show a permission popup whose confirm
		// opens this package's details screen in Settings.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		click(main, R.id.main_img_loc);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertEquals("权限提示", ((TextView) pop.getContentView().findViewById(R.id.popconfirm_txt_title)).getText().toString());
		click(pop.getContentView().findViewById(R.id.popconfirm_btn_confirm));
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.selribex.srt", settings.getDataString());

		// A null active network makes the next resume show the network message in place of the
		// device warnings.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		c.pause().resume();
		assertEquals("   您的当前网络不给力，请耐心等待....", text(main, R.id.main_txt_info));
	}
}
