/*
 * Static helpers with no state of their own. They check connectivity and storage, read first-run,
 * test-mode and version values from the app's package-named private SharedPreferences, convert
 * between dp and px, check assets and database files, and launch other apps or their store page.
 * Several read fields of ACTiGlobalResource, such as the SQLite path, database list, version name
 * and test flag, so those must be set before calling them. getUncompressedSize also writes its
 * total there.
 */
package com.zendeza.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.TypedValue;
import android.widget.Toast;

import com.zendeza.data.ACTiGlobalResource;
import com.actiuipackage.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ACTiUtil {

	/**
	 * check the internet connection
	 * 
	 * @param context
	 *            provide the activity to get current context.
	 * @return true if internet is connected, false otherwise
	 */
	public static boolean checkInternet(Context context) {

		// Starts true, so a null context reports connected.
		boolean isConnected = true;

		if (context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			// Both connected and available are required; a missing active network counts as
			// offline.
			if (info == null || !info.isConnected() || !info.isAvailable())
				isConnected = false;
		}
		return isConnected;
	}

	public static long getAvaliableStorage() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Block size times total block count gives the whole volume's size. The long cast comes
		// before the multiply, so 4096 × 1,000,000 does not overflow int.
		return (long) stat.getBlockSize() * stat.getBlockCount();
	}

	public static long getUncompressedSize(InputStream in) {
		// Reads the stream to its end and closes it on success. After an IOException, the total
		// summed so far is still stored and returned.
		ZipInputStream zipIn = new ZipInputStream(in);
		long totalSize = 0;
		try {
			ZipEntry entry = zipIn.getNextEntry();
			while (entry != null) {
				// closeEntry reads the entry through, so a size kept in its data descriptor is known
				zipIn.closeEntry();
				totalSize += entry.getSize();
				entry = zipIn.getNextEntry();
			}
			zipIn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Side effect: callers can read the result later from
		// ACTiGlobalResource.DatabaseTotalSize.
		ACTiGlobalResource.DatabaseTotalSize = totalSize;
		return totalSize;
	}

	public static boolean checkFirstRun(Context context) {

		String key = context.getResources().getString(R.string.KeyIsFirstRun);
		SharedPreferences settings = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		// Defaults to true, so it reports a first run until something stores false under this key.
		boolean isFirstRun = settings.getBoolean(key, true);
		return isFirstRun;
	}

	public static boolean checkIsTestMode(Context context) {

		String key = context.getResources().getString(R.string.KeyIsTestMode);
		SharedPreferences settings = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		// With no stored value, it falls back to the build-wide flag in ACTiGlobalResource.
		boolean isTestMode = settings.getBoolean(key, ACTiGlobalResource.IsTestMode);
		return isTestMode;
	}

	public static boolean checkDataBaseExist() {
		// Every listed file must exist, and an empty list gives true. SQLitePath is joined to each
		// name by plain concatenation, so it needs its own trailing separator.
		boolean isDataExist = true;
		String path = ACTiGlobalResource.SQLitePath;

		for (String dbName : ACTiGlobalResource.DatabaseList) {
			File f = new File(path + dbName);
			if (!f.exists()) {
				isDataExist = false;
				break;
			}
		}
		return isDataExist;
	}

	public static boolean checkVersionNameIsTheSame(Context context) {
		String key = context.getResources().getString(R.string.KeyVersonName);
		SharedPreferences settings = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		// A missing stored version reads as an empty string.
		String oldVersionName = settings.getString(key, "");
        if ( ACTiGlobalResource.IsTestMode ) {
            // Shown only in test mode; Toast needs a looper thread, normally the UI thread.
            Toast.makeText(
                    context,
                    "oldVersionName = " + oldVersionName + ", newVersionName = "
                            + ACTiGlobalResource.VersionName, Toast.LENGTH_LONG)
                    .show();
        }

		return ACTiGlobalResource.VersionName.equals(oldVersionName);
	}

    public static boolean checkIfInAssets(Context context, String fileName) {
        boolean isExist = false;

        AssetManager assets = context.getAssets();
        try {
            // Only top-level asset names are listed, so files in asset subfolders are not found;
            // an IOException leaves the result false.
            isExist = Arrays.asList(assets.list("")).contains(fileName);
        } catch (IOException e) {}
        return isExist;
    }

	public static int dpToPx(Context context, int dp) {
		// The cast truncates: 3 dp at density 1.33 is 3.99 and returns 3, while 10 dp at density
		// 1.5 returns 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
    }

	public static float pxToDp(Context context, float px) {
		// Inverse of dpToPx without rounding; 30 px at density 2 gives 15.0.
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static void linkToMarket(Context context, String appPackage) {
		Uri uri = Uri.parse("market://details?id=" + appPackage);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(goToMarket);
	}

	public static boolean checkGoogleAccountInfo(Context context) {
		// Scans every account visible to AccountManager and stops at the first exact name match.
		boolean isACTiGoogleAccount = false;
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccounts();
		for (Account account : accounts) {
            if (account.name.equals("account@vendor.example")) {
            	isACTiGoogleAccount = true;
                break;
            }
	    }
		return isACTiGoogleAccount;
	}
	
	public static void intentToACTiApp(Context context, String packageName) {
		// Does nothing when the target is this app itself.
		if (!packageName.equals(context.getPackageName())) {
			PackageManager manager = context.getPackageManager();
			try {
				Intent i = manager.getLaunchIntentForPackage(packageName);
				if (i == null) {
					// A null launch intent goes through the catch, so an app that is not installed
					// opens its store page instead.
					throw new PackageManager.NameNotFoundException();
				}
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				context.startActivity(i);
			} catch (PackageManager.NameNotFoundException e) {
				// if other app is not install try to intent to google play to
				// install the app
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + packageName));
				context.startActivity(browserIntent);
			}
		}
	}
}
