/*
 * Caches the schedule JSON in the private "Schedule" preferences file. getJsonObject reads it as a
 * JSON object and returns the array stored under a given day key. The other constants name the
 * fields of each schedule entry, such as times, images and a video URL.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

public class Schedule {

    /**
     * Three placeholders, laid out like the other PHP endpoints.
     */
    public static final String ScheduleUrl = "https://%s.dorvanix.com/account/users.assets/%s/%s/json/schedule.php";
    public static final String ScheduleKey = "ScheduleKey";

    public static final String title = "title";
    public static final String desc = "desc";
    public static final String sch_image = "sch_image";
    public static final String sch_thumb_150= "sch_thumb_150";
    /**
     * The key "day" is for a field inside an entry. The day passed to getJsonObject is instead a
     * top-level key of the schedule object.
     */
    public static final String day= "day";
    public static final String start_time= "start_time";
    public static final String end_time= "end_time";
    public static final String video_url= "video_url";

    public static void saveInPrefrecenc(String json) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(Schedule.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(ScheduleKey, json);
        editor.commit();
    }

    public static String getPreference() {
        return AppController.getInstance().getSharedPreferences(Schedule.class.getSimpleName(), Context.MODE_PRIVATE).getString(ScheduleKey, null);
    }

    /**
     * Expects the top level to be an object whose keys hold arrays. A missing day key, a non-array
     * value or malformed text all throw inside the try and give null.
     */
    public static JSONArray getJsonObject(String json, String day) {
        try {
            return new JSONObject(json).getJSONArray(day);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
