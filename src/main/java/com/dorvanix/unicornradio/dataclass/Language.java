/*
 * Persists the chosen language as a code string and a list index in the private "Language"
 * preferences file. Each setter commits synchronously. The getters fall back to an empty code and
 * an index of -1 when nothing has been saved.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

public class Language {

    public static final String LanguageCode = "LanguageCode";
    public static final String LanguageIndex = "LanguageIndex";

    /**
     * Stores the argument as the language code, although the parameter is named json.
     */
    public static void setLanguageCode(String json) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(Language.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(LanguageCode, json);
        editor.commit();
    }

    public static void setLanguageIndex(int index) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(Language.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putInt(LanguageIndex, index);
        editor.commit();
    }

    public static String getLanguageCode() {
        return AppController.getInstance().getSharedPreferences(Language.class.getSimpleName(), Context.MODE_PRIVATE).getString(LanguageCode, "");
    }

    public static int getLanguageIndex() {
        // A result of -1 means no index has been saved yet.
        return AppController.getInstance().getSharedPreferences(Language.class.getSimpleName(), Context.MODE_PRIVATE).getInt(LanguageIndex, -1);
    }
}
