/*
 * Signs a user in against a SOAP web service in the background and hands the resulting profile map
 * to a listener on the UI thread. onPreExecute shows the dialog's progress bar, doInBackground
 * checks connectivity, validates the account and password with MemberLogin and then fetches the
 * profile with GetMemberProfile, and onPostExecute hides the bar and then shows a no-network
 * alert, calls the listener or shows an error toast. When the device holds the shared account and
 * the public account is used, a fixed profile with authority 3 is built locally instead of being
 * fetched. The profile is kept in mProfile so getName can derive a display name after the task has
 * finished.
 */
package com.zendeza.util;

import android.accounts.Account;
import android.accounts.AccountManager;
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
import com.actiuipackage.R;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class LoginTask extends AsyncTask<String, Void, HashMap<String, String>>
{
	/**
	 * Must be an Activity because it serves both as the Context for system services and as the
	 * owner of the AlertDialog and Toast.
	 */
	private Activity mContext;
	private static final String MEMBER_LOGIN = "MemberLogin";
	private static final String GET_MEMBER_PROFILE = "GetMemberProfile";
	private static final String SOAP_ADDRESS = "https://api.vendor.example/CorpToolService/CorpToolService.asmx";
	private static final String WSDL_TARGET_NAMESPACE = "http://api.vendor.example/";
	private static final String ACTiGoogleAccount = "shared.users@mail.example";
	private static final String ACTiPublicAccount = "publicuser@vendor.example";
	/**
	 * These keys of the profile map are also the SOAP property names read back in
	 * getMemberProfile.
	 */
	private static final String Account = "Account";
	private static final String Email = "Email";
	private static final String Authority = "Authority";
	private static final String Country = "Country";
	private static final String FirstName = "FirstName";
	private static final String LastName = "LastName";

	/**
	 * Written only by doInBackground, either with a profile or with null, and read by getName, so
	 * it stays null until a background run has finished.
	 */
	private HashMap<String, String> mProfile;
	/**
	 * Set on the background thread and read in onPostExecute; when true it takes priority over any
	 * profile, and alertDialog is non-null only in that case.
	 */
	private boolean isNoInternet = false;
	private AlertDialog.Builder alertDialog;
	private OnGetProfileListener mOnGetProfileListener;
	/**
	 * Must contain a view with id progressBar_Logging, which is shown before the work starts and
	 * hidden afterwards.
	 */
	private Dialog mDialog;

	public LoginTask(Activity context, Dialog dialog)
	{
		mContext = context;
		mDialog = dialog;
	}

	protected void onPreExecute()
	{
		// show progress
		mDialog.findViewById(R.id.progressBar_Logging).setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	/**
	 * Expects params[0] as the account and params[1] as the password. A null result is reported by
	 * onPostExecute as a wrong account or password unless the no-network flag was set.
	 */
	protected HashMap<String, String> doInBackground(String... params)
	{
		// the public account gets its fixed profile once the web service has accepted the password
		if (checkGoogleAccountInfo() && params[0].equals(ACTiPublicAccount) && checkOnline() && checkLogin(params[0], params[1]))
		{
			// The conditions short-circuit left to right, so this branch reaches the web service
			// only when the shared account is on the device, the account is the public one and a
			// network is present. If that login is rejected, control falls to the next branch,
			// which calls checkLogin again with the same arguments.
			mProfile = new HashMap<String, String>();
			// The part before '@' becomes the Account value, and authority 3 makes getName show
			// that Account instead of a first and last name.
			mProfile.put(Account, ACTiPublicAccount.split("@")[0]);
			mProfile.put(Email, ACTiPublicAccount);
			mProfile.put(Authority, "3");

			return mProfile;
		}

		else if (checkOnline())
		{
			// Both calls block on this background thread, and the profile is requested only after
			// MemberLogin has answered true.
			if (checkLogin(params[0], params[1]))
			{
				this.mProfile = getMemberProfile(params[0], params[1]);

				// return the profile if it's not null;
				if (this.mProfile != null)
					return this.mProfile;
			}
		}
		else
		{
			// Only the builder is created here; showing it has to wait for onPostExecute on the UI
			// thread.
			alertDialog = new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Network unavailable")
					.setMessage("Network access is required").setNegativeButton("OK", null);
			isNoInternet = true;
		}

		// if the profile is null;
		return null;
	}

	protected void onPostExecute(HashMap<String, String> profile)
	{
		// Hidden on every outcome, before the result is dispatched.
		mDialog.findViewById(R.id.progressBar_Logging).setVisibility(View.INVISIBLE);

		if (isNoInternet)
		{
			alertDialog.show();
		}
		else if (profile != null)
		{
			// setListener must have been called before the task finishes, otherwise
			// mOnGetProfileListener is still null here.
			mOnGetProfileListener.onPostExecute(profile);
		}
		else
		{
			// Also reached when the service was unreachable or the profile call failed, because
			// both cases leave the result null.
			Toast.makeText(mContext, "Account or Password Error", Toast.LENGTH_SHORT).show();
			Log.i("login", "profile is null");
		}

		super.onPostExecute(profile);
	}

	public void setListener(OnGetProfileListener listener)
	{
		mOnGetProfileListener = listener;
	}

	/**
	 * Returns true only when the MemberLogin reply text is exactly "true". A network or parse
	 * failure is printed and reported as false, the same as a rejected password. It blocks on the
	 * network, so it must run off the UI thread.
	 */
	public boolean checkLogin(String account, String password)
	{
		boolean isLogin = false;

		// Request
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, MEMBER_LOGIN);
		request.addProperty("account", account);
		request.addProperty("password", password);

		// Envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 encode the request the way an ASP.NET .asmx service expects.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// Transportation
		HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

		// Call
		try
		{
			// The SOAPAction is the namespace followed directly by the operation name.
			httpTransport.call(WSDL_TARGET_NAMESPACE + MEMBER_LOGIN, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

			// Compare the login result
			isLogin = response.toString().equals("true");

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}

		return isLogin;
	}

	/**
	 * Returns a map with Account, Email and Authority, plus Country, FirstName and LastName when
	 * Authority is below 3. It returns null after an IOException or XmlPullParserException.
	 * Authority has to be an integer string because it is parsed here.
	 */
	public HashMap<String, String> getMemberProfile(String account, String password)
	{
		// Request
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, GET_MEMBER_PROFILE);
		request.addProperty("account", account);
		request.addProperty("password", password);

		// Envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// Transportation
		HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
		HashMap<String, String> profile = new HashMap<String, String>();

		// Call
		try
		{
			httpTransport.call(WSDL_TARGET_NAMESPACE + GET_MEMBER_PROFILE, envelope);
			// get the response
			SoapObject response = (SoapObject) envelope.getResponse();

			profile.put(Account, response.getPropertyAsString(Account));
			profile.put(Email, response.getPropertyAsString(Email));
			String authority = response.getPropertyAsString(Authority);
			profile.put(Authority, authority);

			// Example: Authority "2" adds the three name fields, while "3" leaves them out, so
			// getName falls back to Account.
			if (Integer.parseInt(authority) < 3)
			{
				profile.put(Country, response.getPropertyAsString(Country));
				profile.put(FirstName, response.getPropertyAsString(FirstName));
				profile.put(LastName, response.getPropertyAsString(LastName));
			}

			return profile;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Call only after a run that produced a profile, since this dereferences mProfile and parses
	 * its Authority. Missing names count as empty, so both names must be non-empty: Authority "1"
	 * with "Ann" and "Lee" gives "Ann Lee", while Authority "3" or an empty LastName gives the
	 * Account value. The result is also stored in ACTiGlobalResource.AccountDisplayName.
	 */
	public String getName()
	{
		String FirstName = mProfile.get("FirstName") == null ? "" : mProfile.get("FirstName");
		String LastName = mProfile.get("LastName") == null ? "" : mProfile.get("LastName");

		String name = null;
		if (Integer.parseInt(mProfile.get("Authority")) < 3 && !FirstName.equals("") && !LastName.equals(""))
		{
			ACTiGlobalResource.AccountDisplayName = FirstName + " " + LastName;
			name = ACTiGlobalResource.AccountDisplayName;
		}
		else
		{
			ACTiGlobalResource.AccountDisplayName = mProfile.get("Account");
			name = ACTiGlobalResource.AccountDisplayName;
		}

		return name;
	}

	private boolean checkOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// A network that is still connecting counts as online, and a null active network means
		// none.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * True only when some device account's name exactly equals ACTiGoogleAccount (case-sensitive);
	 * the loop stops at the first match.
	 */
	private boolean checkGoogleAccountInfo()
	{
		// get google accounts on this device
		AccountManager accountManager = AccountManager.get(mContext);
		Account[] accounts = accountManager.getAccounts();
		boolean isACTiGoogleAccount = false;

		// check
		for (Account account : accounts)
		{
			if (account.name.equals(ACTiGoogleAccount))
			{
				isACTiGoogleAccount = true;
				break;
			}
		}

		return isACTiGoogleAccount;
	}

	/**
	 * Receives the non-null profile on the UI thread after a successful login.
	 */
	public interface OnGetProfileListener
	{
		public void onPostExecute(HashMap<String, String> profile);
	}
}
