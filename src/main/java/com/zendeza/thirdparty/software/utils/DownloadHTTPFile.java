/*
 * Copies the bytes at a URL into savePath/fileName. The three-argument form creates the directory
 * and delegates with a fresh buffer. The four-argument form streams 1 KB reads through a buffered
 * stream and returns true once both streams close. After an IOException it returns false and
 * appends the message to the buffer when one is given.
 */
package com.zendeza.thirdparty.software.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadHTTPFile {
	
	protected static int bufferReaderKB = 8;	//8KB
	
	public static boolean loadURLFile(String urlPath, String savePath, String fileName) {
		File savePathDir = new File(savePath);
		
		if(!savePathDir.exists()){
			savePathDir.mkdirs();
		}
		
		StringBuffer exception = new StringBuffer();
		return loadURLFile(urlPath, savePath, fileName, exception);
	}
	
	public static boolean loadURLFile(String urlPath, String savePath, String fileName, StringBuffer exception) {
		boolean result = false;

		try {
		    URL url = new URL(urlPath);
		    InputStream in = url.openStream();
		    // The buffer holds 8 × 1024 = 8192 bytes.
		    BufferedInputStream bis = new BufferedInputStream(in, bufferReaderKB*1024);
		    int read = 0;
		    byte[] bytes = new byte[1024];

		    FileOutputStream fos = new FileOutputStream(savePath + "/" + fileName);
		    while ((read = bis.read(bytes, 0, bytes.length)) != -1) {
		        fos.write(bytes, 0, read);
		    }	
		    bis.close();
		    fos.close();
		    return true;
		} catch (IOException e) {
			e.printStackTrace();
			if(exception != null){
				exception.append(e.getMessage());
			}
		}
	    return result;
	}
}
