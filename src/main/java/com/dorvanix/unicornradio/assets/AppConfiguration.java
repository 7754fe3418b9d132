/*
 * Holds the station's app configuration read from a JSON object: the fast-load switch, an array of
 * API names, sign-in form colours and API keys. The no-argument constructor leaves the defaults.
 * The JSON constructor fills every string field with optString and a null fallback, so a missing
 * key gives null, not "". getRequestURL builds the address of that JSON from the username resource
 * and ServerUtilities.VERSION.
 */
package com.dorvanix.unicornradio.assets;

import com.dorvanix.unicornradio.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's configuration, a file of the station's account on the backend:
 * fast-load switch with each file's last change, colours of the sign-in forms and API keys.
 */
public class AppConfiguration {

    /**
     * The first %s takes the username resource, the second the server version.
     */
    private static final String CONFIGURATION_URL = "https://www.stationhost.example/account/users.assets/%s/json/%s/app-configuration.json";

    public boolean isFastLoadEnable = false;
    public JSONArray apiNameArray = new JSONArray();
    public String textColor, textBackground, textPlaceholder;
    public String YoutubeDeveloperKey, YoutubeDeveloperKeyChannel;
    public String LastFMAPIKey, LastFMStarIconURLPart;

    public AppConfiguration() {
    }

    public AppConfiguration(JSONObject json) {
        // Only a value whose text is exactly "1" turns fast load on; "0", "true" or a missing key
        // leave it off.
        isFastLoadEnable = "1".equals(json.optString("fast_load"));
        JSONArray apiNames = json.optJSONArray("api_names");
        // A missing or non-array "api_names" keeps the empty array from the field initializer, so
        // the field stays non-null.
        if (apiNames != null)
            apiNameArray = apiNames;
        textColor = json.optString("text_color", null);
        textBackground = json.optString("text_background", null);
        textPlaceholder = json.optString("text_placeholder", null);
        YoutubeDeveloperKey = json.optString("youtube_developer_key", null);
        YoutubeDeveloperKeyChannel = json.optString("youtube_developer_key_channel", null);
        LastFMAPIKey = json.optString("lastfm_api_key", null);
        LastFMStarIconURLPart = json.optString("lastfm_star_icon_url_part", null);
    }

    public String getRequestURL() {
        return String.format(CONFIGURATION_URL, AppController.getInstance().getString(R.string.username), ServerUtilities.VERSION);
    }
}
