/*
 * Extracts every entry of a zip stream under a destination folder. unzip walks the entries,
 * creating folders for directory entries and parent folders for files. extractFile copies each
 * file's bytes in chunks of up to 4096 bytes. A registered listener gets the size of each chunk as
 * it is written, so summing the calls gives the uncompressed bytes written so far.
 */
package com.zendeza.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a zip stream into a folder, reporting the bytes of each chunk written.
 */
public class UnzipUtility {
	public interface UnzipProgressListener {
		public void updateUnzipProgress(long bytes);
	}

	private static final int BUFFER_SIZE = 4096;
	/**
	 * Null until registUnzipProgressListener is called; with no listener, extraction runs without
	 * reports.
	 */
	private UnzipProgressListener mListener;

	public void registUnzipProgressListener(UnzipProgressListener listener) {
		mListener = listener;
	}

	public void unzip(InputStream in, String destDir) throws IOException {
		File dir = new File(destDir);
		if (!dir.exists())
			dir.mkdirs();
		ZipInputStream zipIn = new ZipInputStream(in);
		try {
			ZipEntry entry;
			while ((entry = zipIn.getNextEntry()) != null) {
				// The entry name is resolved under the destination folder as it stands.
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Needed because a zip may list a file before its directory entry, or with no
					// directory entry at all.
					file.getParentFile().mkdirs();
					extractFile(zipIn, file);
				}
				zipIn.closeEntry();
			}
		} finally {
			// Closes the ZipInputStream and with it the caller's stream, whether the loop ends
			// normally or by an exception.
			zipIn.close();
		}
	}

	private void extractFile(ZipInputStream zipIn, File file) throws IOException {
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			// read returns -1 at the end of the current entry, not the whole archive, so each call
			// copies exactly one file.
			while ((read = zipIn.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				if (mListener != null)
					mListener.updateUnzipProgress(read);
			}
		} finally {
			out.close();
		}
	}
}
