/*
 * Runs one file download as an AsyncTask. The background step checks connectivity, may take the
 * file name from the server's Content-disposition header, and hands the URL to the system
 * DownloadManager. A spinner covers that step. onPostExecute then shows either a network alert or
 * a dialog whose positive button shows the percentage and becomes Open on success. A polling
 * thread reads the download's row and posts strings to the handler; mDir and mFileName are shared
 * by all three threads and form the path shown and opened.
 */
package com.zendeza.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ACTiDownloadManager extends AsyncTask<String, Void, String> {
	ProgressDialog mProgressDialog;
	Context mContext;
	String mPath;
	/**
	 * When empty, no destination is set on the request and the DownloadManager picks one. It can
	 * come from the third execute argument, be replaced by a server-offered name, and on success
	 * is overwritten with the local file's name.
	 */
	String mFileName = "";
	/**
	 * Second execute argument; created if missing and joined with mFileName for the destination,
	 * the dialog text and the path opened.
	 */
	String mDir = "";
    private BroadcastReceiver downloadProgressReceiver, downloadCompleteReceiver;
    private IntentFilter downloadProgressIntentFilter, downloadCompleteIntentFilter;
    private String downloadProgressIntentName, downloadCompleteIntentName;
	/**
	 * Built on the background thread when offline and shown only in onPostExecute.
	 */
	private AlertDialog.Builder alertDialog;
	/**
	 * Stays null until onPostExecute; the handler checks it to decide whether to hold a message.
	 */
	private AlertDialog mDownloadDialog;
	/**
	 * Holds the latest message that reached the handler before the dialog existed.
	 */
	private Message mEarlyMessage;
	private boolean isNoInternet = false;
	
	/**
	 * Must be called on the main thread, because the constructor builds a ProgressDialog and the
	 * field initialiser builds the Handler.
	 */
	public static void download(Context c, String url, String dirPath) {
		new ACTiDownloadManager(c).execute(url, dirPath);
	}
	
	/**
	 * A name offered by the server in Content-disposition still replaces fileName.
	 */
	public static void download(Context c, String url, String dirPath, String fileName) {
		new ACTiDownloadManager(c).execute(url, dirPath, fileName);
	}
	
	public ACTiDownloadManager(Context c) {
		mContext = c;
		mProgressDialog = new ProgressDialog(c);
	}
	
	@Override
	protected void onPreExecute() {
		// Not cancelable, so it stays up until onPostExecute dismisses it.
		mProgressDialog.setMessage("Downloading File..");
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
        // Expects the URL at index 0, the directory at 1 and an optional file name at 2; the
        // return value reads index 1 directly.
        String url = params[0];
        if (params.length >= 2)
        	mDir = params[1];
        if (params.length >= 3)
        	mFileName = params[2];
        if (this.checkOnline()) {
            try {
                URL downloadURL = new URL(url);
                URLConnection urlConnection = downloadURL.openConnection();
                // Sends the request so the response headers are available for the lookup below.
                urlConnection.getHeaderFields();
                String contentDispositionHeader = urlConnection.getHeaderField("Content-disposition");
                if (contentDispositionHeader != null) {
                    // take the file name offered by the server, if any
                    Pattern regex = Pattern.compile("(?<=filename=\").*?(?=\")");
                    Matcher regexMatcher = regex.matcher(contentDispositionHeader);
                    if (regexMatcher.find()) {
                        // getName drops any directory part, so "../a/report.pdf" gives
                        // "report.pdf". Rejecting "", "." and ".." leaves the destination a file
                        // directly under mDir.
                        String offeredName = new File(regexMatcher.group()).getName();
                        if (!offeredName.isEmpty() && !offeredName.equals(".") && !offeredName.equals(".."))
                            mFileName = offeredName;
                    }
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            // Runs whether or not the header lookup succeeded; on failure mFileName keeps the
            // value it already had.
            file_download(url);
        }
        else {
            alertDialog = new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Network unavailable")
                    .setMessage("Network access is required").setNegativeButton("OK", null);
            isNoInternet = true;
        }
        // Returns the directory argument; onPostExecute does not use it.
        return params[1];
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread constructing this task, so
	 * construct it on the main thread. It receives "N %" strings and finally DOWNLOAD_COMPLETE or
	 * DOWNLOAD_FAILED from the polling thread; one that comes before onPostExecute has made the
	 * dialog is kept until then.
	 */
	Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	    	if (mDownloadDialog == null) {
	    		// Message.obtain copies the message because the looper recycles the original after
	    		// dispatch. A later early message replaces an earlier one.
	    		mEarlyMessage = Message.obtain(msg);
	    		return;
	    	}
	    	// Ordering matters: completion enables Open and shows the final path. Failure only
	    	// changes the title and leaves the button disabled. Any other string, such as "42 %",
	    	// becomes the button label.
	    	if (msg.getData().getString("Progress").matches(DOWNLOAD_COMPLETE)) {
	    		mDownloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("Open");
	    		mDownloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				mDownloadDialog.setMessage(mDir + "/" + mFileName);
				mDownloadDialog.setTitle("Download complete");
	    	}
	    	else if (msg.getData().getString("Progress").equals(DOWNLOAD_FAILED))
	    		mDownloadDialog.setTitle("Download failed");
	    	else
	    		mDownloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(msg.getData().getString("Progress"));
	    }
	};

	@Override
	protected void onPostExecute(String result) {
	    // The spinner is dismissed before either dialog is shown.
	    mProgressDialog.dismiss();   
		super.onPostExecute(result);
		if (isNoInternet) {
			alertDialog.show();
		}
		else {
			mDownloadDialog = new AlertDialog.Builder(mContext)
					.setTitle("Downloading File")
					.setMessage(mDir + "/" + mFileName)
					.setNegativeButton("OK", null)
					.setPositiveButton("Open", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openFile(mDir+"/"+mFileName);
						}
					}).create();

			// getButton returns a button only after show(), so the disable and any replay must
			// come after it.
			mDownloadDialog.show();
			mDownloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			// Replays the held message directly on the main thread so a download that finished
			// early still updates the dialog.
			if (mEarlyMessage != null)
				handler.handleMessage(mEarlyMessage);
		}
	}
	
	private final String DOWNLOAD_COMPLETE = "FINISHED";
	private final String DOWNLOAD_FAILED = "FAILED";
    /**
     * Called from doInBackground; it enqueues and returns at once, leaving progress to a separate
     * polling thread.
     */
    public void file_download(final String url){
    	File direct = new File(mDir);
    	if(!direct.exists()) {
    		// Creates mDir and any missing parents so the DownloadManager can write the
    		// destination file.
    		direct.mkdirs();
    	}
    	 
    	DownloadManager mgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    	 
    	Uri downloadUri = Uri.parse(url);
    	DownloadManager.Request request = new DownloadManager.Request(downloadUri);
    	 
    	// Wi-Fi or mobile data is allowed, but not roaming.
    	request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).
    	setAllowedOverRoaming(false).setTitle("Download File");
    	
    	if (!mFileName.isEmpty())
    		request.setDestinationUri(Uri.fromFile(new File(mDir, mFileName)));
    	
    	// The returned ID is the only link to the download; the polling thread filters on it.
    	final long downloadID = mgr.enqueue(request);
    	
    	//
    	// update the progess by using handler
    	//
		new Thread(new Runnable() {
    		@Override
    		public void run() {
    	    	Bundle threadBundle = new Bundle();
    	    	// The loop ends when the status is STATUS_SUCCESSFUL or STATUS_FAILED, or when the
    	    	// download is no longer there (removed by the system or the user).
    	    	boolean downloading = true, failed = false;
    	       	// check the download progress
    	    	while(downloading) {
    	    	    DownloadManager.Query query = new DownloadManager.Query();
    	    	    query.setFilterById(downloadID);
    	    	    Cursor cursor = mgr.query(query);
    	    	    // An empty cursor means the row is gone, removed by the system or the user,
    	    	    // and is reported as a failure.
    	    	    if (!cursor.moveToFirst()) {
    	    	        cursor.close();
    	    	        failed = true;
    	    	        break;
    	    	    }
    	    	    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
    	    	    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
    	    	    if(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL){
    	    	        downloading = false;
    	    	        // Takes the name the system actually wrote, so the dialog and Open use it
    	    	        // even when the DownloadManager chose it.
    	    	        mFileName = new File(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))).getName();
    	    	    }
    	    	    else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
    	    	        downloading = false;
    	    	        failed = true;
    	    	    }
    	    	    // The 100l makes the product a long: for example 30,000,000 bytes times 100
    	    	    // exceeds the int range. For 5,242,880 of 10,485,760 bytes this gives 50 and
    	    	    // sends "50 %".
    	    	    final int dl_progress = (int)((bytes_downloaded*100l)/bytes_total);
    	            threadBundle.putString("Progress", dl_progress + " %");
    	            Message msg = new Message();
    	            msg.setData(threadBundle);
    	            handler.sendMessage(msg);
    	    	    cursor.close();
    	    	}
    	    	//
    	    	// Download complete need a MSG
    	    	//
	            threadBundle.putString("Progress", failed ? DOWNLOAD_FAILED : DOWNLOAD_COMPLETE);
	            Message msg = new Message();
	            msg.setData(threadBundle);
	            handler.sendMessage(msg);
    		}
    	}).start();
    }
    
    /** 
     * This method is used to check network state
     * @return TRUE if the network available otherwise return false.
     */
    public boolean checkOnline() {
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }
    
    private boolean openFile(String filePath) {
    	boolean isSuccess = false;
    	
    	File file = new File(filePath);
    	// Passes the file to OpenFileManager only when it exists at that path; otherwise nothing
    	// happens.
    	if (file.exists()) {
    		OpenFileManager.OpenFile(mContext, file);
    	}
    	
    	return isSuccess;
    }
}
