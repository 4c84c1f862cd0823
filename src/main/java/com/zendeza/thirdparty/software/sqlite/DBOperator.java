/*
 * Reads a compatibility database through DBHelper and returns each query's rows for menu and
 * result screens, either as String arrays in select order or as Type3Data objects filled by column
 * name. Each public query builds its SQL text by string concatenation, opens the helper's readable
 * database and walks the cursor from the first row for getCount() rows. The String[] methods keep
 * their database and cursor in the shared mDB and mCursor fields and close mCursor before
 * returning, while the three Type3Data methods use a local cursor. The lang field is set by
 * checkAllLanguage and read only by getSearchType, which calls it first. An empty query result
 * gives an empty list, never null.
 */
package com.zendeza.thirdparty.software.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendeza.thirdparty.software.settings.GlobalResource;
import com.zendeza.thirdparty.software.utils.data.Type3Data;

import java.util.ArrayList;

public class DBOperator {

	/**
	 * Created once in the constructor; every query gets its database from this helper.
	 */
	public DBHelper mDBHelper;
	/**
	 * Shared by all String[] query methods, so each call replaces the database and cursor left by
	 * the one before.
	 */
	private SQLiteDatabase mDB;
	private Cursor mCursor;
	private Context mContext;

	public DBOperator(Context context)
	{
		mContext = context;

		mDBHelper = new DBHelper(mContext);
	}
	/**
	 * Language used by getSearchType's filter; it starts as "en" and keeps whatever
	 * checkAllLanguage last set, across calls.
	 */
	private String lang = "en"; //MULTI
	/**
	 * Returns true when Table has a LangInfo value equal to GlobalResource.lang, and only then
	 * copies that language into lang. When nothing matches, lang keeps its old value, so the
	 * caller has to reset it, as getSearchType does. Table goes into the SQL text as is and must
	 * name a table with a LangInfo column.
	 */
	public boolean checkAllLanguage(String Table){
		boolean result = false;	
		String query = "SELECT DISTINCT LangInfo FROM "+Table;

		mDB = mDBHelper.getReadableDatabase();
		mCursor = mDB.rawQuery(query, null);

		// An empty table skips the loop and returns false; otherwise the loop steps at most
		// getCount() times and stops at the first match.
		if(mCursor.moveToFirst())
			for(int i=0;i<mCursor.getCount();i++){					
				if(mCursor.getString(0).equals(GlobalResource.lang)){
					lang = GlobalResource.lang;					
					result = true;//有此語言
					break;
				}

				else
					mCursor.moveToNext();
			}		

		// Closed on both paths, so no cursor stays open after the check.
		mCursor.close();
		return result;
	}
	/**
	 * Returns RecordID, SelectId and Type for one tool type in the current language, falling back
	 * to English. Example: with GlobalResource.lang "de" absent from the table and toolType 3, the
	 * filter becomes ToolType = '3' AND LangInfo = 'en'.
	 */
	public ArrayList<String[]> getSearchType(int toolType) {
		
		String Table = "ISVIntegration_Type";//Type選單 
		// The reset is needed because lang may still hold a language set by an earlier successful
		// check.
		if(!checkAllLanguage(Table)) //切換語言
			lang="en";	

		
		// toolType is compared to ToolType as a quoted string. Sorting by SelectID fixes the
		// menu order.
		String query =
				"SELECT "
						+"[RecordID], "
						+"[SelectId], "
						+"[Type] "
						+"FROM '"+Table+"' "
						+ "WHERE [ToolType] = '"+toolType+"' "
						+ "AND [LangInfo] = '"+lang+"' "	//MULTI
						+ "ORDER BY [SelectID]";

		
		mDB = mDBHelper.getReadableDatabase();
		mCursor = mDB.rawQuery(query, null);

		ArrayList<String[]> result = new ArrayList<String[]>();

		// Each row copies columns in select order: index 0 RecordID, 1 SelectId, 2 Type. On an
		// empty result moveToFirst fails and the list stays empty.
		if(mCursor.moveToFirst()){
			for(int i=0; i<mCursor.getCount(); i++){
				result.add(new String[]{
						mCursor.getString(0),
						mCursor.getString(1),
						mCursor.getString(2)							
				});
				mCursor.moveToNext();
			}
		}
		else
			result=new ArrayList<String[]>();

		mCursor.close();
		return result;
	}			

