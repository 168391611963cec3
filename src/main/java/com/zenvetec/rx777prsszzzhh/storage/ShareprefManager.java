package com.zenvetec.rx777prsszzzhh.storage;

import android.content.Context;
import android.preference.PreferenceManager;

/** Reads what the app's sign-in and wallet screens stored in the app's SharedPreferences. */
public class ShareprefManager {
    /** The value stored under key, or null when nothing is stored. */
    public static String getExamData(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
