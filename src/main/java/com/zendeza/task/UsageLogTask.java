/*
 * Records one app-launch entry as JSON in a TinyDB list and uploads all stored entries, then
 * removes them once the upload succeeds. saveAndUploadUsageLog is the entry point: it writes on
 * the caller's thread and starts the task only when the network is connected. A static field holds
 * the newest instance, and building another one cancels the previous task.
 */
package com.zendeza.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.zendeza.data.ACTiGlobalResource;
import com.zendeza.data.UsageData;
import com.zendeza.util.NetworkStatementManager;
import com.zendeza.util.TinyDB;
import com.zendeza.util.WebServiceManager;
import com.actiuipackage.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class UsageLogTask extends AsyncTask<Void, Void, Void> {
	private Context mContext;
	private TinyDB mTinydb;
	private String mAccount;	

	/**
	 * Shared across instances so that each new task can cancel the one before it.
	 */
	private static UsageLogTask mThisTask;

	public UsageLogTask(Context context, String account) {
		// only one upload task runs at a time
		if (mThisTask != null)
			mThisTask.cancel(true);
		mThisTask = this;
		mTinydb = new TinyDB(context);
		mContext = context;
		mAccount = account;
	}

	@SuppressLint("SimpleDateFormat")
	private void writeUsageLog() {
		String plateform = "Android";
		String systemId = mContext.getResources().getString(R.string.SystemId);
		// For example, VersionName "1.2" and VersionCode 5 give "1.2.5".
		String version = ACTiGlobalResource.VersionName + "." + ACTiGlobalResource.VersionCode;

		String lunchDateime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

		ArrayList<String> usageLogList = mTinydb.getList(mContext.getResources().getString(R.string.KeyUsageLog));
		if (usageLogList == null)
			usageLogList = new ArrayList<String>();
		// Entries are appended at the end, oldest first, which lets doInBackground trim the
		// uploaded ones from the front.
		usageLogList.add((new UsageData(plateform, systemId, version, mAccount, lunchDateime)).toJSON());
		mTinydb.putList(mContext.getResources().getString(R.string.KeyUsageLog), usageLogList);
	}

	/**
	 * Never returns null; when nothing is stored the list is empty.
	 */
	public ArrayList<UsageData> getUsageDataList() {
		ArrayList<String> usageJsonList = mTinydb.getList(mContext.getResources().getString(R.string.KeyUsageLog));
		ArrayList<UsageData> usageDataList = new ArrayList<UsageData>();
		if (usageJsonList != null) {
			for (String usageJson : usageJsonList) {
				usageDataList.add(new UsageData(usageJson));
			}
			return usageDataList;
		}
		return usageDataList;
	}

	public void saveAndUploadUsageLog() {
		writeUsageLog();
		// When offline the entry stays stored for a later upload. An AsyncTask can execute only
		// once, so this should be called once per instance.
		if(NetworkStatementManager.checkNetworkConnected(mContext))
			execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		ArrayList<UsageData> usageDataList = getUsageDataList();
		if(WebServiceManager.UploadUsageLogs(usageDataList)) {
			// only the uploaded entries go; one saved meanwhile stays for the next upload
			ArrayList<String> usageLogList = mTinydb.getList(mContext.getResources().getString(R.string.KeyUsageLog));
			// For example, 3 entries uploaded and 1 saved meanwhile leaves a list of 4; clearing
			// indices 0 to 2 keeps only the new one.
			usageLogList.subList(0, usageDataList.size()).clear();
			mTinydb.putList(mContext.getResources().getString(R.string.KeyUsageLog), usageLogList);
		}
		return null;
	}
}
