/*
 * Shows a login dialog over a settings page and hides the page content while it is open. The user
 * picks guest or member. Member shows account and password fields, and the login button runs a
 * LoginTask whose profile result sets the global account type and country. Every handler that
 * closes the dialog (the close icon, the guest choice or a returned profile) shows the page
 * content again. Each one also stores account type, user name, login time and country in the
 * package-named preferences and calls the subclass hook setGuestLogin or setMemberLogin.
 */
package com.zendeza.thirdparty.software.utils;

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

import com.zendeza.thirdparty.software.settings.GlobalResource;
import com.zendeza.util.ImeUtil;
import com.zendeza.thirdparty.software.settings.SettingPageFactory;
import com.zendeza.thirdpartysoftwareintegrationvalidator.R;

import java.util.Date;
import java.util.HashMap;

public abstract class LoginDialog {
	private Activity mContext;
	
	private SettingPageFactory mSettingPageFactory;
	
	/**
	 * Stays null until buildDialog runs, which lets show build the dialog on its first call only.
	 */
	private Dialog mLoginDialog = null;
	
	private LinearLayout mLayout_accountType, mLayout_memberLogin;
	private EditText mEdit_Account, mEdit_Password;
	public TextView mTxt_guest, mTxt_login;
	private TextView mTxt_member, mTxt_back;
	private ImageView mImg_closeLoginDialog;
	
	private SharedPreferences mSettings;
	/**
	 * Set only from a returned profile. Guest paths store whatever value it already holds, which
	 * is null until a member login has run.
	 */
	private String mCountry;
	
