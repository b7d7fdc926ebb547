/*
 * Runs the main map screen, which takes a participant through one schedule ("line") from start to
 * finish. The screen shows an AMap map with the user's position and with area or point markers,
 * depending on the schedule state. Beacon readings, QR codes and pass scans arrive through three
 * broadcast receivers. The receivers only post codes to MyHandler, so the follow-up work runs on
 * the handler's thread. OkHttpClientManager callbacks fetch the schedule id, the task refresh data
 * and the landmarks, and each callback posts the message that starts the next request or a redraw.
 * The handler paths and the click listeners share linest, myline_id, refresh and the hasAddress
 * cache, while two Timers drive a one-second clock and a three-second beacon recheck.
 */
package com.selribex.srt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.selribex.srt.activity.ActionActivity;
import com.selribex.srt.activity.BaseActivity;
import com.selribex.srt.activity.CaptureActivity;
import com.selribex.srt.activity.LineListActivity;
import com.selribex.srt.activity.LoginActivity;
import com.selribex.srt.activity.PointManagerActivity;
import com.selribex.srt.activity.ProtocolActivity;
import com.selribex.srt.activity.TeamInfoActivity;
import com.selribex.srt.activity.UserInfoActivity;
import com.selribex.srt.activity.WebActivity;
import com.selribex.srt.model.AreaLoc;
import com.selribex.srt.model.Customer;
import com.selribex.srt.model.LocPointmap;
import com.selribex.srt.model.Refresh;
import com.selribex.srt.service.BluetoothLeService;
import com.selribex.srt.service.OkHttpClientManager;
import com.selribex.srt.service.SensorManagerHelper;
import com.selribex.srt.util.Calculation;
import com.selribex.srt.util.SharedData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity inherits the fields and helpers it uses without declaring them, such as imei,
 * customer, arealoc, window_width, window_height, window_density, MsgBox, upAmima, downAmima and
 * the Bluetooth, GPS and network checks. Its state machine is keyed on linest, and setStrat is the
 * only method that moves it.
 */
@SuppressLint("InflateParams")
public class MainActivity extends BaseActivity {
	/**
	 * Action matched by the beacon receiver registered in onResume; the other two actions are
	 * matched by receivers registered in onCreate.
	 */
	public static final String BROADCAST_BLUETOOTH = "com.broadcast.BtlReceiver";
	public static final String BROADCAST_PASS = "com.broadcast.PassReceiver";
	public static final String BROADCAST_QRCODE = "com.broadcast.qrcode";
	/**
	 * Title placed on each area marker. onMarkerClickListener treats any title other than this one
	 * as a point marker.
	 */
	public static final String MARKER_ARAR = "area";
	public static final String MARKER_POINT = "point";
	/**
	 * Message codes for MyHandler. Each one has its own case in handleMessage, and a code without
	 * a case falls to default and is dropped.
	 */
	public final static int HANDLER_BLUETOOTH    = 0;// 收到蓝牙
	public final static int HANDLER_RESET        = 1; // 蓝牙重启
	public final static int HANDLER_NOBLUETOOTH = 2;// 蓝牙关闭
	public final static int HANDLER_MYLINE       = 3;// 去领取排期
	public final static int HANDLER_LOC          = 4;// 刷新地标
	public final static int HANDLER_REFRESH      = 5;// 刷新任务状态
	public final static int HANDLER_QRCODE       = 6;// 二维码扫描
	public final static int HANDLER_PASS         = 7;// 二维码通行证
    public final static int HANDLER_TIME = 8;// 任务书 时间刷新
    public final static int HANDLER_CACHETIME = 9;// 每3秒复查缓存的信标
	/**
	 * Created first in onCreate, because the timers, receivers and HTTP callbacks all post to it.
	 */
	private MyHandler handler;
	/**
	 * While true, every location update recentres the camera. Any map touch clears it, and the
	 * locate button sets it again.
	 */
	private boolean followMove   = true; // 是否锁定定位
	/**
	 * Set by HANDLER_PASS before refreshTask, so the HANDLER_REFRESH branch shows the pass popup.
	 * passDisMiss clears it and skips its own refreshTask while it is set, because that refresh
	 * has already happened.
	 */
	private boolean isPassrefresh = false; // 是否是二维码通行证采集
	/**
	 * 地图控件
	 */
	private com.amap.api.maps.MapView mMapView; // 定义一个显示地图的视图
	private AMap mAMap;// 对地图的操作都通过他进行
	private UiSettings mUiSettings;// 设置地图的各种参数设置

	/**
	 * Holds the value last passed to setStrat: -1 no schedule or not started, 0 sign-in, 1 ready,
	 * 2 task sheet, 3 finished. It is -2 only until onCreate makes the first setStrat call.
	 */
	private int linest = -2; // 活动状态
	/**
	 * Zero means no schedule. location and refreshTask then reset the state instead of sending a
	 * request, and recheckTask drops its beacon cache.
	 */
	private int myline_id = 0; // 我的排期id
	/**
	 * Latch that lets only the first matching beacon since the last onResume, or since the start
	 * popup was cancelled, vibrate and navigate.
	 */
	private boolean isReceive; // 是否接收到了信号

	/**
	 * True between onResume and onPause, so shaking only acts while the screen is in front.
	 */
	private boolean isshow;

	private MyBroadcastReceiver mBroadcastReceiver; // 广播接收器
	private QrBroadcastReceiver qBroadcastReceiver;
	private Timer timer; // 定时任务
	private TimerTask timerTask;
	/**
	 * Clock value shown in txt_time. setStrat(2) seeds it, then it counts down for line type 3 and
	 * up for every other type.
	 */
	private long seconds = 0; // 累计时间

	/**
	 * 界面变量
	 */
	private LinearLayout ly_popmap,ly_info; // 弹窗布局
	private RelativeLayout ly_bottom; // 底部布局
	private TextView txt_info,txt_pointscan,txt_time,txt_strat; // 提示消息控件/点位扫描消息/任务书计时
	/**
	 * Last banner text, so setInfo only touches the views when the message actually changes.
	 */
	private String txt = ""; // 当前提示消息
	
	private ImageView btn_map,btn_scan,btn_loc,btn_popmap1,btn_popmap2,btn_plus,btn_down,btn_start,btn_us,btn_list; // 按钮
	private PopupWindow mPopWindow; // 弹窗
	private LinearLayout ly_qrcode,ly_sweep,ly_exit,ly_point,ly_pointscan,ly_group,ly_help; // 弹窗按钮

	/**
	 * Replaced as a whole by each successful location() response, not merged.
	 */
	private List<LocPointmap> locList = new ArrayList<LocPointmap>();
	private Refresh refresh;
	private Timer cachetimer;
	private TimerTask cacheTask;

	/**
	 * Point markers currently on the map, destroyed and rebuilt by every addPointToMap call.
	 */
	private List<Marker> markerList = new ArrayList<>();
	private List<Marker> markerAreaList = new ArrayList<>();
	/**
	 * Last required beacon that was accepted. When a different matching address arrives, checkTask
	 * first sends WebActivity.BROADCAST_CLOSE.
	 */
	private String lastadd = ""; // 记录活动地标
	
	/**
	 * Cache of beacon addresses that did not match. recheckTask tests them again every three
	 * seconds, so they can still count once new refresh data lists them. The key and the value are
	 * the same string.
	 */
	private HashMap<String, String> hasAddress = new HashMap<>(); // 记录未接触过的信标
			
