/*
 * Runs one step of a database setup chain on a background thread, with a progress dialog shown on
 * the UI thread. Each instance is bound to one step code: doInBackground dispatches on it, unzip
 * and download callbacks feed byte counts through publishProgress into a running total shown as a
 * percentage, and onPostExecute either starts the next InitialTask or shows an alert. The chains
 * are CheckUncompressedSize then UnzipAssetsZipFile, and CheckNewDatabase then, if the user
 * agrees, DownloadDatabase, CheckUncompressedSizeFromDownloadZipFile and UnzipDownloadZipFile.
 * Paths, sizes and version data come from static ACTiGlobalResource fields, and finished setups
 * are recorded in package-named SharedPreferences.
 */
package com.zendeza.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zendeza.data.ACTiGlobalResource;
import com.zendeza.framework.OnTaskCompleted;
import com.zendeza.util.ACTiUtil;
import com.zendeza.util.DownloadHTTPFile;
import com.zendeza.util.UnzipUtility;
import com.zendeza.util.WebServiceManager;
import com.actiuipackage.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements both listener interfaces so unzip and download code can report byte counts back into
 * this task's progress dialog.
 */
public class InitialTask extends AsyncTask<Void,Long,Boolean> implements UnzipUtility.UnzipProgressListener,DownloadHTTPFile.DownloadFileListener
{
	/**
	 * Must be an Activity that implements OnTaskCompleted, because the constructors cast it to
	 * OnTaskCompleted and the alert buttons cast it to Activity.
	 */
	private Context mContext;
	/**
	 * One of the step codes below; an unknown code shows a spinner with no message and yields
	 * false.
	 */
	private int nTaskName;
	private OnTaskCompleted mListener;
	/**
	 * Replaced in onPreExecute for every step except CheckNewDatabase, which only works with a
	 * dialog passed to the three-argument constructor.
	 */
	private ProgressDialog mLoadingDialog;
	
	public static final int CheckUncompressedSize = 1,UnzipAssetsZipFile = 2,CheckNewDatabase = 3,DownloadDatabase = 4,UnzipDownloadZipFile = 5,CheckUncompressedSizeFromDownloadZipFile = 6;
	private static final String sMsgCheckUncompressedSize = "Checking space...",sMsgUnzipFile = "Unzipping...",sMsgCheckForDatabaseUpdate = "Checking for database update...",sMsgDownloadDatabase = "Download database...";
	/**
	 * Set once by setParameters and shown by setGeneralLoadingDialog.
	 */
	private String sProgressMsg;
	/**
	 * Running byte total since the current step began; a double so the percentage division keeps
	 * fractions before the int cast.
	 */
	private double nProgress = 0;
	
	public InitialTask(Context context,int taskName)
	{
		mContext = context;
		nTaskName = taskName;
		// Throws ClassCastException at construction if the context does not implement
		// OnTaskCompleted.
		mListener = (OnTaskCompleted) context;
		setParameters();
	}
	
	/**
	 * Needed for CheckNewDatabase, whose onPreExecute branch reuses this dialog instead of
	 * creating one.
	 */
	public InitialTask(Context context,int taskName,ProgressDialog dialog)
	{
		mContext = context;
		nTaskName = taskName;
		mListener = (OnTaskCompleted) context;
		mLoadingDialog = dialog;
		setParameters();
	}

