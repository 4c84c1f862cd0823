/*
 * Runs a member login off the UI thread and delivers the member's profile to a listener.
 * onPreExecute shows the dialog's progress bar. doInBackground checks connectivity and calls the
 * MemberLogin and then the GetMemberProfile SOAP operations, or builds a fixed profile for the
 * public-account shortcut. onPostExecute then shows a network alert, passes the profile to the
 * listener, or shows an error toast. doInBackground stores the profile in mProfile, which getName
 * later reads, and it sets isNoInternet and alertDialog for onPostExecute to use on the UI thread.
 */
package com.zendeza.thirdparty.software.utils;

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

import com.zendeza.thirdparty.software.settings.GlobalResource;
import com.zendeza.thirdpartysoftwareintegrationvalidator.R;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The execute arguments are the account at index 0 and the password at index 1, no progress is
 * published, and the result is the profile map or null.
 */
public class LoginTask extends AsyncTask<String,Void,HashMap<String,String>> {

    //設定WebService的位址、目標、命名空間
    private static final String SOAP_ADDRESS = "https://api.vendor.example/CorpToolService/CorpToolService.asmx";
    private static final String WSDL_TARGET_NAMESPACE = "http://api.vendor.example/";
    private static final String MEMBER_LOGIN = "MemberLogin";
    private static final String GET_MEMBER_PROFILE = "GetMemberProfile";

    /**
     * This value is compared with the entered account (arg[0]) to pick the shortcut login path.
     */
    private static final String ACTiPublicAccount = "demo-user@mail.example";
    /**
     * checkGoogleAccountInfo looks for an account with this name among the device's accounts.
     */
    private static final String ACTiGoogleAccount = "shared-device@mail.example";

    /**
     * These names serve both as the SOAP property names read from the response and as the keys of
     * the profile map.
     */
    private static final String Account = "Account";
    private static final String Email = "Email";
    private static final String Authority = "Authority";
    private static final String Country = "Country";
    private static final String FirstName = "FirstName";
    private static final String LastName = "LastName";

    private Activity mContext;
    private Dialog mDialog;
    private OnGetProfileListener mOnGetProfileListener;
    private AlertDialog.Builder alertDialog;
    private HashMap<String, String> mProfile;
    /**
     * It is set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
     * the UI thread.
     */
    private boolean isNoInternet = false;

    public interface OnGetProfileListener {
        void onPostExecute(HashMap<String, String> profile);
    }

