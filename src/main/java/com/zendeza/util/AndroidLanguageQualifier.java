/*
 * Maps language names, written in their own scripts, to locale forms: underscore codes like en_US,
 * Locale objects, and short codes. Every unrecognised name or code falls back to English. Matching
 * is exact and case-sensitive through equals on the argument, so a null argument throws.
 */
package com.zendeza.util;

import java.util.Locale;

public class AndroidLanguageQualifier {
	public static String GetLanguageQualifier(String language) {
		String languageQualifier;
		if (language.equals("English"))
			languageQualifier = "en_US";
		else if (language.equals("Deutsch"))
			languageQualifier = "de_DE";
		else if (language.equals("Русский язык"))
			languageQualifier = "ru_RU";
		else if (language.equals("Español"))
			languageQualifier = "es_ES";
		else if (language.equals("Português"))
			languageQualifier = "pt_PT";
		else if (language.equals("繁體中文"))
			languageQualifier = "zh_TW";
		else if (language.equals("简体中文"))
			languageQualifier = "zh_CN";
		else 
			languageQualifier = "en_US";
		return languageQualifier;
	}
	
	/**
	 * Takes the underscore codes from GetLanguageQualifier. Three map to Locale constants; the
	 * rest go through forLanguageTag after '_' becomes '-', so de_DE becomes the tag de-DE.
	 */
	public static Locale GetLocaleQualifier(String language) {
		Locale locale;
		if (language.equals("en_US"))
			locale = Locale.US;
		else if (language.equals("zh_TW"))
			locale = Locale.TAIWAN;
		else if (language.equals("zh_CN"))
			locale = Locale.SIMPLIFIED_CHINESE;
		else
			locale = Locale.forLanguageTag(language.replace('_', '-'));
		return locale;
	}
	
	/**
	 * The two Chinese names map to cn and sc rather than a shared zh, so traditional and
	 * simplified stay distinct.
	 */
	public static String GetLanguageAbbrQualifier(String language) {
		String languageQualifier;
		if (language.equals("English"))
			languageQualifier = "en";
		else if (language.equals("Deutsch"))
			languageQualifier = "de";
		else if (language.equals("Русский язык"))
			languageQualifier = "ru";
		else if (language.equals("Español"))
			languageQualifier = "es";
		else if (language.equals("Português"))
			languageQualifier = "pt";
		else if (language.equals("繁體中文"))
			languageQualifier = "cn";
		else if (language.equals("简体中文"))
			languageQualifier = "sc";
		else 
			languageQualifier = "en";
		return languageQualifier;
	}
	
	/**
	 * Uses the same short codes, keyed by underscore code. For any input,
	 * GetLocaleAbbrQualifier(GetLanguageQualifier(x)) equals GetLanguageAbbrQualifier(x).
	 */
	public static String GetLocaleAbbrQualifier(String language) {
		String languageQualifier;
		if (language.equals("en_US"))
			languageQualifier = "en";
		else if (language.equals("ru_RU"))
			languageQualifier = "ru";
		else if (language.equals("es_ES"))
			languageQualifier = "es";
		else if (language.equals("pt_PT"))
			languageQualifier = "pt";
		else if (language.equals("zh_TW"))
			languageQualifier = "cn";
		else if (language.equals("de_DE"))
			languageQualifier = "de";
		else if (language.equals("zh_CN"))
			languageQualifier = "sc";
		else
			languageQualifier = "en";
		return languageQualifier;
	}
}