	private void setParameters()
	{
		switch(nTaskName)
		{
			case CheckUncompressedSize:
				sProgressMsg = sMsgCheckUncompressedSize;
				break;
			case CheckUncompressedSizeFromDownloadZipFile:
				sProgressMsg = sMsgCheckUncompressedSize;
				break;
			case UnzipAssetsZipFile:
				sProgressMsg = sMsgUnzipFile;
				break;
			case CheckNewDatabase:
				sProgressMsg = sMsgCheckForDatabaseUpdate;
				break;
			case DownloadDatabase:
				sProgressMsg = sMsgDownloadDatabase;
				break;
			case UnzipDownloadZipFile:
				sProgressMsg = sMsgUnzipFile;
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on the UI thread before doInBackground. Size checks get an indeterminate spinner, while
	 * unzip and download steps get a 0–100 horizontal bar.
	 */
	protected void onPreExecute()
	{
		switch (nTaskName)
		{
			case CheckUncompressedSize:
				mLoadingDialog = new ProgressDialog(mContext);
				mLoadingDialog.setCancelable(false);
				setGeneralLoadingDialog();
				break;
			case CheckUncompressedSizeFromDownloadZipFile:
				mLoadingDialog = new ProgressDialog(mContext);
				mLoadingDialog.setCancelable(false);
				setGeneralLoadingDialog();
				break;
			case UnzipAssetsZipFile:
				setHorizontalProgressDialog();
				setGeneralLoadingDialog();
				break;
			case UnzipDownloadZipFile:
				setHorizontalProgressDialog();
				setGeneralLoadingDialog();
				break;
			case CheckNewDatabase:
				// Cancelable only here, so the user can dismiss the update check.
				mLoadingDialog.setCancelable(true);
				setGeneralLoadingDialog();
				break;
			case DownloadDatabase:
				setHorizontalProgressDialog();
				setGeneralLoadingDialog();
				break;
			default:
				mLoadingDialog = new ProgressDialog(mContext);
				mLoadingDialog.setCancelable(false);
				setGeneralLoadingDialog();
				break;
		}
		super.onPreExecute();
	}
	
	private void setHorizontalProgressDialog()
	{
		mLoadingDialog = new ProgressDialog(mContext);
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Max of 100 matches the percentage computed in onProgressUpdate.
		mLoadingDialog.setMax(100);
	}
	
	/**
	 * Must follow dialog creation, since it calls show() on mLoadingDialog.
	 */
	private void setGeneralLoadingDialog()
	{
		mLoadingDialog.setMessage(sProgressMsg);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.show();
	}

	@Override
	protected void onProgressUpdate(Long... values)
	{
		// Each value is a delta, not a total. For example, with DownloadFileSize 2,000,000 and
		// chunks adding up to 500,000 bytes, progress is 500000*100/2000000 = 25.
		nProgress += values[0];
		int progress = 0;
		switch (nTaskName)
		{
			case UnzipDownloadZipFile:
				progress = (int) (nProgress * 100 / ACTiGlobalResource.DatabaseTotalSize);
				break;
			case DownloadDatabase:
				progress = (int) (nProgress * 100 / ACTiGlobalResource.DownloadFileSize);
				break;
			case UnzipAssetsZipFile:
				progress = (int) (nProgress * 100 / ACTiGlobalResource.DatabaseTotalSize);
				break;
			// Size checks and the update check leave the bar at 0.
			default:
				break;
		}
		mLoadingDialog.setProgress(progress);
		super.onProgressUpdate(values);
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		boolean isTrue = false;
		switch(nTaskName)
		{
			case CheckUncompressedSize:
				isTrue = checkStorageIsEnough();
				break;
			case CheckUncompressedSizeFromDownloadZipFile:
				isTrue = checkStorageIsEnoughFromDownloadZipFile();
				break;
			case UnzipAssetsZipFile:
				isTrue = unzipAssetsZipFile();
				break;
			case CheckNewDatabase:
				isTrue = checkNewDatabase();
				break;
			case DownloadDatabase:
				isTrue = downloadDatabase();
				break;
			case UnzipDownloadZipFile:
				isTrue = unzipDownloadZipFile();
				break;
			default:
				break;
		}
		// False for an unknown step code, which sends setFollowingTask to its default branch.
		return isTrue;
	}

	@Override
	protected void onPostExecute(Boolean isFinished)
	{
		// Dismissed before chaining, because the next task opens its own dialog.
		mLoadingDialog.dismiss();
		setFollowingTask(isFinished);
		super.onPostExecute(isFinished);
	}
	
	/**
	 * Requires more than 50 MiB left after extraction. With 200 MiB free and 120 MiB uncompressed,
	 * (80 MiB)/1 MiB = 80 > 50 is true. Integer division truncates, so 50.9 MiB left counts as 50
	 * and fails. On IOException the size is -1, so only free space is tested.
	 */
	private boolean checkStorageIsEnough()
	{
		long totalSize;
		try
		{
			InputStream is = mContext.getResources().getAssets().open(ACTiGlobalResource.SQLiteFile);
			totalSize = ACTiUtil.getUncompressedSize(is);
		}
		catch (IOException e)
		{
			totalSize = -1;
			e.printStackTrace();
		}
		
		long availableSpace = ACTiUtil.getAvaliableStorage();
		return (availableSpace - totalSize) / (1024 * 1024) > 50;
	}
	
	/**
	 * Same test as checkStorageIsEnough, but it measures the zip that downloadDatabase saved at
	 * SQLitePath + SQLiteFile.
	 */
	private boolean checkStorageIsEnoughFromDownloadZipFile()
	{
		long totalSize;
		try
		{
			InputStream is = new FileInputStream(ACTiGlobalResource.SQLitePath + ACTiGlobalResource.SQLiteFile);
			totalSize = ACTiUtil.getUncompressedSize(is);
		}
		catch (IOException e)
		{
			totalSize = -1;
			e.printStackTrace();
		}
		
		long availableSpace = ACTiUtil.getAvaliableStorage();
		// restrict check on 50 MB
		return (availableSpace - totalSize) / (1024 * 1024) > 50;
	}
	
	private boolean unzipAssetsZipFile()
	{
		// Reset so the percentage counts only this step's bytes.
		nProgress = 0;
		checkAndCreateDatabaseDirectory();
		UnzipUtility unzipper = new UnzipUtility();
		// Registered before unzip so each extracted chunk reaches onProgressUpdate.
		unzipper.registUnzipProgressListener(this);
		boolean result;
		try
		{
			InputStream is = mContext.getResources().getAssets().open(ACTiGlobalResource.SQLiteFile);
			unzipper.unzip(is, ACTiGlobalResource.SQLitePath);
			Log.i("unzip", "Unzip success");
			result = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Asks the web service whether a newer data version exists than the stored database create
	 * time. The time defaults to now when the key is missing or stored empty.
	 */
	private boolean checkNewDatabase()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String now = sdf.format(new Date());
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		String currentTime = sharedPreferences.getString(mContext.getResources().getString(R.string.KeyDatabaseCreateTime), now);
		currentTime = currentTime.isEmpty() ? now : currentTime;
		boolean result;
		if (currentTime != null)
		{
			try
			{
				// Expects at least three dot-separated parts. Fewer parts raise an exception that
				// the catch below turns into false, as it also does for service errors.
				String[] versionArray = ACTiGlobalResource.VersionName.split("\\.");
				result = WebServiceManager.HasNewDataVersion(ACTiGlobalResource.SystemId, currentTime, versionArray[0], versionArray[1], versionArray[2],ACTiGlobalResource.VersionCode);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				result = false;
			}
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Downloads the zip into the same path and file name that the unzip and size-check steps later
	 * read.
	 */
	private boolean downloadDatabase()
	{
		nProgress = 0;
		String path = ACTiGlobalResource.SQLitePath;
		String file = ACTiGlobalResource.SQLiteFile;
		String baseUrl = ACTiGlobalResource.IsTestMode ? ACTiGlobalResource.DownloadTestDbPath : ACTiGlobalResource.DownloadDbPath;
		String systemId = ACTiGlobalResource.SystemId;
		
		File dir = new File(path);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		// The listener is registered statically on DownloadHTTPFile, not on an instance.
		DownloadHTTPFile.registDownloadFileListener(this);
		String[] versionNameArray = ACTiGlobalResource.VersionName.split("\\.");
		// For VersionName "2.3.1" and VersionCode 15, the URL ends with systemId followed by
		// "&Major=2&Minor=3&Maintenance=1&Build=15".
		return DownloadHTTPFile.loadURLFile(baseUrl + systemId + "&Major=" + versionNameArray[0] + "&Minor=" + versionNameArray[1] + "&Maintenance=" + versionNameArray[2] + "&Build=" + ACTiGlobalResource.VersionCode, path, file);
	}
	
	private boolean unzipDownloadZipFile()
	{
		nProgress = 0;
		checkAndCreateDatabaseDirectory();
		String path = ACTiGlobalResource.SQLitePath;
		String file = ACTiGlobalResource.SQLiteFile;
		
		UnzipUtility unzipper = new UnzipUtility();
		unzipper.registUnzipProgressListener(this);
		boolean result;
		try
		{
			InputStream is = new FileInputStream(path + file);
			// Extracts next to the downloaded zip, which setFollowingTask deletes after success.
			unzipper.unzip(is, ACTiGlobalResource.SQLitePath);
			Log.i("unzip", "Unzip success");
			result = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}

	@Override
	public void updateUnzipProgress(long bytes)
	{
		// Called on the worker thread; publishProgress delivers the value to onProgressUpdate on
		// the UI thread.
		publishProgress(bytes);
	}
	
	@Override
	public void updateDownloadProgress(long bytes)
	{
		publishProgress(bytes);
	}
	
	/**
	 * Runs on the UI thread after each step. Chained tasks use the two-argument constructor, so
	 * each one creates its own dialog.
	 */
	private void setFollowingTask(boolean isFinished)
	{
		switch (nTaskName)
		{
			case CheckUncompressedSize:
				if(isFinished)
				{
					InitialTask task = new InitialTask(mContext, UnzipAssetsZipFile);
					task.execute();
				}
				else
				{
					//not enough storage
					alertNoEnoughStorage();
				}
				break;
			case CheckUncompressedSizeFromDownloadZipFile:
				if(isFinished)
				{
					InitialTask task = new InitialTask(mContext, UnzipDownloadZipFile);
					task.execute();
				}
				else
				{
					alertNoEnoughStorage();
				}
				break;
			case CheckNewDatabase:
				// Recorded globally before any dialog, so other code can read the result even if
				// the user declines.
				ACTiGlobalResource.HasNewDataVersion = isFinished;
				if(isFinished)
				{
					alertNewDatabase();
				}
				else
				{
					mListener.onTaskCompleted();
				}
				break;
			case UnzipAssetsZipFile:
				if(isFinished)
				{
					// The asset path stores the bundled DatabaseCreateTime; the download path
					// below stores the current time instead.
					setSharedPreferencesFirstRunFalse();
					setSharedPreferenceDatabaseCreateTime(true);
					setSharedPreferencesVersionCode();
					mListener.onTaskCompleted();
				}
				else
				{
					//unzip fail
					alertUnzipFail();
				}
				break;
			case DownloadDatabase:
				if(isFinished)
				{
					InitialTask task = new InitialTask(mContext, CheckUncompressedSizeFromDownloadZipFile);
					task.execute();
				}
				else
				{
					alertDownloadDatabaseFail();
					
				}
				break;
			case UnzipDownloadZipFile:
				if(isFinished)
				{
					// The zip shares the name passed to unzip and is no longer needed once
					// extraction has succeeded.
					File file = new File(ACTiGlobalResource.SQLitePath + ACTiGlobalResource.SQLiteFile);
					if(file.exists())
					{
						file.delete();
					}
					setSharedPreferencesFirstRunFalse();
					setSharedPreferenceDatabaseCreateTime(false);
					setSharedPreferencesVersionCode();
					mListener.onTaskCompleted();
				}
				else
				{
					alertUnzipDownloadFileFail();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The dialog is not cancelable, so OK is the only way out, and it closes the activity.
	 */
	private void alertNoEnoughStorage()
	{
		new AlertDialog.Builder(mContext).setMessage(mContext.getResources().getString(R.string.MsgNotEnoughStorage)).setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				((Activity)mContext).finish();
			}
		}).create().show();
	}
	
	private void alertUnzipFail()
	{
		new AlertDialog.Builder(mContext).setMessage(mContext.getResources().getString(R.string.MsgUnzipFail)).setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Yes retries extraction with a fresh task, since an AsyncTask instance can only
				// execute once.
				InitialTask task = new InitialTask(mContext,UnzipAssetsZipFile);
				task.execute();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				((Activity)mContext).finish();
			}
		}).create().show();
	}
	
	/**
	 * Yes retries the download; No removes any partial file before closing the activity.
	 */
	private void alertDownloadDatabaseFail()
	{
		new AlertDialog.Builder(mContext).setMessage(mContext.getResources().getString(R.string.MsgNoNetwork)).setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				InitialTask task = new InitialTask(mContext,DownloadDatabase);
				task.execute();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				deleteDownloadFile();
				dialog.dismiss();
				((Activity)mContext).finish();
			}
		}).create().show();
	}
	