	private PassBroadcastReceiver  passBroadcastReceiver;// 通行证
	/**
	 * Setup order matters here. The handler exists before anything can post to it, and the MapView
	 * gets its saved state before setMyLocation calls getMap. With a MYLINE_ID extra, task status
	 * and landmarks are requested at once; without one, onResume looks a schedule up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		handler = new MyHandler(this);
		mMapView = (MapView) findViewById(R.id.location_mapview); // 获取地图控件引用
		mMapView.onCreate(savedInstanceState); // 加载地图
		setMyLocation();// 设置定位
		myline_id = getIntent().getIntExtra("MYLINE_ID", 0); // 获取排期编号
		if(myline_id!=0){ // 可以刷新数据
			refreshTask(); // 获取任务
			location(); // 获取地标
		}
		/**
		 * 摇一摇设置信息
		 */
		SensorManagerHelper sensorHelper = new SensorManagerHelper(this);
		// Shaking only acts while the screen is shown. It redraws the warning banner and starts
		// the scanning service if it is not already running.
		sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
			public void onShake() {
				if(isshow){
					setInfo();
					startBluetoothService(); // 开启蓝牙扫描
				}
			}
		});
		
		ly_popmap = (LinearLayout) findViewById(R.id.main_ly_popmap);
		ly_info = (LinearLayout) findViewById(R.id.main_ly_info);
		ly_bottom = (RelativeLayout) findViewById(R.id.main_ly_bottom);
		txt_pointscan = (TextView) findViewById(R.id.main_txt_pointscan);
		btn_map = (ImageView) findViewById(R.id.main_img_map);
		btn_scan = (ImageView) findViewById(R.id.main_img_scan);
		btn_loc = (ImageView) findViewById(R.id.main_img_loc);
		btn_popmap1 = (ImageView) findViewById(R.id.main_img_popmap1);
		btn_popmap2 = (ImageView) findViewById(R.id.main_img_popmap2);

		btn_plus = (ImageView) findViewById(R.id.main_img_plus);
		btn_down = (ImageView) findViewById(R.id.main_img_down);
		btn_start = (ImageView) findViewById(R.id.main_img_start);
		btn_us = (ImageView) findViewById(R.id.main_img_us);
		btn_list = (ImageView) findViewById(R.id.main_img_list);
		btn_start = (ImageView) findViewById(R.id.main_img_start);
		txt_info = (TextView) findViewById(R.id.main_txt_info);
		txt_time = (TextView) findViewById(R.id.main_txt_time);
		txt_strat = (TextView) findViewById(R.id.main_txt_strat);
		
		// The down button gets a click listener only. The image buttons also get onTouchListener,
		// which dims them while pressed.
		btn_map.setOnClickListener(onClickListener);
		btn_start.setOnClickListener(onClickListener);
		btn_scan.setOnClickListener(onClickListener);
		btn_loc.setOnClickListener(onClickListener);
		btn_popmap1.setOnClickListener(onClickListener);
		btn_popmap2.setOnClickListener(onClickListener);
		btn_plus.setOnClickListener(onClickListener);
		btn_down.setOnClickListener(onClickListener);
		btn_start.setOnClickListener(onClickListener);
		btn_us.setOnClickListener(onClickListener);
		btn_list.setOnClickListener(onClickListener);
		btn_map.setOnClickListener(onClickListener);
		btn_map.setOnTouchListener(onTouchListener);
		btn_scan.setOnTouchListener(onTouchListener);
		btn_loc.setOnTouchListener(onTouchListener);
		btn_start.setOnTouchListener(onTouchListener);
		btn_plus.setOnTouchListener(onTouchListener);
		btn_us.setOnTouchListener(onTouchListener);
		btn_list.setOnTouchListener(onTouchListener);
		
        
		// The QR and pass receivers live from here until onDestroy, unlike the beacon receiver,
		// which is added in onResume.
		qBroadcastReceiver = new QrBroadcastReceiver();
		IntentFilter qFilter = new IntentFilter();
		qFilter.addAction(BROADCAST_QRCODE);
		registerLocalReceiver(qBroadcastReceiver, qFilter);
        
		passBroadcastReceiver = new PassBroadcastReceiver();
		IntentFilter passFilter = new IntentFilter();
		passFilter.addAction(BROADCAST_PASS);
		registerLocalReceiver(passBroadcastReceiver, passFilter);
		// The cache timer starts now and first fires after three seconds. setStrat(-1) draws the
		// initial area markers and labels the start button.
		startTimerCache();
		setStrat(-1);
		// Any missing permission makes the screen request the whole set at once, with request code
		// 10000. Later, openLocation and openCamera check again and send the user to settings when
		// a permission is still missing.
		boolean isAllGranted = checkPermissionAllGranted(
				new String[] {
						Manifest.permission.BLUETOOTH_ADMIN,
						Manifest.permission.INTERNET,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
						});

		if (!isAllGranted) {
			ActivityCompat.requestPermissions(
					this,
					new String[] {
							Manifest.permission.BLUETOOTH_ADMIN,
							Manifest.permission.CAMERA,
							Manifest.permission.INTERNET,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE }, 10000);
		}
		
	}
	
	/**
	 * 注册只接收本应用广播的接收器（Android 13起不导出）
	 */
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The RECEIVER_NOT_EXPORTED flag exists from API 33 (TIRAMISU). With it, these receivers
		// get only this app's own broadcasts. Older versions use the two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 判断多个权限是否已开启
	 *
	 * @param permissions
	 * @return
	 */
	private boolean checkPermissionAllGranted(String[] permissions) {
		// Returns false at the first permission not granted. An empty array returns true.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true only when the internet and both location permissions are granted. Otherwise it
	 * shows the settings popup and returns false, so the locate button does nothing further.
	 */
	private boolean openLocation(){
		boolean isopen = false;
		boolean isAllGranted = checkPermissionAllGranted(
				new String[] {Manifest.permission.INTERNET,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION});
		if (!isAllGranted) {
			popPermission("您的位置");
		}else{
			isopen= true;
		}
		return isopen;
	}
	// 开启相机
	private boolean openCamera(){
		boolean isopen = false;
		boolean isAllGranted = checkPermissionAllGranted(
				new String[] {Manifest.permission.CAMERA,Manifest.permission.INTERNET});
		if (!isAllGranted) {
			popPermission("相机");
		}else{
			isopen= true;
		}
		return isopen;
	}
	
	/**
	 * Closes any open popup first, so only one popup exists at a time in mPopWindow. The name
	 * argument is inserted into the message as the permission to enable.
	 */
	private void popPermission(String name){
		if(mPopWindow!=null&&mPopWindow.isShowing()){
			mPopWindow.dismiss();
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.popconfirm, null);
		mPopWindow = new PopupWindow(contentView, window_width, window_height, false);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		TextView txt_title = (TextView) contentView.findViewById(R.id.popconfirm_txt_title);
		TextView txt_info = (TextView) contentView.findViewById(R.id.popconfirm_txt_info);
		txt_title.setText("权限提示");
		txt_info.setText("您需要去【权限】中打开【"+name+"】的权限哦");

		Button btn_tosee = (Button) contentView.findViewById(R.id.popconfirm_btn_confirm);
		Button btn_cancel = (Button) contentView.findViewById(R.id.popconfirm_btn_cancel);
		btn_tosee.setText("去授权");
		btn_tosee.setOnClickListener(onClickListener);
		mPopWindow.showAtLocation((View) findViewById(R.id.root_layout),Gravity.TOP, 0, 0);
		
		// Opens this app's details page in system settings. The flags keep that page out of this
		// task's history and out of recents.
		btn_tosee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent);
				}
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});
	}
	
	/**
	 * 校验信标
	 * 根据排期状态来确定
	 * 
	 * @param address
	 */
	private void checkTask(String address){
		// The required addresses come as one string from refresh, and contains() is a substring
		// test. An address matches if it appears anywhere in that string, so one string can list
		// several beacons. refresh must already be set, which the linest > -1 check in the handler
		// ensures.
		String addr = refresh.getPointmap_mac(); // 需要的信标
		if(addr.contains(address)){ // 是需要的信标
			// This runs before the isReceive check, so a different required beacon sends the close
			// broadcast even while the latch is already set.
			if(!lastadd.equals(address)){ // 首次接收
				Intent broadcast = new Intent(WebActivity.BROADCAST_CLOSE);
				sendBroadcast(broadcast, null);
			}
			// On the first accepted beacon, the phone vibrates for one second and the address
			// leaves the cache. In the ready state (1), the user is asked to confirm first. In
			// every other state the task page opens directly with the address.
			if(!isReceive){ // 未接收过
				lastadd = address;
				isReceive = true;
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(1000);
				if(hasAddress.containsKey(address)){
					hasAddress.remove(address); 
				}
				if(linest != 1){
					String url = "https://www.task-server.example/app/index.php/Home/Taskv3/task/myline_id/"+myline_id+"/imei/"+imei+"/pointmap_mac/"+address;
					openWeb(url,2);
				}else{
					popComfirmStart(address);
				}
			}
		}else{
			// Unmatched addresses are cached up to a limit. When 50 are held, the map is replaced
			// by an empty one, so a 51st new address starts a fresh cache holding only itself.
			if(hasAddress.size()>=50){
				hasAddress = new HashMap<>();
			}
			if(!hasAddress.containsKey(address)){
				hasAddress.put(address, address);
			}
		}	
	}
	
	/**
	 * Iterates a copy of the keys, because checkTask may remove an entry or replace the whole map
	 * during the loop. Any exception ends the pass silently, and the next tick tries again.
	 */
	private void recheckTask(){
		try {
			for (final String key: new ArrayList<>(hasAddress.keySet())) {
				checkTask(key);
			}
			if(myline_id==0){
				hasAddress = new HashMap<>();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Does nothing if the timer already exists. The TimerTask runs on the Timer's own thread, so
	 * it only posts HANDLER_CACHETIME and recheckTask runs on the handler.
	 */
	private void startTimerCache(){
		if (cachetimer == null) {
			cachetimer = new Timer();
			cacheTask = new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(HANDLER_CACHETIME);
				}
			};
			cachetimer.schedule(cacheTask, 3000, 3000); // 3秒后开始，每3秒一次
		}
	}
	/**
	 * Cancels both the Timer and its task and clears the fields, so startTimerCache could create a
	 * fresh pair.
	 */
	private void stopTimerCache(){
		if (cachetimer != null) {
			cachetimer.cancel();
			cachetimer = null;
		}
		if (cacheTask != null) {
			cacheTask.cancel();
			cacheTask = null;
		}
	}

	/**
	 * 跳转到赛事目录扫码页
	 * @param qrcode
	 */
	private void tolinelist(String qrcode){
		// Hands the 15-character event code to LineListActivity and closes this screen.
		Log.e("qrcode",qrcode);
		Intent intent = new Intent();
		intent.putExtra("qrcode", qrcode);
		intent.setClass(this, LineListActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * 检验二维码
	 * @param qrcode
	 */
	private void checkQrcode(String qrcode){
		// Needs a logged-in customer. The code is routed by length: 15 characters opens the event
		// list, and 16 opens the check-in task page with the code appended. Any other code that
		// contains "http" opens in the web view, and anything else is ignored.
		if(customer.getCustomer_id()==0){
			MsgBox("请先登录后再试哦");
		}else{
			switch (qrcode.length()) { //格式
				case 15: // 赛事二维码
					tolinelist(qrcode);
					break;
				case 16: // 打卡二维码
					String url = "https://www.task-server.example/app/index.php/Home/Taskv3/task/myline_id/"+myline_id+"/imei/"+imei+"/pointmap_qr/"+qrcode; 
					openWeb(url,2);
					break;
				default:
					// indexOf matches "http" anywhere in the string, not only as a prefix.
					if(qrcode.indexOf("http")>-1){
						String http = qrcode;
						if(isTaskServerUrl(qrcode)){
							if(qrcode.indexOf("?")>-1){
								http+="&customer_token="+customer.getCustomer_token();
							}else{
								http+="?customer_token="+customer.getCustomer_token();
							}
						}
						openWeb(http,-1);
					}
					break;
			}
		}
	}
	
	/**
	 * 判断链接是否指向任务服务器
	 * @param url
	 * @return
	 */
	private boolean isTaskServerUrl(String url){
		try {
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
					&& "www.task-server.example".equalsIgnoreCase(uri.getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * 请求任务中的排期
	 */
	private void loadMyline(){
		// Without a login, the state is reset. Otherwise the request posts imei and the token. On
		// Code 1, the id in Msg is stored on the callback's thread, and HANDLER_MYLINE then
		// requests the task status and landmarks. Other codes and network errors change nothing.
		if(customer.getCustomer_id()==0){ // 没有登录 
			setStrat(-1);
		}else{
			RequestBody formBody = new FormBody.Builder()
					.add("imei", imei)
					.add("customer_token", customer.getCustomer_token())
					.build();
			OkHttpClientManager.getInstance().postAsynHttp("https://www.task-server.example/app/index.php/Home/Myline/getMyline", formBody, new OkHttpClientManager.HttpInterface() {
				@Override
				public void success(String res) {
					try {
						JSONObject json = new JSONObject(res);
						if(json.getInt("Code")==1){
							myline_id = json.getInt("Msg");
							Message msg = handler.obtainMessage();
							msg.what = HANDLER_MYLINE;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void error(String error) {
				}
			});
		}
	}
	/**
	 * 通过通行证
	 */
	private void passDisMiss(){
		// Runs after the pass popup closes. It reloads the landmarks and opens the task page, or
		// the index page while the schedule is in the ready state.
		if(!isPassrefresh){ // 需要刷新
			refreshTask();
		}
		isPassrefresh = false;
		location();
		String url = "https://www.task-server.example/app/index.php/Home/Taskv3/task/myline_id/"+myline_id+"/imei/"+imei;
		if(linest == 1){
			url = "https://www.task-server.example/app/index.php/Home/Taskv3/index/myline_id/"+myline_id+"/imei/"+imei;
		}
		openWeb(url,2);
	}
	
	/**
	 * 请求赛事中的地标信息
	 */
	private void location(){
		// Each pointmap array element is passed to LocPointmap as its string form. The list is
		// replaced only on Code 1, then HANDLER_LOC redraws the point markers. Errors and other
		// codes leave the old list.
		if(myline_id==0){
			setStrat(-1);
		}else{
			RequestBody formBody = new FormBody.Builder()
					.add("imei", imei)
					.add("myline_id", myline_id+"")
					.build();
			OkHttpClientManager.getInstance().postAsynHttp("https://www.task-server.example/app/index.php/Home/Task/location", formBody, new OkHttpClientManager.HttpInterface() {
				@Override
				public void success(String res) {
					try {
						JSONObject json = new JSONObject(res);
						if(json.getInt("Code")==1){
							JSONArray jarry = json.getJSONArray("pointmap");
							locList = new ArrayList<LocPointmap>();
							for(int i=0;i<jarry.length();i++){
								LocPointmap info = new LocPointmap(jarry.getString(i));
								locList.add(info);
							}
							Message msg = handler.obtainMessage();
							msg.what = HANDLER_LOC;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void error(String error) {
				}
			});
		}
	}
	
	// 刷新任务状态
	private void refreshTask(){
		// The raw response body goes straight to the Refresh constructor. HANDLER_REFRESH then
		// reads the schedule state from it. A network error leaves refresh and linest unchanged.
		if(myline_id==0){
			setStrat(-1);
		}else{
			RequestBody formBody = new FormBody.Builder()
					.add("imei", imei)
					.add("myline_id", myline_id+"")
					.build();
			OkHttpClientManager.getInstance().postAsynHttp("https://www.task-server.example/app/index.php/Home/Task/refresh", formBody, new OkHttpClientManager.HttpInterface() {
				@Override
				public void success(String res) {
					refresh =  new Refresh(res);
					Message msg = handler.obtainMessage();
					msg.what = HANDLER_REFRESH;
					handler.sendMessage(msg);
				}
				@Override
				public void error(String error) {
				}
			});
		}
	}
	
	/**
	 * The color value travels to WebActivity unchanged. In this class, task pages pass 2 and other
	 * pages pass -1.
	 */
	private void openWeb(String url,int color){
		Intent intent = new Intent();
		intent.putExtra(WebActivity.INTENT_URL, url);
		intent.putExtra(WebActivity.INTENT_COLOR, color);
		intent.setClass(this, WebActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Like the two-argument form with color -1, but it also passes the schedule id as a long. The
	 * start button uses it for the finished-state summary.
	 */
	private void openWeb(String url){
		Intent intent = new Intent();
		intent.putExtra(WebActivity.INTENT_URL, url);
		intent.putExtra(WebActivity.INTENT_COLOR, -1);
		intent.putExtra(WebActivity.INTENT_MYLINEID, (long)myline_id);
		intent.setClass(this, WebActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Toggles the scan log. While the log is visible, HANDLER_BLUETOOTH adds each reading to its
	 * top.
	 */
	private void pointscan(){
		if(txt_pointscan.getVisibility()==View.GONE){
			txt_pointscan.setVisibility(View.VISIBLE);
		}else{
			txt_pointscan.setVisibility(View.GONE);
		}
	}
	
	/**
	 *	收到信号弹出确定开启任务 
	 */
	private void popComfirmStart(final String address){
		// Cancel clears isReceive, so the next matching beacon can ask again. Confirm leaves the
		// latch set until the next onResume.
		if(mPopWindow!=null&&mPopWindow.isShowing()){
			mPopWindow.dismiss();
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.popconfirm, null);
		mPopWindow = new PopupWindow(contentView, window_width, window_height, false);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		
		Button btn_cancel = (Button) contentView.findViewById(R.id.popconfirm_btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mPopWindow.isShowing()){
					mPopWindow.dismiss(); // 关闭
					isReceive = false;
				}
			}
		});
		Button btn_confirm = (Button) contentView.findViewById(R.id.popconfirm_btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mPopWindow.isShowing()){
					mPopWindow.dismiss(); // 关闭
					String url = "https://www.task-server.example/app/index.php/Home/Taskv3/task/myline_id/"+myline_id+"/imei/"+imei+"/pointmap_mac/"+address; // 跳转页面
					openWeb(url,2);
				}
			}
		});
		
		mPopWindow.showAtLocation((View) findViewById(R.id.root_layout),Gravity.TOP, 0, 0);
	}
	/**
	 * 未参加赛事 弹出参赛按钮
	 */
	private void popToSee(){
		// Shown when the start button is pressed without a schedule. It offers a jump to the event
		// list.
		if(mPopWindow!=null&&mPopWindow.isShowing()){
			mPopWindow.dismiss();
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.popconfirm, null);
		mPopWindow = new PopupWindow(contentView, window_width, window_height, false);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		TextView txt_title = (TextView) contentView.findViewById(R.id.popconfirm_txt_title);
		TextView txt_info = (TextView) contentView.findViewById(R.id.popconfirm_txt_info);
		txt_title.setText(getString(R.string.toseetitle));
		txt_info.setText(getString(R.string.toseetxt));

		Button btn_tosee = (Button) contentView.findViewById(R.id.popconfirm_btn_confirm);
		Button btn_cancel = (Button) contentView.findViewById(R.id.popconfirm_btn_cancel);
		btn_tosee.setText("去看看");
		btn_tosee.setOnClickListener(onClickListener);
		mPopWindow.showAtLocation((View) findViewById(R.id.root_layout),Gravity.TOP, 0, 0); 
		
		btn_tosee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
					toList();
				}
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});
	}
	
	/**
	 * 弹出扫码通行证
	 */
	private void popQrcode(){
		// The timestamp makes every pass-code URL distinct, so Picasso's URL-keyed cache can't
		// show an earlier code. Tapping anywhere on the popup closes it.
		if(mPopWindow!=null&&mPopWindow.isShowing()){
			mPopWindow.dismiss();
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.popqrcode, null);
		mPopWindow = new PopupWindow(contentView, window_width, window_height, false);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		
		ImageView img_code = (ImageView) contentView.findViewById(R.id.popqrcode_img_code);
		String url = "https://www.task-server.example/app/index.php/Home/TaskPass/passcode/myline_id/"+myline_id+"/imei/"+imei+"/timestamp/"+System.currentTimeMillis();
		Picasso.with(this)
		.load(url)
		.placeholder(R.drawable.img_loading2)
		.into(img_code);
		mPopWindow.showAtLocation((View) findViewById(R.id.root_layout),Gravity.TOP, 0, 0);
		
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});
	}
	
	/**
	 * 二维码通行证弹窗
	 */
	private void popPassTask(){
		// Shows the pass image whose path comes from refresh. Tapping the image or the background
		// closes it through passDisMiss, which reloads the landmarks and opens the task page.
		if(mPopWindow!=null&&mPopWindow.isShowing()){
			mPopWindow.dismiss();
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.poppass, null);
		mPopWindow = new PopupWindow(contentView, window_width, window_height, false);
		mPopWindow.setContentView(contentView);
		ImageView img_pass = (ImageView) contentView.findViewById(R.id.poppass_img_pass);
		img_pass.setAnimation(upAmima());
		Picasso.with(this).load("http://www.task-server.example/app/"+refresh.getPointmap_pop()).placeholder(R.drawable.img_loading).into(img_pass);
		img_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss(); 
				passDisMiss(); // 通行证消失
			}
		});
		mPopWindow.showAtLocation((View) findViewById(R.id.root_layout),Gravity.TOP, 0, 0); 
		contentView.setOnClickListener(new View.OnClickListener() {  
			@Override 
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
					passDisMiss();
				}
			}
		});
	}
	
	/**
	 * Builds the plus menu anchored to the plus button, hiding items by state. Without a schedule
	 * (below 0) or when finished (3), exit, pass and team are hidden. States 2 and 3 also hide
	 * team. Only customer level 10 sees point collection. For example, state 2 shows exit and pass
	 * but not team, and state 0 shows all three.
	 */
	private void showPopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popuplayout, null);
		mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopWindow.setContentView(contentView);
		
		ly_sweep = (LinearLayout) contentView.findViewById(R.id.popmain_ly_sweep);
		ly_sweep.setOnClickListener(onClickListener);
		
		ly_exit = (LinearLayout) contentView.findViewById(R.id.popmain_ly_exit);
		ly_exit.setOnClickListener(onClickListener);
		
		ly_group = (LinearLayout) contentView.findViewById(R.id.popmain_ly_group);
		ly_group.setOnClickListener(onClickListener);
		
		ly_help = (LinearLayout) contentView.findViewById(R.id.popmain_ly_help);
		ly_help.setOnClickListener(onClickListener);
		
		ly_point = (LinearLayout) contentView.findViewById(R.id.popmain_ly_point);
		ly_point.setOnClickListener(onClickListener);
		
		ly_pointscan = (LinearLayout) contentView.findViewById(R.id.popmain_ly_pointscan);
		ly_pointscan.setOnClickListener(onClickListener);
		
		ly_qrcode = (LinearLayout) contentView.findViewById(R.id.popmain_ly_qrcode);
		ly_qrcode.setOnClickListener(onClickListener);
		if(linest<0 || linest==3){
			ly_exit.setVisibility(View.GONE);
			ly_qrcode.setVisibility(View.GONE);
			ly_group.setVisibility(View.GONE);
		}
		if(linest>1){
			ly_group.setVisibility(View.GONE);
		}
		if(customer.getCustomer_level()!=10){
			ly_point.setVisibility(View.GONE);
		}
		mPopWindow.showAtLocation((View) findViewById(R.id.main_img_plus),
				Gravity.TOP | Gravity.RIGHT, 0, 0);
		
		contentView.setOnClickListener(new View.OnClickListener() {  
			@Override 
			public void onClick(View v) {
				if (mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});
	}
	
	
	/**
	 * 计时器 每秒刷新时间
	 */
	private void setTime(){
		// HANDLER_TIME calls this once a second. For line type 3 with line_time 3600 and
		// line_utime 600, the clock starts at 3000, then shows 2999 and onward.
		// Calculation.longToTime formats the value for display.
		if(refresh.getLinetype_id()==3){
			seconds--;
		}else {
			seconds++;
		}
		String text = Calculation.longToTime(seconds);
		txt_time.setText(text);
	}
	/**
	 * 启动定时任务
	 */
	private void startTimer(){
		// Creates the timer only once. A repeat setStrat(2) keeps the running timer but reseeds
		// seconds from refresh.
		if (timer == null) {
			timer = new Timer();
			timerTask = new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(HANDLER_TIME);
				}
			};
			timer.schedule(timerTask, 1000, 1000); // 1秒后开始，每秒一次
		}			
	}
	/**
	 * 停止定时任务
	 */
	private void stopTimer(){
		// Stops the ticks. txt_time keeps the last value, which is how the finished state (3)
		// freezes the clock.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	// 添加地标到地图中
	private void addPointToMap(){
		// Old markers are destroyed before the list is replaced. Flags load only when linest is at
		// least 1, and a marker appears only if linest is above 1 when the image arrives. In state
		// 1 the images load but no point marker is drawn.
		for(int i=0;i<markerList.size();i++){
			Marker marker = markerList.get(i);
			marker.destroy();
		}
		markerList = new ArrayList<>();
		if(linest>=1){
			for(int i=0;i<locList.size();i++){ // 点定位
				final LocPointmap loc = locList.get(i);
				final ImageView icn = new ImageView(getApplicationContext());
				// 32 density-independent pixels become real pixels; at density 3.0 that is 96 px.
				int width = (int)(32 * window_density);
		        int height = (int)(32 * window_density);
		        android.view.ViewGroup.LayoutParams para = new  android.view.ViewGroup.LayoutParams(width, height);
		        icn.setLayoutParams(para);
		        Picasso.with(this)
		        .load(loc.getPointmap_flag())
		        .into(icn, new Callback() {
					@Override
					public void onSuccess() {
				        if(linest>1){ 
							// Picasso callbacks run on the main thread, so this Handler posts
							// there. After 500 ms it builds the marker view from the loaded
							// drawable. Each marker carries its LocPointmap for
							// onMarkerClickListener.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									double lat = Double.parseDouble(loc.getPoint_lat());
									double lon = Double.parseDouble(loc.getPoint_lon());
									View contentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_locpoint, null);
									ImageView img_url = (ImageView) contentView.findViewById(R.id.item_locpoint_img_url);
									TextView txt_cn = (TextView) contentView.findViewById(R.id.item_locpoint_txt_message);
									txt_cn.setText(loc.getPointmap_cn());
									img_url.setImageDrawable(icn.getDrawable());
									LatLng latlng = new LatLng(lat, lon);
									MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(contentView)).position(latlng).draggable(true);  
									Marker marker = mAMap.addMarker(markerOption);
									marker.setTitle(MARKER_POINT);
									marker.setObject(loc);
									markerList.add(marker);
								}
							}, 500);
				        }
					}
					@Override
					public void onError() {
					}
				}); 
			}
		}
	}
	
	// 添加地区到地图中
	private void addAreaToMap(){
		// The mirror of addPointToMap. Area markers are drawn only while linest is 1 or lower. The
		// callback checks linest again because the state may change while an icon loads. Icons are
		// 64 dp, so 128 px at density 2.
		for(int i=0;i<markerAreaList.size();i++){ // 清空区域点
			Marker marker = markerAreaList.get(i);
			marker.destroy();
		}
		markerAreaList = new ArrayList<>();
		if(linest<=1 ){  // 在显示区域
			for(int i=0;i<arealoc.getArea().size();i++){ // 画区域
				final AreaLoc loc = arealoc.getArea().get(i);
				String url = "http://www.task-server.example/app/"+loc.getarea_url();
				final ImageView iconview = new ImageView(getApplicationContext());
				int width = (int)(64 * window_density);
		        int height = (int)(64 * window_density);
		        android.view.ViewGroup.LayoutParams para = new  android.view.ViewGroup.LayoutParams(width, height);
		        iconview.setLayoutParams(para);
		        Picasso.with(this).load(url).into(iconview,new Callback() {
					@Override
					public void onSuccess() {
						if(linest<=1 ){ // 在显示区域
							double lat = Double.parseDouble(loc.getArea_lat());
							double lon = Double.parseDouble(loc.getArea_lon());
							LatLng latlng = new LatLng(lat, lon);
							View contentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_area, null);

							ImageView img_area_url = (ImageView) contentView.findViewById(R.id.item_area_img_url);
							TextView txt_area_cn = (TextView) contentView.findViewById(R.id.item_area_txt_message);
							txt_area_cn.setText(loc.getArea_cn());
							img_area_url.setImageDrawable(iconview.getDrawable());
							MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(contentView)).position(latlng).draggable(true);  
							Marker marker = mAMap.addMarker(markerOption);
							marker.setTitle(MARKER_ARAR);
							marker.setObject(loc);
							markerAreaList.add(marker);
						}
					}
					@Override
					public void onError() {
					}
				});
			}
		}
	}
	
	/**
	 * 跳转到赛事列表活动页面中
	 */
	private void toList(){
		// Opens ActionActivity with only a title, so no area id is passed, unlike an area marker
		// tap.
		Intent intent = new Intent();
		intent.putExtra(ActionActivity.INTENT_AREARCN, "赛事活动");
		intent.setClass(this, ActionActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 跳转到登录页面中
	 */
	private void toLogin(){
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}
	/**
	 * 跳转到个人信息页面，退出登录
	 */
	private void toUserInfo(){
		// Uses request code 0. onActivityResult closes this screen when the user info page returns
		// RESULT_OK.
		Intent intent = new Intent();
		intent.setClass(this, UserInfoActivity.class);
		startActivityForResult(intent,0);
	}

	/**
	 * Forwards the resume to the map and registers the beacon receiver once, where it stays until
	 * onDestroy. It resets isReceive so a beacon can trigger again after returning from a page. It
	 * reloads the customer singleton and asks the server for a schedule when none is known.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		if(mBroadcastReceiver==null){
			mBroadcastReceiver = new MyBroadcastReceiver();// 广播接收器
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BROADCAST_BLUETOOTH);
			registerLocalReceiver(mBroadcastReceiver, intentFilter);
		}
		isReceive = false;
		startBluetoothService(); // 开启蓝牙扫描
		isshow = true;
		setInfo(); // 设置警告消息
		customer = Customer.getInstance(); // 获取用户信息
		if(myline_id==0){ // 没有排期
			loadMyline(); // 获取排期
		}
		if(customer!=null&&customer.getCustomer_id()==0){
			setStrat(-1);
		}
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		// Only the user info result (request 0) with RESULT_OK closes this screen; other results
		// are ignored.
		if(requestCode==0 && resultCode==RESULT_OK){
			finish();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// Stops shake handling while the screen is hidden. Beacon messages keep arriving, since
		// the receiver stays registered.
		isshow = false;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Unregisters all three receivers, cancels both timers so nothing posts to the handler
		// anymore, and stops the scanning service.
		unregisterReceiver(qBroadcastReceiver);
		unregisterReceiver(passBroadcastReceiver);
		unregisterReceiver(mBroadcastReceiver); // 关闭广播
		stopTimerCache();
		stopTimer();
		stopBluetoothService(); // 关闭蓝牙扫描
	}
	/**
	 * 定位设置
	 */
	private void setMyLocation(){
		// Runs once, because mAMap is null only the first time. ROTATE_NO_CENTER keeps the SDK
		// from moving the camera itself, so onMyLocationChangeListener decides through followMove.
		// Updates come every 3000 ms, and the accuracy circle is transparent.
		if(mAMap==null){
			mAMap = mMapView.getMap();
			mUiSettings =mAMap.getUiSettings(); // 构造一个UI设置对象
			mUiSettings.setCompassEnabled(true); //显示默认的指南针
			mUiSettings.setZoomControlsEnabled(false);// 隐藏缩放按钮
			mUiSettings.setScaleControlsEnabled(true);//设置显示（比例尺）图层；
			mAMap.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式
			mAMap.setMyLocationEnabled(true);// 显示我的位置点
			
			MyLocationStyle myLocationStyle = new MyLocationStyle ();
			myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER );
			myLocationStyle.interval(3000);
			myLocationStyle.radiusFillColor(Color.argb(0,0,0,0));// 设置圆形的填充颜色
			myLocationStyle.strokeColor(0);// 设置圆形的边框颜色
			
			mAMap.setMyLocationStyle(myLocationStyle);
			mAMap.setOnMyLocationChangeListener(onMyLocationChangeListener);
			mAMap.setOnMapTouchListener(onMapTouchListener);
			mAMap.setOnMarkerClickListener(onMarkerClickListener);
		}
	}
	private void startBluetoothService(){
		// Starts the service only when isBluetoothRunning reports it stopped, so repeated calls
		// from onResume and shake don't start it again.
		if(!isBluetoothRunning()){
			Intent startIntent = new Intent(this, BluetoothLeService.class);
			startService(startIntent);
		}
	}
	private void restartBluetoothService(){
		// Always stops and starts the service, even when it is not running, then shows a
		// toast-style notice.
		Intent stopIntent = new Intent(this, BluetoothLeService.class);
		stopService(stopIntent);
		Intent startIntent = new Intent(this, BluetoothLeService.class);
		startService(startIntent);
		MsgBox("蓝牙刷新中");
	}
	private void stopBluetoothService(){
		// Stops the service only when it is running. HANDLER_RESET, the user button and onDestroy
		// all come here.
		if(isBluetoothRunning()){
			Intent stopIntent = new Intent(this, BluetoothLeService.class);
			stopService(stopIntent);
		}
	}
	
	/**
	 * 设置赛事状态
	 * @param state
	 */
	private void setStrat(int state){
		 // Every state change redraws both marker sets, because which set is shown depends on
		 // linest. The clock is hidden first, and only states 2 and 3 show it again. State 2 needs
		 // refresh: line type 3 counts down from line_time minus line_utime, and any other type
		 // counts up from line_utime.
		 linest = state; // 设置状态
		 addAreaToMap(); // 刷新区域信息
		 addPointToMap(); // 刷新点信息
		 txt_time.setVisibility(View.GONE);
		
		 switch (state) {
		case 3: // 完赛
			txt_strat.setText("完赛");
			btn_start.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_action));
			txt_time.setVisibility(View.VISIBLE);
			stopTimer();
			break;
		case 2: // 任务书
			txt_strat.setText("任务书");
			btn_start.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_action));
			txt_time.setVisibility(View.VISIBLE);
            if(refresh.getLinetype_id()== 3){  // 限时赛
                seconds = refresh.getLine_time() - refresh.getLine_utime(); // 赛事时长 减 已用时长
            }else {
                seconds = refresh.getLine_utime();
            }
			startTimer();
			break;
		case 1:
			txt_strat.setText("准备");
			btn_start.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_ready));
			break;
		case 0: 
			txt_strat.setText("签到");
			btn_start.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_sign));
			break;
		case -1: // 未开始
			txt_strat.setText("开始");
			btn_start.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_start));
			break;
		default:
			// Any value outside -1 to 3 is stored as -1, so linest only ever holds those five
			// values after the first call.
			linest = -1;
			txt_strat.setText("开始");
			btn_start.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_start));
			break;
		} 
	}
	/**
	 * Tells the server the user is leaving the schedule. On Code 1, myline_id becomes 0, and
	 * HANDLER_MYLINE then runs refreshTask and location, which both see 0 and call setStrat(-1).
	 * Unparseable replies and network errors show a retry notice.
	 */
	private void stopAction(){
		RequestBody formBody = new FormBody.Builder()
				.add("imei", imei)
				.add("customer_token", customer.getCustomer_token())
				.add("myline_id", myline_id+"")
				.build();
		OkHttpClientManager.getInstance().postAsynHttp("https://www.task-server.example/app/index.php/Home/Myline/gameover", formBody, new OkHttpClientManager.HttpInterface() {
			@Override
			public void success(String res) {
				try {
					JSONObject json = new JSONObject(res);
					if(json.getInt("Code")==1){
						myline_id = 0;
						Message msg = handler.obtainMessage();
						msg.what = HANDLER_MYLINE;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MsgBox("请重试");
				}
			}
			@Override
			public void error(String error) {
				MsgBox("请重试");
			}
		});
	}
	/**
	 * Confirm calls stopAction, and cancel only closes the popup. The popup is drawn 20 pixels
	 * above the top.
	 */
	private void popStopAction(){
		if(mPopWindow!=null&&mPopWindow.isShowing()){
			mPopWindow.dismiss();
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.popconfirm, null);
		mPopWindow = new PopupWindow(contentView, window_width, window_height, false);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setContentView(contentView);
		TextView txt_title = (TextView) contentView.findViewById(R.id.popconfirm_txt_title);
		TextView txt_info = (TextView) contentView.findViewById(R.id.popconfirm_txt_info);
		txt_title.setText("退赛确认");
		txt_info.setText("您是否确认退出活动呢？");
		
		Button btn_cancel = (Button) contentView.findViewById(R.id.popconfirm_btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mPopWindow.isShowing()){
					mPopWindow.dismiss(); // 关闭
				}
			}
		});
		Button btn_confirm = (Button) contentView.findViewById(R.id.popconfirm_btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mPopWindow.isShowing()){
					mPopWindow.dismiss(); // 关闭
					stopAction();
				}
			}
		});
		
		mPopWindow.showAtLocation((View) findViewById(R.id.root_layout),Gravity.TOP, 0, -20);
		
	}
	
	/**
	 * 设置提示信息 
	 */
	private void setInfo(){
		// The Bluetooth and GPS warnings add up in one message. A missing network replaces the
		// whole text, so offline users see only the network line. An empty message hides the
		// banner.
		String Msg = "";
		if(!isBluetoothEnabled()){
			Msg+="   您的蓝牙未打开,请在手机【设置】中打开；";
		}
		if(!isGPSoPen()){
			Msg+="  您的GPS定位服务未打开,请在手机【设置】中打开；";
		}
		if(!isNetConnect()){
			Msg = "   您的当前网络不给力，请耐心等待....";
		}
		if(!txt.equals(Msg)){
			txt = Msg;
			txt_info.setText(txt);
			if(Msg.equals("")){
				ly_info.setVisibility(View.GONE);
			}else{
				ly_info.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 地图上点点击的监听事件
	 */
	private AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {
		// An area marker with an id above 0 opens ActionActivity for that area. Every other marker
		// is cast to LocPointmap and opens its point history page. Returning true tells AMap the
		// click was handled.
		@Override
		public boolean onMarkerClick(Marker marker) {
			if(marker.getTitle().equals(MARKER_ARAR)){ // 点击的是区域列表
				AreaLoc loc = (AreaLoc) marker.getObject();
				if(loc.getArea_id()>0){
					Intent intent = new Intent();
					intent.putExtra(ActionActivity.INTENT_AREAR, loc.getArea_id());
					intent.putExtra(ActionActivity.INTENT_AREARCN, loc.getArea_cn());
					intent.setClass(MainActivity.this, ActionActivity.class);
					startActivity(intent);
				}
			}else{ // 点击的是点回顾
				LocPointmap loc = (LocPointmap) marker.getObject();
				if(loc.getPointmap_id()>0){
					String url = "http://www.task-server.example/app/index.php/Home/Taskv3/pointhistory/pointmap_id/"+loc.getPointmap_id();
					openWeb(url,2);
				}
			}
			return true;
		}
	};
	
	/**
	 * 按键点击监听
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		// One listener serves the screen buttons and the plus menu items, and it dispatches on the
		// view id.
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.main_img_plus:
				showPopupWindow();
				break;
			// A null tag means the panel is expanded. Collapsing sets the bottom margin to minus
			// 210 dp (-420 px at density 2), pushes the panel down and hides the start button. The
			// state label follows the start button, and the clock does too in state 2 only.
			case R.id.main_img_down: // 开关 包含赛事按钮的布局位置
				RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) ly_bottom.getLayoutParams();
				 int dowpx = (int) (210 * window_density);
				if (btn_down.getTag() != null) {
					ly_bottom.setAnimation(upAmima());
					params.setMargins(0, 0, 0, 0); 
					btn_down.setTag(null);
					btn_down.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.down));
					btn_start.setVisibility(View.VISIBLE);
				} else {
					ly_bottom.setAnimation(downAmima());
					params.setMargins(0, 0, 0, -dowpx); 
					btn_down.setTag("0");
					btn_down.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.up));
					btn_start.setVisibility(View.GONE);
				}
				ly_bottom.setLayoutParams(params);
				if(linest==2){
					txt_time.setVisibility(btn_start.getVisibility());
				}
				txt_strat.setVisibility(btn_start.getVisibility());
				break;
			// In state 3, the summary page opens. In state 1, the protocol page opens unless
			// SharedData holds a non-empty value under the schedule id, and then the index page
			// opens. States 0 and 2 open the task page. With no schedule, the screen asks the
			// server for one and offers the event list.
			case R.id.main_img_start: // 开始、报名、任务书
				if(linest>-1){ // 有数据
					String url = "";
					switch (linest) {
					case 3: // 完赛
						url = "https://www.task-server.example/app/index.php/Home/Taskv3/index/myline_id/"+myline_id+"/imei/"+imei;
						openWeb(url);
						break;
					case 1: // 准备中
						String p = SharedData.getSharedData(getApplicationContext(), myline_id+"");
						if(p==null||p.equals("")){
							Intent pIntent = new Intent();
							pIntent.putExtra(ProtocolActivity.INTENT_MYLINEID, (long)myline_id);
							pIntent.setClass(MainActivity.this, ProtocolActivity.class);
							startActivity(pIntent);
						}else{
							url = "https://www.task-server.example/app/index.php/Home/Taskv3/index/myline_id/"+myline_id+"/imei/"+imei;
							openWeb(url,2);
						}
						break;
					default: // 签到、任务书
						url = "https://www.task-server.example/app/index.php/Home/Taskv3/task/myline_id/"+myline_id+"/imei/"+imei;
						openWeb(url,2);
						break;
					}
				}else{ // 加载排期并弹出去看看
					loadMyline();
					popToSee();
				}
				break;
			// Needs location permission. It turns following back on, zooms to level 15 and redraws
			// the point markers.
			case R.id.main_img_loc: // 定位
				if(openLocation()){
					followMove = true;
					mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
					addPointToMap(); // 添加点
				}
				break;
			case R.id.main_img_scan: // 蓝牙刷新
				restartBluetoothService();
				break;
			case R.id.main_img_popmap2:
				ly_popmap.setVisibility(View.GONE);
				ly_popmap.setAnimation(downAmima());
				mAMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
				btn_map.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.map));
				break;
			case R.id.main_img_popmap1:
				ly_popmap.setAnimation(downAmima());
				ly_popmap.setVisibility(View.GONE);
				mAMap.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式
				btn_map.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.map));
				break;
			case R.id.main_img_map:
				if(ly_popmap.getVisibility()==View.VISIBLE){
					ly_popmap.setAnimation(downAmima());
					ly_popmap.setVisibility(View.GONE);
					btn_map.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.map));
				}else{
					ly_popmap.setAnimation(upAmima());
					ly_popmap.setVisibility(View.VISIBLE);
					btn_map.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.map2));
				}
				break;
			// Leaving for login or user info stops the scanning service in both cases, and
			// onResume starts it again.
			case R.id.main_img_us:
				if(customer.getCustomer_id()==0){ // 没有登录
					toLogin(); // 登录
				}else{
					toUserInfo(); // 查看用户信息
				}
				stopBluetoothService();
				break;
			case R.id.main_img_list: // 去选择赛事
				toList();
				break;
			case R.id.popmain_ly_sweep: // 选择扫码
				mPopWindow.dismiss();
				if(openCamera()){
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, CaptureActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.popmain_ly_qrcode: // 选择通行证
				mPopWindow.dismiss();
				popQrcode();
				break;
			case R.id.popmain_ly_group: // 团队信息
				mPopWindow.dismiss();
				Intent teaminfo = new Intent();
				teaminfo.putExtra("MYLINE_ID", myline_id);
				teaminfo.setClass(MainActivity.this, TeamInfoActivity.class);
				startActivity(teaminfo);
				break;
			// Opens point collection and closes this screen, so returning means launching
			// MainActivity again.
			case R.id.popmain_ly_point: // 采集点位
				mPopWindow.dismiss();
				Intent pintent = new Intent();
				pintent.setClass(MainActivity.this, PointManagerActivity.class);
				startActivity(pintent);
				finish();
				break;
			case R.id.popmain_ly_pointscan: // 点位扫描
				mPopWindow.dismiss();
				pointscan();
				break;
			case R.id.popmain_ly_exit:  // 选择退出
				mPopWindow.dismiss();
				popStopAction();
				break;
			case R.id.popmain_ly_help: //帮助
				openWeb("http://www.task-server.example/app/QAhelp/find.html",-1);
				mPopWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 定位触碰监听
	 */
	private AMap.OnMapTouchListener onMapTouchListener = new AMap.OnMapTouchListener() {
		// Any touch on the map stops camera following until the locate button is pressed, and it
		// closes an open popup.
		@Override
		public void onTouch(MotionEvent arg0) {
			if (followMove) {
				followMove = false;
			}
			if (mPopWindow != null&&mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			}
		}
	};
	
	/**
	 * 定位状态变换监听
	 */
	private AMap.OnMyLocationChangeListener onMyLocationChangeListener = new AMap.OnMyLocationChangeListener() {
		// A null location is only logged. Otherwise the camera animates to the fix only while
		// following is on.
		@Override
		public void onMyLocationChange(Location location) {
			if(location != null){
				if (followMove) {
					LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude()); 
					mAMap.animateCamera(CameraUpdateFactory.newLatLng(latlng));
				}
			}else{
				Log.e("amap", "定位失败");
			}
		}
	};
	
	/**
	 * 触碰事件监听
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Press dims the button image to alpha 120, and release restores 255. Returning false lets
		// the click listener still receive the event.
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ImageView imageView = (ImageView) v;
				Drawable drawable = imageView.getDrawable();
				drawable.setAlpha(120);
				imageView.setImageDrawable(drawable);
				imageView.invalidate();
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				ImageView imageView = (ImageView) v;
				Drawable drawable = imageView.getDrawable();
				drawable.setAlpha(255);
				imageView.setImageDrawable(drawable);
				imageView.invalidate();

			}
			return false;
		}
	};
	
	// 消息类
	static class MyHandler extends Handler {
		/**
		 * The handler is static and holds the activity weakly, so queued messages and timer posts
		 * don't keep a destroyed screen alive. Messages that arrive after collection are dropped.
		 */
		private WeakReference<MainActivity> mOuter;
		public MyHandler(MainActivity activity) {
			mOuter = new WeakReference<MainActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			MainActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				// Readings count only when a schedule state is set (linest above -1). The scan log
				// shows the raw address and RSSI to level 10 users, and a generic label to others,
				// where -70 or above reads strong and -75 reads weak. The log adds the newest line
				// on top and clears when it passes 2000 characters. checkTask runs only when RSSI
				// is strictly above the required strength, and a missing RSSI counts as -100.
				case HANDLER_BLUETOOTH: // 收到蓝牙消息
					outer.setInfo(); // 刷新底部消息
					Intent intent = (Intent) msg.obj;
					int rssi = intent.getIntExtra(INTENT_RSSI, -100); // 蓝牙信号强度
					if(outer.linest>-1){ // 任务中才扫描蓝牙
						if(outer.txt_pointscan.getVisibility()==View.VISIBLE){ 	// 显示点位扫描信息
							String address = intent.getStringExtra(INTENT_ADDRESS);
							String single = rssi+""; 
							if(outer.customer.getCustomer_level()!=10){
								address = "附近信号";
								if(rssi<-70){
									single = "弱";
								}else{
									single = "强";
								}
							}
							String text = address+" "+single+"\n"; 
							text+=outer.txt_pointscan.getText(); 
							if(text.length()>2000){
								text = "";
							}
							outer.txt_pointscan.setText(text);
						}
						if(rssi>outer.refresh.getPointmap_rssi()){ // 信号强度达到要求
							outer.checkTask(intent.getStringExtra(INTENT_ADDRESS)); // 校验信息
						}
					}
					break;
				// A mylinest_id below 4 becomes the new state, and 4 or more means -1. When a pass
				// scan started this refresh, the pass popup follows.
				case HANDLER_REFRESH: // 反馈刷新任务信息
					if(outer.refresh.getMyline_id()!=0){ // 存在排期
						if(outer.refresh.getMylinest_id()<4){
							outer.setStrat(outer.refresh.getMylinest_id()); // 任务书开启
						}else{
							outer.setStrat(-1);
						}
						if(outer.isPassrefresh){ // 二维码通行证刷新
							outer.popPassTask(); 
						}
					}else{
						outer.setStrat(-1);
					}
					break;
				case HANDLER_LOC:
					outer.addPointToMap();
					break;
				case HANDLER_RESET: // 蓝牙重启，停止扫描服务
					outer.stopBluetoothService(); 
					break;
				case HANDLER_NOBLUETOOTH: // 蓝牙关闭
					outer.setInfo();
					break;
				// Both requests read myline_id at the moment they are sent, so after stopAction
				// sets it to 0 they reset the screen instead.
				case HANDLER_MYLINE: // 领到排期，启动刷新排期任务
					outer.refreshTask(); // 刷新排期
					outer.location(); // 获取地标
					break;
				case HANDLER_QRCODE: // 反馈二维码扫描
					String qrcode = (String) msg.obj;
					outer.checkQrcode(qrcode);
					break;
				// Sets the flag before the request so the HANDLER_REFRESH branch knows to show the
				// pass popup.
				case HANDLER_PASS: // 反馈二维码通行证扫描成功，刷新任务，反馈结果
					outer.isPassrefresh = true;
					outer.refreshTask();
					break;
				case HANDLER_TIME: // 计时
					outer.setTime();
					break;
                case HANDLER_CACHETIME:
                    outer.recheckTask();
                    break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Extra keys read from incoming broadcasts: address and RSSI for beacon readings, action for
	 * the service status, and the code for QR results.
	 */
	public static final String INTENT_ADDRESS = "address";
	public static final String INTENT_RSSI = "rssi";
	public static final String INTENT_ACTION = "action";
	public static final String INTENT_QRCODE = "qrcode";
	
	/**
	 * 蓝牙广播接收器
	 * @action  1：蓝牙重启  2：没有蓝牙  0：正常运转
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		/**
		 * A missing action defaults to 0, which counts as a reading. Action 1 stops the scanning
		 * service, 2 only refreshes the banner, and any other value forwards the whole intent as a
		 * reading.
		 */
		@Override
		public void onReceive(Context arg0, Intent intent) {
			int action = intent.getIntExtra(INTENT_ACTION, 0);
			if(action==1){
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_RESET;
				handler.sendMessage(msg);
			}else if(action==2){
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_NOBLUETOOTH;
				handler.sendMessage(msg);
			}else{
				Message msg = handler.obtainMessage();
				msg.what = HANDLER_BLUETOOTH;
				msg.obj = intent;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 二维码 广播接收器
	 */
	public class QrBroadcastReceiver extends BroadcastReceiver {
		/**
		 * A broadcast without a code is ignored. Otherwise the code goes to checkQrcode on the
		 * handler.
		 */
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String code = intent.getStringExtra(INTENT_QRCODE);
			if(code==null){
				return;
			}
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_QRCODE;
			msg.obj = code;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 二维码通行证 广播接收器
	 */
	public class PassBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Any broadcast with the pass action counts as a successful pass scan; its extras are not
		 * read.
		 */
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_PASS;
			handler.sendMessage(msg);
		}
	}
}