	public LoginDialog(Activity context, SettingPageFactory settingPageFactory) {
		mContext = context;
		
		mSettingPageFactory = settingPageFactory;
		
		// The preferences file is named after the package.
		mSettings = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public void buildDialog(){
		// Hidden here and made visible again by each handler that closes the dialog.
		mSettingPageFactory.mLayout_content.setVisibility(View.INVISIBLE);
		
		mLoginDialog = new Dialog(mContext, R.style.CustomACTiDialogStyle);
		mLoginDialog.setContentView(R.layout.dialog_login);
		// The back key cannot dismiss it, so it closes only through its own handlers.
		mLoginDialog.setCancelable(false);
		mLoginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Sizes the window at 600 × 300 dp, converted to pixels for the current screen density.
		mLoginDialog.getWindow().setLayout(dpToPx(600), dpToPx(300));
		
		mTxt_guest = (TextView) mLoginDialog.findViewById(R.id.login_textView_guest);
		mTxt_member = (TextView) mLoginDialog.findViewById(R.id.login_textView_member);
		mTxt_back = (TextView) mLoginDialog.findViewById(R.id.login_textView_back);
		mTxt_login = (TextView) mLoginDialog.findViewById(R.id.login_textView_memberLogin);
		
		mEdit_Account = (EditText) mLoginDialog.findViewById(R.id.login_edittext_account);
		mEdit_Password = (EditText) mLoginDialog.findViewById(R.id.login_edittext_loginpassword);
		
		mLayout_accountType = (LinearLayout) mLoginDialog.findViewById(R.id.login_linearLayout_AccountChoose);
		mLayout_memberLogin = (LinearLayout) mLoginDialog.findViewById(R.id.login_linearLayout_MemberLogin);
		
		mImg_closeLoginDialog = (ImageView) mLoginDialog.findViewById(R.id.login_imageView_close);
		mImg_closeLoginDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSettingPageFactory.mLayout_content.setVisibility(View.VISIBLE);
				mLoginDialog.cancel();
				
				// Closing the dialog counts as a guest login: ACC_GUEST with an empty user name.
				GlobalResource.AccountType = GlobalResource.ACC_GUEST;
				setSharedPreferences(GlobalResource.AccountType, "");
				setGuestLogin();
			}
		});
		
		// Swaps the account-type choice for the member login form; the back handler below reverses
		// this.
		mTxt_member.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLayout_accountType.setVisibility(View.GONE);
				mLayout_memberLogin.setVisibility(View.VISIBLE);
			}
		});
		
		// The login button starts the login.
		mTxt_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String account, password;
				account = mEdit_Account.getText().toString();
				password = mEdit_Password.getText().toString();
				
				final LoginTask task = new LoginTask(mContext, mLoginDialog);
				task.setListener(new LoginTask.OnGetProfileListener() {
					
					@Override
					public void onPostExecute(HashMap<String, String> profile) {
						if(ImeUtil.isImeShow(mContext)){
							ImeUtil.hideIme(mContext);
						}
						
						mSettingPageFactory.mLayout_content.setVisibility(View.VISIBLE);
						mLoginDialog.cancel();
						
						// The stored name comes from the task, not from the profile map.
						String name = task.getName();
						String strauthority = profile.get("Authority");
						// Authority must be a numeric string. A value of 2 maps to ACC_ACTI_MEMBER
						// and anything above 2 to ACC_ACTI_INTERNAL. Below 2, AccountType keeps its
						// previous value.
						int nAuthority  = Integer.parseInt(strauthority);
						// A missing or empty Country falls back to "US". The result goes both to
						// the global setting and to the field that setSharedPreferences stores.
						mCountry = profile.get("Country") == null || profile.get("Country").isEmpty() ? "US" : profile.get("Country");
						GlobalResource.AccountCountry = mCountry;
						if(nAuthority == 2){
							GlobalResource.AccountType = GlobalResource.ACC_ACTI_MEMBER;
						}else if(nAuthority >2){
							GlobalResource.AccountType = GlobalResource.ACC_ACTI_INTERNAL;
						}
						
						setSharedPreferences(GlobalResource.AccountType, name);
						setMemberLogin(name);
						// Clearing the fields means a later showing of the same dialog starts
						// empty.
						mEdit_Account.setText("");
						mEdit_Password.setText("");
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
				
				GlobalResource.AccountType = GlobalResource.ACC_GUEST;
				setSharedPreferences(GlobalResource.AccountType, "");
				setGuestLogin();
				mEdit_Account.setText("");
				mEdit_Password.setText("");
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
	
	/**
	 * Builds only when no dialog exists yet; later calls show the same dialog again.
	 */
	public void show(){
		if(mLoginDialog == null){
			buildDialog();
		}
		mLoginDialog.show();
	}
	
	/**
	 * Unlike show, this always creates a new dialog and rebinds every view and listener, replacing
	 * any previous one.
	 */
	public void build(){
		buildDialog();
	}
	
	public abstract void setLoginInfo();
	public abstract void setGuestLogin();
	public abstract void setMemberLogin(String name);
	
	/**
	 * Writes all four keys in one commit, which saves synchronously. The key names come from
	 * string resources, and the login time is milliseconds since the epoch.
	 */
	private void setSharedPreferences(int accountType, String username){
		SharedPreferences.Editor editor = mSettings.edit();
		Resources res = mContext.getResources();
		String KeyAccountType = res.getString(R.string.KeyAccountType);
		String KeyAccount = res.getString(R.string.KeyLastAccount);
		String KeyLoginDate = res.getString(R.string.KeyLoginDate);
		String KeyCountry = res.getString(R.string.KeyCountry);
		
		long loginDate = new Date().getTime();
		
		editor.putInt(KeyAccountType, accountType);
		editor.putString(KeyAccount, username);
		editor.putLong(KeyLoginDate, loginDate);
		editor.putString(KeyCountry, mCountry);
		
		editor.commit();
	}
	
	/**
	 * applyDimension multiplies dp by the display density, and the cast truncates. For example,
	 * 600 dp at density 1.5 gives 900 px.
	 */
	private int dpToPx(int dp) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP 
				, dp, mContext.getResources().getDisplayMetrics());
	}
	
}