	/**
	 * Lists visible software brands other than the brand name fixed in the query, sorted by Name,
	 * as six strings: RecordID, Name, the three default flags and Hide. Rows whose Hide is NULL
	 * are dropped as well, since a comparison with NULL is not true in SQL.
	 */
	public ArrayList<String[]> getManufacturer() {

		String Table = "ISVIntegration_SoftwareBrand";//SoftwareBrand manufacturer選單

		String query =
				"SELECT [RecordID],[Name],[isCDPDefault],[isISVDefault],[isUSVDefault],[Hide] "
						+ "FROM '"+Table+"' "
						+ "WHERE [Name] != 'ACTi' "
						+ "AND [Hide] != 'Y' "
						+ "ORDER BY [Name]";

		mDB = mDBHelper.getReadableDatabase();
		mCursor = mDB.rawQuery(query, null);

		ArrayList<String[]> result = new ArrayList<String[]>();

		if(mCursor.moveToFirst()){
			for(int i=0; i<mCursor.getCount(); i++){
				result.add(new String[]{
						mCursor.getString(0),
						mCursor.getString(1),
						mCursor.getString(2),
						mCursor.getString(3),
						mCursor.getString(4),
						mCursor.getString(5)
				});
				mCursor.moveToNext();
			}
		}
		else
			result=new ArrayList<String[]>();

		mCursor.close();
		return result;
	}

	/**
	 * Returns the visible products of one brand as seven strings in select order, from RecordID
	 * through Hide. brandId is compared as a quoted string, so 4 becomes Brand_ID = '4'. The query
	 * has no ORDER BY, so row order is whatever SQLite returns.
	 */
	public ArrayList<String[]> getProduct(int brandId) {
		String Table = "ISVIntegration_SoftwareProducts";// Product選單
 	
		String query =
				"SELECT [RecordID],[Brand_ID],[Name],[isCDPDefault],[isISVDefault],[isUSVDefault],[Hide] "
						+ "FROM '"+Table+"' "
						+ "WHERE [Hide] != 'Y' "
						+ "AND [Brand_ID] = '"+brandId+"' ";

		mDB = mDBHelper.getReadableDatabase();
		mCursor = mDB.rawQuery(query, null);

		ArrayList<String[]> result = new ArrayList<String[]>();

		if(mCursor.moveToFirst()){
			for(int i=0; i<mCursor.getCount(); i++){
				result.add(new String[]{
						mCursor.getString(0),
						mCursor.getString(1),
						mCursor.getString(2),
						mCursor.getString(3),
						mCursor.getString(4),
						mCursor.getString(5),
						mCursor.getString(6)	
				});

				mCursor.moveToNext();
			}
		}
		else
			result=new ArrayList<String[]>();

		mCursor.close();
		return result;
	}	
	
