/*
 * A started service that runs Bluetooth LE scanning and reports through broadcasts instead of
 * binding. Each start command checks the adapter. If scanning can run, it restarts the scan. Every
 * device sighting becomes one broadcast carrying address and RSSI. Failure and adapter-off states
 * are each sent once per start. The scan is stopped when the service is destroyed.
 */
package com.selribex.srt.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;

import com.selribex.srt.MainActivity;

/**
 * 蓝牙扫描服务：扫描到的信标以广播MainActivity.BROADCAST_BLUETOOTH发出
 * action 0：扫描到信标  1：扫描失败  2：没有蓝牙或蓝牙关闭
 */
public class BluetoothLeService extends Service {
	private BluetoothAdapter mBluetoothAdapter;
	private boolean scanning;

	/**
	 * There is no filtering or de-duplication: every sighting, including repeat sightings of the
	 * same device, sends its own broadcast.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Intent intent = new Intent(MainActivity.BROADCAST_BLUETOOTH);
			intent.putExtra(MainActivity.INTENT_ACTION, 0);
			intent.putExtra(MainActivity.INTENT_ADDRESS, device.getAddress());
			intent.putExtra(MainActivity.INTENT_RSSI, rssi);
			sendBroadcast(intent);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The adapter is looked up again on every start, so a device where Bluetooth was turned
		// off since the last start is caught here.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			sendAction(2);
		} else {
			// An earlier scan is stopped first, so a repeated start does not leave two scans
			// registered with the same callback.
			if (scanning) { // 每次启动都重新开始扫描
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
			// The boolean result is kept so that onDestroy only stops a scan that actually began.
			scanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
			if (!scanning) {
				sendAction(1);
			}
		}
		// START_NOT_STICKY: if the system kills the service, it is not recreated until something
		// starts it again.
		return START_NOT_STICKY;
	}

	private void sendAction(int action) {
		Intent intent = new Intent(MainActivity.BROADCAST_BLUETOOTH);
		intent.putExtra(MainActivity.INTENT_ACTION, action);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		if (scanning) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			scanning = false;
		}
		super.onDestroy();
	}
}
