/*
 * Shared application state: static fields hold the search selections, column visibility data and
 * the store-redirect flag that the activities read and write. The overrides give the base class
 * the storage path, the database archive name, the database list, the language array, menu
 * settings, version data read from the package manager and the welcome activity class.
 */
package com.zendeza.thirdparty.software.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;

import com.zendeza.data.ACTiGlobalResource;
import com.zendeza.thirdparty.software.activity.WelcomePageActivity;
import com.actiuipackage.R;

import java.util.ArrayList;

public class GlobalResource extends ACTiGlobalResource {

	public static String 
	strResultTitleManufacturer,
	strResultTitleProduct,
	strResultTitleVersion,
	strType2ResultTitle;
	
	public static boolean 
	isExpand = false,
	isType1ManufacturerSelected = false,
	isType1ProductSelected = false,
	isType1VersionSelected = false,
	Product = false,
	isType2ACTiProductsSelected = false,
	isType2VMSManufacturerSelected = false;
	
	public static String
	Type3VMSProductId = "",
	Type3VersionId="",
	Type3VMSManufacturerId = "";
	
	/**
	 * Each selection id starts at -1.
	 */
	public static int 
	type1BrandID = -1,
	type1ProductID = -1,
	type1VersionID = -1,
	type2ACTiProductsID = -1,
	type2VMSManufacturerID = -1;
	
	public static boolean
	isAll = false,
	hasNewDataOrAppVersion = false;
	
	/**
	 * Set by FrontPage when it opens the store page, and cleared by WelcomePageActivity.onResume.
	 */
	public static boolean
	isIntentToGooglePlay = false;
	
	public static boolean[] isShowCol; 
	public static ArrayList<Integer> indexOfIsShowCol;
	public static int totalRow2ColLength;
	public static ListView mListView;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
    
    // Returns the index of the first row whose given column is "Y", or 0 if none
    public int whereIsY(ArrayList<String[]> row, int col) {
    	// The index starts at -1 and is incremented before the test, so the first row counts as 0.
    	// Null cells are skipped; for example, rows [N], [null], [Y] with column 0 give 2.
    	int index = -1;
    	for (String[] ss: row) {
    		index++;
    		if (ss[col] != null)
        		if (ss[col].equals("Y")) 
        			return index;
    	}
    	return 0;
    }
    	
    @Override         
	protected String getSQLitePath() {
		return Environment.getExternalStorageDirectory() + "/.acti/ThirdPartySoftware/";
	}
	@Override                                     
	protected String getSQLiteFile() {
		// Built from the inherited version fields; for example, name "1.2" with code 5 gives
		// "ThirdPartySoftware_Android_1.2.5.zip".
		return "ThirdPartySoftware_Android_" + VersionName + "." + VersionCode + ".zip";
	}

	@Override
	protected String getSystemId() {
		return "YOUR_SYSTEM_ID";
	}

	@Override
	protected String getDatabaseTime() {
		return getResources().getString(R.string.DatabaseCreateTime);
	}

	@Override
	protected String[] getDatabaseList() {
	    String[] dbList = {"ISVIntegration.db"};
		
		return dbList;
	}

	@Override
	protected int getLanguageArrayResource() {
		// Fully qualified because the imported R is the UI package's class, not this app's.
		return com.zendeza.thirdpartysoftwareintegrationvalidator.R.array.Languages;
	}
	
	@Override
	protected boolean getMenuEnabled() {
		return false;
	}

	@Override
	protected int getMenuSize() {
		return 0;
	}
	
	@Override
	protected String getVersionName() { 
		String versionName = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the stack trace is logged and the empty default is returned.
			e.printStackTrace();
		}
		return versionName;
	}
	
	@Override
	protected int getVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the stack trace is logged and 0 is returned.
			e.printStackTrace();
		}
		return versionCode;
	}
	
	@Override
	protected Class<?> getWelcomePageClass() {
		return WelcomePageActivity.class;
	}
}
