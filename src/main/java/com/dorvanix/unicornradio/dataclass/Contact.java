/*
 * Stores a raw contact JSON string in a private preferences file named after this class, under a
 * single key, and parses such strings into JSONObject values. getPreference returns null until
 * saveInPrefrecenc has run once. The other constants are JSON key names and URL format templates.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact
{

    public static final String
            inbox_tab = "inbox-tab",
            phone = "phone",
            email = "email",
            website = "website",
            extra_details = "extra_details",
            contact_lat = "lat",
            contact_lng = "lng",
            real_address = "real_address",
            video_address = "video_address",
            sms_number = "sms_number";
    public static final String ContactKey = "ContactKey";
    public static final String ContactUrl = "https://%s.streamhub.example/account/users.assets/%s/json/%s/contact.json";
    public static final String InboxUrl = "https://%s.streamhub.example/account/process-inbox.php";


    public static void saveInPrefrecenc( String value )
    {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences( Contact.class.getSimpleName(), Context.MODE_PRIVATE ).edit();
        editor.putString( ContactKey, value );
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    public static String getPreference()
    {
        // The null default is what callers get before any contact has been saved.
        return AppController.getInstance().getSharedPreferences( Contact.class.getSimpleName(), Context.MODE_PRIVATE ).getString( ContactKey, null );

    }

    public static JSONObject getJsonObject( String contactResponse )
    {

        try
        {
            // Only JSONException is caught, so malformed text yields null.
            return new JSONObject( contactResponse );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return null;
    }


}
