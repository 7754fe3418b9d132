/*
 * Defines the JSON key names that EventData reads and caches the raw events JSON text in private
 * SharedPreferences. saveInPreference stores the string, getPreference reads it back, and
 * getJsonObject parses it into a JSONArray. Unlike the other data classes, these methods are
 * instance methods, so callers need an Events object.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class Events {
    public static final String Events = "events";
    /**
     * Not final, so any code can reassign it at runtime.
     */
    public static String EventModel = "event_model";

    /**
     * Constants name the fields of an event object. Some differ from their constant names:
     * description maps to "event_description", latitude to "event_lat" and longitude to
     * "event_long".
     */
    public interface EventsKeys {
        String title = "title";
        String description = "event_description";
        String date_of_event = "date_of_event";

        String event_start_time = "event_start_time";
        String event_end_time = "event_end_time";
        String is_free = "is_free";

        String website_url = "website_url";
        String facebook_url = "facebook_url";
        String order_tickets_url = "order_tickets_url";
        String youtube_url = "youtube_url";
        String event_address = "event_address";
        String latitude = "event_lat";
        String longitude = "event_long";

        String from_age = "from_age";
        String banner_image = "banner_image";
    }

    /**
     * Uses apply, which writes to disk asynchronously, while most of the other data classes use
     * the synchronous commit.
     */
    public void saveInPreference(String json) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(Events.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(Events, json);
        editor.apply();
    }

    public String getPreference() {
        return AppController.getInstance().getSharedPreferences(Events.class.getSimpleName(), Context.MODE_PRIVATE).getString(Events, null);
    }


    /**
     * Returns null both when nothing has been saved and when the stored text is not a valid JSON
     * array.
     */
    public JSONArray getJsonObject() {
        try {
            String json = getPreference();
            if (json != null) {
                return new JSONArray(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
