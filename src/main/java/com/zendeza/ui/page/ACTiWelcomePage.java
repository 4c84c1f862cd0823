/*
 * Base startup activity that prepares the app's database before handing off to a subclass.
 * onCreate runs four steps in a fixed order. It trusts a host for SSL, stores the screen metrics
 * in ACTiGlobalResource, and records first-run, bundled-zip, network and test-mode status. Then
 * startFlow picks one InitialTask mode, or shows an alert that finishes the activity. Subclasses
 * supply intentToActivity, which onTaskCompleted calls. The cancel listener in startFlow calls
 * onTaskCompleted directly.
 */
package com.zendeza.ui.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zendeza.data.ACTiGlobalResource;
import com.zendeza.framework.OnTaskCompleted;
import com.zendeza.task.InitialTask;
import com.zendeza.util.ACTiUtil;
import com.zendeza.util.ACTiX509TrustManager;
import com.actiuipackage.R;

public abstract class ACTiWelcomePage extends Activity implements OnTaskCompleted {
	/**
	 * Host name added to ACTiX509TrustManager before allowedSSL is called.
	 */
	private final static String TRUST_HOST = "api.vendor.example";
	/**
	 * These flags are static, so they are shared by every instance of any subclass in the process;
	 * getStatus overwrites all three on each onCreate.
	 */
	private static boolean mIsFirstRun;
	private static boolean mHasZipInAssets;
	private static boolean mHasNetwork;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setACTiTrustDomain();
		getDeviceScreenSize();
		// Must run before startFlow, which reads the flags set here.
		getStatus();
		startFlow();
	}

	private void setACTiTrustDomain() {
		ACTiX509TrustManager.addTrustHostName(TRUST_HOST);
		ACTiX509TrustManager.allowedSSL();
	}

	private void getDeviceScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ACTiGlobalResource.ScreenHeight = dm.heightPixels;
		ACTiGlobalResource.ScreenWidth = dm.widthPixels;
		ACTiGlobalResource.ScreenDensity = dm.density;

		Log.d("Screen Size", "Screen density = " + dm.density); 
		Log.d("Screen Size", "Screen density = " + dm.densityDpi + " (dot-per-inch)"); 
		Log.d("Screen Size", "Screen Width   = " + ACTiGlobalResource.ScreenWidth + " px"); 
		Log.d("Screen Size", "Screen Height  = " + ACTiGlobalResource.ScreenHeight + " px"); 
		// dp values are pixels divided by density: 1080 px at density 3.0 gives 360 dp.
		Log.d("Screen Size", "Screen Width   = " + (ACTiGlobalResource.ScreenWidth/dm.density) + " dp"); 
		Log.d("Screen Size", "Screen Height  = " + (ACTiGlobalResource.ScreenHeight/dm.density) + " dp");
	}

	private void getStatus() {
		mIsFirstRun = ACTiUtil.checkFirstRun(mContext);
		mHasZipInAssets = ACTiUtil.checkIfInAssets(mContext, ACTiGlobalResource.SQLiteFile);
		mHasNetwork = ACTiUtil.checkInternet(mContext);
		ACTiGlobalResource.IsTestMode = ACTiUtil.checkIsTestMode(mContext);
	}

	public void startFlow() {
		// True whenever checkVersionNameIsTheSame reports false; any such mismatch rules out the
		// CheckNewDatabase branch.
		final boolean BolIsUpgradeDatabase = !ACTiUtil.checkVersionNameIsTheSame(mContext);
		final boolean BolIsExistDatabase = ACTiUtil.checkDataBaseExist();
		
		// CheckNewDatabase runs only when this is not the first run, the version name is unchanged
		// and a database already exists. Otherwise a zip in assets (CheckUncompressedSize) is
		// preferred over the network (DownloadDatabase).
		if (!mIsFirstRun && !BolIsUpgradeDatabase && BolIsExistDatabase) {
			// Only this branch hands the task a dialog, and its cancel listener below lets a
			// cancelled check still move on.
			ProgressDialog dialog = new ProgressDialog(mContext);
			final InitialTask task = new InitialTask(mContext, InitialTask.CheckNewDatabase, dialog);

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancels the task with interruption, then calls onTaskCompleted at once, so
					// the subclass's next activity opens without waiting for the check.
					task.cancel(true);
					onTaskCompleted();
				}
			});

			task.execute();
		} else {
			if (mHasZipInAssets) {
				InitialTask task = new InitialTask(mContext, InitialTask.CheckUncompressedSize);
				task.execute();
			} else {
				if (mHasNetwork) {
					InitialTask task = new InitialTask(mContext, InitialTask.DownloadDatabase);
					task.execute();
				} else {
					// With neither a bundled zip nor network there is no source for the database,
					// so the user is offered the wireless settings instead.
					alertNoNetworkAtFirstInstallDatabase();
				}
			}
		}
	}

	@Override
	public void onTaskCompleted() {
		intentToActivity();
	}

	/**
	 * Called from onTaskCompleted; each subclass decides which activity follows startup.
	 */
	protected abstract void intentToActivity();

	private void alertNoNetworkAtFirstInstallDatabase() {
		new AlertDialog.Builder(mContext).setMessage(mContext.getResources().getString(R.string.MsgNoNetwork)).setCancelable(false).
				setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					// Both buttons finish this activity, and the dialog cannot be dismissed with
					// back; Yes first opens the wireless settings, so the flow only runs again
					// when the activity is relaunched.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(intent);
						((Activity) mContext).finish();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((Activity) mContext).finish();
					}
				}).create().show();
	}
}
