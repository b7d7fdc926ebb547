/*
 * Serves as a base activity that sets a translucent status bar, records screen size, device id and
 * API level, and fetches a vdata string when the Vdata singleton holds none yet. A single MyDialog
 * serves both as a loading spinner (showProgress/hideProgress) and as a short message box
 * (MsgBox). A one-second Timer counts ticks in sec and posts hide or timeout messages to
 * BaseHandler, which runs them against the activity. hideProgress is what stops that timer and
 * resets the count, so every showProgress needs a matching hideProgress. Helpers report network,
 * location and Bluetooth state and build slide animations.
 */
package com.selribex.srt.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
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

public class BaseFragmentActivity extends FragmentActivity {
	public AreaLocList arealoc;
	protected Customer customer;
	protected String imei;
	protected String vdata;
	protected int currentapiVersion;
	public int window_height;
	public int window_width;
	public float window_density;
	private BaseHandler basehandler;
	private TimerTask baseTask;
	private Timer basetimer;
	/**
	 * Seconds a loading dialog may stay up before the timeout message replaces it.
	 */
	private int timeout = 30;
	/**
	 * Ticks counted by the timer task since the current countdown began; stopTimerMsg resets it to
	 * 0.
	 */
	private int sec;
	public MyDialog progress;
	/**
	 * Message codes sent by the timer task and handled in BaseHandler.
	 */
	public static final int HANDLER_TIMEOUT = 1;
	public static final int HANDLER_HIDE = 2;
	public View layout_net_error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// The device's ANDROID_ID is what gets sent as imei in requests.
		imei = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Window window = this.getWindow();
		customer = Customer.getInstance();
		arealoc = AreaLocList.getInstance();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// The content frame may hold no child yet if no layout has been set, so the
		// fits-system-windows change is guarded.
		ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
		View mContentChild = mContentView.getChildAt(0);
		if (mContentChild != null) {
			ViewCompat.setFitsSystemWindows(mContentChild, false);
		}

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.window_height = dm.heightPixels;
		this.window_width = dm.widthPixels;
		this.window_density = dm.density;
		// A value already held by the Vdata singleton is reused; the request runs only when it is
		// null or empty.
		vdata = Vdata.getInstance().getVdata();
		if (vdata == null || vdata.equals("")) {
			getVdata();
		}
		// The timer started by getVdata's showProgress reads this field only when a tick fires,
		// one second after scheduling.
		basehandler=new BaseHandler(this);
	}

	public void getVdata() {
		if (vdata == null || vdata.equals("")) {
			showProgress();
			RequestBody formBody = new FormBody.Builder().add("imei", imei)
					.build();
			OkHttpClientManager.getInstance().postAsynHttp(
					"https://www.app-server.example/api/index.php/Home/Util/getVdata", formBody,
					new OkHttpClientManager.HttpInterface() {
						@Override
						public void success(String res) {
							hideProgress();
							try {
								// On Code 1 the Msg string is kept both here and in the singleton,
								// so later activities skip the request; any other code leaves it
								// empty, and a parse failure leaves it unchanged.
								JSONObject json = new JSONObject(res);
								if (json.getInt("Code") == 1) {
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
	protected void onSaveInstanceState(Bundle arg0) {
		super.onSaveInstanceState(arg0);
	}

	/**
	 * True only when an active network exists and reports both connected and the CONNECTED state;
	 * false if the service or the network info is missing.
	 */
	public boolean isNetConnect() {
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if either the GPS or the network location provider is enabled.
	 */
	public boolean isGPSoPen() {
		LocationManager locationManager = ((LocationManager) this
				.getSystemService(LOCATION_SERVICE));
		boolean isOpenGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isOpenNet = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isOpenGps || isOpenNet) {
			return true;
		}
		return false;
	}

	/**
	 * False on devices with no Bluetooth adapter.
	 */
	public boolean isBluetoothEnabled() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			return mBluetoothAdapter.isEnabled();
		}
		return false;
	}

	/**
	 * Reports whether a device discovery scan is in progress, not whether Bluetooth is on.
	 */
	public boolean isBluetoothRunning() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			return mBluetoothAdapter.isDiscovering();
		}
		return false;
	}

	/**
	 * The first call inflates the ViewStub found by layoutId and keeps the result; later calls
	 * only make it visible again, because an inflated stub leaves the hierarchy and cannot be
	 * found or inflated a second time.
	 */
	public void showNetErrorView(int layoutId) {
		if (layout_net_error != null) {
			layout_net_error.setVisibility(View.VISIBLE);
		} else {
			ViewStub stub = (ViewStub) findViewById(layoutId);
			layout_net_error = stub.inflate();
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
		// Cancels the dialog and its timer so no tick posts to the handler once the activity is
		// gone.
		hideProgress();
		System.gc();
	}

	/**
	 * Shows msg without the progress bar and hides it after 2 ticks. If a countdown is already
	 * running, startTimerMsg keeps it, so the dialog stays until that countdown's target; the
	 * ForgetActivity callbacks call hideProgress first, which stops it.
	 */
	public void MsgBox(String msg) {
		try {
			if (progress == null) {
				progress = new MyDialog(this);
			}
			progress.setMessage(msg, false);
			progress.setShowBar(false);
			progress.show();
			startTimerMsg(2);
		} catch (Exception e) {
		}
	}

	/**
	 * Starts a one-second repeating tick only when no timer exists. At tick sc it sends
	 * HANDLER_HIDE, and from tick timeout on it sends HANDLER_TIMEOUT. Example from showProgress:
	 * sc is 30, so tick 30 sends HIDE and then TIMEOUT. The handler hides the dialog, which stops
	 * the timer and resets sec, and then MsgBox shows the timeout text and starts a new 2-tick
	 * countdown.
	 */
	private void startTimerMsg(final int sc) {
		if (basetimer == null) {
			basetimer = new Timer();
			baseTask = new TimerTask() {
				@Override
				public void run() {
					sec = sec + 1;
					if (sec == sc) {
						basehandler.sendEmptyMessage(HANDLER_HIDE);
					}
					if (sec >= timeout) {
						basehandler.sendEmptyMessage(HANDLER_TIMEOUT);
					}
				}

			};
			basetimer.schedule(baseTask, 1 * 1000, 1 * 1000);
		}
	}

	/**
	 * Cancels both the timer and its task and resets sec, so the next countdown starts from zero.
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
				startTimerMsg(timeout);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Dismisses the dialog and stops its countdown; does nothing before the dialog has been
	 * created.
	 */
	protected void hideProgress() {
		try {
			if (progress != null) {
				progress.cancel();
				stopTimerMsg();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Holds the activity weakly so queued messages do not keep it alive; messages that arrive
	 * after it is collected are dropped.
	 */
	static class BaseHandler extends Handler {
		private WeakReference<BaseFragmentActivity> mOuter;
		public BaseHandler(BaseFragmentActivity activity) {
			mOuter = new WeakReference<BaseFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final BaseFragmentActivity outer = mOuter.get();
			if ( outer != null ) {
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
	
	/**
	 * Slides a view up from one own-height below its place to its place over 500 ms.
	 */
	public TranslateAnimation upAmima(){
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		return mShowAction;
	}
	
	/**
	 * Reverse of upAmima: slides a view from its place down by its own height over 500 ms.
	 */
	public TranslateAnimation downAmima(){
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}
}
