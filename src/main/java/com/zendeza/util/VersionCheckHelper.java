/*
 * Runs an InitialTask with InitialTask.CheckNewDatabase and a fresh ProgressDialog; since it
 * executes an AsyncTask, call it from the UI thread.
 */
package com.zendeza.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.zendeza.task.InitialTask;

public class VersionCheckHelper {
	public static void checkDatabaseVersion(Context context)
	{
		ProgressDialog mDialog = new ProgressDialog(context);
		InitialTask initialTask = new InitialTask(context, InitialTask.CheckNewDatabase, mDialog);
		initialTask.execute();
	}
}
