/*
 * A usage record with platform, system id, version, account and launch time. It converts to and
 * from a JSON string that uses the same five keys. Both building constructors replace every space
 * in the time with 'T', so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-ddTHH:mm:ss".
 */
package com.zendeza.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageData {
	public String Plateform;
	public String SystemId;
	public String Version;
	public String Account;
	public String LunchDateime;
	
	public UsageData()
	{
		
	}
	public UsageData(String JsonDate)
	{
		// If the text is not JSON or a key is missing, the exception is swallowed. Fields read
		// before the failure stay set, and the rest stay null.
		try {
			JSONObject jsonObject = new JSONObject(JsonDate);
			this.Plateform = jsonObject.getString("Plateform");
			this.SystemId = jsonObject.getString("SystemId");
			this.Version = jsonObject.getString("Version");
			this.Account = jsonObject.getString("Account");
			String datetime = jsonObject.getString("LunchDateime");
			this.LunchDateime = datetime.replace(" ", "T");
		} catch (JSONException e) {
			
		}
		
	}
	public UsageData(String mPlateform, String mSystemId, String mVersion, String mAccount, String mLunchDateime)
	{
		this.Plateform = mPlateform;
		this.SystemId = mSystemId;
		this.Version = mVersion;
		this.Account = mAccount;
		// Throws NullPointerException if mLunchDateime is null.
		this.LunchDateime = mLunchDateime.replace(" ", "T");
	}
	public String toJSON()
	{
		JSONObject jsonObject  = new JSONObject();
		try {
			jsonObject.put("Plateform", Plateform);
			jsonObject.put("SystemId", SystemId);
			jsonObject.put("Version", Version);
			jsonObject.put("Account", Account);
			jsonObject.put("LunchDateime", LunchDateime);
			
			
			return jsonObject.toString();
		} catch (JSONException e) {
				
		}
		// Reached only when put throws, so callers get an empty string rather than null.
		return "";
	}
}
