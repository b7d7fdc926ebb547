// Stand-in for the AMap 3D map SDK's MyLocationStyle: a plain replacement so the app's code runs under Robolectric.
// The my-location settings; the interval is how often the map asks for a fix.
package com.amap.api.maps.model;

public class MyLocationStyle {
	public static final int LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5;

	private int myLocationType = LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER;
	private long interval = 1000;
	private int radiusFillColor;
	private int strokeColor;

	public MyLocationStyle myLocationType(int type) {
		myLocationType = type;
		return this;
	}

	public MyLocationStyle interval(long interval) {
		this.interval = interval;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		radiusFillColor = color;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
