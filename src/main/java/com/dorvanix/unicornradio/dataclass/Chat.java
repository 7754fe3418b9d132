/*
 * Sends chat data to the server with Volley POST requests queued on the AppController singleton,
 * taking the form fields from a map the caller supplies. Message sends report back through
 * ChatInterface, while user posts ignore the outcome. The chat user's name, image and id are saved
 * to and read from a private SharedPreferences file named "Chat". Two date helpers turn UTC
 * timestamps into local time and check whether a date falls on today or later.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.assets.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class Chat
{
    /**
     * JSON field names, preference keys and URL templates. RecentChatMessagesUrl has three %s
     * placeholders; LastChantUrl and ChatUrl have two each.
     */
    public static final String
            date_time = "date_time",
            message = "message",
            message_id = "message_id",
            limit = "limit",
            name = "name",
            profile_id = "profile_id",
            profile_img = "profile_img",
            profile_type = "profile_type",
            RecentChatMessagesUrl = "https://%s.streamhub.example/account/users.assets/%s/%s/json/next_chat_message.php",
            LastChantUrl = "https://%s.streamhub.example/account/users.assets/%s/json/last_chat_time.json",
            ChatUrl = "https://%s.streamhub.example/account/users.assets/%s/json/chat.json",
            CHAT_USERNAME = "CHAT_USERNAME",
            CHAT_USERNAME_IMG = "CHAT_USERNAME_IMG",
            PREFERENCE_USER_ID = "PREFERENCE_USER_ID",
            PREFERENCE_GOOGLE_IS_LOGGED_IN = "GOOGLE_IS_LOGGED_IN",
            PREFERENCE_FACEBOOK_IS_LOGGED_IN = "FACEBOOK_IS_LOGGED_IN";

    /**
     * Both listeners are empty, so the server reply and any network failure are both discarded.
     */
    public static void postUserToServer( final HashMap<String, String> post )
    {


        StringRequest stringRequest = new StringRequest( Request.Method.POST, ( "https://www.streamhub.example/account/process_chat_user.php" ),
                new com.android.volley.Response.Listener<String>()
                {
                    @Override
                    public void onResponse( String response )
                    {

                    }
                },
                new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error )
                    {

                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // The caller's map is returned as-is and sent as the form fields of the POST body.
                return post;
            }
        };

        AppController.getInstance().addToRequestQueue( stringRequest );

    }

    /**
     * The callback gets the server's response body on success, or the literal text "error" on any
     * Volley failure.
     */
    public static void sendChatMessage( final HashMap<String, String> post, final ChatInterface chatInterface )
    {


        StringRequest stringRequest = new StringRequest( Request.Method.POST, ( "https://www.streamhub.example/account/process_chat.php" ),
                new com.android.volley.Response.Listener<String>()
                {
                    @Override
                    public void onResponse( String response )
                    {
                        Log.d( "Response", response );
                        chatInterface.postResponse( response );
                    }
                },
                new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error )
                    {
                        // String.valueOf turns a null error message into "null" before it is
                        // logged.
                        Log.d( "Error.Response", String.valueOf( error.getMessage() ) );
                        chatInterface.postResponse( "error" );
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                return post;
            }
        };

        AppController.getInstance().addToRequestQueue( stringRequest );


    }

    /**
     * Saves all three values in one commit, so they are stored together.
     */
    public static void saveUserInPreference( String name, String username_img, String userId )
    {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences( Chat.class.getSimpleName(), Context.MODE_PRIVATE ).edit();
        editor.putString( CHAT_USERNAME, name );
        editor.putString( CHAT_USERNAME_IMG, username_img );
        editor.putString( PREFERENCE_USER_ID, userId );
        editor.commit();

    }


    /**
     * Returns name, image and user id in that order; each is "" when nothing has been saved.
     */
    public static String[] getUserFromPreference()
    {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences( Chat.class.getSimpleName(), Context.MODE_PRIVATE );

        return new String[]{sharedPreferences.getString( CHAT_USERNAME, "" ),
                sharedPreferences.getString( CHAT_USERNAME_IMG, "" ),
                sharedPreferences.getString( PREFERENCE_USER_ID, "" )};

    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" as UTC and writes it back in the same pattern in the device time
     * zone. Returns null if parsing fails. At UTC+2, a time of 22:30:00 becomes 00:30:00 on the
     * next day.
     */
    public static String convertFromGmtDateToLocale( String dateStr )
    {
        String localeDateStr = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

        simpleDateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );

        try
        {
            Date date = simpleDateFormat.parse( dateStr );

            // The zone is changed on the same formatter only after parsing, so parse uses UTC and
            // format uses the local zone.
            simpleDateFormat.setTimeZone( TimeZone.getDefault() );

            localeDateStr = simpleDateFormat.format( date );

        }
        catch ( ParseException e )
        {
            e.printStackTrace();

        }
        return localeDateStr;
    }

    /**
     * Moves both the current time and inputDate to local midnight and compares them. Today and any
     * later day give true; earlier days give false.
     */
    public static boolean isDateIsToday( Date inputDate )
    {
        Calendar calendar = Calendar.getInstance();

        calendar.set( Calendar.HOUR_OF_DAY, 0 );
        calendar.set( Calendar.MILLISECOND, 0 );
        calendar.set( Calendar.SECOND, 0 );
        calendar.set( Calendar.MINUTE, 0 );

        Date today = calendar.getTime();

        calendar.setTime( inputDate );
        calendar.set( Calendar.HOUR_OF_DAY, 0 );
        calendar.set( Calendar.MILLISECOND, 0 );
        calendar.set( Calendar.SECOND, 0 );
        calendar.set( Calendar.MINUTE, 0 );

        return !calendar.getTime().before( today );

    }

    public interface ChatInterface
    {
        public void postResponse( String response );
    }
}
