/*
 * Checks VibeaconBatteryManager against ASCII byte arrays. isVibeacon is expected to accept
 * "Vibeacon_02" and reject "MiBand". getBattery is expected to return 45 for "aa:bb:cc:dd:ee:02"
 * and -1 for "AA:BB:CC:DD:EE:99".
 */
package com.jalvimex.vibeaconbattery;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VibeaconBatteryManagerTest {

	@Test
	public void tellsVibeaconsByName() {
		assertTrue(VibeaconBatteryManager.isVibeacon("Vibeacon_02".getBytes(US_ASCII)));
		assertFalse(VibeaconBatteryManager.isVibeacon("MiBand".getBytes(US_ASCII)));
	}

	@Test
	public void readsBatteryByMac() {
		assertEquals(45, VibeaconBatteryManager.getBattery("aa:bb:cc:dd:ee:02".getBytes(US_ASCII)));
		assertEquals(-1, VibeaconBatteryManager.getBattery("AA:BB:CC:DD:EE:99".getBytes(US_ASCII)));
	}
}
