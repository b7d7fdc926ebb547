/*
 * Forwards byte arrays to two native functions loaded from a JNI library, one returning a flag for
 * a device name and one an int for a MAC address.
 */
package com.jalvimex.vibeaconbattery;

public class VibeaconBatteryManager {
	
	
	public static native boolean nativeIsVibeacon(byte[] device_name);
	public static native int nativeGetBattery(byte[] mac_address);
	
	static{
		// The static initializer loads the native library before any native method can run. If
		// loading fails, the class itself fails to initialize.
		System.loadLibrary("VibeaconManagerJni");
	}
	
	public static boolean isVibeacon(byte[] device_name){
		return nativeIsVibeacon(device_name);
	}
	
	public static int getBattery(byte[] mac_address){
		return nativeGetBattery(mac_address);
	}

}
