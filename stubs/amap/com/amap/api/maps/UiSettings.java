// Stand-in for the AMap 3D map SDK's UiSettings: a plain replacement so the app's code runs under Robolectric.
// The map's controls are kept as state.
package com.amap.api.maps;

public class UiSettings {
	private boolean compassEnabled;
	private boolean zoomControlsEnabled = true;
	private boolean scaleControlsEnabled;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}
}