	/**
	 * Finds the distinct software versions of one product that have visible integration rows with
	 * cameras of the camera brand named in the query, skipping hidden cameras, products and
	 * brands. Row values are version RecordID, Product_ID, VersionName, ReleaseDate, ReleaseDone
	 * and isISVDefault; the newest ReleaseDate comes first, with VersionName breaking ties.
	 */
	public ArrayList<String[]> getVersion(int productId) {

		String query = //Integration
				 " SELECT distinct Integration.[ProductVersion_ID] as [RecordID]," +
				" Versions.[Product_ID],"+
				" Versions.[VersionName],"+
				" Versions.[ReleaseDate],"+
				" Versions.[ReleaseDone],"+
				" Versions.[isISVDefault]"+
				" FROM [ISVIntegration_IntegrationStatus] as Integration"+
				" left join "+
				" [ISVIntegration_Camera] as Camera on Integration.[Model_ID] = Camera.[RecordID]"+
				" left join "+
				" [ISVIntegration_CameraBrand] as CameraBrand on Camera.[Brand_ID] = CameraBrand.[RecordID]"+
				" left join "+
				" ISVIntegration_SoftwareProductVersions as Versions on Integration.[ProductVersion_ID] = Versions.[RecordID]"+
				" left join "+
				" ISVIntegration_SoftwareProducts as SoftwareProducts on Versions.[Product_ID] = SoftwareProducts.[RecordID]"+
				" left join "+
				" ISVIntegration_SoftwareBrand as SoftwareBrand on SoftwareProducts.[Brand_ID] = SoftwareBrand.[RecordID]"+
				" where CameraBrand.Name ='ACTi' and SoftwareBrand.Name !='ACTi' "+
				"and [SoftwareProducts].[RecordID] = '"+productId+"' "+
				"and  Camera.[Hide] !='Y' and "+
				" SoftwareProducts.[Hide] !='Y' and "+
				" CameraBrand.[Hide] !='Y'  and "+
				" SoftwareBrand.[Hide] !='Y' and "+
				" Integration.[Hide] !='Y' "+
				" order by Versions.[ReleaseDate] desc ,Versions.[VersionName]"+
				"" ;


		mDB = mDBHelper.getReadableDatabase();
		mCursor = mDB.rawQuery(query, null);

		ArrayList<String[]> result = new ArrayList<String[]>();

		if(mCursor.moveToFirst()){
			for(int i=0; i<mCursor.getCount(); i++){
				result.add(new String[]{
						mCursor.getString(0),
						mCursor.getString(1),
						mCursor.getString(2),
						mCursor.getString(3),
						mCursor.getString(4),
						mCursor.getString(5),
				});

				mCursor.moveToNext();
			}
		}
		else
			result=new ArrayList<String[]>();

		mCursor.close();
		return result;
	}		
	
	/**
	 * Returns one row per integration record of the given software version, with the camera name
	 * and firmware version joined in, sorted by camera name. Firmware is a LEFT JOIN, so a record
	 * without matching firmware keeps its row with a null Firmware value, while the camera and
	 * version joins are inner and drop records lacking those. Each array holds the first 13
	 * selected columns, from camera name to release date.
	 */
	public ArrayList<String[]> getResultFromType1(String versionId){
		String query = "SELECT ";
				query += "Cameras.[Name] as Cameras_Name , ";
				query += "Firmware.[VersionName] as Firmware , ";
				query += "[ISVIntegration_IntegrationStatus].[Video] as Video , ";
				query += "[ISVIntegration_IntegrationStatus].[Dual Stream] as [Dual Stream] , ";
				query += "[ISVIntegration_IntegrationStatus].[Audio] as Audio , ";
				query += "[ISVIntegration_IntegrationStatus].[DI/DO] as [DI/DO] , ";
				query += "[ISVIntegration_IntegrationStatus].[Pan&Tilt] as [Pan&Tilt] , ";
				query += "[ISVIntegration_IntegrationStatus].[Zoom] as Zoom , ";
				query += "[ISVIntegration_IntegrationStatus].[MD] as MD , ";
				query += "[ISVIntegration_IntegrationStatus].[Dewarping] as Dewarping , ";
				query += "[ISVIntegration_IntegrationStatus].[ePTZ] as ePTZ , ";
				query += "SoftwareProductVersions.ReleaseDone as VersionsReleaseDone , ";				
				query += "SoftwareProductVersions.ReleaseDate as VersionsReleaseDate , ";
				query += "[ISVIntegration_IntegrationStatus].[Hide] as Hide ";
				query += "FROM [ISVIntegration_IntegrationStatus] ";
				query += "INNER JOIN ";
				query += "(SELECT [RecordID] ,[Brand_ID], [Name], [Hide] ";
				query += "FROM [ISVIntegration_Camera]) AS Cameras ON [ISVIntegration_IntegrationStatus].[Model_ID] = Cameras.[RecordID] ";
				query += "join ISVIntegration_SoftwareProductVersions as SoftwareProductVersions "; 
				query += "on [ISVIntegration_IntegrationStatus].ProductVersion_ID = SoftwareProductVersions.RecordID ";
				query += " LEFT JOIN ";
				query += "(SELECT [RecordID],[VersionName] FROM ISVIntegration_Firmware) AS Firmware ON [ISVIntegration_IntegrationStatus].[Firmware_ID] = Firmware.[RecordID] ";
				// versionId is placed between quotes as given, and Hide is not used as a filter in
				// this query.
				query += "where [ProductVersion_ID] = '"+versionId+"' ORDER BY Cameras_Name";


		mDB = mDBHelper.getReadableDatabase();
		mCursor = mDB.rawQuery(query, null);

		ArrayList<String[]> result = new ArrayList<String[]>();

		if(mCursor.moveToFirst()){
			for(int i=0; i<mCursor.getCount(); i++){
				result.add(new String[]{
						mCursor.getString(0),
						mCursor.getString(1),
						mCursor.getString(2),
						mCursor.getString(3),
						mCursor.getString(4),
						mCursor.getString(5),
						mCursor.getString(6),
						mCursor.getString(7),
						mCursor.getString(8),
						mCursor.getString(9),
						mCursor.getString(10),
						mCursor.getString(11),
						mCursor.getString(12)
				});

				mCursor.moveToNext();
			}
		}
		else
			result=new ArrayList<String[]>();

		mCursor.close();
		return result;
	}					
	
	
	//---------------------Type2--------------------------

