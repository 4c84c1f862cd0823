/*
 * Static wrappers around SOAP operations that ask whether a newer app or data version exists and
 * upload tool usage records. Each method builds a request with named properties, wraps it in a
 * SOAP 1.1 envelope in .NET mode, and calls the endpoint chosen at call time by
 * ACTiGlobalResource.IsTestMode, so changing that flag redirects every later call. The calls block
 * on the network and must run off the UI thread. Every exception is caught, printed and logged
 * under TAG, and the boolean methods then return false, so "no" and "unreachable" look the same to
 * a caller.
 */
package com.zendeza.util;

import android.util.Log;

import com.zendeza.data.ACTiGlobalResource;
import com.zendeza.data.UsageData;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceManager
{
	private static final String TAG = "SalesAgentWebServiceManager";
	/**
	 * Serves both as the request namespace and, with the operation name appended, as the
	 * SOAPAction.
	 */
	private final static String WSDL_TARGET_NAMESPACE = "http://api.vendor.example/";

	private static final String OPERATION_NAME_HasNewVersion = "HasNewVersion";
	private static final String OPERATION_NAME_UploadToolsUsage = "UploadToolsUsage";
	private static final String OPERATION_NAME_UploadToolsUsages = "UploadToolsUsages";
	private static final String OPERATION_NAME_HasNewDataVersion = "HasNewDataVersion";
	private static final String OPERATION_NAME_HasNewDataVersionByAppVersion = "HasNewDataVersionByAppVersion";

	/**
	 * Returns true only when the reply text is exactly "true"; the four version parts are sent as
	 * separate int properties.
	 */
	public static boolean HasNewVersion(String systemID, int currentMajorVersion, int currentMinorVersion, int currentMaintenanceVersion,
			int currentBuildVersion)
	{
		// Request
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME_HasNewVersion);
		request.addProperty("systemId", systemID);
		request.addProperty("majorVersion", currentMajorVersion);
		request.addProperty("minorVersion", currentMinorVersion);
		request.addProperty("maintenanceVersion", currentMaintenanceVersion);
		request.addProperty("buildVersion", currentBuildVersion);

		// Envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// Transportation
		HttpTransportSE httpTransport = new HttpTransportSE(ACTiGlobalResource.IsTestMode ? ACTiGlobalResource.SOAP_TEST_ADDRESS
				: ACTiGlobalResource.SOAP_ADDRESS);

		// Call
		boolean flag = false;
		try
		{
			httpTransport.call(WSDL_TARGET_NAMESPACE + OPERATION_NAME_HasNewVersion,envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

			// Check the response
			flag = response.toString().equals("true");
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
			Log.e(TAG, e2.toString());
		}

		return flag;
	}

	/**
	 * userDataDateTime must be non-null because it is rewritten before the try block. Replacing
	 * the space with T turns a "yyyy-MM-dd HH:mm:ss" value into the "yyyy-MM-ddTHH:mm:ss" form of
	 * an XML dateTime.
	 */
	public static boolean HasNewDataVersion(String systemId, String userDataDateTime)
	{
		// replace the space with T in the datetime
		userDataDateTime = userDataDateTime.replace(" ", "T");
		// Request
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME_HasNewDataVersion);
		request.addProperty("systemId", systemId);
		request.addProperty("userDataDateTime", userDataDateTime);

		// Envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// Transportation
		HttpTransportSE httpTransport = new HttpTransportSE(ACTiGlobalResource.IsTestMode ? ACTiGlobalResource.SOAP_TEST_ADDRESS
				: ACTiGlobalResource.SOAP_ADDRESS);

		// Call
		boolean flag = false;
		try
		{
			httpTransport.call(WSDL_TARGET_NAMESPACE + OPERATION_NAME_HasNewDataVersion, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			// Check the response
			flag = response.toString().equals("true");
			
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
			Log.e(TAG, e2.toString());
		}

		return flag;
	}

	/**
	 * Performs the same check through HasNewDataVersionByAppVersion, which also receives the app
	 * version; major, minor and maintenance are sent as strings and build as an int.
	 */
	public static boolean HasNewDataVersion(String systemId, String userDataDateTime, String majorVersion, String minorVersion,
			String maintenanceVersion, int buildVersion)
	{
		// replace the space with T in the datetime
		userDataDateTime = userDataDateTime.replace(" ", "T");
		// Request
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME_HasNewDataVersionByAppVersion);
		request.addProperty("systemId", systemId);
		request.addProperty("userDataDateTime", userDataDateTime);
		request.addProperty("majorVersion", majorVersion);
		request.addProperty("minorVersion", minorVersion);
		request.addProperty("maintenanceVersion", maintenanceVersion);
		request.addProperty("buildVersion", buildVersion);

		// Envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// Transportation
		HttpTransportSE httpTransport = new HttpTransportSE(ACTiGlobalResource.IsTestMode ? ACTiGlobalResource.SOAP_TEST_ADDRESS
				: ACTiGlobalResource.SOAP_ADDRESS);

		// Call
		boolean flag = false;
		try
		{
			httpTransport.call(WSDL_TARGET_NAMESPACE + OPERATION_NAME_HasNewDataVersionByAppVersion, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			// Check the response
			flag = response.toString().equals("true");

		}
		catch (Exception e2)
		{
			e2.printStackTrace();
			Log.e(TAG, e2.toString());
		}

		return flag;
	}

	/**
	 * Sends one usage record and returns nothing. Errors are only logged, so the caller gets no
	 * sign of whether the upload worked.
	 */
	public static void UploadUsageLog(UsageData usageData)
	{
		// Request
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME_UploadToolsUsage);
		request.addProperty("plateform", usageData.Plateform);
		request.addProperty("systemId", usageData.SystemId);
		request.addProperty("version", usageData.Version);
		request.addProperty("account", usageData.Account);
		request.addProperty("lunchDateime", usageData.LunchDateime);

		// Envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// Transportation
		HttpTransportSE httpTransport = new HttpTransportSE(ACTiGlobalResource.IsTestMode ? ACTiGlobalResource.SOAP_TEST_ADDRESS
				: ACTiGlobalResource.SOAP_ADDRESS);

		// Call
		try
		{
			httpTransport.call(WSDL_TARGET_NAMESPACE + OPERATION_NAME_UploadToolsUsage, envelope);
			// The reply is read but not used.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	//usageData
	public static boolean UploadUsageLogs(ArrayList<UsageData> usageDataList)
	{
		// Request
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME_UploadToolsUsages);
		// Each record becomes a ToolUsage child of a single toolsUsages element, so the whole list
		// goes out in one call, and an empty list sends an empty toolsUsages element. The child
		// names start with capitals, unlike the single-record parameters, and must match the
		// service's names exactly because XML names are case-sensitive.
		SoapObject toolsUsages = new SoapObject(WSDL_TARGET_NAMESPACE, "toolsUsages");
		for (UsageData toolsUsage : usageDataList)
		{
			SoapObject toolUsage= new SoapObject(WSDL_TARGET_NAMESPACE, "ToolUsage");
			toolUsage.addProperty("Plateform", toolsUsage.Plateform);
			toolUsage.addProperty("SystemId", toolsUsage.SystemId);
			toolUsage.addProperty("Version", toolsUsage.Version);
			toolUsage.addProperty("Account", toolsUsage.Account);
			toolUsage.addProperty("LunchDateime", toolsUsage.LunchDateime);
			toolsUsages.addSoapObject(toolUsage);
		}
		// The wrapper is attached only after all of its children are added, giving
		// UploadToolsUsages, then toolsUsages, then one ToolUsage per record.
		request.addSoapObject(toolsUsages);
		

		// Envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// Transportation
		boolean isUpload = false;
		HttpTransportSE httpTransport = new HttpTransportSE(ACTiGlobalResource.IsTestMode ? ACTiGlobalResource.SOAP_TEST_ADDRESS
				: ACTiGlobalResource.SOAP_ADDRESS);

		// Call
		try
		{
			httpTransport.call(WSDL_TARGET_NAMESPACE + OPERATION_NAME_UploadToolsUsages, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			// Check the response
			isUpload = response.toString().equals("true");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		
		// True only when the service answered "true"; on false the caller cannot tell whether any
		// record was stored.
		return isUpload;
	}
}
