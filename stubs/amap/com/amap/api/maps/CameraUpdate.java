// Stand-in for the AMap 3D map SDK's CameraUpdate: a plain replacement so the app's code runs under Robolectric.
// A camera change: a new target and/or a new zoom (NaN keeps the current one).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
