// Stand-in for the AMap 3D map SDK's AMap: a plain replacement so the app's code runs under Robolectric.
// Keeps map type, camera and UI settings as state, shows markers on its MapView and reports my-location
// fixes from Android's LocationManager.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private MyLocationStyle myLocationStyle = new MyLocationStyle();
	private OnMyLocationChangeListener myLocationChangeListener;
	private OnMarkerClickListener markerClickListener;
	OnMapTouchListener mapTouchListener;
	boolean myLocationEnabled;
	LatLng target = new LatLng(0, 0);
	float zoom = 10;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (myLocationChangeListener != null) {
				myLocationChangeListener.onMyLocationChange(location);
			}
		}
	};

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			startLocation();
		} else {
			stopLocation();
		}
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
		if (myLocationEnabled) {
			startLocation(); // 以新的间隔重新请求
		}
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mapTouchListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/**
	 * A MarkerOptions without an icon fails here, unlike AMap, which draws its default marker. The
	 * click listener's return value is ignored.
	 */
	public Marker addMarker(MarkerOptions options) {
		ImageView view = new ImageView(mapView.getContext());
		view.setImageBitmap(options.getIcon().getBitmap());
		final Marker marker = new Marker(view, options);
		view.setTag(marker);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		mapView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		mapView.requestLayout();
	}

	/**
	 * The camera moves at once, unlike AMap, which animates the change.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * Fixes come from Android's GPS and network providers here, not from AMap's own positioning.
	 */
	void startLocation() {
		LocationManager manager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : PROVIDERS) {
			try {
				manager.requestLocationUpdates(provider, myLocationStyle.getInterval(), 0, locationListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				Log.w("AMap", "no location permission for " + provider);
			}
		}
	}

	void stopLocation() {
		LocationManager manager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
		manager.removeUpdates(locationListener);
	}
}
