package com.selribex.srt.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.selribex.srt.model.AreaLocList;
import com.selribex.srt.model.Customer;
import com.selribex.srt.model.Vdata;
import com.selribex.srt.service.OkHttpClientManager;
import com.selribex.srt.view.MyDialog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared base for the app's screens: onCreate records the API level, the Settings.Secure
 * ANDROID_ID as imei, the shared Customer and AreaLocList instances, screen metrics and a
 * translucent status bar. It also fetches vdata from the server when the shared Vdata value is
 * empty. One MyDialog serves as both the loading spinner (showProgress) and a short message box
 * (MsgBox), while a single Timer counts seconds and posts to BaseHandler to hide it or report a
 * timeout. hideProgress closes the dialog and resets that timer, and onDestroy calls it. Helpers
 * check network, location-provider and Bluetooth state, show or hide a network-error view from a
 * ViewStub, and build 500 ms slide animations.
 */
public class BaseActivity extends Activity {
	protected Customer customer;
	protected int currentapiVersion;
	/**
	 * Filled from the default display in onCreate; zero before that.
	 */
	public float window_density;
	public int window_height;
	public int window_width;
	public AreaLocList arealoc;

	protected String imei;
	protected String vdata;
	private TimerTask baseTask;
	private Timer basetimer;
	private BaseHandler basehandler;
	/**
	 * Seconds since the timer started; incremented on the Timer thread and reset to 0 by
	 * stopTimerMsg.
	 */
	private int sec;
	/**
	 * Seconds after which the loading dialog is hidden and replaced by the timeout message.
	 */
	private int timeout = 30;
	public final static int HANDLER_TIMEOUT = 1;
	public final static int HANDLER_HIDE = 2;
	/**
	 * The one dialog shared by showProgress and MsgBox; created on first use and then reused.
	 */
	public MyDialog progress;
	public View layout_net_error;

	/**
	 * Weak reference so ticks queued after the activity is gone do nothing; created in onCreate,
	 * so messages are handled on the main thread.
	 */
	static class BaseHandler extends Handler {

		private WeakReference<BaseActivity> mOuter;

