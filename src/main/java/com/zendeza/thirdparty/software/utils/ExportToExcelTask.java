/*
 * Runs an Excel export off the UI thread while a progress dialog is shown. onPreExecute shows the
 * dialog, and doInBackground builds an ExportToExcel from the constructor's arguments and writes
 * the file. onPostExecute dismisses the dialog and shows the file path with OK and Open buttons,
 * where Open launches a viewer for the file. The export object created in doInBackground is read
 * again in onPostExecute, so the two must run in that order.
 */
package com.zendeza.thirdparty.software.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.zendeza.thirdparty.software.activity.FrontPage;

import java.util.ArrayList;

public class ExportToExcelTask extends AsyncTask<Void, Void, Void> {
	ProgressDialog mPDialog;
	FrontPage mContext;
	ArrayList<String[]> mData;
	ExportToExcel mExportToExcel;
	ArrayList<String[]> mRowTitle;
	String[] mRow1Title;
	String[] mRow2Title;
	String[] mRow3Title;
	int[] nMergeCol;
	ArrayList<Integer> mIndexOfShowCol;
	
	public ExportToExcelTask(FrontPage context, ArrayList<String[]> data
			, ArrayList<String[]> rowTitleList
			, int[] merge, ArrayList<Integer> indexOfShowCol){
		mContext = context;
		mData = data;
		mRowTitle = rowTitleList;
		this.nMergeCol = merge; 
		this.mIndexOfShowCol = indexOfShowCol;
		/*Create progress dialog*/
		mPDialog = new ProgressDialog(mContext);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// Kept in a field because onPostExecute and the Open handler both read its mFile.
		mExportToExcel = new ExportToExcel(mContext, mData, mRowTitle, nMergeCol, mIndexOfShowCol);
		mExportToExcel.writeFile();
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mPDialog.setMessage("Export to Excel");
		mPDialog.show();
	}
	
	@Override
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
		mPDialog.dismiss();

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Export to Excel Finished");
		builder.setMessage(mExportToExcel.mFile.toString());
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNegativeButton("Open", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/*Open Excel Files*/
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// Needed to start an activity as its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Uri fileUri = Uri.fromFile(mExportToExcel.mFile);
				// The MIME type lets the system choose an app that opens .xls spreadsheets.
				intent.setDataAndType(fileUri, "application/vnd.ms-excel");

				mContext.startActivity(intent);
			}
		});

		AlertDialog finishDialog = builder.create();
		finishDialog.show(); 
	}
}
