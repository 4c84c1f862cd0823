/*
 * Reads the stored user language from the package-named preferences and, only when it is
 * non-empty, sets it as the locale of the context's resources; otherwise the configuration is left
 * unchanged.
 */
package com.zendeza.thirdparty.software.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zendeza.thirdpartysoftwareintegrationvalidator.R;

import java.util.Locale;

public class LocalUtils {
    public static void loadLocale(Context context) {
        Resources res = context.getResources();
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (context.getPackageName(), Context.MODE_PRIVATE);
        String userLocale = sharedPreferences.getString(res.getString(R.string.UserLanguage), "");
        
        if (!userLocale.equals("")) {
        	Configuration conf = res.getConfiguration();
            // The whole stored string is passed to the Locale constructor as its language
            // argument.
            conf.locale = new Locale(userLocale);
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
       
    }
}