	public ArrayList<String[]> getACTiProducts() {
		// Cameras of brand record '1' whose Hide is not 'Y', sorted by name; each row is RecordID,
		// Name, Hide.
		String query = "SELECT [ISVIntegration_Camera].[RecordID] AS RecordID ,[ISVIntegration_Camera].[Name] AS Name ,[ISVIntegration_Camera].[Hide] AS Hide FROM [ISVIntegration_Camera] WHERE [ISVIntegration_Camera].[Hide] != 'Y' AND [ISVIntegration_Camera].[Brand_ID]  = '1' ORDER BY [ISVIntegration_Camera].[Name]";


		mDB = mDBHelper.getReadableDatabase();
		mCursor = mDB.rawQuery(query, null);

		ArrayList<String[]> result = new ArrayList<String[]>();
		if(mCursor.moveToFirst()){
			for(int i=0; i<mCursor.getCount(); i++){
				result.add(new String[]{mCursor.getString(0),mCursor.getString(1),mCursor.getString(2)});
				mCursor.moveToNext();
			}
		}
		else
			result=new ArrayList<String[]>();

		mCursor.close();
		return result;
	}


	public ArrayList<String[]> getVMSManufacturer() {//NOTE: excludes brand RecordID 9

		// Each row holds the RecordID and Name of a visible software brand, sorted by Name.
		String query = "SELECT [RecordID], [Name] "
				+ " FROM ISVIntegration_SoftwareBrand"
				+ " WHERE [Hide] != 'Y' "
				+ "AND [RecordID] != '9' "
				+ "ORDER BY [Name]";


		mDB = mDBHelper.getReadableDatabase();
		mCursor = mDB.rawQuery(query, null);

		ArrayList<String[]> result = new ArrayList<String[]>();
		if(mCursor.moveToFirst()){
			for(int i=0; i<mCursor.getCount(); i++){
				result.add(new String[]{mCursor.getString(0),mCursor.getString(1)});
				mCursor.moveToNext();
			}
		}
		else
			result=new ArrayList<String[]>();

		mCursor.close();
		return result;
	}



