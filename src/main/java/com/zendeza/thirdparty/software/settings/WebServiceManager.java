/*
 * Asks a remote SOAP 1.1 service whether a newer app version or newer data exists for a given
 * system id. Each method builds a request, posts it over HTTPS with a blocking call and reads a
 * single primitive reply. It returns true only when that reply's text is exactly "true". Any
 * failure during the call is logged and yields false.
 */
package com.zendeza.thirdparty.software.settings;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceManager {

   private static final String WSDL_TARGET_NAMESPACE = "http://api.company.example/";
   private static final String SOAP_ADDRESS = "https://api.company.example/CorpToolService/CorpToolService.asmx";
   
   private static final String OPERATION_NAME_HasNewVersion = "HasNewVersion";
   private static final String OPERATION_NAME_HasNewDataVersion = "HasNewDataVersion";
   
   private static final String TAG = "SalesAgentWebServiceManager";
   
   /**
    * Sends the four version parts as separate integer properties.
    */
   public static boolean HasNewVersion(String systemId, int majorVersion, int minorVersion, int maintenanceVersion, int buildVersion) {
		 
	   boolean bReturn = false;
	  
	   SoapObject request= new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME_HasNewVersion);
	   request.addProperty("systemId", systemId);
	   request.addProperty("majorVersion", majorVersion);
	   request.addProperty("minorVersion", minorVersion);
	   request.addProperty("maintenanceVersion", maintenanceVersion);
	   request.addProperty("buildVersion", buildVersion);
	   
	   SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	   // dotNet sets the envelope's encoding to the form ASP.NET services expect.
	   envelope.dotNet = true;
	   envelope.setOutputSoapObject(request);
	   HttpTransportSE ht = new HttpTransportSE(SOAP_ADDRESS);
	   
	   try { 
		   	// The SOAPAction is the namespace followed by the operation name; this call blocks the
		   	// calling thread until the reply arrives or fails.
		   	ht.call(WSDL_TARGET_NAMESPACE+OPERATION_NAME_HasNewVersion, envelope);
	   		SoapPrimitive sp = (SoapPrimitive)envelope.getResponse();
	   		// The comparison is case-sensitive, so a reply such as "True" gives false.
	   		bReturn = sp.toString().equals("true");
	   } catch(Exception ex){
		   ex.printStackTrace();
		   Log.e(TAG, ex.toString());
	   }	  
	   return bReturn;
   }
   
   public static boolean HasNewDataVersion(String systemId, String currentTime) {
		 
	   // Every space becomes T, so a date and time separated by one space take the date-T-time
	   // form of xsd:dateTime; a null currentTime throws here, before the try.
	   String tmpDateTime = currentTime.replace(" ", "T");
	   boolean bReturn = false;
	  
	   SoapObject request= new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME_HasNewDataVersion);
	   request.addProperty("systemId", systemId);
	   request.addProperty("userDataDateTime", tmpDateTime);
	   
	   SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	   envelope.dotNet = true;
	   envelope.setOutputSoapObject(request);
	   HttpTransportSE ht = new HttpTransportSE(SOAP_ADDRESS);
	   
	   try { 
		   	ht.call(WSDL_TARGET_NAMESPACE+OPERATION_NAME_HasNewDataVersion, envelope);
	   		SoapPrimitive sp = (SoapPrimitive)envelope.getResponse();
	   		bReturn = sp.toString().equals("true");
	   } catch(Exception ex){
		   ex.printStackTrace();
		   Log.e(TAG, ex.toString());
	   }	  
	   return bReturn;
   }

}
