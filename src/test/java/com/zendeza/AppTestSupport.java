/*
 * Shared setup and helpers for the Robolectric tests. setUpHost must run before each test: it
 * starts the stub server and clears its per-test files, gives external storage a fixed size,
 * routes AsyncTasks through a paused executor, closes the app's database handle and reports the
 * network online. The other helpers write stub settings, serve a rezipped copy of the bundled
 * database, drain queued work, switch the network, install the database directly, start FrontPage
 * the way the welcome page does, and read the latest dialog.
 */
package com.zendeza;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.zendeza.stub.StubServer;
import com.zendeza.thirdparty.software.activity.FrontPage;
import com.zendeza.thirdparty.software.activity.WelcomePageActivity;
import com.zendeza.thirdparty.software.settings.GlobalResource;
import com.zendeza.thirdparty.software.sqlite.DBHelper;
import com.zendeza.util.UnzipUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** The host's part in the tests: stand-in server, storage volume, network and AsyncTask pacing. */
public class AppTestSupport {
	/**
	 * Replaced in every setUpHost. Tasks queued on it run only when runTasks or runAll is called,
	 * so each test decides when background work happens.
	 */
	public static PausedExecutorService executor;

	public static void setUpHost() throws Exception {
		StubServer.ensureRunning();
		// Keeps the .p12 files and deletes everything else under target/stub-server, including
		// settings.properties written by an earlier test.
		for (File file : new File("target/stub-server").listFiles((dir, name) -> !name.endsWith(".p12")))
			file.delete();
		// The external storage reports 100000 blocks with 90000 free and 90000 available, so the
		// app's space checks find room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Closes any database handle left open by an earlier test in the same run.
		DBHelper.closeDB();
		setOnline(true);
	}

	/** Sets one of the stand-in's settings (stubs/server.properties) for this test. */
	public static void setStubSetting(String name, String value) throws IOException {
		// Opens the file in append mode, so several settings in one test add lines; setUpHost
		// deletes the file between tests.
		try (FileWriter out = new FileWriter("target/stub-server/settings.properties", true)) {
			// Backslashes are turned into forward slashes because a properties file reads a
			// backslash as an escape, which would mangle Windows paths.
			out.write(name + "=" + value.replace("\\", "/") + "\n");
		}
	}

	/**
	 * Points the stand-in's database download at a copy of the bundled database, zipped for the
	 * given app version and stamped with the given year.
	 */
	public static void serveDatabase(String version, int year) throws IOException {
		// One folder per version and year, so calls with different arguments do not overwrite each
		// other.
		File dir = new File("target/stub-server/served-" + version + "-" + year);
		dir.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "ThirdPartySoftware_Android_" + version + ".zip")));
				ZipInputStream bundled = new ZipInputStream(RuntimeEnvironment.getApplication().getAssets().open(GlobalResource.SQLiteFile))) {
			// Only the first entry of the bundled zip is copied, under its own name.
			ZipEntry entry = new ZipEntry(bundled.getNextEntry().getName());
			// The entry time is set to local midnight on January 1 of the given year.
			entry.setTimeLocal(LocalDateTime.of(year, 1, 1, 0, 0));
			zip.putNextEntry(entry);
			bundled.transferTo(zip);
		}
		setStubSetting("dbDir", dir.getPath());
	}

	/** Runs queued AsyncTasks and the main looper until both are idle. */
	public static void runTasks() {
		// Idles the looper first and then runs the executor, repeating while the executor ran
		// anything, because a finished task can post work that queues more tasks. The final idle
		// runs whatever the last task posted.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline is modelled as having no active network, which checkNetworkConnected reports as
		// false.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The database as the welcome page leaves it: the bundled zip unzipped into SQLitePath. */
	public static void installDatabase() throws IOException {
		new UnzipUtility().unzip(RuntimeEnvironment.getApplication().getAssets().open(GlobalResource.SQLiteFile),
				GlobalResource.SQLitePath);
	}

	/** FrontPage as the launcher's welcome page starts it, with the given account stored ("" for none). */
	public static FrontPage startFrontPage(String lastAccount) {
		Context app = RuntimeEnvironment.getApplication();
		// Written to the app's package-named preferences before the welcome page starts, so the
		// value is already there when FrontPage reads it.
		app.getSharedPreferences(app.getPackageName(), 0).edit().putString("KeyLastAccount", lastAccount).commit();
		WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
		// Lets the welcome page's queued tasks run so that it starts FrontPage; the intent it
		// started is then used to build FrontPage.
		runTasks();
		FrontPage page = Robolectric.buildActivity(FrontPage.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		runTasks();
		return page;
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static String latestAlertMessage() {
		// Throws ClassCastException when the latest dialog is not an AlertDialog.
		return String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage());
	}
}
