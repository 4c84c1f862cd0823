/*
 * An IntentService that downloads one URL per intent on its worker thread into path/name. It
 * reports through the ResultReceiver passed in the intent. Callers supply the extras url, path,
 * name and receiver. The receiver gets UPDATE_PROGRESS with an int "progress" percentage and then
 * FINISH_PROGRESS; any IOException, including a malformed URL, sends ERROR instead.
 */
package com.zendeza.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileService extends IntentService {

    public static final int UPDATE_PROGRESS = 8344;
    public static final int FINISH_PROGRESS = 8345;
    public static final int ERROR = 8346;
	
	public DownloadFileService() {
		super("DownloadFileService");
	}
	
	/**
	 * Size in KB of the input buffer; 8 gives 8192 bytes.
	 */
	protected static int bufferReaderKB = 8;

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		String path = intent.getStringExtra("path");
		String name = intent.getStringExtra("name");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
		try {

			URL downloadURL = new URL(url);
			URLConnection urlConnection = downloadURL.openConnection();
            urlConnection.connect();
            // This is -1 when the server sends no length; the loop below then skips per-chunk
            // progress.
            int fileLength = urlConnection.getContentLength();
            File dbDir = new File(path);
			if (!dbDir.exists())
				dbDir.mkdirs();

			File outFile = new File(path, name);
			// Any existing file is deleted first, so the new download never appends to old bytes.
			if (outFile.exists())
				outFile.delete();

			InputStream inputStream = new BufferedInputStream(
					urlConnection.getInputStream(), bufferReaderKB * 1024);
			OutputStream outputStream = new FileOutputStream(outFile);
			byte buffer[] = new byte[1024];
			int length = 0;
            long total = 0;
			while ((length = inputStream.read(buffer)) != -1) {
                total += length;
                Bundle resultData = new Bundle();
                // Progress for a chunk is sent before that chunk is written, and only when the
                // server gave the length.
                if (fileLength > 0) {
                    // total is a long, so the multiply cannot overflow; 524,288 of 1,048,576 bytes
                    // sends 50.
                    resultData.putInt("progress" ,(int) (total * 100 / fileLength));
                    receiver.send(UPDATE_PROGRESS, resultData);
                }

				outputStream.write(buffer, 0, length);
			}
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // A final 100 is sent even when no length was known, then the finish code.
            Bundle resultData = new Bundle();
            resultData.putInt("progress", 100);
            receiver.send(UPDATE_PROGRESS, resultData);
            receiver.send(FINISH_PROGRESS, null);
		} catch (IOException e) {
            Bundle resultData = new Bundle();
            // The error bundle carries result set to true.
            resultData.putBoolean("result", true);
            receiver.send(ERROR, resultData);
        }
	}
}
