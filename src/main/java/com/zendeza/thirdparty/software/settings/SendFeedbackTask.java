/*
 * Sends user feedback to a SOAP web service in the background and reports the outcome in dialogs.
 * A progress dialog is shown before the work starts. The background step checks connectivity and
 * either uploads or builds a "network unavailable" alert. The post-execute step then shows that
 * alert or a success or failure message. The flag isNoInternet carries the offline case from the
 * background step to the post-execute step.
 */
package com.zendeza.thirdparty.software.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.zendeza.thirdpartysoftwareintegrationvalidator.R;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SendFeedbackTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Set only in doInBackground when offline. onPostExecute reads it to choose between the
	 * network alert and the result message.
	 */
	private boolean isNoInternet = false;

	private Context mContext;

	private ProgressDialog mDialog;

	/**
	 * Built only in the offline branch, so it is non-null exactly when isNoInternet is true.
	 */
	private AlertDialog.Builder alertDialog;

	private static final String WSDL_TARGET_NAMESPACE = "http://api.vendor.example/";

	private static final String SOAP_ADDRESS = "https://api.vendor.example/CorpToolService/CorpToolService.asmx";

	private static final String OPERATION_FEEDBACK = "SendFeedback";

	public SendFeedbackTask(Context context) {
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
	protected Boolean doInBackground(String... params) {
		boolean isUpload = false;
		if (checkOnline()) {
			// Expects at least three params in the order systemId, email, opinion. With fewer, the
			// array access throws.
			isUpload = uploadFeedback(params[0], params[1], params[2]);
		} else {
			mDialog.dismiss();

			alertDialog = new AlertDialog.Builder(mContext)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Network unavailable")
					.setMessage(
							"Network access is required")
					.setNegativeButton("OK", null);

			isNoInternet = true;
		}
		// Stays false when offline. onPostExecute then ignores it because isNoInternet takes
		// priority.
		return isUpload;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mDialog.dismiss();
		// Checked first because in the offline case the result is false, which would otherwise
		// show the submit-failure message.
		if (isNoInternet) {
			alertDialog.show();
		} else {
			String msg = "";
			if (result) {
				msg = mContext.getResources().getString(R.string.SubmitSucceed);
			} else {
				msg = mContext.getResources().getString(R.string.SubmitFail);
			}
			new AlertDialog.Builder(mContext).setMessage(msg)
			.setPositiveButton("OK", null).create().show();
		}
		super.onPostExecute(result);
	}

	/**
	 * Submit feedback
	 * 
	 * @param systemId
	 * @param email
	 * @param opinion
	 * @return boolean
	 */
	public boolean uploadFeedback(String systemId, String email, String opinion) {
		// set for return value
		boolean isUpload = false;

		// create for soap object
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
				OPERATION_FEEDBACK);
		request.addProperty("systemId", systemId);
		request.addProperty("email", email);
		request.addProperty("opinion", opinion);

		// create envelope soap use version ver11 for .Net
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// create http transport connect url
		HttpTransportSE httpTransportSE = new HttpTransportSE(SOAP_ADDRESS);

		try {
			// call operation send feedback
			httpTransportSE.call(WSDL_TARGET_NAMESPACE + OPERATION_FEEDBACK,
					envelope);

			// create soap primitive for get result
			SoapPrimitive soapPrimitive = (SoapPrimitive) envelope
					.getResponse();

			// set return value
			isUpload = soapPrimitive.toString().equals("true");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return isUpload;
	}

	public boolean checkOnline() {

		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Null means there is no active network. A network that is still connecting already counts
		// as online.
		NetworkInfo info = manager.getActiveNetworkInfo();
		// use sys's function
		return info != null && info.isConnectedOrConnecting();
	}

}
