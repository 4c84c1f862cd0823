/*
 * Converts between language display names, locale codes such as "ru_RU", short language tags and
 * Locale objects, using chained equality tests. Any input not listed falls through to English.
 * Each method calls equals on its argument, so a null input throws.
 */
package com.zendeza.thirdparty.software.settings;

import java.util.Locale;

public class AndroidLanguageQualifier {
	public static String 
		GetLanguageQualifier(String language)
		{
			// Maps a display name to a locale code, for example "Español" gives "es_ES".
			return language.equals("English")?"en_US":
			       language.equals("Русский язык")?"ru_RU":
			       language.equals("Español")?"es_ES":
			       language.equals("Português")?"pt_PT":
			       language.equals("繁體中文")?"zh_TW":
			       language.equals("简体中文")?"zh_CN":
			       /*   default   */   "en_US";
		
		}
	
	public static Locale 
		GetLocaleQualifier(String language){
			// Only these three codes map to predefined Locale constants. Any other code is split
			// into its language and country, so "ru_RU" gives Russian in Russia.
			return  language.equals("en_US")?Locale.US:
			        language.equals("zh_TW")?Locale.TAIWAN:
			        language.equals("zh_CN")?Locale.SIMPLIFIED_CHINESE:
			        Locale.forLanguageTag(language.replace('_', '-'));
		}
	
	public static String 
		GetLanguageAbbrQualifier(String language)
		{
			// The two Chinese variants map to "cn" and "sc" rather than to ISO codes.
			return language.equals("English")?"en":
			       language.equals("Русский язык")?"ru":
			       language.equals("Español")?"es":
			       language.equals("Português")?"pt":
			       language.equals("繁體中文")?"cn":
			       language.equals("简体中文")?"sc":
			       /*   default   */   "en";
		
		}
	
	public static String
	    GetLocaleAbbrQualifier(String language)
	    {
		// Takes the locale codes that GetLanguageQualifier produces, so chaining the two gives the
		// same result as GetLanguageAbbrQualifier; for example "繁體中文" gives "zh_TW", which gives
		// "cn".
		return language.equals("en_US")?"en":
					language.equals("ru_RU")?"ru":
						language.equals("es_ES")?"es":
							language.equals("pt_PT")?"pt":
								language.equals("zh_TW")?"cn":
									language.equals("zh_CN")?"sc":
										/*default*/"en";
	    }
}