	/**
	 * Lists integration results for one camera model (checkedID) across visible software brands,
	 * products, versions and firmware, leaving out brand record 9. When isAllChecked is false the
	 * rows are limited to one brand; when true, manuID is ignored. Each array keeps 17 of the 18
	 * selected columns, from Brand through SoftwareProductsRecordID, and the creation time is used
	 * only for ordering.
	 */
	public ArrayList<String[]> getResultFromType2(int checkedID,int manuID,boolean isAllChecked){	

		String query = "SELECT SoftwareBrand.Name as Brand "
				+ " ,SoftwareProducts.Name as Product "
				+" ,SoftwareProductVersions.VersionName as [Version]  "
				+" ,Firmware.VersionName as Firmware "
				+" ,[Video] "
				+" ,[Dual Stream]  as [DualStream]  "
				+" ,[Audio]  "
				+" ,[DI/DO]  as  [DIDO]"
				+" ,[Pan&Tilt]  as [PanTilt]  "
				+" ,[Zoom]"
				+" ,[MD]  "
				+" ,[Dewarping] "
				+" ,[ePTZ]" 
				+" ,SoftwareProductVersions.ReleaseDone as VersionsReleaseDone"
				+" ,SoftwareProductVersions.ReleaseDate as VersionsReleaseDate"
				+" ,Firmware.RecordID as FirmwareRecordID  "
				+" ,SoftwareProducts.RecordID as SoftwareProductsRecordID "
				+" ,SoftwareProductVersions.CreateTime as  " 
				+ " VersionsCreateTime  ";
	
		// All joins here are inner, so an integration record missing its version, product,
		// firmware or brand row is left out.
		query += " FROM [ISVIntegration_IntegrationStatus] as IntrStatus "				
				+"join ISVIntegration_SoftwareProductVersions as SoftwareProductVersions "
				+"on IntrStatus.ProductVersion_ID = SoftwareProductVersions.RecordID  "
				+"join ISVIntegration_SoftwareProducts as SoftwareProducts "
				+"on SoftwareProductVersions.Product_ID = SoftwareProducts.RecordID "
				+"join ISVIntegration_Firmware as Firmware  "
				+"on IntrStatus.Firmware_ID = Firmware.RecordID "
				+"join ISVIntegration_SoftwareBrand as SoftwareBrand  "
				+"on SoftwareProducts.Brand_ID = SoftwareBrand.RecordID ";
		query += "where [Model_ID]='"+checkedID+"'  and SoftwareBrand.RecordID != '9' "
				+"and IntrStatus.Hide !='Y'  "
				+"and SoftwareBrand.Hide !='Y' "
				+"and SoftwareProducts.Hide !='Y' "
				+"and Firmware.Hide !='Y'";
		// Example: checkedID 12, manuID 5 and isAllChecked false append Brand_ID ='5' after the
		// Model_ID ='12' filter.
		if(!isAllChecked)
			query +=" and SoftwareProducts.Brand_ID ='"+manuID+"' ";

		// Brand and Product are the select aliases; within a product the version with the latest
		// CreateTime comes first.
		query +=" order by Brand , Product , VersionsCreateTime desc";


		
		mDB = mDBHelper.getReadableDatabase();
		mCursor = mDB.rawQuery(query, null);

		ArrayList<String[]> result = new ArrayList<String[]>();

		if(mCursor.moveToFirst()){
			for(int i=0; i<mCursor.getCount(); i++){
				result.add(new String[]{
						mCursor.getString(0),
						mCursor.getString(1),
						mCursor.getString(2),
						mCursor.getString(3),
						mCursor.getString(4),
						mCursor.getString(5),
						mCursor.getString(6),
						mCursor.getString(7),
						mCursor.getString(8),
						mCursor.getString(9),
						mCursor.getString(10),
						mCursor.getString(11),
						mCursor.getString(12),
						mCursor.getString(13),
						mCursor.getString(14),
						mCursor.getString(15),
						mCursor.getString(16)
				});

				mCursor.moveToNext();
			}
		}
		else
			result=new ArrayList<String[]>();

		mCursor.close();
		return result;
	}	 

	
	
