/*
 * Extracts a zip file on a background thread while a non-cancelable progress dialog is shown, and
 * offers two empty hooks for subclasses. doInBackground opens the file and hands its stream and a
 * target directory to UnzipUtility. doBackground runs on the worker thread after a successful
 * unzip, and doPost runs on the UI thread only when the result is true.
 */
package com.zendeza.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zendeza.util.UnzipUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UnzipTask extends AsyncTask<Void, Void, Boolean> {
	private String sPath;
	private String sFileName;
	/**
	 * Left empty by the three-argument constructor, which makes doInBackground extract beside the
	 * zip file.
	 */
	private String sDestDir = "";
	private ProgressDialog mLoadingDialog;
	private Context mContext;

	public UnzipTask(Context context, String path, String fileName) {
		mContext = context;
		sPath = path;
		sFileName = fileName;		
	}
	
	public UnzipTask(Context context, String destDir, String fileDir, String fileName) {
		mContext = context;
		sPath = fileDir;
		sFileName = fileName;
		sDestDir = destDir;
	}

	@Override
	protected void onPreExecute() {
		mLoadingDialog = new ProgressDialog(mContext);
		mLoadingDialog.setMessage("Unziping...");
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		UnzipUtility unzipper = new UnzipUtility();
		try {
			File file = new File(sPath, sFileName);
			InputStream is = new FileInputStream(file);
			// unzip into the source directory unless a destination was given
			unzipper.unzip(is, sDestDir.isEmpty() ? sPath : sDestDir);
			Log.i("unzip", "Unzip success");
			doBackground();
			// An IOException from opening, unzipping or doBackground yields false, so doPost is
			// skipped.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mLoadingDialog.dismiss();
		if (result)
			doPost();
	}
	
	/**
	 * Subclass hooks: the first runs in the background after extraction, and the second runs on
	 * the UI thread after a successful result.
	 */
	protected void doBackground() {;}
	
	protected void doPost() {;}	
}
