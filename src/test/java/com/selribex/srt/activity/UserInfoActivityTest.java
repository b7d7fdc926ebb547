/*
 * One Robolectric test walks the profile screen. It seeds 1 MiB of cache plus a preferences entry,
 * then checks the shown name, the masked phone and the cache size. It then clears the cache,
 * follows each link and the call line, and logs out.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import com.selribex.srt.model.Customer;
import com.selribex.srt.util.SharedData;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the profile. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	/** Name, masked phone, cache size; clear cache; the links' screens; log out. */
	@Test
	public void profileClearsCacheOpensLinksAndLogsOut() throws Exception {
		Application app = Phone.setUp();
		Phone.login("13900000001", "player123");
		File img = new File(app.getCacheDir(), "img");
		// 1 << 20 is 1,048,576 bytes, which the screen must show as 1.00MB.
		Files.write(img.toPath(), new byte[1 << 20]);
		app.getSharedPreferences("cache", 0).edit().putString("k", "v").commit();
		UserInfoActivity info = Phone.launch(UserInfoActivity.class, new Intent());
		assertEquals("小明", text(info, R.id.userinfo_txt_name));
		// The middle four digits of the phone are masked.
		assertEquals("139****0001", text(info, R.id.userinfo_txt_code));
		assertEquals("1.00MB", text(info, R.id.userinfo_txt_cache));
		click(info, R.id.userinfo_txt_clear);
		click(Phone.popup(R.id.popconfirm_btn_confirm));
		assertEquals("0.00MB", text(info, R.id.userinfo_txt_cache));
		assertFalse(img.exists());
		assertTrue(app.getSharedPreferences("cache", 0).getAll().isEmpty());
		int[] links = {R.id.userinfo_img_head, R.id.userinfo_txt_myline, R.id.userinfo_txt_myorder, R.id.userinfo_txt_mycard, R.id.userinfo_txt_about};
		Class<?>[] to = {UserEditActivity.class, MyLineActivity.class, OrderActivity.class, MyBagActivity.class, AboutActivity.class};
		// links[i] must start to[i]. getNextStartedActivity removes the intent it returns, so each
		// check sees only that click's start.
		for (int i = 0; i < links.length; i++) {
			click(info, links[i]);
			assertEquals(to[i].getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		}
		click(info, R.id.userinfo_txt_online);
		click(Phone.popup(R.id.popconfirm_btn_confirm));
		// The hotline needs a confirm before an ACTION_CALL to the fixed number starts.
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getDataString());
		click(info, R.id.userinfo_bt_exit);
		assertTrue(info.isFinishing());
		// Logging out resets the shared Customer to id 0 and blanks the stored token.
		assertEquals(0, Customer.getInstance().getCustomer_id());
		assertEquals("", SharedData.getSharedData(app, "customer_token"));
	}
}
