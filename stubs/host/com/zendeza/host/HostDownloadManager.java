// Stand-in for the device's DownloadManager (the host's part, for a test's @Config(shadows=...)):
// Robolectric's own shadow records requests but fetches nothing. This one fetches each request's
// URI into its destination on a thread of its own and answers queries with the columns the
// platform's download provider has; a query takes a few milliseconds, as the provider's does.
package com.zendeza.host;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

@Implements(DownloadManager.class)
public class HostDownloadManager {
	private static final List<long[]> downloads = new ArrayList<>(); // status, total, so far
	private static final List<File> files = new ArrayList<>();

	@Resetter
	public static synchronized void reset() {
		downloads.clear();
		files.clear();
	}

	@Implementation
	protected long enqueue(DownloadManager.Request request) {
		ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
		final Uri uri = shadow.getUri();
		final File file = new File(shadow.getDestination().getPath());
		// Headers, title and allowed network types set on the Request are ignored; only its URI
		// and destination are used.
		final long[] state = { DownloadManager.STATUS_PENDING, -1, 0 };
		final long id;
		synchronized (HostDownloadManager.class) {
			downloads.add(state);
			files.add(file);
			id = downloads.size();
		}
		// No ACTION_DOWNLOAD_COMPLETE broadcast follows, unlike on the platform, so callers learn
		// the end only by querying.
		new Thread(() -> {
			try {
				URLConnection connection = new URL(uri.toString()).openConnection();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					set(state, DownloadManager.STATUS_RUNNING, connection.getContentLength(), 0);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						set(state, DownloadManager.STATUS_RUNNING, state[1], state[2] + n);
					}
				}
				set(state, DownloadManager.STATUS_SUCCESSFUL, state[1], state[2]);
			} catch (Exception e) {
				set(state, DownloadManager.STATUS_FAILED, state[1], state[2]);
			}
		}).start();
		return id;
	}

	private static synchronized void set(long[] state, long status, long total, long soFar) {
		state[0] = status;
		state[1] = total;
		state[2] = soFar;
	}

	@Implementation
	protected Cursor query(DownloadManager.Query query) throws InterruptedException {
		Thread.sleep(5);
		// Only the id filter is read, and a status filter is ignored; an id never enqueued throws
		// IndexOutOfBoundsException, where the platform leaves it out of the cursor.
		long[] ids = ((ShadowDownloadManager.ShadowQuery) Shadow.extract(query)).getIds();
		MatrixCursor cursor = new MatrixCursor(new String[] { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
				DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, "local_filename" });
		synchronized (HostDownloadManager.class) {
			for (long id : ids) {
				long[] state = downloads.get((int) id - 1);
				cursor.addRow(new Object[] { id, state[0], state[1], state[2], files.get((int) id - 1).getPath() });
			}
		}
		return cursor;
	}
}
