// Stand-in for the AMap 3D map SDK's Marker: a plain replacement so the app's code runs under Robolectric.
// Its icon is a child view of the MapView, placed there by the marker's position.
package com.amap.api.maps.model;

import android.view.ViewGroup;
import android.widget.ImageView;

public class Marker {
	private final ImageView view;
	private LatLng position;
	private String title;
	private Object object;

	public Marker(ImageView view, MarkerOptions options) {
		this.view = view;
		position = options.getPosition();
		title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		view.requestLayout();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void destroy() {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
	}
}
