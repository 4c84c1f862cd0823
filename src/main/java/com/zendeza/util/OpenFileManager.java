/*
 * Opens a local file in whichever app handles its type, deriving the MIME type from the file
 * name's extension through MimeTypeMap. Both OpenFile overloads do nothing when the name has no
 * extension. The two-argument overload falls back to opening the parent folder when no viewer can
 * be started.
 */
package com.zendeza.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class OpenFileManager {

	 /**
	  * A null mimeType is looked up from the extension, and if no app handles the intent the
	  * ActivityNotFoundException is only printed.
	  */
	 public static void OpenFile(Context context, File fileObject, String mimeType){
		  
		  
	
		  Intent launchAIntent = new Intent(android.content.Intent.ACTION_VIEW);
		  
		  // Converting to a file URI first gives getFileExtensionFromUrl a URL to parse, so a file
		  // named report.pdf yields "pdf".
		  String extension = MimeTypeMap.getFileExtensionFromUrl( Uri.fromFile(fileObject).toString()) ;
		  if(extension!=null && !"".equals(extension))
		  {
			  if (mimeType == null)
				  mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ;
			  launchAIntent.setDataAndType(Uri.fromFile(fileObject),mimeType);
			  try
			  {
				  context.startActivity(launchAIntent);
			  }
			  catch (ActivityNotFoundException e)
			  {
				  e.printStackTrace();
			  }
		  }
		  
		  
	}
	 public static void OpenFile(Context context, File fileObject){
		  
		  
		 
		  Intent launchAIntent = new Intent(android.content.Intent.ACTION_VIEW);
		  
		  String extension = MimeTypeMap.getFileExtensionFromUrl( Uri.fromFile(fileObject).toString()) ;
		  if(extension!=null && !"".equals(extension))
		  {
			  String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ;
			  launchAIntent.setDataAndType(Uri.fromFile(fileObject),mimeType);
			  
			  try
			  {
				  context.startActivity(launchAIntent);
			  }
			  catch (Exception e) 
			  {

				  
				  // Any failure to start the viewer leads here, not only a missing handler; it
				  // asks for an app that accepts the "resource/folder" type for the parent
				  // directory.
				  Uri selectedUri = Uri.fromFile(fileObject.getParentFile());  
				  Intent fileExploreIntent = new Intent(  Intent.ACTION_VIEW);  
				  fileExploreIntent.setDataAndType(  selectedUri,  "resource/folder");  
				  try
				  {
					  context.startActivity(fileExploreIntent);
				  }
				  catch (ActivityNotFoundException folderException)
				  {
					  folderException.printStackTrace();
				  }

			  }
			  
		  }
	}
	
	 /**
	  * Returns null when the extension is empty or unknown to MimeTypeMap.
	  */
	 public static String GetMimeType(String filename)
	{
		String extension = MimeTypeMap.getFileExtensionFromUrl(filename) ;		
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);		
	}

	 /**
	  * Expects a file name or URL and returns its extension without the dot, or an empty string
	  * when there is none.
	  */
	 public static String getFileExt(String ext)
	 {
		String result =	 MimeTypeMap.getFileExtensionFromUrl(ext) ;
		return result;
	 }
	
}
