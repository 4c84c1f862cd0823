/*
 * Logs a member in through a SOAP web service on a background thread and hands the resulting
 * profile map to a listener on the UI thread. doInBackground checks connectivity, verifies the
 * credentials with checkLogin, then either builds a fixed profile for two built-in accounts or
 * fetches one with getMemberProfile. When there is no network it only prepares an alert and sets
 * isNoInternet. onPostExecute hides the dialog's progress bar and shows that alert, passes the
 * profile to the listener, or shows an error toast. setListener has to be called before execute,
 * and getName reads the profile that doInBackground stored.
 */
package com.zendeza.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zendeza.data.ACTiGlobalResource;
import com.zendeza.util.ACTiUtil;
import com.actiuipackage.R;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class LoginTask extends AsyncTask<String, Void, HashMap<String, String>> {
	/* web service info */
	private final static String WSDL_TARGET_NAMESPACE = "http://api.vendor.example/";
	/**
	 * SOAP operation names; each is also appended to the namespace to form the action passed to
	 * httpTransport.call.
	 */
	private final static String MEMBER_LOGIN = "MemberLogin";
	private final static String GET_MEMBER_PROFILE = "GetMemberProfile";

	/* profile keys */
	private final static String Account = "Account";
	/**
	 * These keys serve both as keys in the returned profile map and as property names read from
	 * the GetMemberProfile response.
	 */
	private final static String Email = "Email";
	private final static String Authority = "Authority";
	private final static String Country = "Country";
	private final static String FirstName = "FirstName";
	private final static String LastName = "LastName";

	/* public account */
	private final static String ACTiPublicAccount = "publicuser@vendor.example";

	/* developer account */
	private final static String ACTiDeveloperAccount = "devuser@vendor.example";

	private Activity mContext;
	private Dialog mDialog;
	/**
	 * Set in doInBackground and read later by getName, so it stays null until a login has
	 * succeeded.
	 */
	private HashMap<String, String> mProfile;

	private OnGetProfileListener mOnGetProfileListener;
	/**
	 * Checked first in onPostExecute, so a missing network shows the alert rather than the
	 * credential-error toast.
	 */
	private boolean isNoInternet = false;
	private AlertDialog.Builder alertDialog;

	/**
	 * The dialog must contain R.id.progressBar_Logging, because onPreExecute and onPostExecute
	 * both toggle it.
	 */
	public LoginTask(Activity context, Dialog dialog) {
		this.mContext = context;
		this.mDialog = dialog;
	}

	public interface OnGetProfileListener {
		public void onPostExecute(HashMap<String, String> profile);
	}

	@Override
	protected void onPreExecute() {
		mDialog.findViewById(R.id.progressBar_Logging).setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	/**
	 * params[0] is the account and params[1] the password, so at least two arguments are required.
	 */
	@Override
	protected HashMap<String, String> doInBackground(String... params) {
		// built-in accounts get their fixed profile once the web service has accepted the password
		if (ACTiUtil.checkGoogleAccountInfo(mContext)
				&& ((params[0].equals(ACTiPublicAccount) || params[0].equals(ACTiDeveloperAccount)) && checkOnline() && checkLogin(params[0], params[1]))) {
			// Authority "3" is not below 3, so getName shows the account name and no name fields
			// are expected.
			mProfile = new HashMap<String, String>();
			if (params[0].equals(ACTiPublicAccount)) {
				mProfile.put(Account, "publicuser");
				mProfile.put(Email, "publicuser@vendor.example");
				mProfile.put(Authority, "3");
			} else if (params[0].equals(ACTiDeveloperAccount)) {
				mProfile.put(Account, "devuser");
				mProfile.put(Email, "devuser@vendor.example");
				mProfile.put(Authority, "3");
			}
			return mProfile;
		} else if (checkOnline()) {
			if (checkLogin(params[0], params[1])) {
				mProfile = getMemberProfile(params[0], params[1]);
				if (mProfile != null)
					return mProfile;
			}
		} else {
			// Only the builder is made here; it is shown in onPostExecute, which runs on the UI
			// thread.
			alertDialog = new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Network unavailable").setMessage("Network access is required")
					.setNegativeButton("OK", null);
			isNoInternet = true;
		}
		// Null covers rejected credentials and service failures alike, which onPostExecute reports
		// as an account or password error.
		return null;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> profile) {
		mDialog.findViewById(R.id.progressBar_Logging).setVisibility(View.INVISIBLE);
		if (isNoInternet)
			alertDialog.show();
		else if (profile != null)
			mOnGetProfileListener.onPostExecute(profile);
		else {
			Toast.makeText(mContext, "Account or Password Error", Toast.LENGTH_SHORT).show();
			Log.i("login", "profile is null");
		}
		super.onPostExecute(profile);
	}

	/**
	 * Must be set before the task runs, since onPostExecute calls the listener whenever a profile
	 * comes back.
	 */
	public void setListener(final OnGetProfileListener listener) {
		mOnGetProfileListener = listener;		
	}

	/**
	 * Returns true only when the MemberLogin response text is exactly "true"; I/O or XML parse
	 * errors are printed and give false. The call blocks on the network, which is why
	 * doInBackground is the caller.
	 */
	public boolean checkLogin(String account, String password) {
		boolean isLogin = false;
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, MEMBER_LOGIN);
		request.addProperty("account", account);
		request.addProperty("password", password);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Switches ksoap2 serialization to its .NET style for this request.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE httpTransport;
		String METHOD_URL;
		// The test flag picks the endpoint; getMemberProfile makes the same choice.
		if (ACTiGlobalResource.IsTestMode)
			METHOD_URL = ACTiGlobalResource.SOAP_TEST_ADDRESS;
		else
			METHOD_URL = ACTiGlobalResource.SOAP_ADDRESS;

		httpTransport = new HttpTransportSE(METHOD_URL);

		try {
			httpTransport.call(WSDL_TARGET_NAMESPACE + MEMBER_LOGIN, envelope);
			// The cast expects the response to be a single primitive value.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			isLogin = response.toString().equals("true");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return isLogin;
	}

	/**
	 * Builds the profile from the GetMemberProfile response, or returns null on I/O or XML parse
	 * errors.
	 */
	public HashMap<String, String> getMemberProfile(String account, String password) {
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, GET_MEMBER_PROFILE);
		request.addProperty("account", account);
		request.addProperty("password", password);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE httpTransport;
		String METHOD_URL;
		if (ACTiGlobalResource.IsTestMode)
			METHOD_URL = ACTiGlobalResource.SOAP_TEST_ADDRESS;
		else
			METHOD_URL = ACTiGlobalResource.SOAP_ADDRESS;

		httpTransport = new HttpTransportSE(METHOD_URL);
		HashMap<String, String> profile = new HashMap<String, String>();
		try {
			httpTransport.call(WSDL_TARGET_NAMESPACE + GET_MEMBER_PROFILE, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			profile.put(Account, response.getPropertyAsString(Account));
			profile.put(Email, response.getPropertyAsString(Email));
			String authority = response.getPropertyAsString(Authority);
			profile.put(Authority, authority);
			// A non-numeric authority throws NumberFormatException here. With "2" the map gets six
			// entries; with "3" it keeps only Account, Email and Authority.
			if(Integer.parseInt(authority) < 3){
				profile.put(Country, response.getPropertyAsString(Country));
				profile.put(FirstName, response.getPropertyAsString(FirstName));
				profile.put(LastName, response.getPropertyAsString(LastName));
			}
			return profile;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Requires mProfile from a successful login. It also stores the account and display name in
	 * ACTiGlobalResource. With Authority "1", FirstName "First" and LastName "Last", the result is
	 * "First Last". With Authority "3", or with either name empty, the result is the account
	 * value.
	 */
	public String getName() {
		String firstName = mProfile.get(FirstName) == null ? "" : mProfile.get(FirstName);
		String lastName = mProfile.get(LastName) == null ? "" : mProfile.get(LastName);
		ACTiGlobalResource.Account = mProfile.get(Account) == null ? "" : mProfile.get(Account);
		String name = "";
		if(Integer.parseInt(mProfile.get(Authority)) < 3 && (!firstName.equals("") && !lastName.equals("")))
			ACTiGlobalResource.AccountDisplayName = firstName + " " + lastName;
		else
			ACTiGlobalResource.AccountDisplayName = mProfile.get(Account);
		name = ACTiGlobalResource.AccountDisplayName;
		return name;
	}

	/**
	 * A network that is still connecting also counts as online; having no active network gives
	 * false.
	 */
	private boolean checkOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