	//--------------------------------Type 3-------------------------------
	public ArrayList<Type3Data> getACTiVMSProducts() {

		//MULTI
		StringBuilder query = new StringBuilder();

		// Collects the distinct products of the brand named below that appear on side A of visible
		// software-to-software integration rows, sorted by product name. Rows are read by column
		// name into Type3Data, which fills only RecordId, ModelName and isCDPDefault.
		query.append(" SELECT distinct SoftwareProducts.[RecordID] as [RecordID],SoftwareProducts.Name");
		query.append(" ,SoftwareProducts.[isCDPDefault] ");

		query.append(" FROM [ISVIntegration_IntegrationStatus_SoftBySoft] as Integration");
		query.append(" left join  ISVIntegration_SoftwareProductVersions as Versions ");
		query.append(" on Integration.[ProductVersion_ID_A] = Versions.[RecordID]");
		query.append(" left join  ISVIntegration_SoftwareProducts as SoftwareProducts");
		query.append(" on Versions.[Product_ID] = SoftwareProducts.[RecordID]");
		query.append(" left join  ISVIntegration_SoftwareBrand as SoftwareBrand");
		query.append(" on SoftwareProducts.[Brand_ID] = SoftwareBrand.[RecordID]");
		query.append(" where  SoftwareBrand.Name ='ACTi'");
		query.append(" and  SoftwareProducts.[Hide] !='Y' ");
		query.append(" and  SoftwareBrand.[Hide] !='Y' ");
		query.append(" and  Integration.[Hide] !='Y' ");
		query.append(" order by SoftwareProducts.[Name]");

		// Uses a local cursor rather than mCursor, so this method leaves the shared fields
		// untouched.
		Cursor cs = mDBHelper.getReadableDatabase().rawQuery(query.toString(), null);

		ArrayList<Type3Data> list = new ArrayList<>();
		if(cs.moveToFirst()){
			for(int i=0; i<cs.getCount(); i++){
				Type3Data item = new Type3Data();
				item.RecordId = cs.getString(cs.getColumnIndex("RecordID"));			//0
				item.ModelName = cs.getString(cs.getColumnIndex("Name"));				//1
				item.isCDPDefault = cs.getString(cs.getColumnIndex("isCDPDefault"));	//2
				list.add(item);

				cs.moveToNext();
			}
		}
		cs.close();
		return list;
	}



	/**
	 * Lists the side A versions of one product of the fixed brand that have visible integration
	 * rows, newest ReleaseDate first and then by VersionName.
	 */
	public ArrayList<Type3Data> getVMSVersionDataList(String CheckedID) {
		// CheckedID is appended without quotes, so for example "12" gives RecordID = 12 and the
		// text must form a valid SQL value.
		String temp = " and [SoftwareProducts].[RecordID] = "+ CheckedID;


		Cursor cs = mDBHelper.getReadableDatabase().rawQuery(
				" SELECT distinct Integration.[ProductVersion_ID_A] as [RecordID], "+ 
						" Versions.[VersionName], "+
						" Versions.[ReleaseDate] , "+
						" Versions.[isCDPDefault] "+
						" FROM [ISVIntegration_IntegrationStatus_SoftBySoft] as Integration "+ 
						"left join " +
						" ISVIntegration_SoftwareProductVersions as Versions " +
						" on Integration.[ProductVersion_ID_A] = Versions.[RecordID] "+
						"left join " +
						" ISVIntegration_SoftwareProducts as SoftwareProducts" +
						" on Versions.[Product_ID] = SoftwareProducts.[RecordID] "+
						"left join " +
						" ISVIntegration_SoftwareBrand as SoftwareBrand "+
						" on SoftwareProducts.[Brand_ID] = SoftwareBrand.[RecordID] "+ 
						" where  SoftwareBrand.Name ='ACTi' "
						+temp+" and  SoftwareProducts.[Hide] !='Y' "
						+" and  SoftwareBrand.[Hide] !='Y' "
						+" and  Integration.[Hide] !='Y' "
						+" order by Versions.[ReleaseDate] desc ,"
						+"Versions.[VersionName]"
				, null);

		// Fills RecordId, VersionName, ReleaseDate and isCDPDefault of each Type3Data.
		ArrayList<Type3Data> list = new ArrayList<>();
		if(cs.moveToFirst()){
			for(int i=0; i<cs.getCount(); i++){
				Type3Data item = new Type3Data();
				item.RecordId = cs.getString(cs.getColumnIndex("RecordID"));		//0
				item.VersionName = cs.getString(cs.getColumnIndex("VersionName"));	//1
				item.ReleaseDate = cs.getString(cs.getColumnIndex("ReleaseDate"));	//2
				item.isCDPDefault = cs.getString(cs.getColumnIndex("isCDPDefault"));//3
				list.add(item);
				cs.moveToNext();
			}
		}
		cs.close();
		return list;
	}

