/*
 * Caches the news feed JSON in the private "News" preferences file and parses it into a JSONArray.
 * The string constants name the fields of each news item that other code reads. The template has
 * three %s placeholders, and the JSON is served from a PHP endpoint.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class News {


    /**
     * The placeholders sit in a different path order from the .json templates, with two path
     * segments before "json".
     */
    public static final String NewsUrl = "https://%s.dorvanix.com/account/users.assets/%s/%s/json/news.php";
    public static final String NewsKey = "NewsKey";

    public static final String title = "title";
    public static final String news_summary = "news_summary";
    /**
     * The constant is named news_author but the JSON key is just "author".
     */
    public static final String news_author = "author";
    public static final String news_id = "news_id";
    public static final String news_thumb = "news_thumb";
    public static final String news_image = "news_image";
    public static final String news_date_time = "news_date_time";
    /**
     * Likewise, the key is "date_show" without the news_ prefix.
     */
    public static final String news_date_show = "date_show";
    public static final String news_body = "news_body";
    public static final String news_url = "news_url";

    public static void saveInPrefrecenc(String json) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(News.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(NewsKey, json);
        editor.commit();
    }

    public static String getPreference() {
        return AppController.getInstance().getSharedPreferences(News.class.getSimpleName(), Context.MODE_PRIVATE).getString(NewsKey, null);
    }

    /**
     * Returns null when parsing fails.
     */
    public static JSONArray getJsonObject(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
