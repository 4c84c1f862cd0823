/*
 * Activity that saves and uploads a usage log when it is created, choosing the user name from the
 * RequiredLogin string resource: "Guest" when it is N, or the last saved account when it is Y.
 * When a task reports completion, it shows a dialog that cannot be cancelled and has a single OK
 * button.
 */
package com.zendeza.ui.page;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.zendeza.framework.OnTaskCompleted;
import com.zendeza.task.UsageLogTask;
import com.actionbarsherlock.app.SherlockActivity;
import com.actiuipackage.R;

public class ACTiMainPage extends SherlockActivity implements OnTaskCompleted {
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any RequiredLogin value other than N or Y sends no usage log at all.
		if (getResources().getString(R.string.RequiredLogin).equals("N")) {
			new UsageLogTask(this, "Guest").saveAndUploadUsageLog();
		} else if (getResources().getString(R.string.RequiredLogin).equals("Y")){
			// getLastUser returns "" when no account has been saved under KeyLastAccount, so the
			// check below then skips the upload.
			String username = getLastUser();

			if (!username.isEmpty()) {
				new UsageLogTask(this, username).saveAndUploadUsageLog();
			}
		}
	}

	private String getLastUser() {
		return getSharedPreferences(this.getPackageName(), MODE_PRIVATE).
				getString(mContext.getResources().getString(R.string.KeyLastAccount), "");
	}

	@Override
	public void onTaskCompleted() {
		new AlertDialog.Builder(mContext).setMessage(mContext.getResources().
				getString(R.string.MsgAlreadyHaveLastestDatabase)).setCancelable( false).
				setPositiveButton("OK", null).create().show();
	}
}
