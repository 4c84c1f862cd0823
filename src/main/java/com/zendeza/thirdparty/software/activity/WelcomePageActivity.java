/*
 * Shows the welcome layout with a slide-in animation. If the screen resumes while
 * GlobalResource.isIntentToGooglePlay is set, it clears the flag and opens FrontPage.
 */
package com.zendeza.thirdparty.software.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.zendeza.thirdparty.software.settings.GlobalResource;
import com.zendeza.thirdpartysoftwareintegrationvalidator.R;
import com.zendeza.ui.page.ACTiWelcomePage;

public class WelcomePageActivity extends ACTiWelcomePage {
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_page);
		overridePendingTransition(com.actiuipackage.R.anim.slide_right_in, android.R.anim.fade_out);
		mContext = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.welcome_page, menu);
		return true;
	}

	@Override
	protected void onResume() {
		if(GlobalResource.isIntentToGooglePlay){
			// The flag is cleared before navigating, so the redirect happens once per store visit.
			GlobalResource.isIntentToGooglePlay = false;
			intentToActivity();
		}
		super.onResume();
	}

	@Override
	protected void intentToActivity() {
		Intent i = new Intent(mContext, FrontPage.class);
		// Starts FrontPage with CLEAR_TOP, then finishes this activity so the welcome page does
		// not stay in the back stack.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(i);
		((Activity)mContext).finish();
	}
}
