/*
 * Downloads a URL into savePath/name synchronously on the calling thread. Each written chunk's
 * byte count goes to one static listener shared by all calls. The content length is stored in
 * ACTiGlobalResource.DownloadFileSize before the body is read, so a listener can relate its
 * running sum to it.
 */
package com.zendeza.util;

import com.zendeza.data.ACTiGlobalResource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadHTTPFile {
	public interface DownloadFileListener {
		public void updateDownloadProgress(long increaseSize);
	}

	protected static int bufferReaderKB = 8;
	private static DownloadFileListener mListener = null;

	public static boolean loadURLFile(String urlPath, String savePath,
			String name) {
		StringBuffer exception = new StringBuffer();

		// Passes a fresh buffer, so the error text is dropped and only the boolean reaches the
		// caller.
		return loadURLFile(urlPath, savePath, name, exception);
	}

	public static boolean loadURLFile(String urlPath, String savePath,
			String name, StringBuffer exception) {
		boolean result = false;
		try {

			URL url = new URL(urlPath);
			URLConnection uc = url.openConnection();
			uc.connect();
			// uc supplies only this length, which is -1 if unknown. The body comes from
			// url.openStream, which opens its own connection.
			ACTiGlobalResource.DownloadFileSize = uc.getContentLength();

			InputStream is = url.openStream();
			BufferedInputStream bs = new BufferedInputStream(is,
					bufferReaderKB * 1024);
			byte[] b = new byte[1024];
			// Overwrites any existing file. savePath must already exist, or the constructor throws
			// and the method returns false.
			FileOutputStream fs = new FileOutputStream(
					new File(savePath, name));

			while (true) {
				int len = bs.read(b, 0, b.length);
				if (len == -1)
					break;
				fs.write(b, 0, len);
				if (mListener != null) {
					// Reports each chunk after it is written, at most 1024 bytes each time.
					mListener.updateDownloadProgress(len);
				}
			}

			bs.close();
			fs.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
			// A null buffer is allowed; the message is then only printed.
			if (exception != null)
				exception.append(e.getMessage());
		}
		return result;
	}

    public static void registDownloadFileListener(DownloadFileListener listener) {
        // Replaces any earlier listener for all later downloads; null turns reporting off.
        mListener = listener;
    }

}
