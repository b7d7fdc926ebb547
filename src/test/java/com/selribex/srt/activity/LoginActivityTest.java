/*
 * Checks the login screen: the button enables only with an 11-digit number and a password of at
 * least 6 characters, the eye icon toggles password visibility, clear empties the number, and
 * success stores the customer and token and closes the screen. A wrong password shows the server's
 * message and leaves no customer.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.click;
import static com.selribex.srt.Phone.message;
import static com.selribex.srt.Phone.type;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.selribex.srt.Phone;
import com.selribex.srt.R;
import com.selribex.srt.model.Customer;
import com.selribex.srt.util.SharedData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private Application app;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp();
		// Each test starts on a fresh login screen after Phone.setUp.
		login = Phone.launch(LoginActivity.class, new Intent());
	}

	/** Login enables at 11 digits and 6 characters; show/hide and clear work; success stores customer and token. */
	@Test
	public void loginStoresCustomerAndTokenAndCloses() {
		View ok = login.findViewById(R.id.login_btn_login);
		EditText pwd = login.findViewById(R.id.login_ext_pwd);
		type(login, R.id.login_ext_code, "13900000001");
		// Five characters keep the button disabled; the nine-character password below enables it.
		type(login, R.id.login_ext_pwd, "playe");
		assertFalse(ok.isEnabled());
		type(login, R.id.login_ext_pwd, "player123");
		assertTrue(ok.isEnabled());
		click(login, R.id.login_img_show);
		// Each tap on the eye icon switches the password field between these two input types.
		assertEquals(145, pwd.getInputType());
		click(login, R.id.login_img_show);
		assertEquals(129, pwd.getInputType());
		// Clearing the number disables the button again, so it is typed back before logging in.
		click(login, R.id.login_img_clear);
		assertEquals("", Phone.text(login, R.id.login_ext_code));
		assertFalse(ok.isEnabled());
		type(login, R.id.login_ext_code, "13900000001");
		click(ok);
		waitFor(login::isFinishing);
		assertEquals("13900000001", Customer.getInstance().getCustomer_code());
		// The stored token has to match the logged-in customer's token, because the start screen
		// logs in with it later.
		assertEquals(Customer.getInstance().getCustomer_token(), SharedData.getSharedData(app, "customer_token"));
	}

	/** A wrong password shows the server's message and stays. */
	@Test
	public void wrongPasswordShowsServerMessage() {
		type(login, R.id.login_ext_code, "13900000001");
		type(login, R.id.login_ext_pwd, "wrong123");
		click(login, R.id.login_btn_login);
		waitFor(() -> "密码错误".equals(message(login)));
		assertFalse(login.isFinishing());
		// A customer id of 0 means no customer was set by the failed login.
		assertEquals(0, Customer.getInstance().getCustomer_id());
	}
}
