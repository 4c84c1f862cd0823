/*
 * Sets up the app's main screen: it applies the stored UI language, builds the custom action bar
 * and the two step titles, fills the search-type spinner, then signs the user in. onCreate calls
 * setLanguage, then setActionBarSherlock, then SettingPageFactory.build, then setViews, then
 * setSpinnerSearchType, and finally either checkLastUser plus setAccount or the login dialog.
 * These steps assign the view and factory fields that later steps read. Sign-in state is kept in
 * the action-bar texts, in the static GlobalResource account fields and in the SharedPreferences
 * store named after the package.
 */
package com.zendeza.thirdparty.software.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeza.dialog.LoginDialog;
import com.zendeza.settings.SettingPageFactory;
import com.zendeza.util.AndroidLanguageQualifier;
import com.zendeza.thirdparty.software.settings.GlobalResource;
import com.zendeza.thirdparty.software.sqlite.DBOperator;
import com.zendeza.thirdparty.software.utils.HorizontalScrollView;
import com.zendeza.thirdparty.software.utils.Step1OnItemSelectedListener;
import com.zendeza.thirdpartysoftwareintegrationvalidator.R;
import com.zendeza.ui.page.ACTiMainPage;
import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;

public class FrontPage extends ACTiMainPage {

	public SettingPageFactory mSettingPageFactory;
	private FrontPage mContext;
	private HorizontalScrollView mHorizontalScrollView;
	private Spinner mSpinnerSearchType;
	private TextView mTextViewTitleStep1;
	private TextView mTextViewTitleStep2;
	
	private LoginDialog mLoginDialog;
	private DBOperator mDBOperator;
	
	private SharedPreferences mSettings;
	private String mLastAccount;
	private String mAccountCountry;
	private int mAccountType;
	
	private ActionBar mActionBar;
	public TextView mTxt_MemberName;
	public Button mBtn_LogOut;
	
