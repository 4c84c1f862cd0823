/*
 * Submits feedback to a SOAP service in the background while a progress dialog is shown.
 * onPreExecute opens the dialog, doInBackground checks connectivity and calls the SendFeedback
 * operation with system id, e-mail and opinion, and onPostExecute closes the dialog and shows
 * success, failure or a no-network alert. The isNoInternet flag and the prepared alert builder
 * carry the offline case from doInBackground to onPostExecute.
 */
package com.zendeza.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.actiuipackage.R;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SendFeedbackTask extends AsyncTask<String, Void, Boolean> 
{
    private Context mContext;
 
	//WSDL instruction
	private static final String WSDL_TARGET_NAMESPACE = "http://api.vendor.example/";
	private static final String SOAP_ADDRESS = "https://api.vendor.example/CorpToolService/CorpToolService.asmx";
	private static final String OPERATION_FEEDBACK = "SendFeedback";
    private ProgressDialog mDialog;
    private boolean isNoInternet = false;
    private AlertDialog.Builder alertDialog;
	
	public SendFeedbackTask(Context context)
	{
		mContext = context;
	}
 
	@Override
	protected void onPreExecute() {
		mDialog = new ProgressDialog(mContext);
		mDialog.setTitle("Wait a minute");
		mDialog.show();
		super.onPreExecute();
	}
 
	@Override
	protected Boolean doInBackground(String... feedback) {
		if (checkOnline())
		{
			return uploadFeedback(feedback[0], feedback[1], feedback[2]);
		}
		else
		{
			mDialog.dismiss(); // if no connection, no progress, and release
								// occupied resource
			alertDialog = new AlertDialog.Builder(mContext)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Network unavailable")
			.setMessage("Network access is required")
			.setNegativeButton("OK", null);
			// Marks the offline case so onPostExecute shows the network alert instead of the
			// failure message.
			isNoInternet = true;
		}
		// Reached only when offline.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mDialog.dismiss();
		// The offline flag is checked before the result, so a false result while offline never
		// shows SubmitFail.
		if (isNoInternet == true)
		{
			alertDialog.show();
		}
		else 
		{
			String msg;
			if (result)
			{
				msg = mContext.getResources().getString(R.string.SubmitSucceed);
			}
			else
			{
				msg = mContext.getResources().getString(R.string.SubmitFail);
			}
			
			new AlertDialog.Builder(mContext)
					.setMessage(msg)
					.setPositiveButton("OK", null)
					.create().show();
		}

		super.onPostExecute(result);
	}
	
	//WSDL feedback
	public boolean uploadFeedback(String systemId, String email, String opinion) {
		boolean boolResult = false;
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
				OPERATION_FEEDBACK);
		// add the params
		request.addProperty("systemId", systemId);
		request.addProperty("email", email);
		request.addProperty("opinion", opinion);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Selects ksoap2's .NET-compatible encoding for the ASMX endpoint.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
		try {
			// The SOAPAction value is the namespace followed by the operation name.
			transport.call(WSDL_TARGET_NAMESPACE + OPERATION_FEEDBACK,
					envelope);
			SoapPrimitive soapprimitive = (SoapPrimitive) envelope.getResponse();

			String string = soapprimitive.toString();
			// Only an exact "true" reply counts as success; any other reply, an IOException or a
			// parse error leaves the result false.
			if (string.equals("true")) {
				boolResult = true;
			} else {
				boolResult = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return boolResult;
	}

	// Judge network connection
	public boolean checkOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
