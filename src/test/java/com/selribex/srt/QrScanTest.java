/*
 * Checks what the map does with scanned QR codes. The helper scan opens the scanner from the plus
 * menu, fires the preview surface's creation so the camera opens, writes the QR into a camera
 * frame at the preview size, and hands that frame to the preview callback. The test covers a scan
 * while logged out, a point code, a task-server page, a foreign link, and an event code. A second
 * test checks that the three receivers the map registers are registered as not exported.
 */
package com.selribex.srt;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.text;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selribex.srt.activity.CaptureActivity;
import com.selribex.srt.activity.LineListActivity;
import com.selribex.srt.activity.WebActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Job 11: a QR code scanned from the map's menu opens what it stands for. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
	/**
	 * Base URL of the task server for pages opened by scan, such as the help page; tokens are
	 * appended to it.
	 */
	static final String TASK = "http://www.task-server.example/app/";

	@Test
	public void scannedCodesOpenTheirPages() throws Exception {
		Phone.setUp();
		MainActivity out = Phone.launch(MainActivity.class, new Intent());
		scan(out, "EVT202500000001");
		// Logged out, an event code is refused with the login prompt and starts no screen.
		assertEquals("请先登录后再试哦", Phone.message(out));

		Phone.login("13900000001", "player123");
		MainActivity main = Phone.launch(MainActivity.class, new Intent());
		waitFor(() -> "任务书".equals(text(main, R.id.main_txt_strat)));
		// A bare point code is expanded to the player's task URL, with the point's code in its
		// pointmap_qr segment.
		assertEquals(GameStateTest.TASK + "Taskv3/task/myline_id/1/imei/" + Phone.IMEI + "/pointmap_qr/QRPT000000000002",
				web(scan(main, "QRPT000000000002")));
		// A link to the task server gets the customer token appended as a query parameter.
		assertEquals(TASK + "QAhelp/find.html?customer_token=b59c67bf196a4758191e42f76670ceba", web(scan(main, TASK + "QAhelp/find.html")));
		// A foreign host that merely names the task server in its query string must open
		// unchanged, without a token.
		String other = "http://www.other.example/a?u=www.task-server.example";
		assertEquals(other, web(scan(main, other)));
		Intent lines = scan(main, "EVT202500000001");
		assertEquals(LineListActivity.class.getName(), lines.getComponent().getClassName());
		assertEquals("EVT202500000001", lines.getStringExtra("qrcode"));
		// An event code opens the line list with the code as its qrcode extra, and finishes the
		// map.
		assertTrue(main.isFinishing());
	}

	/** The map's QR, pass and beacon receivers take this app's broadcasts alone. */
	@Test
	public void receiversAreNotExported() throws Exception {
		Phone.setUp();
		MainActivity main = Phone.launch(MainActivity.class, new Intent());
		List<String> actions = new ArrayList<>();
		for (ShadowApplication.Wrapper w : shadowOf(main.getApplication()).getRegisteredReceivers()) {
			// Only receivers registered with RECEIVER_NOT_EXPORTED are counted, each by the first
			// action of its filter.
			if ((w.flags & Context.RECEIVER_NOT_EXPORTED) != 0) actions.add(w.intentFilter.getAction(0));
		}
		assertTrue(actions.toString(), actions.containsAll(List.of(MainActivity.BROADCAST_QRCODE, MainActivity.BROADCAST_PASS, MainActivity.BROADCAST_BLUETOOTH)));
	}

	/** Opens the scanner from the menu and shows its camera a QR code of text; gives what the map opens then. */
	static Intent scan(MainActivity main, String text) throws Exception {
		click(main, R.id.main_img_plus);
		click(Phone.popup(R.id.popmain_ly_sweep));
		CaptureActivity capture = Phone.next(main, CaptureActivity.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
		// Calling surfaceCreated on every callback stands in for the surface appearing, which is
		// when the scanner opens its camera.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// The frame has the size of a 4:2:0 YUV preview: width*height luma bytes plus half as many
		// chroma bytes, so 640x480 gives 307200 + 153600 = 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Only the luma plane is written, dark modules as 0 and light ones as 255, row by row with
		// x = i % width and y = i / width; the chroma bytes stay zero.
		for (int i = 0; i < size.width * size.height; i++) frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(frame);
		// Decoding has to finish the scanner within the callback itself; the looper is then idled
		// so the map can act on the result.
		assertTrue(capture.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	private static String web(Intent intent) {
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra(WebActivity.INTENT_URL);
	}
}
