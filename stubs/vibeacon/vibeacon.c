/* Stand-in for the beacon maker's closed native library libVibeaconManagerJni
 * (used by com.jalvimex.vibeaconbattery.VibeaconBatteryManager). The beacons it
 * knows are read from BEACONS_FILE ("MAC level" per line), set at build time. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>

JNIEXPORT jboolean JNICALL
Java_com_jalvimex_vibeaconbattery_VibeaconBatteryManager_nativeIsVibeacon(JNIEnv *env, jclass cls, jbyteArray name)
{
	static const char prefix[] = "Vibeacon";
	jsize n = (*env)->GetArrayLength(env, name);
	char buf[sizeof prefix - 1];
	if (n < (jsize)sizeof buf)
		return JNI_FALSE;
	(*env)->GetByteArrayRegion(env, name, 0, sizeof buf, (jbyte *)buf);
	return memcmp(buf, prefix, sizeof buf) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_com_jalvimex_vibeaconbattery_VibeaconBatteryManager_nativeGetBattery(JNIEnv *env, jclass cls, jbyteArray mac)
{
	char want[18], have[18];
	int level, found = -1;
	jsize n = (*env)->GetArrayLength(env, mac);
	FILE *f;
	if (n != 17)
		return -1;
	(*env)->GetByteArrayRegion(env, mac, 0, n, (jbyte *)want);
	want[n] = 0;
	if (!(f = fopen(BEACONS_FILE, "r")))
		return -1;
	while (found < 0 && fscanf(f, "%17s %d", have, &level) == 2)
		if (strcasecmp(have, want) == 0)
			found = level;
	fclose(f);
	return found;
}
