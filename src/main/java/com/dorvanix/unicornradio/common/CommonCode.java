/*
 * A single, eagerly created instance gathers app-wide helpers for titles, dialogs, notifications,
 * YouTube launching, device registration and settings read from the stored app setup JSON.
 * getActionBarTitle first asks getRenameMenuNameIfHave for a server-side rename and otherwise
 * falls back to a string resource. setUpYoutubeThumbView hands clicks to openYouTubeURL, which
 * needs appConfiguration to be assigned and stops the radio, podcast and playlist players before
 * launching the video. showPopUp stores the activity and dialog in fields that openUpdateAppPopUP
 * and its click handler then use. Notification title and body travel as intent extras into
 * displayTextNotificationWithPopup. Most failures are caught and printed rather than thrown.
 */
package com.dorvanix.unicornradio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.ui.NetworkImageView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.jeremyfeinstein.slidingmenu.lib.DeprecateHelper;
import com.dorvanix.unicornradio.CustomActionBarTitles;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.UserDetailActivity;
import com.dorvanix.unicornradio.assets.AppConfiguration;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.ModuleRename;
import com.dorvanix.unicornradio.dataclass.UserDataModel;
import com.dorvanix.unicornradio.dataclass.YouTube;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCode extends CommonCodeMenu {
    /**
     * Read by openYouTubeURL to decide whether the radio service must be stopped before a video
     * starts.
     */
    public boolean isRadioPlaying = false;
    /**
     * Created when the class loads; with the private constructor, getInstance always returns this
     * one object.
     */
    private static CommonCode ourInstance = new CommonCode();
    public UserDataModel mainUserDataModel;
    public String songName, artistName, songImageUrl;

    /**
     * Set by showPopUp and later read by the update button's click handler; it holds the last
     * activity passed in.
     */
    private Activity anyActivity;
    /**
     * Replaced on every showPopUp call; openUpdateAppPopUP assumes it has already been created.
     */
    private Dialog dialogCommon;
    /**
     * Must be assigned before openYouTubeURL is called; while it or its developer key is null,
     * video links do nothing.
     */
    public AppConfiguration appConfiguration;

    private CommonCode() {
    }

    public static CommonCode getInstance() {
        return ourInstance;
    }

    public DisplayMetrics dm;

    /**
     * youTubeURL is treated as a bare video ID. It fills the thumbnail path and is also kept as
     * the view's tag, so the click handler can read it back and pass it to openYouTubeURL along
     * with startTime.
     */
    public void setUpYoutubeThumbView(NetworkImageView youtubeImage, String youTubeURL, final FragmentActivity activity, final int startTime) {
        youtubeImage.setImageUrl(String.format("https://i.ytimg.com/vi/%s/hqdefault.jpg", youTubeURL), AppController.getInstance().getImageLoader());
        youtubeImage.setTag(youTubeURL);
        youtubeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openYouTubeURL(activity, v.getTag().toString(), startTime);
            }
        });
    }

    /**
     * The enum picks both a default string resource and the key looked up in the rename list. A
     * non-null rename always wins. Any enum value not listed here keeps R.string.app_name. For
     * example, Podcast with a stored rename "Shows" returns "Shows"; with no rename it returns the
     * Podcast string resource.
     */
    public String getActionBarTitle(CustomActionBarTitles customActionBarTitles, Context context) {
        int id = R.string.app_name;
        String renameString = null;
        switch (customActionBarTitles) {
            case News:
                id = R.string.News;
                renameString = getRenameMenuNameIfHave("News");
                break;
            case Social:
                id = R.string.Social;
                renameString = getRenameMenuNameIfHave("Social");
                break;
            case Links:
                id = R.string.Links;
                renameString = getRenameMenuNameIfHave("Links");
                break;
            case About:
                id = R.string.About;
                renameString = getRenameMenuNameIfHave("About");
                break;
            case Last_Songs:
                id = R.string.Last_Songs;
                renameString = getRenameMenuNameIfHave("Last_Songs");
                break;
            case Contact:
                id = R.string.Contact;
                renameString = getRenameMenuNameIfHave("Contact");
                break;
            case Chat:
                id = R.string.Chat;
                renameString = getRenameMenuNameIfHave("Chat");
                break;
            case Liked_Song:
                id = R.string.Liked_Song;
                renameString = getRenameMenuNameIfHave("Liked_Song");
                break;
            case Podcast:
                id = R.string.Podcast;
                renameString = getRenameMenuNameIfHave("Podcast");
                break;
            case Polls:
                id = R.string.Polls;
                renameString = getRenameMenuNameIfHave("Polls");
                break;
            case Alarm:
                id = R.string.Alarm;
                renameString = getRenameMenuNameIfHave("Alarm");
                break;
            case Song_Request:
                id = R.string.Song_Request;
                renameString = getRenameMenuNameIfHave("Song_Request");
                break;
            case SoundCloud:
                id = R.string.SoundCloud;
                renameString = getRenameMenuNameIfHave("SoundCloud");
                break;
            case Gallery:
                id = R.string.Gallery;
                renameString = getRenameMenuNameIfHave("Gallery");
                break;
            case RSS:
                id = R.string.RSS;
                renameString = getRenameMenuNameIfHave("RSS");
                break;
            case Programs:
                id = R.string.Programs;
                renameString = getRenameMenuNameIfHave("Programs");
                break;
            case MediaFire:
                id = R.string.MediaFire;
                renameString = getRenameMenuNameIfHave("MediaFire");
                break;
            case Events:
                id = R.string.Events;
                renameString = getRenameMenuNameIfHave("Events");
                break;
            case Playlist:
                id = R.string.Playlist;
                renameString = getRenameMenuNameIfHave("Playlist");
                break;
            case MixCloud:
                id = R.string.Mixcloud;
                // The lookup key keeps the enum's spelling even though the resource is named
                // Mixcloud.
                renameString = getRenameMenuNameIfHave("MixCloud");
                break;
            case Youtube:
                id = R.string.Youtube;
                renameString = getRenameMenuNameIfHave("Youtube");
                break;
            case Webcams:
                id = R.string.Webcams;
                renameString = getRenameMenuNameIfHave("Webcams");
                break;
            case Weather:
                id = R.string.Weather;
                renameString = getRenameMenuNameIfHave("Weather");
                break;
        }
        if (renameString != null) {
            return renameString;
        } else {
            return context.getString(id);
        }
    }

    /**
     * Scans the stored rename array for the first entry whose original name matches screenName,
     * ignoring case, and that has a non-empty updated name. Entries missing either key are
     * skipped. A malformed entry is logged and skipped without ending the scan. Null means no
     * usable rename, or no array at all.
     */
    public String getRenameMenuNameIfHave(String screenName) {
        try {
            String menuProperty = ModuleRename.getPreference();
            JSONArray jsonArray = ModuleRename.getJsonObject(menuProperty);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object.has("menu_orignal_name") && object.has("menu_updated_name")) {
                            String originalName = object.getString("menu_orignal_name");
                            if (originalName.equalsIgnoreCase(screenName)) {
                                String rename = object.getString("menu_updated_name");
                                // An entry that matches but has an empty rename does not end the
                                // search, so a later entry with the same original name can still
                                // supply a value.
                                if (rename != null && !rename.isEmpty())
                                    return rename;
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns without doing anything when no configuration or key is set, or when no installed
     * activity can handle the player intent. The other players are stopped only once a launch is
     * certain, so audio is not cut for a video that cannot open.
     */
    public void openYouTubeURL(final Activity fActivity, final String videoID, int seconds) {

        // This is this same singleton's field, read through the accessor.
        final AppConfiguration appConfiguration = CommonCode.getInstance().appConfiguration;

        if (appConfiguration != null && appConfiguration.YoutubeDeveloperKey != null) {
            // Arguments follow the library's order: start offset, then autoplay on and lightbox
            // mode off.
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                    fActivity, appConfiguration.YoutubeDeveloperKey, videoID, seconds, true, false);
            if (canResolveIntent(intent, fActivity)) {
                if (isRadioPlaying) {
                    Intent serviceIntent = new Intent(fActivity, RadioService.class);
                    fActivity.stopService(serviceIntent);
                }

                if (PodcastService.isPlaying) {
                    Intent serviceIntent = new Intent(fActivity, PodcastService.class);
                    fActivity.stopService(serviceIntent);
                }
                PlaylistPlayerManager.getInstance().stopAllAndReset();

                // Started for a result so the calling activity receives the player's outcome under
                // YouTube.REQ_START_STANDALONE_PLAYER.
                fActivity.startActivityForResult(intent, YouTube.REQ_START_STANDALONE_PLAYER);

            }
        }
    }

    private void openYouTubeStandAlonePlayer() {


    }

    /**
     * Picks the divider image to match the current light or dark design; null arguments are
     * ignored.
     */
    public void setDividerInList(ListView listMenu, Resources resources) {
        if (listMenu != null && resources != null) {

            if (Desing.isLightMode()) {
                listMenu.setDivider(DeprecateHelper.getDrawable(resources, R.mipmap.light_devider));
            } else {
                listMenu.setDivider(DeprecateHelper.getDrawable(resources, R.mipmap.dark_devider));
            }
        }
    }

    /**
     * Wraps the plain-text send intent in a chooser so the user always picks the target app.
     */
    public void openDefaultShareOptionWith(Activity fActivity, String subject, String message) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        fActivity.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Asks the package manager whether any activity matches the intent, so startActivityForResult
     * is not reached without a handler.
     */
    private boolean canResolveIntent(Intent intent, Activity fActivity) {
        List<ResolveInfo> resolveInfo = fActivity.getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    /**
     * A resource ID of 0 yields "" rather than a lookup, since 0 is never a valid resource ID.
     * This version resolves through the application's resources, and the unqualified getString
     * calls inside this class bind to it.
     */
    public static String getString(int value) {
        return value != 0 ? AppController.getInstance().getResources().getString(value) : "";
    }

    public static String getString(int value, Context context) {
        return value != 0 ? context.getResources().getString(value) : "";
    }


    private String getClassName(Object thisClass) {
        return thisClass.getClass().getSimpleName();
    }

    public String getClassName(Class thisClass) {
        return thisClass.getSimpleName();
    }

    /**
     * Does nothing on tablets or when no item is visible. Otherwise the menu must hold at least
     * four items: items 0–2 are hidden and disabled and item 3 is shown, or getItem fails.
     */
    public void handleOptionMenu(Menu menu) {
        if (Desing.isTabletDevice())
            return;
        if (menu.hasVisibleItems()) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }
    }

    public static Drawable getDrawable(int drawableID, Activity fActivity) {
        return ResourcesCompat.getDrawable(fActivity.getResources(), drawableID, null);
    }

    public static int getColor(int colorID, Context context) {
        return ContextCompat.getColor(context, colorID);
    }


    /**
     * Returns the MD5 digest as 32 lowercase hex characters. BigInteger.toString drops leading
     * zeros, so the loop pads them back; a digest starting with byte 0x0a gives 31 characters and
     * gets one "0". On any exception, including a null input, the result is null.
     */
    public static String md5encryption(String stringForChange) {
        String md5EncryptedValue = null;
        try {
            String md5 = "MD5";
            MessageDigest digest = java.security.MessageDigest.getInstance(md5);
            digest.reset();
            // getBytes uses the platform default charset, so the same text hashes alike only under
            // the same encoding.
            digest.update(stringForChange.getBytes());
            byte[] messageDigest = digest.digest();
            BigInteger bigInt = new BigInteger(1, messageDigest);
            md5EncryptedValue = bigInt.toString(16);
            while (md5EncryptedValue.length() < 32) {
                md5EncryptedValue = "0" + md5EncryptedValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5EncryptedValue;
    }

    /**
     * A marquee only scrolls on a single-line view that is selected; the -1 limit makes it repeat
     * forever.
     */
    public static void setMarque(TextView textView) {
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSelected(true);
        textView.setSingleLine(true);
        textView.setMarqueeRepeatLimit(-1);
    }

    /**
     * The activity is kept in a field because the update button's listener runs later and needs it
     * to read the package name and start the link.
     */
    public void showPopUp(Activity context) {
        anyActivity = context;
        dialogCommon = new Dialog(context, R.style.popUpTheme);
        dialogCommon.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openUpdateAppPopUP();
    }

    /**
     * setContentView must run before any findViewById on the dialog. Setting it not cancelable
     * means back presses and outside taps cannot close it, so the user is left with the update
     * button.
     */
    private void openUpdateAppPopUP() {
        dialogCommon.setContentView(R.layout.pop_up_app_update);
        dialogCommon.setCancelable(false);
        dialogCommon.show();

        {
            // The background color comes from the stored design settings and is parsed as a color
            // string.
            String bgColor = Desing.getDesingColor("background_color");
            dialogCommon.findViewById(R.id.popUpView).setBackgroundColor(Color.parseColor(bgColor));
        }

        TextView tvAppUpdate = (TextView) dialogCommon.findViewById(R.id.tvAppUpdate);
        // The update text is a format string that receives the app name.
        tvAppUpdate.setText(String.format(getString(R.string.update_application_text), getString(R.string.app_name)));
        Button updateApp = (Button) dialogCommon.findViewById(R.id.btnUpdateApp);

        if (Desing.isLightMode()) {

            tvAppUpdate.setTextColor(Color.BLACK);
            updateApp.setTextColor(Color.BLACK);
            updateApp.setBackgroundResource(R.drawable.button_border_black);
        } else {
            updateApp.setTextColor(Color.WHITE);
            tvAppUpdate.setTextColor(Color.WHITE);
            updateApp.setBackgroundResource(R.drawable.button_border_white);
        }

        updateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default link is built from this app's package ID. A non-empty phone or
                // tablet link in the app setup replaces it. If the needed key is missing,
                // getString throws, the exception is logged and the default stays.
                String appLink = "https://play.google.com/store/apps/details?id=" + anyActivity.getPackageName();
                JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
                if (jsonObject != null) {
                    try {
                        String tempAppLink;
                        if (!isTablet(anyActivity))
                            tempAppLink = jsonObject.getString("android_app_link");
                        else
                            tempAppLink = jsonObject.getString("tablet_app_link");

                        if (tempAppLink != null && !tempAppLink.isEmpty()) {
                            appLink = tempAppLink;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A missing handler for the link is logged rather than shown to the user.
                try {
                    anyActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returns false only when a minimum version is present, parses, and is above the built-in
     * current version of 6.7. The first character of the stored value is dropped before parsing:
     * "v7.0" gives 7.0, so the result is false; "v6.5" gives true. Missing setup, a missing key or
     * a parse error all give true.
     */
    public boolean checkForMinimumVersion() {
        JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
        if (jsonObject != null) {
            try {
                if (jsonObject.has("minimum_app_version")) {
                    String minimumAppVersion = jsonObject.getString("minimum_app_version");
                    float appVersion = Float.parseFloat(minimumAppVersion.substring(1, minimumAppVersion.length()));
                    float currentVersion = Float.parseFloat("6.7");

                    if (currentVersion < appVersion)
                        return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Counts large and xlarge screen-size buckets as tablets; normal and small count as phones.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Matching ignores case: "AppIcon" and "hide" map to their constants, and any other text means
     * Show. A null status throws.
     */
    public Channel.ArtistThumbStatus getArtistThumbStatus(String status) {

        switch (status.toLowerCase()) {
            case "appicon":
                return Channel.ArtistThumbStatus.AppIcon;

            case "hide":
                return Channel.ArtistThumbStatus.Hide;
            default:
                return Channel.ArtistThumbStatus.Show;
        }
    }

    /**
     * Both extras must be present. A notification with only one of them is ignored by the display
     * and copy methods below.
     */
    private boolean isIntentHasNotificationData(Intent intent) {
        return intent.hasExtra("body") && intent.hasExtra("title");
    }

    /**
     * Shows an alert only when the activity and intent are non-null and both extras are present.
     * CLOSE has no listener, so it just dismisses. An "OPEN URL" button is added only if the body
     * contains a web URL, and it opens the first one found. Any exception is logged instead of
     * thrown.
     */
    public void displayTextNotificationWithPopup(final Activity context, final Intent data) {
        try {
            if (context != null && data != null && isIntentHasNotificationData(data)) {
                final String title = data.getStringExtra("title");
                final String body = data.getStringExtra("body");
                AlertDialog.Builder alertDialog;
                // The Material alert theme exists only from Lollipop on; older devices use the
                // default builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    alertDialog = new AlertDialog.Builder(context);
                }
                alertDialog.setTitle(title).setMessage(body).setIcon(R.mipmap.ic_launcher);

                alertDialog.setPositiveButton("CLOSE", null);

                if (body != null && bodyHasURL(body)) {
                    alertDialog.setNegativeButton("OPEN URL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openURL(getURLFromBody(body), context);
                        }
                    });
                }
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If no activity can open the URL, or starting it fails, a short toast tells the user.
     */
    private void openURL(String url, Activity context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Unknown URL", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Patterns.WEB_URL can match plain host names too, so a body such as "see example.com" also
     * gets the button.
     */
    private boolean bodyHasURL(String body) {
        Pattern webURL = Patterns.WEB_URL;
        Matcher webURLMatcher = webURL.matcher(body);
        return webURLMatcher.find();
    }

    /**
     * Returns the first match in the body, or "" when none is found.
     */
    private String getURLFromBody(String body) {
        Pattern webURL = Patterns.WEB_URL;
        Matcher webURLMatcher = webURL.matcher(body);
        if (webURLMatcher.find()) {
            return webURLMatcher.group();
        }
        return "";
    }


    /**
     * Copies title and body from newIntent onto intent, so that the intent can later be passed to
     * displayTextNotificationWithPopup. Nothing changes if newIntent lacks either extra or if
     * intent is null.
     */
    public void displayTextNotificationAddToIntent(Intent intent, Intent newIntent) {
        if (newIntent != null && isIntentHasNotificationData(newIntent)) {
            String title = newIntent.getStringExtra("title");
            String body = newIntent.getStringExtra("body");
            if (intent != null) {
                intent.putExtra("title", title);
                intent.putExtra("body", body);
            }
        }
    }

    /**
     * Posts the token as form fields through the shared Volley queue. The parameter name depends
     * on the tablet flag in resources, and user_id comes from a string resource. Success and error
     * are only logged, and nothing is retried.
     */
    public void postDevice(final String token) {
        final Map<String, String> params = new HashMap<String, String>();
        String key = (AppController.getInstance().getResources().getBoolean(R.bool.isTablet)) ? "tablet_token" : "registatoin_ids";
        params.put(key, token);
        params.put("user_id", getString(R.string.username));

        String url = String.format("https://%s.radio-builder.example/account/process_device.php", ServerUtilities.HOST);
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("StatisticsPost", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logging is wrapped so that a failure while logging, such as an error with no
                // message, cannot escape the callback.
                try {
                    Log.e("StatisticsPost", error.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ) {
            // Volley reads form fields from getParams when it sends a POST, so the map built above
            // becomes the request body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Enabled only when the setup value equals "show", ignoring case. Any other value, a missing
     * key or missing setup means false.
     */
    public boolean appAuthenticationEnabled() {
        boolean authenticationEnabled = false;
        JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
        if (jsonObject != null) {
            try {
                if (jsonObject.has("app_authentication_enabled")) {
                    String status = jsonObject.getString("app_authentication_enabled");
                    if (status != null && status.equalsIgnoreCase("show")) {
                        authenticationEnabled = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return authenticationEnabled;
    }

    /**
     * True only for the value "yes", ignoring case; everything else, including missing setup,
     * keeps the 12-hour default.
     */
    public boolean isAppClockTimeType24Enabled() {
        boolean is24HoursType = false;
        JSONObject appMenu = AppSetup.getJsonObject(AppSetup.getPreference());
        if (appMenu != null) {
            try {
                if (appMenu.has("app_time_24_clock_enable")) {
                    String value = appMenu.getString("app_time_24_clock_enable");
                    if (value != null && value.equalsIgnoreCase("yes"))
                        is24HoursType = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return is24HoursType;
    }

    /**
     * Chooses the tablet or phone main screen and passes position 0. The current activity is
     * finished, so back does not return to it.
     */
    public void openHomeScreen(Activity activity) {
        Intent intent;
        if (Desing.isTabletDevice()) {
            intent = new Intent(activity, TabletMainActivity.class);
        } else {
            intent = new Intent(activity, PhoneMainActivity.class);
        }
        intent.putExtra("position", 0);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_left);
        activity.finish();
    }

    /**
     * Finishes the caller after starting the user detail screen, so back skips the screen that was
     * left.
     */
    public void openUserDetailScreen(Activity activity) {
        Intent intent = new Intent(activity, UserDetailActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_left);
        activity.finish();
    }

}
