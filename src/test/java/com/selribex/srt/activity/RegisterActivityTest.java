/*
 * Robolectric tests of sign-up. One registers a new phone and checks the logged-in Customer and
 * the stored token. The other asks for a code and checks that a short code and a wrong code are
 * both refused.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.message;
import static com.selribex.srt.Phone.sms;
import static com.selribex.srt.Phone.smsCount;
import static com.selribex.srt.Phone.text;
import static com.selribex.srt.Phone.type;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import com.selribex.srt.model.Customer;
import com.selribex.srt.util.SharedData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: sign-up with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp();
	}

	/** Code, nickname and password register the phone and log it in. */
	@Test
	public void registersAndLogsIn() throws Exception {
		Phone.register("13710000001", "pass123");
		assertEquals("13710000001", Customer.getInstance().getCustomer_code());
		assertEquals("新用户", Customer.getInstance().getCustomer_cn());
		assertEquals(Customer.getInstance().getCustomer_token(), SharedData.getSharedData(app, "customer_token"));
	}

	/** The code starts the countdown; a code of 4 characters or a wrong one keeps the first page. */
	@Test
	public void wrongCodeIsRefused() throws Exception {
		// The count taken before asking lets sms pick out the code sent by this request.
		int before = smsCount();
		RegisterActivity reg = Phone.askCode("13710000002");
		String code = sms("13710000002", before);
		waitFor(() -> "验证码已发送".equals(message(reg)));
		waitFor(() -> text(reg, R.id.register_btn_vcode).equals("剩余59秒"));
		// Dropping the first character leaves the code one short: a code 04217 becomes 4217, which
		// is refused as a format error.
		type(reg, R.id.register_ext_vcode, code.substring(1));
		click(reg, R.id.register_btn_next);
		assertEquals("验证码格式有误", message(reg));
		// Choosing 11111 only when the code is 00000 guarantees a well-formed but wrong code.
		type(reg, R.id.register_ext_vcode, code.equals("00000") ? "11111" : "00000");
		click(reg, R.id.register_btn_next);
		waitFor(() -> "验证码错误或已失效".equals(message(reg)));
		// The password page's name field is absent, so the activity stayed on its first page.
		assertNull(reg.findViewById(R.id.setpwd_ext_name));
	}
}
