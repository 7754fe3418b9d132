/*
 * Holds a signed-in user's profile parsed from a JSON object, and keeps that user's raw JSON in
 * private shared preferences. The constructor copies fields by key, and updatePhotoURL can then
 * turn a relative photo path into an absolute one. The static saveUser, getUserDataPreference and
 * clearUser methods write, read and remove one stored string under a single key, in a preferences
 * file named after AppSetup.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONObject;

public class UserDataModel
{

    public static final String TYPE_FB = "fb";
    public static final String TYPE_GOOGLE="google";

    public static final String NAME="name";
    public static final String PASSWORD = "password";
    public static final String BIRTHDAY="birthday";
    public static final String EMAIL = "email";
    public static final String COUNTRY="country";
    public static final String CITY="city";
    public static final String GENDER="gender";

    public static final String SOCIAL_TYPE = "social_type";
    public static final String SOCIAL_ID = "social_id";
    public static final String SOCIAL_IMAGE="profile_img";

    public static final String APP_USER_ID = "app_user_id";

    public String name;
    public String socialID;
    public String userID;
    public String email;
    public String socialType;
    public String profileURL;

    public String gender;
    public String country;
    public String city;
    public String birthDate;


    /**
     * Prefixes only paths containing "users.assets", so a value like "users.assets/a.jpg" gets the
     * host prefix. The result still contains that marker, so a second call prefixes it again.
     */
    public void updatePhotoURL()
    {
        if(profileURL!=null && profileURL.length()>0 && profileURL.contains("users.assets")) {
            profileURL = "https://www.streamhost.example/account/" + profileURL;
        }
    }

    public UserDataModel(JSONObject jsonObject)
    {
        try
        {
            if (jsonObject.has(NAME))
                this.name=jsonObject.getString(NAME);

            if (jsonObject.has(SOCIAL_ID))
                this.socialID=jsonObject.getString(SOCIAL_ID);

            if (jsonObject.has(APP_USER_ID))
                this.userID=jsonObject.getString(APP_USER_ID);

            if(jsonObject.has(EMAIL))
                this.email=jsonObject.getString(EMAIL);

            if (jsonObject.has(SOCIAL_TYPE))
                this.socialType=jsonObject.getString(SOCIAL_TYPE);

            if (jsonObject.has("photo_url"))
                this.profileURL=jsonObject.getString("photo_url");

            // These four keys are read without has(), so a missing one throws JSONException, which
            // is caught below. With no "gender" key, for example, gender, country, city and
            // birthDate all stay null.
            this.gender=jsonObject.getString("gender");
            this.country=jsonObject.getString("country");
            this.city=jsonObject.getString("city");
            this.birthDate=jsonObject.getString("birthday");

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Preferences Handling
    private static final String USER_DATA="USER_DATA";

    public static void saveUser(JSONObject dataObj)
    {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(AppSetup.class.getName(), Context.MODE_PRIVATE).edit();
        editor.putString(USER_DATA, dataObj.toString());
        // commit() writes synchronously before returning.
        editor.commit();
    }

    public static String getUserDataPreference()
    {
        SharedPreferences sharedPref = AppController.getInstance().getSharedPreferences(AppSetup.class.getName(), Context.MODE_PRIVATE);
        // Returns null when nothing was saved or after clearUser.
        return sharedPref.getString(USER_DATA, null);
    }

    public static void clearUser()
    {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(AppSetup.class.getName(), Context.MODE_PRIVATE).edit();
        // Putting null removes the key, so later reads fall back to their default.
        editor.putString(USER_DATA, null);
        editor.commit();
    }


}
