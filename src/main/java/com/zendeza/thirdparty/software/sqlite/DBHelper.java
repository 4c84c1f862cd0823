/*
 * Opens one SQLite file, ISVIntegration.db under GlobalResource.SQLitePath, through a static
 * handle that all instances share, instead of through SQLiteOpenHelper's own file handling. Both
 * getters open it lazily and reopen it if it was closed, and closeDB releases it; onCreate and
 * onUpgrade are empty, so this class creates no tables.
 */
package com.zendeza.thirdparty.software.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendeza.thirdparty.software.settings.GlobalResource;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {
	private final static int _DBVersion = 1;
	
	
	private final static String DBNames = "ISVIntegration.db";
	private final static String _TableName = "HDDTable";
	private File sqliteFile ; 
	private static SQLiteDatabase SQLiteDB;
	
	
	
	public DBHelper(Context context) {
		super(context, DBNames, null, _DBVersion);
		// The name is joined to SQLitePath with no separator, so SQLitePath must end with one.
		sqliteFile = new File(GlobalResource.SQLitePath+DBNames); 
	}

	@Override	
	public void onCreate(SQLiteDatabase db) {
    
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public String getTableName(){
		return this._TableName;
	}

@Override
public synchronized SQLiteDatabase getWritableDatabase() {
	if(SQLiteDB == null){
		SQLiteDB = SQLiteDatabase.openOrCreateDatabase( sqliteFile , null); 
	}else{
		// Reopens a handle that a caller closed directly rather than through closeDB.
		if(!SQLiteDB.isOpen()){
			SQLiteDB = SQLiteDatabase.openOrCreateDatabase( sqliteFile , null);
		}
	} 
	return SQLiteDB;
}
@Override
public synchronized SQLiteDatabase getReadableDatabase() {
	// openOrCreateDatabase opens read-write, so this returns the same writable handle as
	// getWritableDatabase.
	if(SQLiteDB == null){
		SQLiteDB = SQLiteDatabase.openOrCreateDatabase( sqliteFile , null);
	}else{
		if(!SQLiteDB.isOpen()){
			SQLiteDB = SQLiteDatabase.openOrCreateDatabase( sqliteFile , null);
		}
	} 
	return SQLiteDB;
}



	public String getDBName(){
		return this.DBNames;
	}
	
	public static void closeDB(){
		if(SQLiteDB != null)
			SQLiteDB.close();
		// Clearing the field makes the next getter call open a fresh handle.
		SQLiteDB = null; 
	}
}