    public LoginTask(Activity context, Dialog dialog) {
        mContext = context;
        mDialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        // The dialog passed to the constructor must contain progressBar_Logging, or this lookup
        // returns null.
        mDialog.findViewById(R.id.progressBar_Logging).setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected HashMap<String,String> doInBackground(String... arg) {

        // It stays null on an offline device, a rejected login, or a failed profile call, which
        // makes onPostExecute show the error toast.
        HashMap<String,String> profile = null;

        // The public account skips the profile call only when the device also holds the shared
        // account and the web service accepts its password. Otherwise it goes through the normal
        // online login.
        if(!checkGoogleAccountInfo() || !(arg[0].equals(ACTiPublicAccount) && checkOnline() && checkLogin(arg[0], arg[1]))) {//if account is not public version
            // For the public account, when only the network or password part of the shortcut
            // failed, checkLogin is reached again here.
            if (checkOnline()) {

                if (checkLogin(arg[0], arg[1])) {

                    mProfile = getMemberProfile(arg[0], arg[1]);

                    if (mProfile != null) {
                        profile = mProfile;
                    }
                }
            } else {
                // The builder is only prepared here in the background, and onPostExecute shows it
                // on the UI thread.
                alertDialog = new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Network unavailable")
                        .setMessage("Network access is required")
                        .setNegativeButton("OK", null);
                isNoInternet = true;
            }
        }
        else{
            // The shortcut profile has only Account, Email and Authority "3", so getName, which
            // needs Authority below 3, falls back to the Account value.
            mProfile = new HashMap<String,String>();
            mProfile.put(Account, "demo-user");
            mProfile.put(Email, "demo-user@mail.example");
            mProfile.put(Authority, "3");
            profile = mProfile;
        }
        return profile;
    }

    @Override
    protected void onPostExecute(HashMap<String,String> profile) {
        mDialog.findViewById(R.id.progressBar_Logging).setVisibility(View.INVISIBLE);
        // The no-network case is checked first, so its alert replaces the error toast that a null
        // profile would otherwise cause.
        if(isNoInternet) {
            alertDialog.show();
        }
        else if (profile != null) {
            // setListener must have been called before execute, because a non-null profile is
            // passed to mOnGetProfileListener here.
            mOnGetProfileListener.onPostExecute(profile);
        } else {
            Toast.makeText(mContext, "Account or Password Error", Toast.LENGTH_SHORT)
            .show();
            Log.i("login", "profile is null");
        }
        super.onPostExecute(profile);
    }

    public void setListener(OnGetProfileListener listener) {
        mOnGetProfileListener = listener;
    }

    /**
     * The method returns true only when the SOAP primitive reply's text is exactly "true".
     * IOException and XmlPullParserException are printed and give false.
     */
    public boolean checkLogin(String account, String password) {
        //呼叫SOAP WebService
        boolean isLogin = false;
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,MEMBER_LOGIN);
        request.addProperty("account", account);
        request.addProperty("password", password);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // This sets ksoap2 to encode the request in the style a .NET (asmx) service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);

        try {
            // The SOAPAction is the namespace followed directly by the operation name, so the
            // namespace's trailing slash separates them.
            se.call(WSDL_TARGET_NAMESPACE + MEMBER_LOGIN, envelope);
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
     * The method returns null when an IOException or XmlPullParserException occurs. Otherwise it
     * returns Account, Email and Authority, plus Country, FirstName and LastName when Authority
     * parses below 3. For example, "2" gives six keys and "3" gives three. A non-numeric Authority
     * throws NumberFormatException out of this method.
     */
    public HashMap<String,String> getMemberProfile(String account, String password) {
        //呼叫SOAP WebService，來取得會員資料
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,GET_MEMBER_PROFILE);
        request.addProperty("account", account);
        request.addProperty("password", password);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
        HashMap<String,String> profile = new HashMap<String,String>();
        try {
            httpTransport.call(WSDL_TARGET_NAMESPACE + GET_MEMBER_PROFILE, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            profile.put(Account, response.getPropertyAsString(Account));
            profile.put(Email, response.getPropertyAsString(Email));
            String authority = response.getPropertyAsString(Authority);
            profile.put(Authority, authority);
            if(Integer.parseInt(authority) < 3){
                profile.put(Country, response.getPropertyAsString(Country));
                profile.put(FirstName, response.getPropertyAsString(FirstName));
                profile.put(LastName, response.getPropertyAsString(LastName));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }

        return profile;
    }

    /**
     * This needs mProfile to be filled by a successful doInBackground. The result is also stored
     * in GlobalResource.AccountDisplayName. For example, FirstName "Ann" with an empty LastName
     * falls back to the Account value.
     */
    public String getName() {
        String firstName = mProfile.get(FirstName) == null ? "" : mProfile.get(FirstName);
        String lastName = mProfile.get(LastName) == null ? "" : mProfile.get(LastName);
        // even if name property is not null, but it contents empty value
        if(Integer.parseInt(mProfile.get(Authority)) < 3 && !firstName.equals("") && !lastName.equals(""))
            return GlobalResource.AccountDisplayName = firstName + " " + lastName;
        else
            return GlobalResource.AccountDisplayName = mProfile.get(Account);
    }

    private boolean checkOnline() {
        ConnectivityManager cm=(ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo=cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so the method reports offline.
        return  netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private boolean checkGoogleAccountInfo(){
        AccountManager accountMgr = AccountManager.get(mContext);
        Account[] accounts = accountMgr.getAccounts();
        boolean isACTiGoogleAccount = false;
        for (Account account : accounts) {
            // The loop stops at the first account whose name matches exactly.
            if(account.name.equals(ACTiGoogleAccount)) {
                isACTiGoogleAccount = true;
                break;
            }
        }
        return isACTiGoogleAccount;
    }
}
