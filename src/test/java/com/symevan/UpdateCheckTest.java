package com.symevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.symevan.utils.VersionUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private final MockWebServer server = new MockWebServer();

	@After
	public void tearDown() throws Exception {
		System.clearProperty(VersionUtils.URL_PROPERTY);
		server.shutdown();
	}

	@Test
	public void newerServerVersionIsOfferedAndDownloaded() throws Exception {
		byte[] apk = "PK\u0003\u0004 new build".getBytes("ISO-8859-1");
		server.enqueue(new MockResponse().setBody("{\"versionCode\":99,\"versionName\":\"2.0\",\"path\":\"apk/app-2.0.apk\"}"));
		server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
		server.start();
		System.setProperty(VersionUtils.URL_PROPERTY, server.url("/version.json").toString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateCheckThread check = new UpdateCheckThread(activity, activity.getPackageName(), "1.0", new Handler(Looper.getMainLooper()));
		check.start();
		check.join();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(offer);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent install = null;
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("/version.json?package=" + activity.getPackageName() + "&version=1.0", server.takeRequest().getPath());
		assertEquals("/apk/app-2.0.apk", server.takeRequest().getPath());
	}

	@Test
	public void withoutExternalStorageTheUpdateOpensInTheInstalledBrowser() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"versionCode\":99,\"versionName\":\"2.0\",\"path\":\"apk/app-2.0.apk\"}"));
		server.start();
		System.setProperty(VersionUtils.URL_PROPERTY, server.url("/version.json").toString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
		shadowOf(activity.getApplication()).checkActivities(true);

		UpdateCheckThread check = new UpdateCheckThread(activity, activity.getPackageName(), "1.0", new Handler(Looper.getMainLooper()));
		check.start();
		check.join();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(server.url("/apk/app-2.0.apk").toString(), open.getDataString());
	}
}
