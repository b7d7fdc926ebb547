/*
 * Lets the user correct a stored point's coordinates from the device's live location. The point's
 * saved values come in as intent extras; they are shown as text and marked on an AMap map. The
 * location listener moves the camera and records the current fix while followMove is true. Any map
 * touch clears followMove, and the locate button sets it again. Submitting posts the last recorded
 * fix. On success the server's values are shown and the marker is moved on the main thread through
 * MyHandler. The MapView's lifecycle calls are forwarded from the activity's own.
 */
package com.selribex.srt.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.selribex.srt.R;
import com.selribex.srt.service.OkHttpClientManager;

import java.lang.ref.WeakReference;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int HANDLER_LOADDATA = 0x01;

	private MyHandler handler;
	private LayoutInflater inflater;

	private TextView tv_used_lon, tv_used_lat, tv_used_cn;
	private TextView tv_now_lon, tv_now_lat;

	private String post_lon, post_lat, point_cn;
	/**
	 * Read with a default of 0 when the extra is missing.
	 */
	private Long point_id;

	/**
	 * Shared by both map listeners and the locate button. While false, post_lat, post_lon and the
	 * "now" labels stop updating, so submit sends the last fix taken before the user touched the
	 * map.
	 */
	private boolean followMove = true;

	private MapView mMapView;
	private AMap mAMap;
	private UiSettings mUiSettings;
	private Marker marker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		handler = new MyHandler(this);
		Bundle mBundle = getIntent().getExtras();
		point_id = mBundle.getLong("point_id", 0);
		point_cn = mBundle.getString("point_cn", "");
		String point_lon = mBundle.getString("point_lon", "");
		String point_lat = mBundle.getString("point_lat", "");
		if (point_id == 0){
			this.finish();
		}
		// Blank stored coordinates become "0.0" so that parseDouble below succeeds; the marker is
		// then placed at latitude 0, longitude 0.
		if (point_lon.equals("")) {
			point_lon = "0.0";
		}
		if (point_lat.equals("")) {
			point_lat = "0.0";
		}
		initView();
		tv_used_lon.setText("经度:" + point_lon);
		tv_used_lat.setText("纬度:" + point_lat);
		tv_used_cn.setText(point_cn);
		// The map view's creation is forwarded before setMyLocation asks it for the map.
		mMapView.onCreate(savedInstanceState);
		setMyLocation();//设置当前位置
		// LatLng takes latitude first, while the labels above show longitude first.
		setMarker(new LatLng(Double.parseDouble(point_lat), Double.parseDouble(point_lon)));
	}

	/**
	 * 初始化地图及定位蓝点，注册定位变化与触屏监听
	 */
	private void setMyLocation() {
		// The null check means the map, its controls and its listeners are set up only once.
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			mUiSettings = mAMap.getUiSettings();
			mUiSettings.setCompassEnabled(true); // 设置是否显示指南针
			mUiSettings.setZoomControlsEnabled(false); // 设置是否显示缩放控件
			mUiSettings.setScaleControlsEnabled(true);
			mAMap.setMapType(AMap.MAP_TYPE_NORMAL);// 普通显示模式
			mAMap.setMyLocationEnabled(true);
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			// In this mode the SDK does not recenter the camera itself; the change listener below
			// does that, and only while followMove is true. Updates come every 3000 ms. The
			// transparent fill and zero stroke colour hide the accuracy circle.
			myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
			myLocationStyle.interval(3000);
			myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
			myLocationStyle.strokeColor(0);
			mAMap.setMyLocationStyle(myLocationStyle);
			mAMap.setOnMyLocationChangeListener(onMyLocationChangeListener);
			mAMap.setOnMapTouchListener(onMapTouchListener);
		}
	}

	private AMap.OnMyLocationChangeListener onMyLocationChangeListener = new AMap.OnMyLocationChangeListener() {
		@Override
		public void onMyLocationChange(Location location) {
			if (location != null) {
				if (followMove) {
					LatLng mLatLng = new LatLng(location.getLatitude(),location.getLongitude());
					mAMap.animateCamera(CameraUpdateFactory.newLatLng(mLatLng));
					// Stored as decimal strings, for example 31.2304 becomes "31.2304", so they
					// can be posted as form fields unchanged.
					post_lat = location.getLatitude()+"";
					post_lon = location.getLongitude()+"";
					tv_now_lat.setText(post_lat);
					tv_now_lon.setText(post_lon);
				}
			}else {
				Log.e("amap", "定位失败");
			}
		}
	};

	private AMap.OnMapTouchListener onMapTouchListener = new AMap.OnMapTouchListener() {
		@Override
		public void onTouch(MotionEvent event) {
			// 触屏不再实时跟踪，followMove = false，实现拖动不变
			if (followMove)
				followMove = false;
		}
	};

	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.location_img_close);
		img_back.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.location_mapview);
		tv_used_lat = (TextView) findViewById(R.id.location_tv_used_lat);
		tv_used_cn = (TextView) findViewById(R.id.location_tv_cn);
		tv_used_lon = (TextView) findViewById(R.id.location_tv_used_lon);
		TextView tv_submit = (TextView) findViewById(R.id.location_tv_submit);
		tv_submit.setOnClickListener(this);
		ImageButton ib_located = (ImageButton) findViewById(R.id.location_ib_located);
		ib_located.setOnClickListener(this);
		tv_now_lon = (TextView) findViewById(R.id.location_tv_now_lon);
		tv_now_lat = (TextView) findViewById(R.id.location_tv_now_lat);
		inflater = LayoutInflater.from(this);
	}

	/**
	 * 设置标记
	 * 
	 * @param mLatLng
	 */
	@SuppressLint("InflateParams")
	private void setMarker(LatLng mLatLng) {
		// The marker icon is drawn from an inflated layout view, which has no parent.
		View point_view = inflater.inflate(R.layout.item_mappoint, null);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(mLatLng);
		markerOptions.draggable(false);
		markerOptions.icon(BitmapDescriptorFactory.fromView(point_view));
		markerOptions.title(point_cn);
		// Kept so that loaddata can move this marker after a successful save.
		marker = mAMap.addMarker(markerOptions);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_img_close:
			this.finish();
			break;
		case R.id.location_tv_submit:
			getModifyPointLocation();
			break;
		case R.id.location_ib_located:
			// Following resumes and the map zooms to level 18; the camera recenters at the next
			// location update.
			followMove = true;
			mAMap.moveCamera(CameraUpdateFactory.zoomTo(18));
			break;
		}
	}

	/**
	 * 提交经纬度
	 */
	private void getModifyPointLocation() {
		// Both values stay null until the first location fix arrives.
		if (post_lon == null || post_lat == null) {
			MsgBox("正在定位，请稍后再试");
			return;
		}
		RequestBody mFormBody = new FormBody.Builder()
				.add("imei", imei)
				.add("point_id", point_id + "")
				.add("point_lon", post_lon)
				.add("point_lat", post_lat)
				.add("customer_token", customer.getCustomer_token())
				.build();
		OkHttpClientManager.getInstance() .postAsynHttp("https://www.srt-service.example/api/index.php/Home/Point/modify",mFormBody, 
						new OkHttpClientManager.HttpInterface() {
					@Override
					public void success(String result) {
						hideProgress();
						try {
							JSONObject mJsonObject = new JSONObject(result);
							int Code = mJsonObject.getInt("Code");
							// Code 0 shows the server's message. Code 1 carries the saved point as
							// a JSON string inside Msg, so it is parsed a second time. Other codes
							// are ignored.
							if(Code==0){
								String Msg = mJsonObject.getString("Msg");
								MsgBox(Msg);
							}
							if(Code==1){
								String Msg = mJsonObject.getString("Msg");
								JSONObject mJsonObject2 = new JSONObject(Msg);
								// The server's values replace the device fix, but the next
								// followed location update overwrites them again.
								post_lat = mJsonObject2.getString("point_lat");
								post_lon = mJsonObject2.getString("point_lon");
								handler.sendEmptyMessage(HANDLER_LOADDATA);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void error(String error) {
						hideProgress();
						MsgBox("请重试");
					}
				});
	}

	/**
	 * Runs on the main thread through the handler. It shows the saved values and moves the marker.
	 * The values are parsed again here, so they must be numeric strings.
	 */
	private void loaddata() {
		tv_used_lat.setText("纬度:" + post_lat);
		tv_used_lon.setText("经度:" + post_lon);
		if(marker != null){
			marker.setPosition(new LatLng(Double.parseDouble(post_lat), Double.parseDouble(post_lon)));
			MsgBox("保存成功");
		}else{
			MsgBox("经纬度初始值有问题!");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying the map view after the activity releases the map's resources.
		mMapView.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	static class MyHandler extends Handler {

		private WeakReference<LocationActivity> mOuter;

		public MyHandler(LocationActivity activity) {
			mOuter = new WeakReference<LocationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, the update is skipped.
			final LocationActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case HANDLER_LOADDATA:
					outer.loaddata();
					break;
				}
			}
		}

	}
}