		public BaseHandler(BaseActivity activity) {
			mOuter = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case HANDLER_TIMEOUT:
					outer.MsgBox("加载超时");
					break;
				case HANDLER_HIDE:
					outer.hideProgress();
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentapiVersion = Build.VERSION.SDK_INT;
		// imei holds the ANDROID_ID setting, and subclasses send it as the "imei" form field.
		imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Window window = getWindow();
		customer = Customer.getInstance();
		arealoc = AreaLocList.getInstance();
		// 透明状态栏
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// The content frame may have no child yet when a subclass calls super.onCreate before
		// setContentView, as the activities shown do, so the child is null-checked.
		ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
		View mContentChild = mContentView.getChildAt(0);
		if (mContentChild != null) {
			ViewCompat.setFitsSystemWindows(mContentChild, false);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		window_height = dm.heightPixels;
		window_width = dm.widthPixels;
		window_density = dm.density;

		vdata = Vdata.getInstance().getVdata();
		// A non-empty value cached in the Vdata singleton skips the request; only null or ""
		// triggers it.
		if (vdata == null || vdata.equals("")) {
			getVdata();
		}

		// Set after getVdata may have started the timer; the timer task reads this field only when
		// it fires, one second after scheduling.
		basehandler = new BaseHandler(this);
	}

	/**
	 * On "Code" 1 the "Msg" string is stored both in the field and in the Vdata singleton. Any
	 * other code or a failed request sets the field to "", and unparsable JSON leaves it as it
	 * was.
	 */
	public void getVdata() {
		if (vdata == null || vdata.equals("")) {
			showProgress();
			RequestBody formBody = new FormBody.Builder().add("imei", imei).build();
			OkHttpClientManager.getInstance().postAsynHttp("https://www.service.example/app/index.php/Home/Util/getVdata",
					formBody, new OkHttpClientManager.HttpInterface() {
						@Override
						public void success(String res) {
							hideProgress();
							try {
								JSONObject json = new JSONObject(res);
								int state = json.getInt("Code");
								if (state == 1) {
									vdata = json.getString("Msg");
									Vdata.getInstance().setVdata(vdata);
								} else {
									vdata = "";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void error(String error) {
							hideProgress();
							vdata = "";
						}
					});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 判断网络是否可用
	 */
	public boolean isNetConnect() {
		// 获得网络连接服务
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// Requires both isConnected and the CONNECTED state; no active network gives false.
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * 判断GPS是否打开
	 */
	public boolean isGPSoPen() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean isgps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isnetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True when either GPS or the network location provider is enabled, so it returns true
		// with GPS off if network location is on.
		if (isgps || isnetwork) {
			return true;
		}
		return false;
	}

	/**
	 * 判断蓝牙是否开启
	 */
	public boolean isBluetoothEnabled() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on devices without Bluetooth, so both Bluetooth checks
		// give false there.
		if (bluetoothAdapter != null) {
			return bluetoothAdapter.isEnabled();
		}
		return false;
	}

	/**
	 * 判断蓝牙是否正在扫描
	 */
	public boolean isBluetoothRunning() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			return bluetoothAdapter.isDiscovering();
		}
		return false;
	}

	/**
	 * The stub is looked up and inflated only on the first call. inflate replaces the stub in the
	 * layout, so later calls reuse the inflated view and ignore layoutId.
	 */
	public void showNetErrorView(int layoutId) {
		if (layout_net_error != null) {
			layout_net_error.setVisibility(View.VISIBLE);
		} else {
			ViewStub vs_net_error = (ViewStub) findViewById(layoutId);
			layout_net_error = vs_net_error.inflate();
		}
	}

	public void hideNetErrorView() {
		if (layout_net_error != null) {
			layout_net_error.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog and cancels the timer so neither outlives the activity.
		hideProgress();
		System.gc();
	}

	/**
	 * Shows strMsg without the progress bar and asks the timer to hide it after 2 ticks. If a
	 * timer is already running, startTimerMsg keeps it and its earlier target, so the message
	 * closes when that countdown ends. Exceptions are swallowed.
	 */
	public void MsgBox(String strMsg) {
		try {
			if (progress == null) {
				progress = new MyDialog(this);
			}

			progress.setMessage(strMsg, false);
			progress.setShowBar(false);
			progress.show();
			startTimerMsg(2);
		} catch (Exception e) {
		}
	}

	/**
	 * Starts a Timer only when none exists; the first tick comes 1 s after scheduling, then one
	 * per second. At sec == sc it posts HANDLER_HIDE, and from sec 30 on it posts HANDLER_TIMEOUT
	 * on every tick. Example with sc = 30: at tick 30 both messages go out in that order, so the
	 * handler first hides the dialog and stops the timer, then MsgBox shows the timeout text and
	 * starts a new 2-second timer. With sc = 2, the hide at tick 2 stops the timer long before 30.
	 */
	private void startTimerMsg(final int sc) {
		if (basetimer == null) {
			basetimer = new Timer();
			baseTask = new TimerTask() {
				@Override
				public void run() {
					sec += 1;
					if (sec == sc) {
						basehandler.sendEmptyMessage(HANDLER_HIDE);
					}
					if (sec >= timeout) {
						basehandler.sendEmptyMessage(HANDLER_TIMEOUT);
					}
				}
			};
			basetimer.schedule(baseTask, 1000, 1000);
		}
	}

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so both references are cleared and
	 * startTimerMsg builds a new pair; sec returns to 0 so the next countdown starts fresh.
	 */
	private void stopTimerMsg() {
		if (basetimer != null) {
			basetimer.cancel();
			basetimer = null;
		}

		if (baseTask != null) {
			baseTask.cancel();
			baseTask = null;
		}

		sec = 0;
	}

	protected void showProgress() {
		try {
			// One dialog, shared with MsgBox: a second call while it shows keeps it and its countdown.
			if (progress == null) {
				progress = new MyDialog(this);
			}
			progress.setMessage("加载中...", false);
			progress.setShowBar(true);
			if (!progress.isShowing()) {
				progress.show();
				// The timer starts only when the dialog was hidden, with sc equal to timeout, so a
				// load still open after 30 s is closed and replaced by the timeout message.
				startTimerMsg(timeout);
			}
		} catch (Exception e) {
		}
	}

	protected void hideProgress() {
		try {
			if (progress != null) {
				// With no dialog created yet this does nothing; otherwise the dialog is cancelled
				// before the timer is stopped, and exceptions are swallowed.
				progress.cancel();
				stopTimerMsg();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Slides a view from one full own height below its place up into place over 500 ms; downAmima
	 * does the reverse.
	 */
	public TranslateAnimation upAmima() {
		TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		return mShowAction;
	}

	public TranslateAnimation downAmima() {
		TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}
}
