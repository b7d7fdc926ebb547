package com.selribex.srt;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;
import com.selribex.srt.activity.BaseActivity;
import com.selribex.srt.activity.LoginActivity;
import com.selribex.srt.activity.RegisterActivity;
import com.selribex.srt.model.Customer;
import com.selribex.srt.model.Vdata;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The phone's part under Robolectric, and a user's way through the app's screens, for the job tests. */
public final class Phone {
	public static final String IMEI = "a1b2c3d4e5f60718";

	private Phone() {}

	/** A fresh phone: the backend stand-in running, a device id, every permission, nobody logged in. */
	public static Application setUp() throws Exception {
		backend.Backend.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, IMEI);
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
				.requestedPermissions);
		Customer.getInstance().logout();
		down();
		return app;
	}

	/** Makes the backend stand-in answer these routes (as "Orders/getList") with 503, as an outage would; none when empty. */
	public static void down(String... routes) {
		System.setProperty("backend.down", String.join(",", routes));
	}

	/** Starts an activity as the launcher or another app would. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that `from` asked for, with the intent it gave. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
		}
		return launch(expected, intent);
	}

	/** A view of the popup window shown last. */
	public static <T extends View> T popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Logs in through LoginActivity, as a user does before the screen under test. */
	public static void login(String phone, String password) {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.login_ext_code, phone);
		type(login, R.id.login_ext_pwd, password);
		click(login, R.id.login_btn_login);
		waitFor(login::isFinishing);
	}

	/** Opens sign-up (which fetches vdata) and asks for a code for phone. */
	public static RegisterActivity askCode(String phone) {
		Vdata.getInstance().setVdata("");
		RegisterActivity reg = Phone.launch(RegisterActivity.class, new Intent());
		waitFor(() -> !"".equals(Vdata.getInstance().getVdata()));
		type(reg, R.id.register_ext_code, phone);
		click(reg, R.id.register_btn_vcode);
		return reg;
	}

	/** Registers phone through both sign-up pages, as a user does; ends logged in. */
	public static void register(String phone, String pwd) throws Exception {
		int before = smsCount();
		RegisterActivity reg = askCode(phone);
		type(reg, R.id.register_ext_vcode, sms(phone, before));
		click(reg, R.id.register_btn_next);
		waitFor(() -> reg.findViewById(R.id.setpwd_ext_name) != null);
		type(reg, R.id.setpwd_ext_name, "新用户");
		type(reg, R.id.setpwd_ext_pwd, pwd);
		type(reg, R.id.setpwd_ext_pwd2, pwd);
		click(reg, R.id.setpwd_btn_finish);
		waitFor(reg::isFinishing);
	}

	/** Runs what other threads posted to the main looper, moving the clock on, until done holds. */
	public static void waitFor(BooleanSupplier done) {
		long deadline = System.nanoTime() + 20_000_000_000L;
		while (!done.getAsBoolean()) {
			if (System.nanoTime() > deadline) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** Pulls to refresh, as a user's swipe does: the spinner shows and the layout's own listener runs. */
	public static void pull(SwipeRefreshLayout layout) {
		layout.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The last message of BaseActivity's MsgBox or progress dialog, "" when it has none. */
	public static String message(BaseActivity a) {
		if (a.progress == null) return "";
		return ((TextView) a.progress.findViewById(R.id.dialog_message)).getText().toString();
	}

	/** Waits for the backend stand-in's SMS to this phone number and gives its code. */
	public static String sms(String phone, int before) throws IOException {
		Path file = Path.of("target/stub-sms.txt");
		String[] code = {null};
		waitFor(() -> {
			try {
				List<String> lines = Files.exists(file) ? Files.readAllLines(file) : List.of();
				for (int i = before; i < lines.size(); i++) {
					if (lines.get(i).startsWith(phone + " ")) code[0] = lines.get(i).substring(phone.length() + 1);
				}
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			return code[0] != null;
		});
		return code[0];
	}

	/** How many SMS lines the backend stand-in has sent so far. */
	public static int smsCount() throws IOException {
		Path file = Path.of("target/stub-sms.txt");
		return Files.exists(file) ? Files.readAllLines(file).size() : 0;
	}
}
