/*
 * Holds the app-setup configuration. The response text is saved in a private SharedPreferences
 * file named after the class, and getJsonObject parses it as a JSON array whose first element is
 * the configuration object. The mosaic, ad, slider, auto-radio-off and status-title getters read
 * that object once and cache the result in static fields, so they reflect the text stored at their
 * first call; the other getters re-read preferences on each call. saveMenuInPreferences turns the
 * location0, location1, … entries into four parallel JSON arrays of menu names, light and dark
 * icon names, and custom flags, stored in the same file.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSetup {
    /**
     * Format string with three %s slots that callers fill in.
     */
    public static final String AppSetupUrl = "https://%s.streamhost.example/account/users.assets/%s/json/%s/app-setup.json";
    public static final String AppSetupKey = "AppSetupKey";
    //Menu Mapping
    public static final String location0 = "location0";
    public static final String location1 = "location1";
    public static final String location2 = "location2";
    public static final String location3 = "location3";
    public static final String location4 = "location4";
    public static final String location5 = "location5";
    public static final String location6 = "location6";
    public static final String location7 = "location7";
    public static final String location8 = "location8";
    public static final String location9 = "location9";
    public static final String location10 = "location10";
    public static final String location11 = "location11";
    public static final String location12 = "location12";
    public static final String location13 = "location13";
    public static final String location14 = "location14";
    public static final String location15 = "location15";
    public static final String location16 = "location16";
    /**
     * Null means not yet read. isAlarmOn is set only through setIsAlarmOn; the others are filled
     * lazily on first use and never reset in this class, so a later saveInPrefrecenc call does not
     * change them for the rest of the process.
     */
    private static Boolean isMosaic, isAdMode, isSlider, isAlarmOn, isAutoRadioOffEnableFlag;
    /**
     * Cached status title. It stays null until a stored configuration has a status_title key.
     */
    private static String customTitle;
    public static final String FontName = "app_font";
    public static final String app_name = "app_name";

    public static final String mosiac = "mosiac";
    public static final String app_adds = "ad_android";
    public static final String geo_channel = "geo_channel";
    public static final String multi_channel = "multi_channel";
    public static final String google_analytics = "google_analytics";
    public static final String admob_interstial_android = "admob_interstial_android";
    public static final String admob_banner_android = "admob_banner_android";
    public static final String channel_slider = "channel_slider";
    public static final String app_icon = "app_icon";
    public static final String chat_request_rate  = "chat_request_rate";
    public static final String rank_app = "rank_app";
    public static final String app_authentication_enabled = "app_authentication_enabled";
    public static final String right_top_icon = "right_top_icon";


    public static final String chat = "chat";
    public static final String youtube_channel_id = "youtube_channel_id";
    public static final String status_title = "status_title";
    public static final String status_title_color = "status_title_color";
    public static final String user_package = "user_package";
    public static final String auto_play = "auto_play";
    public static final String now_playing_text = "now_playing_text";
    public static final String minimum_app_version = "minimum_app_version";
    /*********************Menu Json names*************************/
    public static final String liked_song = "liked_song";
    public static final String last_songs = "last_songs";
    public static final String radio_tags = "radio_tags";
    public static final String app_time_24_clock_enable = "app_time_24_clock_enable";
    public static final String social = "social";
    public static final String polls = "polls";
    public static final String alarm = "alarm";
    public static final String links = "links";
    public static final String schedule = "schedule";
    public static final String about = "about";
    public static final String soundcloud = "soundcloud";
    public static final String podcast = "podcast";
    public static final String live_studio = "live_studio";
    public static final String news = "news";
    public static final String contact = "contact";
    public static final String youtube = "youtube";
    public static final String song_request = "song_request";
    public static final String AppSplashLoaded = "app_splash_loaded";
    public static final String scheduled_start_day = "scheduled_start_day";
    /*********************End Menu Json names*************************/

    public static final String API_TIMES = "API_TIMES";

    /**
     * Reads the mosiac key once. Exactly "Active" (case-sensitive) gives true and any other value
     * gives false. A missing key throws JSONException, which caches false.
     */
    public static boolean isMosaic() {
        if (isMosaic == null) {

            String response = AppSetup.getPreference();
            JSONObject jsonObject = AppSetup.getJsonObject(response);

            try {
                isMosaic = jsonObject.getString(mosiac).equals(
                        "Active");
            } catch (JSONException e) {
                e.printStackTrace();
                isMosaic = false;
            }
        }
        return isMosaic;
    }

    /**
     * Same caching pattern as isMosaic: true only when ad_android is exactly "Show".
     */
    public static boolean isAdMode() {
        if (isAdMode == null) {

            String response = AppSetup.getPreference();
            JSONObject jsonObject = AppSetup.getJsonObject(response);

            try {
                isAdMode = jsonObject.getString(app_adds).equals(
                        "Show");
            } catch (JSONException e) {
                e.printStackTrace();
                isAdMode = false;
            }
        }
        return isAdMode;
    }

    /**
     * Same caching pattern as isMosaic: true only when channel_slider is exactly "Active".
     */
    public static boolean isSlider() {
        if (isSlider == null) {

            String response = AppSetup.getPreference();
            JSONObject jsonObject = AppSetup.getJsonObject(response);

            try {
                isSlider = jsonObject.getString(channel_slider).equals(
                        "Active");
            } catch (JSONException e) {
                e.printStackTrace();
                isSlider = false;
            }
        }
        return isSlider;
    }

    /**
     * The value lives only in memory and is lost when the process ends, unlike the flags Alarm
     * keeps in preferences.
     */
    public static void setIsAlarmOn(boolean isAlarmOn) {
        AppSetup.isAlarmOn = isAlarmOn;
    }

    /**
     * A value that was never set reads as false.
     */
    public static boolean isAlarmOn() {
        if (isAlarmOn == null)
            return false;
        return isAlarmOn;
    }

    /**
     * Only the raw text is replaced here; the cached flags are not cleared, so values already read
     * keep their old results.
     */
    public static void saveInPrefrecenc(String response) {
        SharedPreferences sp = AppController.getInstance().
                getSharedPreferences(AppSetup.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(AppSetupKey, response);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences sp = AppController.getInstance().
                getSharedPreferences(AppSetup.class.getSimpleName(), Context.MODE_PRIVATE);

        // Gives null when nothing has been saved.
        return sp.getString(AppSetupKey, null);
    }

    /**
     * The stored text must be a JSON array, and only its first object is used:
     * "[{\"mosiac\":\"Active\"}]" gives the object holding mosiac. Any exception, for example from
     * an empty array or from text that is not an array, is caught and gives null.
     */
    public static JSONObject getJsonObject(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            return jsonArray.getJSONObject(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other flags, a missing configuration or key caches false without throwing. "1"
     * caches and returns true at once; "0" or no key falls through and caches false.
     */
    public static boolean isAutoRadioOffEnable() {
        if(isAutoRadioOffEnableFlag == null){
            JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
            if(jsonObject != null) {
                try {
                    if (jsonObject.has("auto_off_radio")) {
                        String auto_off_radio_flag = jsonObject.getString("auto_off_radio");
                        if (auto_off_radio_flag != null && auto_off_radio_flag.equalsIgnoreCase("1")) {
                            isAutoRadioOffEnableFlag = true;
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isAutoRadioOffEnableFlag = false;
        }
        return isAutoRadioOffEnableFlag;
    }

    /**
     * Parsed on every call and not cached. A missing key throws JSONException and reaches the
     * fallback of 5 below.
     */
    public static int getChatRequestRate(){
        JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
        try {
            return Integer.parseInt(jsonObject.getString(chat_request_rate));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Default Value
        return 5;
    }

    /**
     * Rebuilds the stored menu from the configuration object. All four arrays gain one element per
     * entry, so index n in each describes the same menu item.
     */
    public static void saveMenuInPreferences(JSONObject jsonObject) {
        try {
            JSONArray menuArray = new JSONArray();
            JSONArray lightArray = new JSONArray();
            JSONArray darkArray = new JSONArray();
            JSONArray customArray = new JSONArray();
            // Phones get a fixed Radio_Player first entry; tablets start with the configured
            // locations. Indices therefore differ by one between the two device types.
            if (!Desing.isTabletDevice()) {

                menuArray.put("Radio_Player");//Menu
                lightArray.put("light_menu_play");//Light
                darkArray.put("dark_menu_play");//Dark
                customArray.put(false);
            }

            int i = 0;
            // Walks location0, location1, … in order and stops at the first missing index. If
            // location3 is absent, every later location is dropped even when present.
            while (jsonObject.has("location" + i)) {
                // A value containing custom_tab names another top-level object in the
                // configuration, whose title and icon describe the entry. For example, location2 =
                // "custom_tab1" reads the title of jsonObject["custom_tab1"].
                if (jsonObject.getString("location" + i).contains("custom_tab")) {
                    menuArray.put(jsonObject.getJSONObject(jsonObject.getString("location" + i)).getString("title"));
                    String icon = jsonObject.getJSONObject(jsonObject.getString("location" + i)).getString("icon");
                    //Podcast Check
                    if (icon.equalsIgnoreCase("podcasts"))
                        icon = "podcast";
                    // The icon becomes a resource-style name: "Now Playing" turns into
                    // "light_now_playing" and "dark_now_playing".
                    lightArray.put("light_" + icon.replace(" ", "_").toLowerCase());//Light
                    darkArray.put("dark_" + icon.replace(" ", "_").toLowerCase());//Dark
                    customArray.put(true);
                } else {
                    // Built-in entries use the location value itself. Spaces become underscores in
                    // the menu name, and the icon names are also lowercased: "About Us" gives menu
                    // "About_Us" and icons "light_about_us" and "dark_about_us".
                    menuArray.put(jsonObject.getString("location" + i).replace(" ", "_"));
                    lightArray.put("light_" + jsonObject.getString("location" + i).replace(" ", "_").toLowerCase());//Light
                    darkArray.put("dark_" + jsonObject.getString("location" + i).replace(" ", "_").toLowerCase());//Dark
                    customArray.put(false);
                }
                i++;
            }
            //Check if mediafire is on
            if (AppController.getInstance().getString(R.string.username).equals("41")) {
                // Added only when the username string resource equals the value checked above,
                // after all location entries.
                menuArray.put("MediaFire");
                lightArray.put("light_mediafire");
                darkArray.put("dark_mediafire");
                customArray.put(false);
            }
            // App Auth
            if (CommonCode.getInstance().appAuthenticationEnabled()) {
                // Appended last when app authentication is on, so Logout follows any MediaFire
                // entry.
                menuArray.put("Logout");
                lightArray.put("light_mediafire");
                darkArray.put("dark_mediafire");
                customArray.put(false);
            }

            SharedPreferences sp = AppController.getInstance().
                    getSharedPreferences(AppSetup.class.getSimpleName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // getStringArray reads these four arrays back by the same keys.
            editor.putString("Menu", menuArray.toString());
            editor.putString("Light", lightArray.toString());
            editor.putString("Dark", darkArray.toString());
            editor.putString("Custom", customArray.toString());
            editor.commit();
        } catch (JSONException e) {
            // A JSONException at any point, such as a custom tab object without a title or icon,
            // skips the whole save. The previously stored arrays then stay in place.
            e.printStackTrace();
        }
    }

    /**
     * Gives the stored JSON array text for "Menu", "Light", "Dark" or "Custom", or null before the
     * menu has been saved. Callers parse the text themselves.
     */
    public static String getStringArray(String item) {
        SharedPreferences sp = AppController.getInstance().
                getSharedPreferences(AppSetup.class.getSimpleName(), Context.MODE_PRIVATE);
        return sp.getString(item, null);
    }

    /**
     * True once getStatusText has a value, including the empty text set after a read error.
     */
    public static boolean haveStatusText() {
        if (getStatusText() != null)
            return true;
        return false;
    }

    /**
     * Returns the cached title when set; otherwise it reads the configuration. A missing key
     * leaves the cache null, so the next call reads again.
     */
    public static String getStatusText() {
        if (customTitle != null)
            return customTitle;
        JSONObject jsonObject = getJsonObject(getPreference());
        try {
            if (jsonObject != null && jsonObject.has(status_title)) {
                customTitle = jsonObject.getString(status_title);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a read failure the cache becomes empty text, which stops further reads.
            customTitle = "";
        }
        return customTitle;
    }

    /**
     * Parsed on every call. "#FF0000" gives opaque red. A missing color, or one Color.parseColor
     * rejects by throwing, falls back to black.
     */
    public static int getStatusColor() {
        JSONObject jsonObject = getJsonObject(getPreference());
        try {
            if (jsonObject != null && jsonObject.has(status_title_color))
                return Color.parseColor(jsonObject.getString(status_title_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Color.BLACK;
    }

    /**
     * Gives null when no configuration or no now_playing_text key is stored.
     */
    public static String getNowPlayingText() {
        JSONObject jsonObject = getJsonObject(getPreference());
        try {
            if (jsonObject != null && jsonObject.has(now_playing_text)) {
                return jsonObject.getString(now_playing_text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives the integer value of scheduled_start_day, or -1 when the key is absent or its value is
     * not an integer; "Mon" fails Integer.parseInt and the exception is caught.
     */
    public static int getScheduledStartDay() {
        JSONObject jsonObject = getJsonObject(getPreference());
        try {
            if (jsonObject != null && jsonObject.has(scheduled_start_day)) {
                return Integer.parseInt(jsonObject.getString(scheduled_start_day));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
