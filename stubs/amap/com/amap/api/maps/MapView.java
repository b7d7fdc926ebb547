// Stand-in for the AMap 3D map SDK's MapView: a plain replacement so the app's code runs under Robolectric.
// A FrameLayout whose marker icons are child views placed around the camera target.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
	private static final String KEY_LAT = "mapview_lat";
	private static final String KEY_LON = "mapview_lon";
	private static final String KEY_ZOOM = "mapview_zoom";

	private final AMap map = new AMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
			map.target = new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LON));
			map.zoom = savedInstanceState.getFloat(KEY_ZOOM);
		}
	}

	public void onResume() {
		if (map.myLocationEnabled) {
			map.startLocation();
		}
	}

	public void onPause() {
		map.stopLocation();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putDouble(KEY_LAT, map.target.latitude);
		outState.putDouble(KEY_LON, map.target.longitude);
		outState.putFloat(KEY_ZOOM, map.zoom);
	}

	public void onDestroy() {
		map.stopLocation();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (map.mapTouchListener != null) {
			map.mapTouchListener.onTouch(event);
		}
		return super.dispatchTouchEvent(event);
	}

	// 标记的锚点在图标底部中间；视图中心即相机目标，每度像素数随缩放级别翻倍
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Degrees map linearly to pixels here, unlike AMap's Mercator map: at zoom 10 a degree is
		// 256·1024/360 ≈ 728 px on both axes.
		double pixelsPerDegree = 256 * Math.pow(2, map.zoom) / 360;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getTag() instanceof Marker) {
				LatLng position = ((Marker) child.getTag()).getPosition();
				int x = (int) Math.round(getWidth() / 2.0 + (position.longitude - map.target.longitude) * pixelsPerDegree) - child.getMeasuredWidth() / 2;
				int y = (int) Math.round(getHeight() / 2.0 + (map.target.latitude - position.latitude) * pixelsPerDegree) - child.getMeasuredHeight();
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
		}
	}
}
