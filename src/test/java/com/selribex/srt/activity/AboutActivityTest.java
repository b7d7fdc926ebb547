/*
 * Checks that the about screen opened from a logged-in profile shows the app name and the version
 * 1.0.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 23: the about screen from the profile shows the app's name and version. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Test
	public void aboutFromProfile() throws Exception {
		Phone.setUp();
		Phone.login("13900000001", "player123");
		UserInfoActivity profile = Phone.launch(UserInfoActivity.class, new Intent());
		Phone.click(profile, R.id.userinfo_txt_about);
		// next checks that the profile launched AboutActivity, and starts it with the intent the
		// profile gave.
		AboutActivity about = Phone.next(profile, AboutActivity.class);
		assertEquals("定向越野", text(about, R.id.about_txt_name));
		assertEquals("当前版本：1.0", text(about, R.id.about_txt_version));
	}
}
