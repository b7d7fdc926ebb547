/*
 * Detects a shake from accelerometer readings and calls the registered listener. The constructor
 * registers this object with the sensor service at game rate. Each reading's total acceleration is
 * compared against a fixed threshold, and a time gate lets through at most one shake per second.
 */
package com.selribex.srt.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇：监听加速度传感器，摇动手机时回调onShake
 */
public class SensorManagerHelper implements SensorEventListener {
	/**
	 * 2.5 × 9.80665 ≈ 24.5 m/s².
	 */
	private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH; // 加速度超过2.5g算摇动
	private static final long SHAKE_INTERVAL = 1000; // 两次摇动的最小间隔
	private OnShakeListener onShakeListener;
	private long lastTime;

	public interface OnShakeListener {
		void onShake();
	}

	public SensorManagerHelper(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Registration happens here, so readings start arriving as soon as the object exists.
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The magnitude includes gravity. A phone at rest reads about 9.8 m/s², which is below the
		// threshold. A reading of (30, 0, 0) gives 30 and passes.
		if (Math.sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		// A lastTime of 0 means no shake has been seen yet. For example, a shake at 1500 ms
		// followed by one at 2200 ms is only 700 ms apart, so the second is ignored.
		if (lastTime != 0 && now - lastTime < SHAKE_INTERVAL) {
			return;
		}
		lastTime = now;
		onShakeListener.onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
