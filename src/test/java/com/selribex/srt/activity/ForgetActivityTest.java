package com.selribex.srt.activity;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.sms;
import static com.selribex.srt.Phone.smsCount;
import static com.selribex.srt.Phone.text;
import static com.selribex.srt.Phone.type;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import com.selribex.srt.model.Customer;
import com.selribex.srt.model.Vdata;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 4: a new password, by SMS code or from the profile. */
@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {
	@Before
	public void setUp() throws Exception {
		Phone.setUp();
	}

	/** Types the new password twice on the password page, sends it, and logs in with it. */
	private static void newPassword(ForgetActivity f, String phone) {
		waitFor(() -> f.findViewById(R.id.setnewpwd_ext_pwd) != null);
		type(f, R.id.setnewpwd_ext_pwd, "new456");
		type(f, R.id.setnewpwd_ext_pwd2, "new456");
		click(f, R.id.setnewpwd_btn_finish);
		waitFor(f::isFinishing);
		Customer.getInstance().logout();
		Phone.login(phone, "new456");
		assertEquals(phone, Customer.getInstance().getCustomer_code());
	}

	/** An SMS code logs in and opens the password page; the new password then logs in. */
	@Test
	public void smsCodeSetsNewPassword() throws Exception {
		Phone.register("13710000003", "old123");
		Customer.getInstance().logout();
		ForgetActivity f = Phone.launch(ForgetActivity.class, new Intent());
		int before = smsCount();
		type(f, R.id.forget_ext_code, "13710000003");
		click(f, R.id.forget_btn_vcode);
		type(f, R.id.forget_ext_vcode, sms("13710000003", before));
		click(f, R.id.forget_btn_next);
		newPassword(f, "13710000003");
	}

	/** Closing the screen during the resend countdown stops the countdown. */
	@Test
	public void closingStopsCountdown() throws Exception {
		Vdata.getInstance().setVdata("");
		ActivityController<ForgetActivity> screen = Robolectric.buildActivity(ForgetActivity.class, new Intent()).setup();
		ForgetActivity f = screen.get();
		waitFor(() -> !"".equals(Vdata.getInstance().getVdata()));
		type(f, R.id.forget_ext_code, "13900000001");
		click(f, R.id.forget_btn_vcode);
		waitFor(() -> text(f, R.id.forget_btn_vcode).equals("剩余59秒"));
		screen.pause().stop().destroy();
		long left = f.seconds;
		Thread.sleep(1500);
		assertEquals(left, f.seconds);
	}

	/** From the profile (M=1) a logged-in user goes straight to the password page. */
	@Test
	public void profileChangesPassword() throws Exception {
		Phone.register("13710000004", "old123");
		UserEditActivity edit = Phone.launch(UserEditActivity.class, new Intent());
		click(edit, R.id.useredit_txt_pwd_v);
		newPassword(Phone.next(edit, ForgetActivity.class), "13710000004");
	}
}
