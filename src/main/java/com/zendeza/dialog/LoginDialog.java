/*
 * Shows a login dialog over the settings page, where the user either continues as a guest or signs
 * in as a member, and then records that choice. buildDialog hides the factory's content layout,
 * inflates the dialog and wires its buttons. Each exit path (close, guest, or a completed login)
 * shows the content again, cancels the dialog, sets the account fields in ACTiGlobalResource,
 * saves them to private shared preferences, calls the subclass hook setGuestLogin or
 * setMemberLogin, and starts a usage log. Member login runs LoginTask with the typed credentials
 * and continues in its profile callback.
 */
package com.zendeza.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.data.ACTiGlobalResource;
import com.zendeza.settings.SettingPageFactory;
import com.zendeza.task.LoginTask;
import com.zendeza.task.UsageLogTask;
import com.zendeza.util.ImeUtil;
import com.actiuipackage.R;

import java.util.Date;
import java.util.HashMap;

//1.pass a SettingPageFactory object to the constructor
//2.invoke build() method
//3.invoke show() method
//4.implement setMemberLogin() and setGuestLogin() method

//to .override method: setLoginInfo() / setGuestLogin() / setMemberLogin() ....
public abstract class LoginDialog {
	private EditText mEdit_Account, mEdit_Password;
	private TextView mTxt_back;
	private LinearLayout mLayout_accountType, mLayout_memberLogin;
	private ImageView mImg_closeLoginDialog;
	private Dialog mLoginDialog = null;
	/**
	 * Set only by a completed member login. The guest paths save whatever value it last held,
	 * which is null if no member login has happened yet.
	 */
	private String mCountry;
	public TextView mTxt_guest, mTxt_login;
	private SettingPageFactory mSettingPageFactory;
	private SharedPreferences mSettings;
	private Activity mContext;
	private TextView mTxt_member;
	
	
	public LoginDialog(Activity context, SettingPageFactory settingPageFactory)
	{
		mContext = context;
		mSettingPageFactory = settingPageFactory;
		// The preferences file is named after the app's package name and is private to the app.
		mSettings = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public abstract void setLoginInfo();
	
	public void buildDialog()
	{
		// The settings content stays hidden while the dialog is open. The back button only
		// switches panels; every other handler that leaves the dialog makes the content visible
		// again.
		mSettingPageFactory.mLayout_content.setVisibility(View.INVISIBLE);
		mLoginDialog = new Dialog(mContext, R.style.CustomACTiDialogStyle);
		mLoginDialog.setContentView(R.layout.dialog_login); 
		// Not cancelable, so the back key and outside touches cannot dismiss it. Only the close
		// button, the guest button or a completed login can close it.
		mLoginDialog.setCancelable(false);
		mLoginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A fixed 600x300 dp window converted to pixels for the screen density. For example, at
		// density 1.5 it becomes 900x450 px.
		mLoginDialog.getWindow().setLayout(dpToPx(600), dpToPx(300));
		
		
		mTxt_guest = (TextView) mLoginDialog.findViewById(R.id.login_textView_guest);
		mTxt_member = (TextView) mLoginDialog.findViewById(R.id.login_textView_member);
		mTxt_back = (TextView) mLoginDialog.findViewById(R.id.login_textView_back);
		mTxt_login = (TextView) mLoginDialog.findViewById(R.id.login_textView_memberLogin);
		mEdit_Account = (EditText) mLoginDialog.findViewById(R.id.login_edittext_account);
		mEdit_Password = (EditText) mLoginDialog.findViewById(R.id.login_edittext_loginpassword);
		mLayout_accountType = (LinearLayout) mLoginDialog.findViewById(R.id.login_linearLayout_AccountChoose);
		mLayout_memberLogin = (LinearLayout) mLoginDialog.findViewById(R.id.login_linearLayout_MemberLogin);
		mImg_closeLoginDialog = (ImageView)mLoginDialog.findViewById(R.id.login_imageView_close);;
		
		// Closing the dialog counts as choosing guest. It makes the same state changes as the
		// guest button but does not clear the typed fields.
		mImg_closeLoginDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingPageFactory.mLayout_content.setVisibility(View.VISIBLE);
				mLoginDialog.cancel();
				ACTiGlobalResource.AccountType = ACTiGlobalResource.ACC_GUEST;
				ACTiGlobalResource.Account = "";
				setSharedPreferences(ACTiGlobalResource.AccountType, "", ACTiGlobalResource.Account);
				
				setGuestLogin();		
				//#UsageLog#
				new UsageLogTask(mContext, "Guest").saveAndUploadUsageLog();
			}
		});
		
		// The member and back buttons only swap between the account-type chooser and the
		// credential form.
		mTxt_member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayout_accountType.setVisibility(View.GONE);
				mLayout_memberLogin.setVisibility(View.VISIBLE);
			}
		});
		mTxt_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String account = mEdit_Account.getText().toString();
				String password = mEdit_Password.getText().toString();
				// LoginTask receives the dialog. The rest of the login happens in the listener
				// after the task delivers a profile.
				LoginTask task = new LoginTask(mContext, mLoginDialog);
				task.setListener(new LoginTask.OnGetProfileListener() {
					
					@Override
					public void onPostExecute(HashMap<String, String> profile) {
						if(ImeUtil.isImeShow(mContext))
							ImeUtil.hideIme(mContext);
						
						mSettingPageFactory.mLayout_content.setVisibility(View.VISIBLE);
						mLoginDialog.cancel();
						
						String name = task.getName();
						int nAuthority;
						
						// Authority must be present and numeric, or parseInt throws. A value of 2
						// maps to member and anything above 2 to internal. A lower value leaves
						// AccountType unchanged, for example ACC_GUEST from an earlier guest
						// choice, or 0 if it was never set.
						nAuthority = Integer.parseInt(profile.get("Authority"));
						// A missing or empty Country falls back to "US".
						mCountry = (profile.get("Country") == null || profile.get("Country").isEmpty())? "US":profile.get("Country");
						ACTiGlobalResource.AccountCountry = mCountry;
						
						if(nAuthority == 2)	//member
						{
							ACTiGlobalResource.AccountType = ACTiGlobalResource.ACC_ACTI_MEMBER;
						}
						else if(nAuthority > 2)	//internal member
						{
							ACTiGlobalResource.AccountType = ACTiGlobalResource.ACC_ACTI_INTERNAL;
						}
						// The profile's Email, not the typed account text, becomes the stored
						// account and the usage-log key.
						ACTiGlobalResource.Account = profile.get("Email");
						setSharedPreferences(ACTiGlobalResource.AccountType, name, ACTiGlobalResource.Account);
						
						setMemberLogin(name);
						
						mEdit_Account.setText("");
						mEdit_Password.setText("");
						
						//#UsageLog#
						new UsageLogTask(mContext, ACTiGlobalResource.Account).saveAndUploadUsageLog();
						
					}
				});
				
				task.execute(account, password);
			}
		});
		
		mTxt_guest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSettingPageFactory.mLayout_content.setVisibility(View.VISIBLE);
				mLoginDialog.cancel();
				ACTiGlobalResource.AccountType = ACTiGlobalResource.ACC_GUEST;
				ACTiGlobalResource.Account = "";
				setSharedPreferences(ACTiGlobalResource.AccountType, "", ACTiGlobalResource.Account);
				
				setGuestLogin();
				
				
				mEdit_Account.setText("");
				mEdit_Password.setText("");
				
				//#UsageLog#
				new UsageLogTask(mContext, "Guest").saveAndUploadUsageLog();
			}
		});
		mTxt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLayout_accountType.setVisibility(View.VISIBLE);
				mLayout_memberLogin.setVisibility(View.GONE);
			}
		});
		
		
		

	}
	
	public void show()
	{
		// Builds the dialog lazily, so build() followed by show() builds it only once. Calling
		// build() again replaces the existing dialog.
		if(mLoginDialog == null)
		{
			buildDialog();
		}
		mLoginDialog.show();
		
	}
	
	public void build()
	{
		buildDialog();
	}
	
	public abstract void setGuestLogin();
	
	public abstract void setMemberLogin(String name);

	
	/**
	 * The result is truncated toward zero, so 1 dp at density 1.33 gives 1 px.
	 */
	private int dpToPx(int dp)
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
	}
	
	
	/**
	 * Saves the account type, display name, the current time in milliseconds as the login date,
	 * mCountry, and the account. Keys come from string resources. commit writes synchronously on
	 * the calling thread, and here that is always a click handler or the login callback.
	 */
	private void setSharedPreferences(int accountType, String name, String account)
	{
		SharedPreferences.Editor editor = mSettings.edit();
		Resources res = mContext.getResources();
		String key_AccountType = res.getString(R.string.KeyAccountType);
		String key_LastAccount = res.getString(R.string.KeyLastAccount);
		String key_LoginDate = res.getString(R.string.KeyLoginDate);
		String key_Country = res.getString(R.string.KeyCountry);
		String key_Account = res.getString(R.string.KeyAccount);
		long loginDate = new Date().getTime();
		
		editor.putInt(key_AccountType, accountType);
		editor.putString(key_LastAccount, name);
		editor.putLong(key_LoginDate, loginDate);
		editor.putString(key_Country, mCountry);
		editor.putString(key_Account, account);
		editor.commit();
	}

	
}