	private void alertUnzipDownloadFileFail()
	{
		new AlertDialog.Builder(mContext).setMessage(mContext.getResources().getString(R.string.MsgUnzipFail)).setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				InitialTask task = new InitialTask(mContext,UnzipDownloadZipFile);
				task.execute();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				deleteDownloadFile();
				dialog.dismiss();
				((Activity)mContext).finish();
			}
		}).create().show();
	}
	
	/**
	 * No removes any leftover download and reports completion, so the app continues with its
	 * existing database.
	 */
	private void alertNewDatabase()
	{
		new AlertDialog.Builder(mContext).setMessage(mContext.getResources().getString(R.string.MsgHaveNewDatabase)).setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				InitialTask task = new InitialTask(mContext,DownloadDatabase);
				task.execute();
			}
		})
		.setNegativeButton("No",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				deleteDownloadFile();
				mListener.onTaskCompleted();
			}
		}).create().show();
	}
	
	/**
	 * Removes SQLitePath + SQLiteFile, the same name that downloadDatabase writes to.
	 */
	private void deleteDownloadFile()
	{
		File file = new File(ACTiGlobalResource.SQLitePath + ACTiGlobalResource.SQLiteFile);
		if(file.exists())
		{
			file.delete();
		}
	}
	
	private void checkAndCreateDatabaseDirectory()
	{
		File file = new File(ACTiGlobalResource.SQLitePath);
		if(!file.exists())
		{
			file.mkdirs();
		}
	}
	
	private void setSharedPreferencesFirstRunFalse()
	{
		SharedPreferences settings = mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE);
		String isFirstRunKey = mContext.getResources().getString(R.string.KeyIsFirstRun);
		
		// commit() writes synchronously, so the flag is stored before onTaskCompleted runs.
		settings.edit().putBoolean(isFirstRunKey, false).commit();
	}
	
	/**
	 * Both branches use the yyyy-MM-dd HH:mm:ss format that checkNewDatabase sends to the web
	 * service.
	 */
	private void setSharedPreferenceDatabaseCreateTime(boolean isFromAssets)
	{
		SharedPreferences settings = mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE);
		String databaseCreateTimeKey = mContext.getResources().getString(R.string.KeyDatabaseCreateTime);
		String databaseCreateTime;
		
		if(isFromAssets)
		{
			databaseCreateTime = ACTiGlobalResource.DatabaseCreateTime;
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			databaseCreateTime = sdf.format(new Date());
		}
		settings.edit().putString(databaseCreateTimeKey, databaseCreateTime).commit();
	}
	
	/**
	 * Stores the running version so later launches can compare it with the installed database.
	 */
	private void setSharedPreferencesVersionCode()
	{
		SharedPreferences settings = mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE);
		String versionCodeKey = mContext.getResources().getString(R.string.KeyVersonCode);
		String versionNameKey = mContext.getResources().getString(R.string.KeyVersonName);
		
		settings.edit().putInt(versionCodeKey, ACTiGlobalResource.VersionCode).commit();
		settings.edit().putString(versionNameKey, ACTiGlobalResource.VersionName).commit();
	}
}
