/*
 * Checks the pass QR code of a logged-in player with a running game. The test reads the QR bitmap
 * that Picasso loads into the menu popup, decodes it with ZXing, and feeds the text back through
 * QrScanTest.scan to open the pass page in WebActivity. It then presses the page's Success button
 * through its JavaScript interface, and expects the pass image popup, whose tap opens the task
 * page. The helpers success and image are shared with the other job tests.
 */
package com.selribex.srt;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.popup;
import static com.selribex.srt.Phone.text;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selribex.srt.activity.WebActivity;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the pass QR, and the pass page's Success() bringing the pass image and then the task page. */
@RunWith(RobolectricTestRunner.class)
public class PassTest {
	@Test
	public void passPageSuccessShowsPassThenTask() throws Exception {
		Phone.setUp();
		Phone.login("13900000001", "player123");
		MainActivity main = Phone.launch(MainActivity.class, new Intent());
		waitFor(() -> "任务书".equals(text(main, R.id.main_txt_strat)));
		click(main, R.id.main_img_plus);
		click(popup(R.id.popmain_ly_qrcode));
		// The popup's QR must have replaced its loading placeholder before its pixels are read.
		Bitmap code = image(popup(R.id.popqrcode_img_code), R.drawable.img_loading2);
		int[] px = new int[code.getWidth() * code.getHeight()];
		code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// The ARGB pixels go through a luminance source and a hybrid binarizer so QRCodeReader can
		// decode the code's text.
		String pass = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText();
		assertEquals(GameStateTest.TASK + "TaskPass/pass/myline_id/1", pass);

		// Scanning the decoded pass from the map yields the intent that opens the pass page.
		WebActivity page = Phone.launch(WebActivity.class, QrScanTest.scan(main, pass));
		success(page);
		// Success() has to finish the pass page at once, before the image popup is checked.
		assertTrue(page.isFinishing());
		waitFor(() -> popup(R.id.poppass_img_pass) != null);
		ImageView img = popup(R.id.poppass_img_pass);
		image(img, R.drawable.img_loading);
		click(img);
		assertEquals(GameStateTest.TASK + "Taskv3/task/myline_id/1/imei/" + Phone.IMEI,
				shadowOf(main).getNextStartedActivity().getStringExtra(WebActivity.INTENT_URL));
	}

	/** Loads the page the WebView shows and presses its android.Success() button through the page's "android" interface. */
	static void success(WebActivity page) throws Exception {
		WebView web = page.findViewById(R.id.web_webView);
		// The page is fetched again with an empty POST body, to confirm it really offers an
		// android.Success() button before that method is called.
		String html = GameStateTest.post(shadowOf(web).getLastLoadedUrl(), "");
		assertTrue(html, html.contains("onclick=\"android.Success()\""));
		Object android = shadowOf(web).getJavascriptInterface("android");
		Method success = android.getClass().getMethod("Success");
		// setAccessible lets the reflective call work even when the interface object's class is
		// not public.
		success.setAccessible(true);
		success.invoke(android);
		// Idling the main looper runs whatever Success() posted, such as closing the page and
		// showing the pass popup.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for Picasso to replace the placeholder and gives the loaded image. */
	static Bitmap image(ImageView v, int placeholder) {
		// The wait compares the resource id the current drawable came from, so it continues while
		// the placeholder is shown; the cast then assumes Picasso set a BitmapDrawable.
		waitFor(() -> shadowOf(v.getDrawable()).getCreatedFromResId() != placeholder);
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}
}
