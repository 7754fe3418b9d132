/*
 * Persists the design JSON the same way Contact does, then reads theme, logo and colour values
 * from it and builds GradientDrawable backgrounds. The theme flag and logo banner are parsed once
 * and cached in static fields, so a design saved after their first read is not reflected until the
 * process restarts. Colour lookups re-read and re-parse the stored string on every call.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class Desing
{
    public static final String
            MENU_COLOR = "menu_color",
            TOP_BAR_COLOR = "top_bar_color",
            API_NAME = "design",
            SPLASH_SCREEN = "splash_screen",
            TABLET_SPLASH_SCREEN = "ipad_splash_screen",
            THEME_NAME = "theme_name",
            LOGO_BANNER = "logobanner",
            BACKGROUND_MENU_COLOR = "menu_background_color", BACKGROUND_COLOR = "background_color", DesingUrl = "https://%s.streamhub.example/account/users.assets/%s/json/%s/design.json";
    public static final String DesingKey = "DesingKey";

    /**
     * Reads a boolean resource, so the result follows the resource configuration the device
     * matches.
     */
    public static boolean isTabletDevice()
    {
        return AppController.getInstance().getResources().getBoolean( R.bool.isTablet );
    }

    public static void saveInPrefrecenc( String value )
    {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences( Desing.class.getSimpleName(), Context.MODE_PRIVATE ).edit();
        editor.putString( DesingKey, value );
        editor.commit();
    }

    public static String getPreference()
    {
        return AppController.getInstance().getSharedPreferences( Desing.class.getSimpleName(), Context.MODE_PRIVATE ).getString( DesingKey, null );

    }

    /**
     * Unlike Contact, this catches any Exception, so any parse failure also returns null.
     */
    public static JSONObject getJsonObject( String desingResponse )
    {

        try
        {
            return new JSONObject( desingResponse );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return null;
    }


    public static Boolean isLightMode;
    private static String logoBanner;


    /**
     * A null field means the flag has not been computed yet. If nothing is saved, getJsonObject
     * returns null and the dereference throws. That exception, or a missing theme_name key, is
     * caught, and false is cached.
     */
    public static boolean isLightMode()
    {
        if ( isLightMode == null )
        {
            try
            {
                isLightMode = getJsonObject( Desing.getPreference() ).getString( THEME_NAME ).equals("light");
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                isLightMode = false;
            }
        }
        return isLightMode ;
    }

    public static String logoBanner()
    {
        // On failure an empty string is cached, so the lookup is never retried in this process.
        if ( Desing.logoBanner == null )
        {
            try
            {
                Desing.logoBanner = Desing.getJsonObject( Desing.getPreference() ).getString( LOGO_BANNER );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                Desing.logoBanner = "";
            }
        }
        return Desing.logoBanner;
    }




    /**
     * Any failure returns "#000000". Callers still get a string that Color.parseColor can read.
     */
    public static String getDesingColor( String tag )
    {
        try
        {

            return Desing.getJsonObject( Desing.getPreference() ).getString( tag );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return "#000000";
    }

    public static GradientDrawable getCustomGradient( String colorCode , boolean isLightMode )
    {
        int darkColor;
        // The lower end of the gradient depends on the theme: light grey for light mode, dark grey
        // otherwise.
        if ( isLightMode )
            darkColor = Color.parseColor( "#cccccc" );
        else darkColor = Color.parseColor( "#333333" );

        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so colorCode
        // must already be valid.
        int color_from = Color.parseColor( colorCode );


        GradientDrawable gradientDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{color_from, darkColor} );
        gradientDrawable.setCornerRadius( 1F );
        gradientDrawable.setShape( GradientDrawable.RECTANGLE );

        return gradientDrawable;

    }

    public static GradientDrawable getTapGradient( String colorCode , boolean isLightMode )
    {
        int tapColor;
        if ( isLightMode )
            tapColor = Color.parseColor( "#eeeeee" );
        else tapColor = Color.parseColor( "#555555" );

        int color_from = Color.parseColor( colorCode );
        // Lighten each channel by 20, capped at 255
        int red = (color_from >> 16) & 0xFF;
        int green = (color_from >> 8) & 0xFF;
        int blue = (color_from >> 0) & 0xFF;
        red = (red + 20 <= 255)?red+20:255;
        green = (green+ 20 <= 255)?green+20:255;
        blue = (blue+ 20 <= 255)?blue+20:255;
        // For example, "#102030" gives channels 36, 52 and 68, so the result is "#243444". Each
        // channel is at least 20, so the hex string always has six digits. Alpha is dropped, and
        // the result is opaque.
        color_from = Color.parseColor( "#"+Integer.toHexString((red << 16) + (green << 8)+ (blue << 0)) );


        // BOTTOM_TOP puts the lightened colour at the bottom and the tap colour at the top, the
        // reverse of getCustomGradient.
        GradientDrawable gradientDrawable = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{color_from, tapColor} );
        gradientDrawable.setCornerRadius( 1F );
        gradientDrawable.setShape( GradientDrawable.RECTANGLE );

        return gradientDrawable;

    }

    public static GradientDrawable getFadeGradient( String colorCode , boolean isLightMode )
    {
        int fadeColor;
        if ( isLightMode )
            fadeColor = Color.WHITE;
        else fadeColor = Color.BLACK;

        // The value 0 is fully transparent, so the upper stops show through and the gradient fades
        // into white or black at the bottom.
        GradientDrawable gradientDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0,0,fadeColor} );
        gradientDrawable.setCornerRadius( 1F );
        gradientDrawable.setShape( GradientDrawable.RECTANGLE );
        gradientDrawable.setGradientCenter( 0F , 120F);

        return gradientDrawable;

    }


}
