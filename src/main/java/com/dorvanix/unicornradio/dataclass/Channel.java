/*
 * Keeps the radio channel list and the index of the current station in a private SharedPreferences
 * file named "Channel", reached through the AppController singleton. The list is stored as raw
 * JSON text by saveInPrefrecenc and read back by getPreference, and getJsonObject turns that text
 * into a JSONArray. getCharSet turns a stream's encoding label into a charset name. The string
 * constants are the JSON field names and preference keys that these calls and their callers share.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;

public class Channel
{

    /**
     * JSON field names for one channel entry; accountID and account_id hold the same text, so
     * either constant reads the same field.
     */
    public static final String
            position = "position",
            stream_type = "stream_type",
            account_id = "account_id",
            now_playing = "now_playing",
            channel_name = "channel_name",
            bg_image = "bg_image",
            main = "main",
            radio_thumb_102 = "thumb_102",
            radio_thumb_360 = "thumb_360",
            channel_encoding = "channel_encoding",
            channel_artist_info = "channel_artist_info",
            artist_thumb_status = "artist_thumb_status",
            server_link = "server_link",
            latitude = "latitude",
            longitude = "longitude",
            streamid = "streamid",
            mountpoint = "mountpoint",
            accountID = "account_id";
    /**
     * Preference keys; ChannelKey holds the channel JSON text and CurrentChannelKey holds the
     * selected station index.
     */
    public static final String
            ChannelKey = "ChannelKey",
            CurrentChannelKey = "CurrentChannelKey",
            StreamTypeKey = "StreamTypeKey",
            MountPoint_ID = "MountPoint_ID",
            StreamKey = "StreamKey";

    /**
     * ChannelsUrl has three %s placeholders to fill in order. JSON_CHANNEL_CATAGORY is a built-in
     * list of category objects, each with "catagory" and "channels". The "main" category lists
     * channel objects directly, while the others wrap them in objects keyed "chunk0", "chunk1" and
     * so on, each holding an array of channels.
     */
    public static final String
            ChannelsUrl = "https://%s.streamhub.example/account/users.assets/%s/json/%s/serverview.json",
            JSON_CHANNEL_CATAGORY = "[{\"catagory\":\"main\",\"channels\":[{\"server_id\":14,\"server_link\":\"http:\\/\\/203.0.113.10:8066\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http:\\/\\/stationsite.example\\/account\\/users.assets\\/16\\/backgrounds_16_banner1.jpg\",\"channel_name\":\"SugarRadio\",\"position\":14,\"main\":-1}]},{\"catagory\":\"pop\",\"channels\":[{\"chunk0\":[{\"server_id\":1,\"server_link\":\"http:\\/\\/203.0.113.11:8000\",\"stream_type\":\"icecast2\",\"mountpoint\":\"autodj\",\"bg_image\":\"http:\\/\\/stationsite.example\\/account\\/users.assets\\/16\\/backgrounds_16_1444296128_19.jpg\",\"channel_name\":\"Nova1\",\"position\":1,\"main\":-1},{\"server_id\":2,\"server_link\":\"http:\\/\\/203.0.113.12:8130\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http://lifewallpaperz.com/images/2015/view/view-02.jpg\",\"channel_name\":\"181.FM - Kickin\",\"position\":2,\"main\":-1},{\"server_id\":3,\"server_link\":\"http:\\/\\/203.0.113.13:9006\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http://all4desktop.com/data_images/original/4198671-green-sea-view.jpg\",\"channel_name\":\"The Bay 96.9, 102.3, 103.2 fm\",\"position\":3,\"main\":-1}]}]},{\"catagory\":\"rock\",\"channels\":[{\"chunk0\":[{\"server_id\":4,\"server_link\":\"http: \\/\\/203.0.113.14: 7800\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //media-cdn.tripadvisor.com/media/photo-s/00/1d/4d/4d/view-from-level-7.jpg\",\"channel_name\":\"ABSOLUTELYCOUNTRYHITS\",\"position\":4,\"main\":-1},{\"server_id\":5,\"server_link\":\"http: \\/\\/203.0.113.15: 8092\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //whiteknighthotelintramuros.com/blog/wp-content/uploads/2012/04/Sunset-View.jpg\",\"channel_name\":\"WAFNFun92.7\",\"position\":5,\"main\":-1},{\"server_id\":6,\"server_link\":\"http: \\/\\/203.0.113.16: 7016\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"https: //upload.wikimedia.org/wikipedia/commons/9/9d/A_nice_view_of_Munnar.JPG\",\"channel_name\":\"PunjabiRadioUSA\",\"position\":6,\"main\":-1}]}]},{\"catagory\":\"R&B\",\"channels\":[{\"chunk0\":[{\"server_id\":7,\"server_link\":\"http: \\/\\/203.0.113.17: 2204\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //www.skylon.com/wp-content/uploads/2013/05/skylon-view.jpg\",\"channel_name\":\"RussianChristianRadio\",\"position\":7,\"main\":-1},{\"server_id\":8,\"server_link\":\"http: \\/\\/203.0.113.18: 8230\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //i.telegraph.co.uk/multimedia/archive/02448/Pinnacle_The_View__2448728k.jpg\",\"channel_name\":\"102.4FM: SPb,     Russia\",\"position\":8,\"main\":-1},{\"server_id\":9,\"server_link\":\"http: \\/\\/203.0.113.19: 8010\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //images.nationalgeographic.com/wpf/media-live/photos/000/061/cache/earth-full-view_6125_600x450.jpg\",\"channel_name\":\"DJFMUkraine\",\"position\":9,\"main\":-1}]},{\"chunk1\":[{\"server_id\":10,\"server_link\":\"http: \\/\\/203.0.113.20: 8128\",\"stream_type\":\"shoutcast1\",\"bg_image\":\"http: //sinhcafe.com/photo_north/Halongjunk/ParadiseCruises_Panoramic_view_halongbay_sinhcafe.jpg\",\"channel_name\":\"MiXFMUkraine\",\"position\":10,\"main\":-1}]}]},{\"catagory\":\"other\",\"channels\":[{\"chunk0\":[{\"server_id\":11,\"server_link\":\"http: \\/\\/203.0.113.21: 8083\",\"stream_type\":\"shoutcast2\",\"streamid\":\"1\",\"bg_image\":\"http: \\/\\/stationsite.example\\/account\\/users.assets\\/16\\/backgrounds_16_1435051120_radio%20mic%20620%20400.jpg\",\"channel_name\":\"Nova\",\"position\":11,\"main\":11},{\"server_id\":12,\"server_link\":\"http: \\/\\/203.0.113.22: 8117\",\"stream_type\":\"shoutcast2\",\"streamid\":\"1\",\"bg_image\":\"http: //www.wallcoo.net/nature/2009_landscape_1680_desktop_05/images/Aerial%20View%20of%20Bora%20Bora%20French%20Polynesia.jpg\",\"channel_name\":\"CWRC30+Radio\",\"position\":12,\"main\":-1},{\"server_id\":13,\"server_link\":\"http: \\/\\/203.0.113.10: 8174\",\"stream_type\":\"shoutcast2\",\"streamid\":\"1\",\"bg_image\":\"http: \\/\\/stationsite.example\\/account\\/users.assets\\/16\\/backgrounds_16_1418558074_backgrounds_123.png\",\"channel_name\":\"RocknCountry\",\"position\":13,\"main\":-1}]}]}]";

    /**
     * Stores the text exactly as given, with no check that it is valid JSON; commit() writes
     * synchronously and its boolean result is ignored.
     */
    public static void saveInPrefrecenc( String value )
    {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences( Channel.class.getSimpleName(), Context.MODE_PRIVATE ).edit();
        editor.putString( ChannelKey, value );
        editor.commit();
    }

    /**
     * Uses the same preferences file and key as saveInPrefrecenc; the default "[]" means that
     * before anything is saved, getJsonObject returns an empty array rather than null.
     */
    public static String getPreference()
    {
        return AppController.getInstance().getSharedPreferences( Channel.class.getSimpleName(), Context.MODE_PRIVATE ).getString( ChannelKey, "[]" );
    }

    /**
     * Any exception from parsing, whether from malformed text or a null argument, is caught and
     * logged, and null is returned, so callers must check the result for null.
     */
    public static JSONArray getJsonObject( String channelResponse )
    {

        try
        {
            // For example, "[]" gives a JSONArray of length 0.
            return new JSONArray( channelResponse );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Stores the index without checking it against the size of the channel list.
     */
    public static void setCurrentStation( int position )
    {

        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences( Channel.class.getSimpleName(), Context.MODE_PRIVATE ).edit();
        editor.putInt( CurrentChannelKey, position );
        editor.commit();
    }

    public static int getCurrentStation()
    {
        // Returns 0 when no station has been saved, so the first entry is chosen by default.
        return AppController.getInstance().getSharedPreferences( Channel.class.getSimpleName(), Context.MODE_PRIVATE ).getInt( CurrentChannelKey, 0 );
    }

    // Maps a stream's declared encoding to a charset name; unknown encodings fall back to windows-1254
    public static String getCharSet( String s )
    {

        // A switch on a String throws NullPointerException for null. Labels match
        // case-sensitively, so "Utf-8" falls through to the default.
        switch ( s )
        {
            case "UTF-8":
            case "utf-8":
                return "utf-8";
            case "ISO-8859-10":
            case "ISO-8859-11":
            case "ISO-8859-13":
            case "ISO-8859-14":
            case "ISO-8859-15":
            case "ISO-8859-16":
            case "ISO-8859-1":
            case "ISO-8859-2":
            case "ISO-8859-3":
            case "ISO-8859-4":
            case "ISO-8859-5":
            case "ISO-8859-6":
            case "ISO-8859-7":
            case "ISO-8859-8":
            case "ISO-8859-9":
                // For example, "ISO-8859-15" becomes "iso-8859-15".
                return s.toLowerCase();
            // Each CPnnnn label maps to windows-nnnn. CP1254 has no case of its own and reaches
            // windows-1254 through the default.
            case "CP1250":
                return "windows-1250";
            case "CP1251":
                return "windows-1251";
            case "CP1252":
                return "windows-1252";
            case "CP1253":
                return "windows-1253";
            case "CP1255":
                return "windows-1255";
            case "CP1256":
                return "windows-1256";
            case "CP1257":
                return "windows-1257";
            case "CP1258":
                return "windows-1258";
            default:
                return "windows-1254";
        }
    }

    /**
     * The three ways an artist thumbnail can be shown; the artist_thumb_status field name above
     * goes with it.
     */
    public enum ArtistThumbStatus
    {
        Show,
        Hide,
        AppIcon
    }

}
