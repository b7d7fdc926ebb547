/*
 * Drives the launcher screen from start to the map: no network, a stored token that logs in or is
 * dropped, and an update that is offered, downloaded, checked against the installed signer and
 * installed or refused. A failed step or a declined update still reaches the map. The ApkReader
 * shadow lets the update's downloaded archive show its signer, because the Robolectric parser does
 * not read signatures.
 */
package com.selribex.srt.activity;

import static com.selribex.srt.Phone.message;
import static com.selribex.srt.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.Context;
import android.net.ConnectivityManager;
import com.selribex.srt.MainActivity;
import com.selribex.srt.Phone;
import com.selribex.srt.model.AreaLocList;
import com.selribex.srt.model.Customer;
import com.selribex.srt.util.SharedData;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** Job 1: the start, from the launcher to the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadActivityTest.ApkReader.class)
public class LoadActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp();
	}

	private LoadActivity start() {
		return Phone.launch(LoadActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void noNetworkSaysSo() {
		// Clearing the active network makes the start screen report no network, and nothing else
		// is started.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoadActivity load = start();
		assertEquals("当前没有网络哦", message(load));
		assertNull(shadowOf(load).getNextStartedActivity());
	}

	@Test
	public void sameVersionLoadsAreasAndLogsInWithStoredToken() {
		// A token saved by an earlier login lets the start screen load areas and log this customer
		// in without the login screen.
		SharedData.setSharedData(app, "customer_token", "b59c67bf196a4758191e42f76670ceba");
		LoadActivity load = start();
		waitFor(() -> load.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AreaLocList.getInstance().getArea().isEmpty());
		assertEquals("13900000001", Customer.getInstance().getCustomer_code());
	}

	@Test
	public void badTokenIsForgotten() {
		SharedData.setSharedData(app, "customer_token", "nosuchtoken");
		LoadActivity load = start();
		waitFor(() -> load.isFinishing());
		// An unknown token is cleared from storage and no customer is set, shown by the id staying
		// 0.
		assertEquals("", SharedData.getSharedData(app, "customer_token"));
		assertEquals(0, Customer.getInstance().getCustomer_id());
	}

	@Test
	public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
		// Version code 0 makes the server's version newer, and app.crt is the signer the
		// downloaded archive is expected to match.
		installedAs(0, "target/tls/app.crt");
		LoadActivity load = start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否下载最新版本", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One-slot array so the lambda can keep the intent it polls for.
		Intent[] install = {null};
		waitFor(() -> (install[0] = shadowOf(load).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The start screen stays open while the installer runs.
		assertFalse(load.isFinishing());
	}

	@Test
	public void apkSignedByAnotherIsRefused() throws Exception {
		// The installed copy claims a different signer than the download, so the check fails and
		// no installer starts.
		installedAs(0, "target/tls/server.crt");
		LoadActivity load = start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "安装包校验失败".equals(message(load)));
		assertNull(shadowOf(load).getNextStartedActivity());
	}

	/** A failed area load (none cached) or version check, or a declined update, still goes on to the map. */
	@Test
	public void failedStepGoesOnToTheMap() throws Exception {
		// Each down call makes a single backend action fail; after the area load and then the
		// version check fail, the map still opens, and down() with no action comes before the
		// update case.
		Phone.down("Area/getAreaLoc");
		reachesMap(start());
		Phone.down("Mversion/getVersion");
		reachesMap(start());
		Phone.down();
		installedAs(0, "target/tls/app.crt");
		LoadActivity load = start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		reachesMap(load);
	}

	private static void reachesMap(LoadActivity load) {
		waitFor(load::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
	}

	/** The phone has an older version installed, signed with the given certificate. */
	private void installedAs(int versionCode, String certificate) throws Exception {
		// Edits the package info the shadow package manager hands back, so the app reads this
		// version and signature as installed.
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.versionCode = versionCode;
		Certificate cert = java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(Files.newInputStream(Path.of(certificate)));
		installed.signatures = new Signature[] {new Signature(cert.getEncoded())};
	}

	/**
	 * The phone's package parser: the framework reads the archive's manifest, and its v1 signature is
	 * verified with the JDK, since Robolectric cannot open an APK's signature natively.
	 */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class ApkReader extends ShadowApplicationPackageManager {
		@Implementation
		@Override
		protected PackageInfo getPackageArchiveInfo(String path, int flags) {
			// Reads the manifest through the framework first, without signatures, which it cannot
			// supply.
			PackageInfo info = super.getPackageArchiveInfo(path, 0);
			// Callers that did not ask for signatures, or an unreadable archive, get the
			// framework's answer as is.
			if (info == null || (flags & PackageManager.GET_SIGNATURES) == 0) return info;
			// The second argument makes the JDK verify the v1 signature while entries are read.
			try (JarFile jar = new JarFile(path, true)) {
				JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
				try (InputStream in = jar.getInputStream(manifest)) {
					// A jar entry's certificates are known only once its data has been read to the
					// end, so the bytes are read and dropped.
					in.readAllBytes();
				}
				Certificate[] certs = manifest.getCertificates();
				// An unsigned manifest yields no certificates, and the archive is then treated as
				// unreadable.
				if (certs == null) return null;
				// Only the first signer's certificate is kept, and it is compared with the
				// installed signature.
				info.signatures = new Signature[] {new Signature(certs[0].getEncoded())};
				return info;
			} catch (Exception e) {
				// Any read or verify error also returns null, as for a broken archive.
				return null;
			}
		}
	}
}
