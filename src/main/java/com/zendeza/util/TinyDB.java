/*
 * Keeps lists of strings in the default SharedPreferences. putList writes a whole list as the text
 * of a JSON array under one key, and getList parses that text back into a new list.
 */
package com.zendeza.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Lists of strings in the default SharedPreferences, each list stored as one JSON array so that
 * its strings are kept whole whatever they contain.
 */
public class TinyDB {
	private SharedPreferences mPreferences;

	public TinyDB(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public ArrayList<String> getList(String key) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			// A missing key reads as "[]" and gives an empty list. Text that does not parse is
			// printed, and whatever was read before the failure is returned.
			JSONArray array = new JSONArray(mPreferences.getString(key, "[]"));
			for (int i = 0; i < array.length(); i++)
				list.add(array.getString(i));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void putList(String key, ArrayList<String> list) {
		// commit writes synchronously, so a getList that follows sees the new list. A later
		// putList with the same key replaces the list; it does not append to it.
		mPreferences.edit().putString(key, new JSONArray(list).toString()).commit();
	}
}
