/*
 * Holds application-wide settings as public static fields that any class can read or change. When
 * Android creates the application object, onCreate fills the version, database, language, menu and
 * welcome-page fields by calling abstract getters that a concrete subclass must supply.
 * LoginDialog writes the account fields at run time. The fields are plain statics, so every
 * component in the process shares them.
 */
package com.zendeza.data;

import android.app.Application;

public abstract class ACTiGlobalResource extends Application{
	/**
	 * Production and test endpoints for the SOAP web service. Nothing in this class chooses
	 * between them.
	 */
	public static final String SOAP_ADDRESS = "https://api.vendor.example/CorpToolService/CorpToolService.asmx";
	public static final String SOAP_TEST_ADDRESS = "https://test.api.vendor.example/CorpToolService/CorpToolService.asmx";
	//download db
	public static final String DownloadDbPath = "https://www2.vendor.example/corpweb/Tools/Ajax/DownloadAppDB.ashx?sysid=";
	/**
	 * Both download URLs end with an empty sysid= query parameter, so a system id such as SystemId
	 * must be appended before use.
	 */
	public static final String DownloadTestDbPath = "https://test.www2.vendor.example/corpweb/Tools/Ajax/DownloadAppDB.ashx?sysid=";
	
	
	/**
	 * Both prefixes start with '?', so they fit only a URL that has no query string yet.
	 */
	public static final String LanguageHttpParam = "?lang=";
	public static final String LanguageHttpParam2 = "?Language=";
	public static final String ACTiDeveloper = "ebiz";
	public static final String ACTiGoogleAccount = "app.users@example.com";
	public static final String ACTiSalesKit = "saleskit";
	public static boolean HasMenu = false;
	public static int MenuSize = 0;
	public static int LanguageArrayResource;
	public static String lang = "en";
	//account info//
	public static final int ACC_GUEST = 111;
	/**
	 * Codes stored in AccountType. LoginDialog sets guest on the close or guest paths, and member
	 * or internal from the login profile's Authority value.
	 */
	public static final int ACC_ACTI_MEMBER = 112;
	public static final int ACC_ACTI_INTERNAL = 113;
	public static String Account = "";
	public static String AccountDisplayName = "Guest";
	/**
	 * Defaults to 0, which matches none of the ACC_ codes until a login path assigns one.
	 */
	public static int AccountType;
	public static String AccountCountry = "";
	//database list
	public static String[] DatabaseList;
	/**
	 * -1 marks a size that is not known yet; nothing in this class changes it.
	 */
	public static double DatabaseTotalSize = -1;
	public static double DownloadFileSize = -1;
	
	public static boolean HasNewDataVersion = false;
	public static boolean hasNewDataOrAppVersion = false;

	//ACTi production define//
	public static String VersionName;
	public static int VersionCode;
	public static boolean IsReleaseMode;
	public static boolean IsTestMode = false;
	public static String SystemId;
	public static String SQLitePath;
	public static String SQLiteFile;
	public static Class<?> WelcomePage;
	
	//screen information
	public static int ScreenWidth;
	public static int ScreenHeight;
	public static float ScreenDensity;
	
	public static String DatabaseCreateTime;
	
	/**
	 * Assigns every static field before calling the base onCreate, in the order shown. A subclass
	 * getter must not read a field that is assigned below its own call, because that field still
	 * holds its default then.
	 */
	@Override
	public void onCreate() {
		VersionName = getVersionName();
		VersionCode = getVersionCode();
		
		SQLitePath = getSQLitePath();
		SQLiteFile = getSQLiteFile();
		SystemId = getSystemId();
		DatabaseList = getDatabaseList();
		DatabaseCreateTime = getDatabaseTime();
		
		LanguageArrayResource = getLanguageArrayResource();
		
		HasMenu = getMenuEnabled();
		MenuSize = getMenuSize();
		
		WelcomePage = getWelcomePageClass();
		
		super.onCreate();
	}
	/**
	 * Hooks the concrete application supplies; onCreate calls each one exactly once.
	 */
	protected abstract String getVersionName();
	protected abstract int getVersionCode();
	protected abstract boolean getMenuEnabled();
	protected abstract int getMenuSize();
	protected abstract String getSQLitePath();
	protected abstract String getSQLiteFile();
	protected abstract String getSystemId();
	protected abstract String[] getDatabaseList();
	protected abstract String getDatabaseTime();
	protected abstract int getLanguageArrayResource();
	protected abstract Class<?> getWelcomePageClass();

}
