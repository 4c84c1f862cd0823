/*
 * Robolectric tests for helpers used by the app: BrowserActivity's URL handling,
 * DownloadFileService's progress reports, ACTiDownloadManager's dialog, UnzipTask,
 * OpenFileManager, WebServiceManager calls answered by StubServer, and the nested scroll views'
 * touch handling. Every test works under a "files" folder in a plain Activity's cache directory.
 * setUp registers the zip and xls MIME types that the download and open tests look up. The
 * download manager tests run with HostDownloadManager as a Robolectric shadow, and
 * awaitDownloadDialog polls the main looper until the dialog title changes.
 */
package com.zendeza.util;

import static com.zendeza.AppTestSupport.latestDialog;
import static com.zendeza.AppTestSupport.runTasks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zendeza.AppTestSupport;
import com.zendeza.data.UsageData;
import com.zendeza.host.HostDownloadManager;
import com.zendeza.settings.BrowserActivity;
import com.zendeza.stub.StubServer;
import com.zendeza.task.UnzipTask;
import com.zendeza.thirdparty.software.settings.GlobalResource;
import com.zendeza.ui.view.FreeScrollView;
import com.zendeza.ui.view.InnerScrollView;
import com.zendeza.ui.view.ScrollViewCatchTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
	/**
	 * The query carries the version as 1.0.0.1. One test swaps the system id for "OTHER" to get a
	 * failed download.
	 */
	private static final String DATABASE_URL = "http://www2.vendor.example/corpweb/Tools/Ajax/DownloadAppDB.ashx"
			+ "?sysid=YOUR_SYSTEM_ID&Major=1&Minor=0&Maintenance=0&Build=1";
	private Activity activity;
	private File dir;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUpHost();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The folder is not created here; the unzip test creates it itself before writing into it.
		dir = new File(activity.getCacheDir(), "files");
		// the device's MIME table
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("zip", "application/zip");
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("xls", "application/vnd.ms-excel");
	}

	/**
	 * The page URL is passed in the BrowseUrl extra.
	 */
	private BrowserActivity browse(String url) {
		return Robolectric.buildActivity(BrowserActivity.class,
				new Intent().putExtra(BrowserActivity.BrowseUrl, url)).setup().get();
	}

	@Test
	public void browserAddsLanguageAndHandsMailPhoneAndDownloadsToOtherApps() {
		// A plain page URL gets "?Language=en" appended. A corpweb URL that already has a query
		// gets "&lang=en" instead.
		assertEquals("http://www.vendor.example/products?Language=en",
				shadowOf((WebView) browse("http://www.vendor.example/products").findViewById(com.actiuipackage.R.id.webView1)).getLastLoadedUrl());
		BrowserActivity browser = browse("http://www.vendor.example/corpweb/Support?id=3");
		WebView web = browser.findViewById(com.actiuipackage.R.id.webView1);
		assertEquals("http://www.vendor.example/corpweb/Support?id=3&lang=en", shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// A mailto link is handled by the browser, which returns true and starts ACTION_SEND. The
		// address becomes EXTRA_EMAIL, and the subject and body are URL-decoded, so %20 becomes a
		// space.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:sales@vendor.example?subject=Price%20list&body=Hello%20there"));
		Intent mail = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "sales@vendor.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Price list", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hello there", mail.getStringExtra(Intent.EXTRA_TEXT));
		// A callto link is turned into a tel: URI and started as ACTION_DIAL.
		assertTrue(client.shouldOverrideUrlLoading(web, "callto:0212345678"));
		Intent dial = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());
		// An ordinary http link returns false, so the WebView loads it itself.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://www.vendor.example/next"));

		// A download started in the page is enqueued with the system DownloadManager, titled with
		// the file name taken from the Content-Disposition header.
		shadowOf(web).getDownloadListener().onDownloadStart("http://www.vendor.example/manual.pdf", "agent",
				"attachment; filename=\"manual.pdf\"", "application/pdf", 1000);
		DownloadManager downloads = (DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("manual.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getTitle().toString());
	}

	@Test
	public void downloadFileServiceReportsProgressThenFinishOrError() throws Exception {
		final List<Integer> codes = new ArrayList<Integer>();
		final List<Integer> progress = new ArrayList<Integer>();
		// A ResultReceiver created with a null handler runs onReceiveResult on the sending thread,
		// so every report is already in the lists when onHandleIntent returns.
		ResultReceiver receiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				codes.add(resultCode);
				if (resultCode == DownloadFileService.UPDATE_PROGRESS)
					progress.add(resultData.getInt("progress"));
			}
		};
		// onHandleIntent is called directly on the test thread rather than through startService.
		DownloadFileService service = Robolectric.buildService(DownloadFileService.class).create().get();
		service.onHandleIntent(new Intent().putExtra("url", DATABASE_URL).putExtra("path", dir.getPath())
				.putExtra("name", "db.zip").putExtra("receiver", receiver));

		// A successful download ends with FINISH_PROGRESS, its last progress report is 100, and
		// more than two progress reports come before it.
		assertEquals(DownloadFileService.FINISH_PROGRESS, (int) codes.get(codes.size() - 1));
		assertEquals(100, (int) progress.get(progress.size() - 1));
		assertTrue(progress.size() > 2);
		// The downloaded zip has the same byte count as the bundled database asset.
		try (InputStream bundled = activity.getAssets().open(GlobalResource.SQLiteFile)) {
			assertEquals(bundled.readAllBytes().length, new File(dir, "db.zip").length());
		}

		codes.clear();
		// An unusable URL yields a single ERROR and no progress reports.
		service.onHandleIntent(new Intent().putExtra("url", "nowhere").putExtra("path", dir.getPath())
				.putExtra("name", "x").putExtra("receiver", receiver));
		assertEquals(List.of(DownloadFileService.ERROR), codes);
	}

	/** The download dialog once its title reads the given one, or after four seconds. */
	private static AlertDialog awaitDownloadDialog(String title) throws InterruptedException {
		// It polls up to 200 times, sleeping 20 ms each time, for about four seconds in all, and
		// idles the main looper each round so that posted title changes take effect. If the title
		// never matches, the final assert fails and shows the last title.
		AlertDialog dialog = (AlertDialog) latestDialog();
		for (int i = 0; i < 200 && !title.equals(String.valueOf(shadowOf(dialog).getTitle())); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	@Config(shadows = HostDownloadManager.class)
	public void downloadManagerTakesTheOfferedNameAndEnablesOpenWhenDone() throws Exception {
		// "default.zip" is the fallback name; the file is saved under the name the server offers,
		// GlobalResource.SQLiteFile.
		ACTiDownloadManager.download(activity, DATABASE_URL, dir.getPath(), "default.zip");
		runTasks();
		AlertDialog dialog = awaitDownloadDialog("Download complete");
		File file = new File(dir, GlobalResource.SQLiteFile);
		assertEquals(file.getPath(), shadowOf(dialog).getMessage().toString());
		assertTrue(file.length() > 0);
		// Open is enabled only once the download has finished; a failed download leaves it
		// disabled.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

		// Open views the file using the zip MIME type registered in setUp.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runTasks();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/zip", open.getType());
		assertEquals(file.getPath(), open.getData().getPath());
	}

	@Test
	@Config(shadows = HostDownloadManager.class)
	public void downloadManagerEndsAFailedDownloadAndKeepsProgressHeardBeforeItsDialog() throws Exception {
		ACTiDownloadManager manager = new ACTiDownloadManager(activity);
		// This progress message reaches the handler before execute creates the dialog; the
		// download must still end in the failure dialog.
		Message early = new Message();
		early.getData().putString("Progress", "0 %");
		manager.handler.sendMessage(early);
		// The "OTHER" system id makes the server refuse, so the download fails.
		manager.execute(DATABASE_URL.replace("YOUR_SYSTEM_ID", "OTHER"), dir.getPath(), "missing.zip");
		runTasks();
		assertFalse(awaitDownloadDialog("Download failed").getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
	}

	@Test
	@Config(shadows = HostDownloadManager.class)
	public void downloadManagerOfflineShowsTheNetworkAlertAndWritesNothing() {
		// When offline, the manager shows the network alert and creates no file.
		AppTestSupport.setOnline(false);
		ACTiDownloadManager.download(activity, DATABASE_URL, dir.getPath(), "offline.zip");
		runTasks();
		assertEquals("Network unavailable", shadowOf((AlertDialog) latestDialog()).getTitle().toString());
		assertFalse(new File(dir, "offline.zip").exists());
	}

	@Test
	public void unzipTaskUnzipsIntoItsFolderOrTheGivenOne() throws Exception {
		// The folder must exist before the bundled asset is copied into it as db.zip.
		dir.mkdirs();
		try (InputStream in = activity.getAssets().open(GlobalResource.SQLiteFile);
				FileOutputStream out = new FileOutputStream(new File(dir, "db.zip"))) {
			in.transferTo(out);
		}
		// With only a folder and a name, the zip is unzipped into that same folder. Its progress
		// dialog shows straight after execute and is dismissed once runTasks has run.
		new UnzipTask(activity, dir.getPath(), "db.zip").execute();
		assertEquals("Unziping...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		runTasks();
		assertTrue(new File(dir, "ISVIntegration.db").length() > 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		File other = new File(dir, "other");
		// The four-argument form takes the target folder first, then the folder holding the zip,
		// then the zip name.
		new UnzipTask(activity, other.getPath(), dir.getPath(), "db.zip").execute();
		runTasks();
		assertTrue(new File(other, "ISVIntegration.db").length() > 0);

		final List<String> posted = new ArrayList<String>();
		// A missing zip never reaches doPost, so the recorded list stays empty.
		new UnzipTask(activity, dir.getPath(), "missing.zip") {
			@Override
			protected void doPost() {
				posted.add("missing.zip");
			}
		}.execute();
		runTasks();
		assertTrue(posted.isEmpty());
	}

	@Test
	public void openFileManagerViewsAFileByItsMimeType() throws Exception {
		// The file is never created; the intent is built from the extension alone.
		File file = new File(dir, "report.xls");
		OpenFileManager.OpenFile(activity, file);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.ms-excel", open.getType());
		assertEquals(file.getPath(), open.getData().getPath());
		// GetMimeType accepts a URL, and getFileExt returns the extension without its dot.
		assertEquals("application/zip", OpenFileManager.GetMimeType("http://x/db.zip"));
		assertEquals("xls", OpenFileManager.getFileExt("files/report.xls"));

		// no app views the file: nothing happens, or the folder opens where an app shows folders
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		OpenFileManager.OpenFile(activity, new File(dir, "notes.abc"), null);
		// An activity is registered for "resource/folder". With it in place, the two-argument call
		// on an unknown extension opens the file's parent folder.
		ComponentName folders = new ComponentName("com.example.files", "com.example.files.Folders");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(folders);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("resource/folder");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(folders, filter);
		OpenFileManager.OpenFile(activity, new File(dir, "notes.abc"));
		Intent folder = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(dir), folder.getData());
	}

	@Test
	public void webServiceCallsAreAnsweredFromTheServicesData() throws Exception {
		// The host is trusted before SSL is allowed, ahead of any service call.
		ACTiX509TrustManager.addTrustHostName("api.vendor.example");
		ACTiX509TrustManager.allowedSSL();

		// With build 0 a newer app version exists; with build 1 none does. A data timestamp before
		// the server's gives true, and a later one gives false.
		assertTrue(WebServiceManager.HasNewVersion("YOUR_SYSTEM_ID", 1, 0, 0, 0));
		assertFalse(WebServiceManager.HasNewVersion("YOUR_SYSTEM_ID", 1, 0, 0, 1));
		assertTrue(WebServiceManager.HasNewDataVersion("YOUR_SYSTEM_ID", "2026-11-30 08:00:00"));
		assertFalse(WebServiceManager.HasNewDataVersion("YOUR_SYSTEM_ID", "2026-12-01 00:00:00"));
		WebServiceManager.UploadUsageLog(new UsageData("Android", "YOUR_SYSTEM_ID", "1.0.0.1", "Guest", "2026-12-16 10:00:00"));
		// The server records the usage fields tab-separated, with the space between date and time
		// turned into a T.
		assertEquals(List.of("Android\tYOUR_SYSTEM_ID\t1.0.0.1\tGuest\t2026-12-16T10:00:00"), StubServer.received("usages"));
		// an unknown system gets a SOAP fault, which reads as no
		assertFalse(WebServiceManager.HasNewVersion("OTHER", 1, 0, 0, 0));
	}

	/** A scrolling ancestor that records whether it may intercept the gesture. */
	static class Ancestor extends ScrollView {
		/**
		 * It stays null until the first request, so "never asked" can be told apart from false.
		 */
		Boolean disallowed;

		Ancestor(Context context) {
			super(context);
		}

		@Override
		public void requestDisallowInterceptTouchEvent(boolean disallow) {
			// The flag is recorded before the call is passed on, so the request still reaches
			// further ancestors.
			disallowed = disallow;
			super.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private static View tall(Context context) {
		View view = new View(context);
		// At 500 pixels it is taller than the 300-pixel viewport, so every scroll view holding it
		// can scroll.
		view.setMinimumHeight(500);
		return view;
	}

	private static void layout(View root) {
		// Both dimensions are exact, 200 by 300, so the views get these sizes whatever their
		// content needs.
		root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 200, 300);
	}

	@Test
	public void innerScrollViewsKeepTheGestureFromTheirAncestorsAndMirrorScrolling() {
		// The nesting is free view, then Ancestor, then column, then inner view, so inner has a
		// scrolling ancestor to block.
		FreeScrollView free = new FreeScrollView(activity, null);
		Ancestor outer = new Ancestor(activity);
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		InnerScrollView inner = new InnerScrollView(activity, null);
		// The maximum height of 100 is below the 500-pixel child, so inner can scroll within
		// itself.
		inner.setMaxHeight(100);
		inner.addView(tall(activity));
		column.addView(inner);
		outer.addView(column);
		free.addView(outer);
		layout(free);

		// A down event makes inner ask its ancestors not to intercept, and an up event releases
		// them again.
		inner.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(outer.disallowed);
		inner.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertFalse(outer.disallowed);
		// without a maximum height it takes the height it is given
		InnerScrollView plain = new InnerScrollView(activity, null);
		plain.addView(tall(activity));
		layout(plain);
		// With no maximum set, it takes the exact 300 it is given instead of its 500-pixel
		// content.
		assertEquals(300, plain.getMeasuredHeight());

		Ancestor host = new Ancestor(activity);
		LinearLayout pair = new LinearLayout(activity);
		// The catcher and its connected ScrollView sit side by side, each 100 by 300.
		ScrollViewCatchTouch catcher = new ScrollViewCatchTouch(activity);
		catcher.addView(tall(activity));
		ScrollView connected = new ScrollView(activity);
		connected.addView(tall(activity));
		catcher.setConnectScrollView(connected);
		pair.addView(catcher, new LinearLayout.LayoutParams(100, 300));
		pair.addView(connected, new LinearLayout.LayoutParams(100, 300));
		host.addView(pair);
		layout(host);

		catcher.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Like InnerScrollView, the catcher stops its ancestor from intercepting on a down event.
		assertTrue(host.disallowed);
		// a drag on content that takes no touch itself scrolls it
		host.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		// The move goes from y 200 to y 50, 150 pixels upward, which scrolls the catcher's content
		// down.
		host.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 50, 0));
		assertTrue(catcher.getScrollY() > 0);
		// Scrolling the catcher to 120 puts the connected view at the same offset.
		catcher.scrollTo(0, 120);
		assertEquals(120, connected.getScrollY());
	}
}