	/**
	 * Finds the brands of versions paired as side B with any version of the given product,
	 * excluding the brand name fixed in the query. The nested subqueries go from the product id to
	 * its versions, then to the side A integration rows for those versions, then to the side B
	 * version ids on them, whose brands are returned. No Hide filter and no ORDER BY are applied
	 * here.
	 */
	public ArrayList<Type3Data> getVMSManufacturer(String CheckedID) {
		// The subquery selects the same RecordID back, so a product id absent from the products
		// table matches no versions and yields no rows.
		String temp = " (select  RecordID from ISVIntegration_SoftwareProducts where RecordID = "+CheckedID+")";


		Cursor cs = mDBHelper.getReadableDatabase().rawQuery(

				" SELECT distinct SoftwareBrand.Name,SoftwareBrand.[RecordID]"+ 
						" FROM [ISVIntegration_IntegrationStatus_SoftBySoft] as Integration "+
						" left join "+
						" ISVIntegration_SoftwareProductVersions as Versions "+
						" on Integration.[ProductVersion_ID_B] = Versions.[RecordID] "+
						" left join "+
						" ISVIntegration_SoftwareProducts as SoftwareProducts"+
						" on Versions.[Product_ID] = SoftwareProducts.[RecordID]"+
						" left join "+
						" ISVIntegration_SoftwareBrand as SoftwareBrand"+
						" on SoftwareProducts.[Brand_ID] = SoftwareBrand.[RecordID]"+
						" where "+
						" ProductVersion_ID_B in (  "+
						" SELECT DISTINCT ProductVersion_ID_B "+
						" FROM [ISVIntegration_IntegrationStatus_SoftBySoft]  "+
						" WHERE ProductVersion_ID_A IN("+ 
						" select RecordID from [ISVIntegration_SoftwareProductVersions] where [Product_ID]="+temp+" "+
						" )  "+
						" ) and SoftwareBrand.Name !='ACTi' "
				, null);

		// Only RecordId and ManuName are filled.
		ArrayList<Type3Data> list = new ArrayList<>();
		if(cs.moveToFirst()){
			for(int i=0; i<cs.getCount(); i++){
				Type3Data item = new Type3Data();
				item.RecordId = cs.getString(cs.getColumnIndex("RecordID"));	//0
				item.ManuName = cs.getString(cs.getColumnIndex("Name"));		//1
				list.add(item);
				cs.moveToNext();
			}

		}
		cs.close();
		return list;
	}

	

