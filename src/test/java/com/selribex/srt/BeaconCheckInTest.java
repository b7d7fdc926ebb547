/*
 * Tests beacon check-in on the map screen by feeding scan results straight into the scan callback
 * and reading the screen. The test sets up Bluetooth on, an accelerometer, an account with a game,
 * and the map. It then starts the scan service from the Intent the map issued. It checks the
 * signal threshold, the confirm popup, the task page, the moving on after Success, the scan button
 * with Bluetooth off, and recovery after a shake.
 */
package com.selribex.srt;

import static com.selribex.srt.GameStateTest.TASK;
import static com.selribex.srt.Phone.IMEI;
import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.text;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;
import com.selribex.srt.activity.WebActivity;
import com.selribex.srt.service.BluetoothLeService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Job 10: check-in by Bluetooth beacon, through the scan service's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BeaconCheckInTest {
	/**
	 * Sends one sighting of device AA:BB:CC:DD:EE:<mac> with empty scan data. Idling the main
	 * looper then delivers the resulting broadcast.
	 */
	private static void beacon(BluetoothAdapter.LeScanCallback scan, String mac, int rssi) {
		scan.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:" + mac), rssi, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A needed beacon above the threshold opens the task page, whose Success moves the map on; others are rechecked; scan button, Bluetooth off, shake. */
	@Test
	public void neededBeaconOpensTaskPage() throws Exception {
		Application app = Phone.setUp();
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(true);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(acc);
		long id = GameStateTest.game(GameStateTest.account("13720000003"), "EVT202500000003", 1, "");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		waitFor(() -> text(main, R.id.main_txt_strat).equals("准备"));
		// Builds the service from the Intent the map started, then runs one start command with
		// startId 1. This registers the scan callback read on the next line.
		Robolectric.buildService(BluetoothLeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		BluetoothAdapter.LeScanCallback scan = shadowOf(bt).getSingleLeScanCallback();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		click(main, R.id.main_img_plus);
		click(Phone.popup(R.id.popmain_ly_pointscan));
		// At -90 the screen only shows a weak nearby signal with no vibration. At -60 there is a
		// 1000 ms vibration and a confirm popup, so the threshold lies between -90 and -60.
		beacon(scan, "01", -90);
		assertEquals("附近信号 弱\n", text(main, R.id.main_txt_pointscan));
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		beacon(scan, "01", -60);
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		assertEquals("收到打卡点信号，是否在此开始任务？", ((TextView) Phone.popup(R.id.popconfirm_txt_info)).getText().toString());
		click(Phone.popup(R.id.popconfirm_btn_confirm));
		// The task URL carries the game id, the IMEI and the beacon MAC prefix. Each check adds
		// its two-digit suffix to it.
		String task = TASK + "Taskv3/task/myline_id/" + id + "/imei/" + IMEI + "/pointmap_mac/AA:BB:CC:DD:EE:";
		Intent open = MapTest.started(main);
		assertEquals(task + "01", open.getStringExtra(WebActivity.INTENT_URL));
		// While the map is paused, beacon 02 starts nothing. After resume and Success, the map
		// shows "任务书" and opens the task page for 02.
		c.pause();
		WebActivity page = Phone.launch(WebActivity.class, open);
		beacon(scan, "02", -60);
		assertNull(shadowOf(main).getNextStartedActivity());
		PassTest.success(page);
		assertTrue(page.isFinishing());
		c.resume();
		waitFor(() -> text(main, R.id.main_txt_strat).equals("任务书"));
		assertNotNull(Phone.popup(R.id.poppass_img_pass));
		assertEquals(task + "02", MapTest.started(main).getStringExtra(WebActivity.INTENT_URL));

		// With Bluetooth off, the scan button shows a refresh toast and stops the service. The
		// restarted service then reports the Bluetooth-off action, and the map shows "您的蓝牙未打开".
		shadowOf(bt).setEnabled(false);
		shadowOf(app).clearStartedServices();
		click(main, R.id.main_img_scan);
		assertEquals("蓝牙刷新中", Phone.message(main));
		assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Robolectric.buildService(BluetoothLeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
		waitFor(() -> text(main, R.id.main_txt_info).contains("您的蓝牙未打开"));

		shadowOf(bt).setEnabled(true);
		// 30 m/s² is above the shake threshold of about 24.5. The shake clears the Bluetooth
		// message and starts the scan service again.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {30, 0, 0}).build());
		assertFalse(text(main, R.id.main_txt_info).contains("蓝牙"));
		assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
