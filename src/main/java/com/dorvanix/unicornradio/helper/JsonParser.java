package com.dorvanix.unicornradio.helper;

import org.json.JSONObject;

public class JsonParser {

    /**
     * @return the value of key as a string, "" when the key is missing or null
     */
    public static String getStringWithNotNull(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null || jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.optString(key, "");
    }
}
