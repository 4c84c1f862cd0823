/*
 * Robolectric tests of the WelcomePageActivity startup flow. On the first run it places the
 * database in GlobalResource.SQLitePath, either by unzipping the zip bundled for the app's version
 * or by downloading it, then starts FrontPage and finishes. On later runs it asks the server
 * whether a newer database exists and offers to fetch it. startWelcomePage builds the activity and
 * then calls runTasks. assertWentToFrontPage checks the end state that every successful path
 * shares. A later run is modelled by starting the activity twice, since the first start writes the
 * first-run preferences.
 */
package com.zendeza;

import static com.zendeza.AppTestSupport.latestAlertMessage;
import static com.zendeza.AppTestSupport.latestDialog;
import static com.zendeza.AppTestSupport.runTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.zendeza.stub.StubServer;
import com.zendeza.thirdparty.software.activity.FrontPage;
import com.zendeza.thirdparty.software.activity.WelcomePageActivity;
import com.zendeza.thirdparty.software.settings.GlobalResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest {
	/**
	 * The application object, cast to the app's GlobalResource class.
	 */
	private GlobalResource app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUpHost();
		app = (GlobalResource) RuntimeEnvironment.getApplication();
		// This is the same preferences file that the settings screen writes, named after the
		// package.
		prefs = app.getSharedPreferences(app.getPackageName(), 0);
	}

	private WelcomePageActivity startWelcomePage() {
		// setup takes the activity through create, start and resume before the startup work runs.
		WelcomePageActivity activity = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
		runTasks();
		return activity;
	}

	private void assertWentToFrontPage(WelcomePageActivity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FrontPage.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The unzipped database has to exist under SQLitePath as ISVIntegration.db.
		assertTrue(new File(GlobalResource.SQLitePath, "ISVIntegration.db").isFile());
		// After the first run, KeyIsFirstRun is false and KeyVersonName, spelled this way, holds
		// the current VersionName.
		assertFalse(prefs.getBoolean("KeyIsFirstRun", true));
		assertEquals(GlobalResource.VersionName, prefs.getString("KeyVersonName", ""));
	}

	/** The app as upgraded to a version whose database zip is not bundled. */
	private void upgradeAppTo(String versionName) {
		// Robolectric's mutable package info lets the installed version name change, and the
		// application's onCreate is then run again.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionName = versionName;
		app.onCreate();
	}

	@Test
	public void firstRunUnzipsBundledDatabaseAndOpensFrontPage() {
		WelcomePageActivity activity = startWelcomePage();

		assertWentToFrontPage(activity);
		// After the bundled database is unzipped, the stored create time equals the
		// DatabaseCreateTime resource.
		assertEquals(app.getString(com.zendeza.thirdpartysoftwareintegrationvalidator.R.string.DatabaseCreateTime),
				prefs.getString("KeyDatabaseCreateTime", ""));
	}

	@Test
	public void firstRunWithoutRoomForTheDatabaseSaysSoAndCloses() {
		// The external storage directory is registered with only 100 total, free and available
		// blocks, which leads to the not-enough-storage alert.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
		WelcomePageActivity activity = startWelcomePage();

		assertEquals("Not enough storage for the database.", latestAlertMessage());
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runTasks();
		assertTrue(activity.isFinishing());
		// No FrontPage is started when there is no room for the database.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void firstRunWithoutBundledZipDownloadsTheDatabase() throws Exception {
		// The database is served before the upgrade, so that the first start of version "1.0.1"
		// finds it.
		AppTestSupport.serveDatabase("1.0.1.1", 2026);
		upgradeAppTo("1.0.1");
		WelcomePageActivity activity = startWelcomePage();

		assertWentToFrontPage(activity);
		// The download log records the scheme, the query with the version split into Major 1,
		// Minor 0, Maintenance 1 and Build 1, and the zip file name.
		assertTrue(StubServer.received("downloads").contains(
				"https\tsysid=YOUR_SYSTEM_ID&Major=1&Minor=0&Maintenance=1&Build=1\tThirdPartySoftware_Android_1.0.1.1.zip"));
		// the downloaded zip is removed once unzipped
		assertFalse(new File(GlobalResource.SQLitePath, GlobalResource.SQLiteFile).exists());
	}

	@Test
	public void firstRunWithoutBundledZipOfflineShowsNoNetworkDialog() {
		upgradeAppTo("1.0.1");
		// With no bundled zip and no network, the flow asks to open the network settings;
		// declining finishes the activity.
		AppTestSupport.setOnline(false);
		WelcomePageActivity activity = startWelcomePage();

		assertEquals("No network connection. Open the network settings?", latestAlertMessage());
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		runTasks();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterRunWithNoNewerDatabaseGoesStraightToFrontPage() throws Exception {
		// The first start completes the first run, so the second start takes the later-run path.
		startWelcomePage();
		WelcomePageActivity activity = startWelcomePage();

		// The "calls" log records each method name and its answer separated by a tab; here the
		// answer is false.
		assertTrue(StubServer.received("calls").contains("HasNewDataVersionByAppVersion\tfalse"));
		assertWentToFrontPage(activity);
	}

	@Test
	public void laterRunWithNewerDatabaseOffersAndDownloadsIt() throws Exception {
		startWelcomePage();
		AppTestSupport.serveDatabase("1.0.0.1", 2030);
		WelcomePageActivity activity = startWelcomePage();

		assertTrue(StubServer.received("calls").contains("HasNewDataVersionByAppVersion\ttrue"));
		assertEquals("A new database is available. Download it now?", latestAlertMessage());
		// A newer database also sets the static flag GlobalResource.HasNewDataVersion.
		assertTrue(GlobalResource.HasNewDataVersion);
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runTasks();

		assertWentToFrontPage(activity);
		// Accepting replaces the bundled database, so the stored create time no longer equals the
		// bundled resource value.
		assertFalse(prefs.getString("KeyDatabaseCreateTime", "").equals(app.getString(
				com.zendeza.thirdpartysoftwareintegrationvalidator.R.string.DatabaseCreateTime)));
	}

	@Test
	public void laterRunDecliningNewerDatabaseCarriesOn() throws Exception {
		startWelcomePage();
		AppTestSupport.serveDatabase("1.0.0.1", 2030);
		WelcomePageActivity activity = startWelcomePage();

		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		runTasks();
		assertWentToFrontPage(activity);
		// Declining keeps the bundled database, so its create time stays stored.
		assertEquals(app.getString(com.zendeza.thirdpartysoftwareintegrationvalidator.R.string.DatabaseCreateTime),
				prefs.getString("KeyDatabaseCreateTime", ""));
	}
}