	/**
	 * Returns comparison rows for software-to-software integrations whose side A version is
	 * checkedID_2, limited by the inner subquery to side B versions whose product belongs to brand
	 * manuId and whose integration, product and brand rows are not hidden.
	 */
	public ArrayList<String[]> getResultFromType3(String checkedID_1,String checkedID_2,String manuId) {
		// Both ids are appended unquoted; for example checkedID_2 "40" and manuId "7" give
		// ProductVersion_ID_A = 40 and Brand_ID = 7.
		String temp = "  where ProductVersion_ID_A = "+checkedID_2;
		String temp2 = "  and SoftwareProducts.[Brand_ID] = "+manuId;

		mDB = mDBHelper.getReadableDatabase();
		// The trailing * adds every column of the joined tables, which supplies the Video, Zoom,
		// MD, Dewarping, ePTZ, ReleaseDone and ReleaseDate names read below by column name.
		String query = " select" + " SoftwareBrand.Name as Brand" + ",SoftwareProducts.Name as Product"
				+ ",SoftwareProductVersions.VersionName as [Version] " + "  " + ",'[+]' as Others "
				+ "    " + ",[Dual Stream]  as [DualStream]  " + "    " + ",[Audio]  "
				+ "    " + ",[DI/DO]  as  [DIDO] " + "    " + ",[Pan&Tilt]  as [PanTilt]  "
				+ "    " + ",[Local Storage] as [LocalStorage] "
				+ "   " + ",SoftwareProducts.RecordID as SoftwareProductsRecordID " 
				+ "   "+ ",SoftwareProductVersions.ReleaseDate as VersionsReleaseDate "
				+ "   " + ",SoftwareProductVersions.ReleaseDone as VersionsReleaseDone " + "  "
				+ ", * from [ISVIntegration_IntegrationStatus_SoftBySoft]  " + " as IntrStatus  "
				+ "join ISVIntegration_SoftwareProductVersions as SoftwareProductVersions  "
				+ "on IntrStatus.ProductVersion_ID_B = SoftwareProductVersions.RecordID  "
				+ "join ISVIntegration_SoftwareProducts as SoftwareProducts  "
				+ "on SoftwareProductVersions.Product_ID = SoftwareProducts.RecordID "
				+ " join ISVIntegration_SoftwareBrand as SoftwareBrand  "
				+ "on SoftwareProducts.Brand_ID = SoftwareBrand.RecordID "

			+ temp + "  "

			+ "and ProductVersion_ID_B in (  "
			+ "SELECT distinct Integration.[ProductVersion_ID_B] as [RecordID] " + " FROM " + "[ISVIntegration_IntegrationStatus_SoftBySoft] as Integration "
			+ " left join " + " ISVIntegration_SoftwareProductVersions as Versions on Integration.[ProductVersion_ID_B] = Versions.[RecordID] " + " left join "
			+ " ISVIntegration_SoftwareProducts as SoftwareProducts " + " on Versions.[Product_ID] = SoftwareProducts.[RecordID] " + " left join "
			+ " ISVIntegration_SoftwareBrand as SoftwareBrand " + "on SoftwareProducts.[Brand_ID] = SoftwareBrand.[RecordID] "
			+ " where SoftwareProducts.[Hide] !='Y' and  SoftwareBrand.[Hide] !='Y'  and  Integration.[Hide] !='Y'" + temp2 + "  )";

		mCursor = mDB.rawQuery(query, null);

		ArrayList<String[]> result = new ArrayList<String[]>();

		if (mCursor.moveToFirst()) {
			for (int i = 0; i < mCursor.getCount(); i++) {

				// Each row holds 16 strings: brand, product, version, then twelve feature and
				// release values in the order listed, and a final empty string.
				String[] row = { mCursor.getString(mCursor.getColumnIndex("Brand")), mCursor.getString(mCursor.getColumnIndex("Product")),
						mCursor.getString(mCursor.getColumnIndex("Version")), mCursor.getString(mCursor.getColumnIndex("Video")),
						mCursor.getString(mCursor.getColumnIndex("Dual Stream")), mCursor.getString(mCursor.getColumnIndex("Audio")),
						mCursor.getString(mCursor.getColumnIndex("DI/DO")), mCursor.getString(mCursor.getColumnIndex("Pan&Tilt")),
						mCursor.getString(mCursor.getColumnIndex("Zoom")), mCursor.getString(mCursor.getColumnIndex("MD")),
						mCursor.getString(mCursor.getColumnIndex("Dewarping")), mCursor.getString(mCursor.getColumnIndex("ePTZ")),
						mCursor.getString(mCursor.getColumnIndex("LocalStorage")), mCursor.getString(mCursor.getColumnIndex("ReleaseDone")),
						mCursor.getString(mCursor.getColumnIndex("ReleaseDate")), "" };

				// missing column values become empty strings
				for (int j = 0; j < row.length; j++)
					if (row[j] == null)
						row[j] = "";
				result.add(row);

				mCursor.moveToNext();
			}

		} else
			result = new ArrayList<String[]>();

		mCursor.close();
		return result;
	}
}
