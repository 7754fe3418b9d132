/*
 * Holds one webcam record read from a JSON object, plus static helpers that store a JSON string in
 * shared preferences, read it back and parse it as a JSON array. The static helpers and the
 * constructor share no state. The save and read helpers both use the preference file named by
 * MixCloud's simple class name, under WebcamsKey.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Webcams {

    public static final String kID="webcam-id";
    public static final String kDescription="webcam-desc";
    public static final String kTitle="webcam-title";
    public static final String kStreamURL="webcam-stream_url";
    public static final String kThumbURL="webcam-thumb_url";
    public static final String klatitude="webcam-lat";
    public static final String kLongitude="webcam-long";
    public static final String kSponsorURL="webcam-sponsor_url";

    /**
     * Each field starts empty, so a record with missing keys still holds non-null strings.
     */
    public String ID="";
    public String description="";
    public String title="";
    public String streamURL="";
    public String thumbURL="";
    public String latitude="";
    public String longitude="";
    public String sponsorURL="";

    /**
     * Reads the eight keys in order. getString throws on the first missing key, so the fields
     * before it are set and the rest keep "". For example, an object without webcam-lat gets ID
     * through thumbURL but leaves latitude, longitude and sponsorURL empty.
     */
    public Webcams(JSONObject obj)
    {
        try {
            this.ID = obj.getString(kID);
            this.description = obj.getString(kDescription);
            this.title = obj.getString(kTitle);
            this.streamURL = obj.getString(kStreamURL);
            this.thumbURL = obj.getString(kThumbURL);
            this.latitude = obj.getString(klatitude);
            this.longitude = obj.getString(kLongitude);
            this.sponsorURL = obj.getString(kSponsorURL);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Preference saving key
    public static final String WebcamsKey="WebcamsKey";
    public static final String WebcamsUrl="https://%s.streamhost.example/account/users.assets/%s/json/%s/webcams.json";


    public static void saveInPrefrecenc(String jsonString)
    {
        // The string is saved in the MixCloud-named file, so getPreference must open that same
        // file name to find it.
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(MixCloud.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(WebcamsKey, jsonString);
        editor.commit();
    }


    public static String getPreference()
    {
        SharedPreferences sharedPref = AppController.getInstance().getSharedPreferences(MixCloud.class.getSimpleName(), Context.MODE_PRIVATE);
        return sharedPref.getString(WebcamsKey, null);
    }


    /**
     * Malformed text, or a top-level object instead of an array, yields null.
     */
    public static JSONArray getJsonObject(String jsonString)
    {
        JSONArray  JSONObj;
        try {
            JSONObj = new JSONArray(jsonString);
        }
        catch (JSONException e) {
            e.printStackTrace();
            JSONObj=null;
        }

        return JSONObj;
    }
}
