/*
 * Holds one record's fields as public strings, with no behavior.
 */
package com.zendeza.thirdparty.software.utils.data;

public class Type3Data {
	public String RecordId;
	public String ManuName;
	public String ModelName;
	public String VersionName;
	public String ReleaseDate;
	public String isCDPDefault;
}