	public EditText mEdit_Account;
	public EditText mEdit_Password;
	ImageView mImg_closeLoginDialog;
	LinearLayout mLayout_accountType;
	LinearLayout mLayout_memberLogin;
	public TextView mTxt_back;
	public TextView mTxt_guest;
	public TextView mTxt_login;
	public TextView mTxt_member;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so that the layout and strings inflated
        // afterwards already use the stored locale.
        setLanguage();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masterpage);
        mContext = this;
        mDBOperator = new DBOperator(mContext);
        
        setActionBarSherlock();
        mSettingPageFactory = SettingPageFactory.build(this);
        
        // Must run before setSpinnerSearchType, which uses the spinner field assigned here.
        setViews();
        setSpinnerSearchType();
        // Runs last because both branches end up updating the action-bar views, the spinner and
        // the factory, which the calls above set up.
        if (checkLastUser()) 
        	setAccount();
        else 
        	showLoginDialog();
    }

    private void setLanguage() {
		Resources res = getResources(); 
		// The same preferences store is read again by checkLastUser.
		mSettings = getSharedPreferences (getPackageName(), MODE_PRIVATE);
		Configuration config = res.getConfiguration();                     
		// When no language was ever saved, English (en_US) is used.
		String lang = mSettings.getString(res.getString(R.string.UserLanguage), "en_US");                     
		
		// The abbreviated code goes to the shared static field, and the Locale built from the same
		// stored value goes into the resource configuration below.
		GlobalResource.lang = AndroidLanguageQualifier.GetLocaleAbbrQualifier(lang);
		
		config.locale = AndroidLanguageQualifier.GetLocaleQualifier(lang);                     
		res.updateConfiguration(config, res.getDisplayMetrics()); 
	}

	private void setActionBarSherlock() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(com.actiuipackage.R.drawable.bg_detail_title));
		// The lookups below find the views inside this custom action-bar layout, so they only
		// succeed after it has been set.
		mActionBar.setCustomView(com.actiuipackage.R.layout.action_bar_layout);
		mTxt_MemberName = (TextView) findViewById(com.actiuipackage.R.id.textView_LoginAccountName);
		mBtn_LogOut = (Button) findViewById(com.actiuipackage.R.id.button_LogOut);
		
		mBtn_LogOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Signing out does not clear the stored last account, so the next launch still
				// restores it through checkLastUser.
				showLoginDialog();
				mTxt_MemberName.setText("Hi, Guest");
				mBtn_LogOut.setText("Sign In");
				// the same value checkLastUser falls back to when no account type is stored
				GlobalResource.AccountType = GlobalResource.ACC_GUEST;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handed to the settings factory and consumed; repeats
		// from a held key, and every other key, go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			mSettingPageFactory.setReturnButtonListener();
			return true;
		} 
		else 
			return super.onKeyDown(keyCode, event);
	}

    private void setViews() {
    	mTextViewTitleStep1 = (TextView) mContext.findViewById(R.id.textView_Title_Step1); 
    	mTextViewTitleStep2 = (TextView) mContext.findViewById(R.id.textView_Title_Step2);
    	mSpinnerSearchType = (Spinner) mContext.findViewById(R.id.spinner_SearchType);
    	mHorizontalScrollView = (HorizontalScrollView) mContext.findViewById(R.id.scrollView_Container);
    	mHorizontalScrollView.setFlexible(false);
    	
    	setStepsText();
    	
    	Button mBtn_Help = (Button)findViewById(R.id.button_help);
    	mBtn_Help.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The help link comes from a string resource and opens in whatever app handles
				// ACTION_VIEW for that URI.
				i.setData(Uri.parse(mContext.getResources().getString(R.string.Url_HERE)));
				mContext.startActivity(i);
			}});
    }
    
	private void setSpinnerSearchType() {
		// Each row's column 2 is shown as its label.
		ArrayList<String[]> searchType = mDBOperator.getSearchType(1);
		ArrayList<String> typeName = new ArrayList<String>();
		// Position 0 is a prompt entry, so spinner position n shows row n-1; for example, 3 rows
		// give 4 items. The login methods reset to this prompt with setSelection(0).
		typeName.add(getResources().getString(R.string.SpinnerSelect));
		for (String[] ss: searchType) {
			typeName.add(ss[2]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, typeName);
		mSpinnerSearchType.setAdapter(adapter);
		mSpinnerSearchType.setOnItemSelectedListener(new Step1OnItemSelectedListener(mContext));
	}
	
	private void setStepsText() {
		mTextViewTitleStep1.setText(setStepsSpannableString(mContext.getResources().getString(R.string.Step1)));
		mTextViewTitleStep2.setText(setStepsSpannableString(mContext.getResources().getString(R.string.Step2)));
	}
	
	private SpannableString setStepsSpannableString(String step) {
		SpannableString ss = new SpannableString(step);
		// Bold, a 30-pixel absolute size and dark red are each applied across the whole step text.
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, step.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(30), 0, step.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.rgb(93, 0, 0)), 0, step.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	
	private void showLoginDialog() {
		
		// A new dialog is built on every call, replacing the previous reference. Its member and
		// guest callbacks are routed to this activity's header updates, and setLoginInfo does
		// nothing.
		mLoginDialog = new LoginDialog(mContext, mSettingPageFactory) {

			@Override
			public void setMemberLogin(String userName) {
				setMemberLoginMain(userName);
			}

			@Override
			public void setGuestLogin() {
				setGuestLoginMain();
			}

			@Override
			public void setLoginInfo() {}
		};
		mLoginDialog.show();
	}

	/**
	 * Shows a member greeting and "Log Out". Like the guest variant, it makes the button visible,
	 * resets the spinner to its prompt and refreshes the factory's warning image.
	 */
	private void setMemberLoginMain(String userName) {
		mTxt_MemberName.setText("Hi, " + userName);
		mBtn_LogOut.setText("Log Out");
		mBtn_LogOut.setVisibility(View.VISIBLE);
		mSpinnerSearchType.setSelection(0);
		mSettingPageFactory.setWarningImage();
	}

	private void setGuestLoginMain() {
		mTxt_MemberName.setText("Hi, Guest");
		mBtn_LogOut.setText("Sign In");
		mBtn_LogOut.setVisibility(View.VISIBLE);
		mSpinnerSearchType.setSelection(0);
		mSettingPageFactory.setWarningImage();
	}
	
	/**
	 * A user counts as remembered only when the stored last account is non-empty. Missing type and
	 * country default to ACC_GUEST and "US".
	 */
	private boolean checkLastUser() {
		boolean hasLastUser = false;
		// Fetches the store again and caches all three values in fields, which setAccount then
		// copies into GlobalResource.
		mSettings = getSharedPreferences (getPackageName(), MODE_PRIVATE);
		String keyLastAccount = mContext.getResources().getString(R.string.KeyLastAccount);
		String keyAccountType = mContext.getResources().getString(R.string.KeyAccountType);
		String keyAccountCountry = mContext.getResources().getString(R.string.KeyCountry);
		mLastAccount = mSettings.getString(keyLastAccount, "");
		mAccountType = mSettings.getInt(keyAccountType, GlobalResource.ACC_GUEST);
		mAccountCountry = mSettings.getString(keyAccountCountry, "US");
		if (!mLastAccount.isEmpty()) hasLastUser = true;
		return hasLastUser;
	}
	
	/**
	 * Depends on checkLastUser having filled the cached fields; it publishes them globally and
	 * then shows the member header.
	 */
	private void setAccount() {
		GlobalResource.AccountType = mAccountType;
		GlobalResource.AccountDisplayName = mLastAccount;
		GlobalResource.AccountCountry = mAccountCountry;
		setMemberLoginMain(mLastAccount);
	}

	// Launches the given app, or opens its store page when it is not installed
	private void intentToACTiApp(String packageName) {
		PackageManager manager = getPackageManager();
		try {
			Intent i = manager.getLaunchIntentForPackage(packageName);
	        // A null launch intent means the package cannot be launched, so it is sent to the same
	        // catch path as a missing package.
	        if (i == null) {
	            throw new PackageManager.NameNotFoundException();
	        }
	        i.addCategory(Intent.CATEGORY_LAUNCHER);
	        startActivity(i);
		} catch (PackageManager.NameNotFoundException e) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			mContext.startActivity(browserIntent);	
			// The flag is read and cleared in WelcomePageActivity.onResume, which then moves on to
			// FrontPage.
			GlobalResource.isIntentToGooglePlay = true;
		}
    }
	
	/**
	 * Opens the app whose package name is stored in the packageName_PCselector string resource,
	 * using intentToACTiApp.
	 */
	class IntentToPCSelectorListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			intentToACTiApp(getResources().getString(R.string.packageName_PCselector));
		}
		
	}
}
