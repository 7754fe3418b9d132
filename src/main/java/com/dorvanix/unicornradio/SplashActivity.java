/*
 * Shows the splash screen while a background task downloads the station's configuration and
 * content feeds, caches each one in shared preferences, and then opens the login tabs or the main
 * screen. SplashAsyncTask.doInBackground first checks the device network, then internet
 * reachability, then the server configuration. For each feed it asks checkForNeedToCallAPI whether
 * the feed must be fetched, tries the feed's JSON URL, falls back to APIHolder.checkWithAPIName,
 * and returns a NetworkResponse. onPostExecute either saves the loaded flag and API timestamps and
 * continues through createInterstitalAd or startNewActivity, or shows the retry button. When the
 * server API version allows it, location is requested in parallel, and the coordinates are used to
 * reorder channels by distance and are passed to the main screen.
 */
package com.dorvanix.unicornradio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.ui.NetworkImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.dorvanix.unicornradio.ads.InterstitialAdView;
import com.dorvanix.unicornradio.assets.AlertDialogManager;
import com.dorvanix.unicornradio.assets.AppConfiguration;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.About;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.dataclass.Gallery;
import com.dorvanix.unicornradio.dataclass.Language;
import com.dorvanix.unicornradio.dataclass.Links;
import com.dorvanix.unicornradio.dataclass.MixCloud;
import com.dorvanix.unicornradio.dataclass.ModuleRename;
import com.dorvanix.unicornradio.dataclass.News;
import com.dorvanix.unicornradio.dataclass.Playlist;
import com.dorvanix.unicornradio.dataclass.Polls;
import com.dorvanix.unicornradio.dataclass.RSS;
import com.dorvanix.unicornradio.dataclass.Schedule;
import com.dorvanix.unicornradio.dataclass.Social;
import com.dorvanix.unicornradio.dataclass.SoundCloud;
import com.dorvanix.unicornradio.dataclass.UserDataModel;
import com.dorvanix.unicornradio.dataclass.Webcams;
import com.dorvanix.unicornradio.dataclass.YouTube;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.dorvanix.unicornradio.helper.DeprecateHelper;
import com.dorvanix.unicornradio.playlist.PlaylistModel;
import com.dorvanix.unicornradio.signin.AppLoginFragment;
import com.dorvanix.unicornradio.signin.AppSignUpFragment;
import com.sbstrm.appirater.Appirater;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash activity that also listens for video completion and for location updates, so it can be
 * passed straight to LocationManager.requestLocationUpdates and later removed with removeUpdates.
 */
public class SplashActivity extends AppCompatActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, LocationListener {
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String TAG = "GCMDemo";
    /**
     * Minimum time between location updates in milliseconds (60000 ms = one minute), passed to
     * both provider registrations in getLocation.
     */
    private static final long MIN_TIME_BW_UPDATES = 60000;
    /**
     * Minimum movement in meters before a new location update is delivered.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    /**
     * Login and sign-up tabs; onCreate hides them and only updateSignIn shows them.
     */
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Shows the splash image URL taken from the cached design in onPreExecute, replaced by the
     * freshly downloaded design through onProgressUpdate.
     */
    private NetworkImageView splashImageView;
    private ImageView imvAppLogo;
    private ProgressBar progressBar;
    private VideoView videoView;
    /**
     * Used by createInterstitalAd; its close, click and fail callbacks all continue to
     * startNewActivity.
     */
    private InterstitialAdView interstitialAdView;
    /**
     * Hidden while loading and shown by onPostExecute only after a failed load.
     */
    private Button btnRetry;

    /**
     * A new SplashAsyncTask is created on each retry because an AsyncTask instance can only be
     * executed once.
     */
    private View.OnClickListener onRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button is hidden first so it cannot start a second task while this one is
            // running.
            btnRetry.setVisibility(View.INVISIBLE);
            new SplashAsyncTask().execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.w("", "fgh");
        // Phones are locked to portrait, tablets keep the default orientation
        if (Desing.isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.splash_layout);

        // Location is only requested when the server API version is at least 6.2. Otherwise
        // latitude and longitude stay 0, so startNewActivity adds no coordinates and the channel
        // sort is skipped.
        if (ServerUtilities.SERVER_API_VERSION() >= 6.2) {
            startLocationFlow();
        }

        splashImageView = (NetworkImageView) findViewById(R.id.splashImageView);
        imvAppLogo = (ImageView) findViewById(R.id.imvAppLogo);
        progressBar = (ProgressBar) findViewById(R.id.refreshProgressBar);
        videoView = (VideoView) findViewById(R.id.splashVideoView);
        interstitialAdView = (InterstitialAdView) findViewById(R.id.interstitialAdView);

        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(onRetryClickListener);
        FontHelper.applyRegularFontOnTextView(btnRetry);

        // onPostExecute sets this flag after the first fully successful load, so the app logo
        // overlay is shown only until one load has succeeded.
        boolean isSplashLoaded = getSharedPreferences(AppController.class.getSimpleName(), MODE_PRIVATE).getBoolean("app_splash_loaded", false);
        if (isSplashLoaded) {
            imvAppLogo.setVisibility(View.INVISIBLE);
        } else {
            imvAppLogo.setVisibility(View.VISIBLE);
        }

        // Clears the radio player's stored state on each launch. commit writes synchronously, so
        // the state is gone before the player screen can read it.
        getSharedPreferences(RadioPlayerFragment.class.getSimpleName(), MODE_PRIVATE).edit().clear().commit();

        // Call Async Task
        new SplashAsyncTask().execute();

        // Registers this launch with the rating prompt library; all three button callbacks do
        // nothing here.
        Appirater.appLaunched(this, new Appirater.RatingButtonListener() {
            @Override
            public void onRate() {

            }

            @Override
            public void onLater() {

            }

            @Override
            public void onDeclined() {

            }
        });

        // init video splash
        initSplashVideo();

        // The tabs stay invisible until updateSignIn finds that a signed-in user is required.
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.container);
        tabLayout.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);

        // Default font for splash and load design side
        FontHelper.getInstance().setFontTypeStyle("default");

    }

    /**
     * Location state filled in by getLocation and the location callbacks. A latitude and longitude
     * of 0 means no fix is known, and later code treats it that way.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    double latitude = 0;
    double longitude = 0;
    /**
     * Request code checked in onActivityResult for results of the location settings dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Set to true once the channel order has been handled, either because geo sorting is switched
     * off or because a sort was saved. startNewActivity then skips the sort.
     */
    private boolean isGeoChannelUpdated = false;

    private void test() {
        AppConfiguration appConfiguration = new AppConfiguration();
        CommonCode.getInstance().appConfiguration = appConfiguration;


        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonOBJ = new Artist().getArtistJson("Doug Oldham",
                        "http://203.0.113.10:2199/rpc/mainchannel/streaminfo.get",
                        "If That Isn't Love");
                Log.e("ArtistJson", jsonOBJ);
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the location listener before the activity is destroyed, so LocationManager stops
        // holding a reference to a finished activity.
        stopUsingGPS();
        super.onDestroy();
    }

    public void initSplashVideo() {
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning false tells MediaPlayer the error was not handled, which makes it call
        // onCompletion next.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // onPostExecute sets the tag to the error message on a failed load. A null tag therefore
        // means there was no failure, and only then does the end of the video move on.
        if (videoView.getTag() == null) {
            startNewActivity();
        }
    }


    /**
     * Reads the app_font name from the cached app setup JSON. If the key is missing or parsing
     * fails, the "default" style set in onCreate stays in place.
     */
    private void loadAppFont() {
        try {
            JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
            if (jsonObject != null && jsonObject.has("app_font")) {
                String fontName = jsonObject.getString("app_font");
                FontHelper.getInstance().setFontTypeStyle(fontName);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Decides whether an interstitial ad is shown before leaving the splash. A missing setup (null
     * JSON) or a JSONException, for example a missing key, goes straight to startNewActivity, so
     * the splash never stays stuck here.
     */
    public void createInterstitalAd() {
        JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
        try {
            // An ad is shown only when ad_android is exactly "Show" and the alarm flag is still
            // off. The flag is read before auto_play can set it, so this decision uses the flag's
            // earlier value.
            if (jsonObject != null && jsonObject.getString("ad_android").equals("Show") && !AppSetup.isAlarmOn()) {

                if (jsonObject.getString("auto_play").equals("Show")) {
                    AppSetup.setIsAlarmOn(true);
                }

                // Every ad outcome except a successful load continues to startNewActivity. A
                // loaded ad therefore waits for the user to close or click it.
                interstitialAdView.setInterstitalListener(new InterstitialAdView.InterstitialListener() {
                    @Override
                    public void onInterstitialLoad() {

                    }

                    @Override
                    public void onInterstitialClose() {
                        startNewActivity();
                    }

                    @Override
                    public void onInterstitialClicked() {
                        startNewActivity();
                    }

                    @Override
                    public void onInterstitialFail() {
                        startNewActivity();
                    }
                });

                // The ad unit id comes from the downloaded setup. getString throws when the key is
                // missing, and the catch below then continues without an ad.
                String admobId = jsonObject.getString("admob_interstial_android");
                interstitialAdView.requestAd(admobId);
            } else {
                // The auto_play flag is applied even when no ad is shown, so both branches leave
                // the alarm flag in the same state.
                if (jsonObject != null && jsonObject.getString("auto_play").equals("Show")) {
                    AppSetup.setIsAlarmOn(true);
                }
                startNewActivity();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            startNewActivity();
        }
    }

    /**
     * Shown when authentication is required but no user is stored. The splash activity stays open
     * and hosts the two fragments. The order of addFragment calls is the tab order, so Login is
     * the first tab.
     */
    private void updateSignIn() {
        progressBar.setVisibility(View.INVISIBLE);

        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(new AppLoginFragment(), "Login");
        adapter.addFragment(new AppSignUpFragment(), "Sign Up");
        // Both fragments are added before the adapter is attached. Adding them afterwards would
        // also need notifyDataSetChanged.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Shared exit from the splash, reached from onPostExecute, the ad callbacks and video
     * completion. Location updates are stopped first so the listener does not outlive the splash.
     */
    public void startNewActivity() {
        stopUsingGPS();

        if (!isGeoChannelUpdated) {
            // Runs the sort again with the cached channel list when the background pass did not
            // finish it, for example when no fix was known at that time.
            updateTheChannelPositionWithGeoLocation(Channel.getPreference());
        }

        Intent intent;
        // When the username resource equals this literal, the app always opens LoginActivity and
        // skips the user and location checks below.
        if (getString(R.string.username).equals("137")) { // Single User Authentication
            intent = new Intent(SplashActivity.this, LoginActivity.class);
        } else { // Multi-User Authentication
            if (CommonCode.getInstance().appAuthenticationEnabled()) {
                // A missing stored user switches to the in-place login and sign-up tabs and
                // returns without finishing the activity.
                String userDataStr = UserDataModel.getUserDataPreference();
                if (userDataStr == null) {
                    updateSignIn();
                    return;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(userDataStr);
                        // If the stored user JSON fails to parse, the error is logged and the code
                        // goes on to the main screen without setting mainUserDataModel.
                        CommonCode.getInstance().mainUserDataModel = new UserDataModel(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Tablets and phones use separate main screens
            if (Desing.isTabletDevice()) {
                intent = new Intent(SplashActivity.this, TabletMainActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, PhoneMainActivity.class);
            }

            double lat = getLatitude();
            double lng = getLongitude();

            // Coordinates are added when either one is non-zero, so a fix of latitude 0 and
            // longitude 12.5 is still passed on. Only an exact 0,0 pair is treated as unknown.
            if (lng != 0 || lat != 0) {
                intent.putExtra("latitude", lat);
                intent.putExtra("longitude", lng);
            }
        }
        // Copies notification text from the intent that launched the splash onto the outgoing
        // intent.
        CommonCode.getInstance().displayTextNotificationAddToIntent(intent, getIntent());
        // The main screen always opens at position 0, matching the station index reset in
        // doInBackground.
        intent.putExtra("position", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    /**
     * Sends the push registration token with device and locale details to the statistics endpoint
     * as a Volley form POST. The response and any error are only logged, so a failure never
     * affects startup. Example: a brand of "acme" and a model of "X1" are sent as "ACME X1".
     */
    private void postStatistics(final String regId) {
        String deviceModel = Build.MODEL;
        String model = Build.BRAND.toUpperCase() + " " + deviceModel;
        String languageCode = DeprecateHelper.getSystemLocale(getResources().getConfiguration()).getLanguage();
        // Java reports Hebrew with the legacy language code iw, and it is sent as he. The code vi
        // is rewritten to nv before sending.
        if (languageCode.equals("iw")) {
            languageCode = "he";
        }
        if (languageCode.equals("vi")) {
            languageCode = "nv";
        }
        String countryCode = DeprecateHelper.getSystemLocale(getResources().getConfiguration()).getCountry();
        final Map<String, String> params = new HashMap<>();
        params.put("device_id", regId);
        params.put("device_type", model);
        params.put("country", countryCode);
        params.put("language", languageCode);
        // The account id sent is the same username resource used to build every feed URL.
        params.put("user_id", getString(R.string.username));

        String url = String.format(Locale.US, "https://%s.radiohost.example/account/process_statistics.php", ServerUtilities.HOST);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DevicePost", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("DevicePost", error.toString());
            }
        }) {
            // Volley encodes these parameters as the form body of the POST.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Queued on the app-wide Volley queue, so the request finishes independently of this
        // activity's lifetime.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Runs on the task's worker thread after every successful download. A first launch is detected
     * only when the saved index is -1 and the saved code is empty. In that case the device
     * language is mapped to a fixed index and stored, and the locale is not applied on that run.
     */
    private void setBaseLanguage() {
        String baseLanguage = DeprecateHelper.getSystemLocale(getResources().getConfiguration()).getLanguage();
        String savedLanguage = Language.getLanguageCode();
        int savedIndex = Language.getLanguageIndex();

        // Check for first time launch app and set default language
        if (savedIndex == -1 && savedLanguage.isEmpty()) {
            // Any language not listed keeps index -1 but its code is still saved. Example: "ja"
            // stores code "ja" with index -1. On the next launch the saved code is no longer
            // empty, so the else branch applies the "ja" locale.
            int index = -1;
            if (baseLanguage.equals("en")) {
                index = 0;
            }
            if (baseLanguage.equals("es")) {
                index = 1;
            }
            if (baseLanguage.equals("pt")) {
                index = 2;
            }
            if (baseLanguage.equals("fr")) {
                index = 3;
            }
            if (baseLanguage.equals("de")) {
                index = 4;
            }
            if (baseLanguage.equals("el")) {
                index = 5;
            }
            if (baseLanguage.equals("it")) {
                index = 6;
            }
            if (baseLanguage.equals("ru")) {
                index = 7;
            }
            if (baseLanguage.equals("nl")) {
                index = 8;
            }
            if (baseLanguage.equals("ar")) {
                index = 9;
            }
            if (baseLanguage.equals("iw")) {
                index = 10;
            }
            if (baseLanguage.equals("tr")) {
                index = 11;
            }
            if (baseLanguage.equals("zh")) {
                index = 12;
            }
            if (baseLanguage.equals("fa")) {
                index = 13;
            }
            if (baseLanguage.equals("mi")) {
                index = 14;
            }
            if (baseLanguage.equals("ko")) {
                index = 15;
            }

            // Saving the code makes later launches take the else branch, even when the index
            // stayed -1.
            Language.setLanguageCode(baseLanguage);
            Language.setLanguageIndex(index);
        } else {
            // Later launches apply the saved language as the default locale and update the
            // activity's configuration through DeprecateHelper.
            Locale locale = new Locale(savedLanguage);
            Locale.setDefault(locale);
            DeprecateHelper.getInstance().updateLocal(SplashActivity.this, locale);
        }
    }


    /**
     * Most recent fix, written by getLocation and onLocationChanged and read by getLatitude and
     * getLongitude.
     */
    Location location;
    protected LocationManager locationManager;

    /**
     * Requests location updates and returns the last known location
     *
     * @return Location, or null when it is not available
     */
    public Location getLocation() {

        // An empty Criteria puts no requirements on the provider, so getBestProvider with
        // enabledOnly true returns any enabled provider.
        Criteria criteria = new Criteria();
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locationManager == null) {
                return null;
            }
            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, the method logs, leaves canGetLocation false and returns
            // the stored location, which may be null.
            if (!isGPSEnabled && !isNetworkEnabled) {
                Log.e("both", "no network provider is enabled");
            } else {
                this.canGetLocation = true;
                // Location calls throw without permission, so the method returns null when neither
                // the fine nor the coarse permission is granted. Normally it is reached from the
                // Dexter granted callback, where fine location has been granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }

                // First try the network provider
                if (isNetworkEnabled) {
                    // Registers this activity for network updates so later fixes reach
                    // onLocationChanged. The immediate value is the last known fix of the best
                    // enabled provider, which need not be the network provider.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        String LocationProvider = locationManager.getBestProvider(criteria, true);

                        if (LocationProvider != null) {
                            location = locationManager.getLastKnownLocation(LocationProvider);
                        }
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            // Both coordinates are written to preferences as soon as a fix is
                            // read.
                            setLong();
                            setLat();
                        }
                    }
                }
                // Fall back to GPS when the network gave no location
                if (isGPSEnabled) {
                    // The GPS provider is registered only when the network step produced no fix,
                    // so at most one provider is normally registered.
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        Log.d("GPS Enabled", "GPS Enabled");

                        if (locationManager != null) {
                            String LocationProvider = locationManager.getBestProvider(criteria, true);

                            if (LocationProvider != null) {
                                location = locationManager.getLastKnownLocation(LocationProvider);
                            }
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                setLong();
                                setLat();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including a SecurityException, is logged and the method returns
            // whatever location was stored before.
            e.printStackTrace();
        }

        return location;
    }

    ///////////////////// Location To Update GPS  ////////////////////////////

    private boolean mRequestingLocationUpdates;

    /**
     * Asks for fine location through Dexter and reads a fix once it is granted. The rationale case
     * continues the request without showing an explanation. A denial does nothing further, so
     * latitude and longitude stay 0 and the later location steps are skipped.
     */
    public void startLocationFlow() {
        Dexter.withActivity(SplashActivity.this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        mRequestingLocationUpdates = true;
                        getLocation();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        response.isPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }


    /**
     * Called from both startNewActivity and onDestroy, so it can run twice. It does nothing before
     * getLocation has created locationManager.
     */
    public void stopUsingGPS() {
        mRequestingLocationUpdates = false;
        if (locationManager != null) {
            // removeUpdates also needs a location permission, so without one the method returns
            // and no listener is removed.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.removeUpdates(SplashActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location settings request code is handled. RESULT_OK only logs, and
        // RESULT_CANCELED also clears the requesting flag.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        Log.e(TAG, "User agreed to make required location settings changes.");
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Log.e(TAG, "User chose not to make required location settings changes.");
                        mRequestingLocationUpdates = false;
                        break;
                }
                break;
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        // Keeps the newest non-null fix. It reaches preferences only when getLatitude or
        // getLongitude is called later.
        if (location != null) {
            this.location = location;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Function to get latitude
     *
     */
    public double getLatitude() {
        // Refreshes latitude from the stored fix and persists it, just as setLat does. Without a
        // fix it returns the cached field, which stays 0 when no fix was ever read.
        if (location != null) {
            latitude = location.getLatitude();
            try {
                getSharedPreferences(AppController.class.getSimpleName(), MODE_PRIVATE).edit().putString("latitude", String.valueOf(latitude)).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     *
     */
    public double getLongitude() {
        // Same as getLatitude for longitude, persisted through setLong.
        if (location != null) {
            longitude = location.getLongitude();
            setLong();
        }
        // return longitude
        return longitude;
    }

    /**
     * Stores the coordinates as strings in the AppController preferences. apply writes
     * asynchronously, and exceptions are only logged.
     */
    private void setLat() {
        try {
            getSharedPreferences(AppController.class.getSimpleName(), MODE_PRIVATE).edit().putString("latitude", String.valueOf(latitude)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLong() {
        try {
            getSharedPreferences(AppController.class.getSimpleName(), MODE_PRIVATE).edit().putString("longitude", String.valueOf(longitude)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////////////////// End of Location //////////////////////////////


    private void updateTheChannelPositionWithGeoLocation(String serverViewJson) {

        // Reads the geo_channel switch from the cached app setup. When it is not exactly "Show",
        // the channels are marked as handled and left in server order.
        JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
        boolean isGeoChannelEnable = false;
        try {
            if (jsonObject != null && jsonObject.has("geo_channel")) {
                String geo_channel = jsonObject.getString("geo_channel");
                isGeoChannelEnable = geo_channel != null && geo_channel.equals("Show");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (!isGeoChannelEnable) {
            isGeoChannelUpdated = true;
            return;
        }

        // These getters also persist the coordinates as a side effect.
        double lat = getLatitude();
        double lng = getLongitude();

        // Sort the channels by distance from the current location
        if (lng != 0 && lat != 0) {
            // This sort needs both coordinates to be non-zero, which is stricter than the check in
            // startNewActivity. A fix on the equator or the prime meridian is therefore not
            // sorted.
            try {
                // Each channel gets a distance key, and the keys are then sorted. getString throws
                // when a channel lacks latitude or longitude, and parseDouble throws on text that
                // is not a number. Either failure abandons the whole sort and leaves
                // isGeoChannelUpdated false, so startNewActivity tries again.
                JSONArray oldChannelArray = new JSONArray(serverViewJson);
                JSONArray newChannelArray = new JSONArray();

                List<Double> channelsDistanceKeys = new ArrayList<Double>();
                Map<Double, JSONObject> channelsMap = new HashMap<Double, JSONObject>();

                for (int i = 0; i < oldChannelArray.length(); i++) {
                    JSONObject channelObj = oldChannelArray.getJSONObject(i);
                    String channelLat = channelObj.getString("latitude");
                    String channelLng = channelObj.getString("longitude");


                    if (channelLng != null && channelLat != null) {
                        double clat = Double.parseDouble(channelLat);
                        double clng = Double.parseDouble(channelLng);

                        // A channel with coordinates 0,0 is keyed by its array index instead of a
                        // distance. Example: keys 5.3 for channel 0, 1.0 for channel 1 at 0,0, and
                        // 0.8 for channel 2 sort to channel 2, channel 1, channel 0.
                        if (clat != 0 || clng != 0) {
                            // When two channels share a key, the later one is nudged up with
                            // Math.nextUp until its key is unique. No channel is lost, and the
                            // earlier one sorts first.
                            double dist = distance(lat, lng, clat, clng);
                            while (channelsMap.containsKey(dist)) dist = Math.nextUp(dist);
                            channelsDistanceKeys.add(dist);
                            channelsMap.put(dist, channelObj);
                        } else {
                            double dist = 0 + i;
                            while (channelsMap.containsKey(dist)) dist = Math.nextUp(dist);
                            channelsDistanceKeys.add(dist);
                            channelsMap.put(dist, channelObj);
                        }

                    } else {
                        double dist = 0 + i;
                        while (channelsMap.containsKey(dist)) dist = Math.nextUp(dist);
                        channelsDistanceKeys.add(dist);
                        channelsMap.put(dist, channelObj);
                    }
                }

                // Sorts the keys in ascending order, so the nearest channel comes first.
                Collections.sort(channelsDistanceKeys, new FishNameComparator());

                for (int i = 0; i < channelsDistanceKeys.size(); i++) {
                    newChannelArray.put(channelsMap.get(channelsDistanceKeys.get(i)));
                }

                // The sorted list is saved only if it has the same number of channels as the
                // original. Otherwise the server order is saved again.
                if (oldChannelArray.length() == newChannelArray.length()) {
                    Channel.saveInPrefrecenc(newChannelArray.toString());
                } else {
                    Channel.saveInPrefrecenc(serverViewJson);
                }

                isGeoChannelUpdated = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Compares Double keys in natural ascending order.
     */
    public class FishNameComparator implements Comparator<Double> {
        @Override
        public int compare(Double lhs, Double rhs) {
            return lhs.compareTo(rhs);
        }
    }

    /**
     * Great-circle distance by the spherical law of cosines. The central angle in degrees is
     * multiplied by 60 nautical miles per degree and by 1.1515 statute miles per nautical mile.
     * Example: two points on the equator one degree of longitude apart give acos(cos 1°) = 1°, so
     * 60 × 1.1515 ≈ 69.09 miles.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {

        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;

        return (dist);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Pager adapter that keeps fragments and titles in two parallel lists. addFragment appends to
     * both, so index i of the titles always matches fragment i.
     */
    public class TabAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }

    /**
     * Feed names given to checkForNeedToCallAPI, where they are matched case-insensitively against
     * api_name, and to the backup endpoint in APIHolder.
     */
    private interface APIs {
        String Events = "events";
        String Playlist = "playlist";
        String Mixcloud = "mixcloud";
        String ModuleRename = "menu-module";
        String Webcams = "webcams";
        String ServerView = "serverview";
        String Design = "design";
        String AppSetup = "app-setup";
        String Programs = "programs";
        String Podcast = "podcast";
        String Polls = "polls";
        String RSS = "rss";
        String ArtistThumbnail = "artist-thumbnail";
        String Youtube = "youtube";
        String About = "about";
        String Soundcloud = "soundcloud";
        String Social = "social";
        String Gallery = "gallery";
        String Contact = "contact";
        String Links = "links";
    }

    /**
     * Timestamps from the last fully successful load, parsed lazily from the "API_TIMES"
     * preference the first time checkForNeedToCallAPI needs them. They stay null on a first
     * install or when parsing fails.
     */
    JSONArray APITimesOLD = null;
    /**
     * Default configuration until doInBackground replaces it with the server's version.
     * checkForNeedToCallAPI reads whichever one is current.
     */
    AppConfiguration appConfiguration = new AppConfiguration();

    /**
     * Returns false, meaning the cached copy is kept, only when fast load is on and both the saved
     * and the new records exist for this name and the new last_modify_time is not greater.
     * Example: saved 500 and new 500 skips the feed; new 620 fetches it. Fast load off, a missing
     * record, or a parse error all fetch the feed.
     */
    private boolean checkForNeedToCallAPI(String apiNameParam) {

        if (appConfiguration != null && appConfiguration.isFastLoadEnable) {
            if (APITimesOLD == null) {
                String API_TIMES = getSharedPreferences(AppController.class.getSimpleName(), MODE_PRIVATE).getString("API_TIMES", null);
                if (API_TIMES != null) {
                    try {
                        APITimesOLD = new JSONArray(API_TIMES);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (APITimesOLD != null) {
                try {
                    JSONObject oldAPIObject = null;
                    for (int i = 0; i < APITimesOLD.length(); i++) {
                        JSONObject jsonObject = APITimesOLD.getJSONObject(i);
                        String apiName = jsonObject.getString("api_name");
                        if (apiName.equalsIgnoreCase(apiNameParam)) {
                            oldAPIObject = jsonObject;
                            break;
                        }
                    }

                    JSONObject newAPIObject = null;
                    for (int i = 0; i < appConfiguration.apiNameArray.length(); i++) {
                        JSONObject jsonObject = appConfiguration.apiNameArray.getJSONObject(i);
                        String apiName = jsonObject.getString("api_name");
                        if (apiName.equalsIgnoreCase(apiNameParam)) {
                            newAPIObject = jsonObject;
                            break;
                        }
                    }

                    // Both timestamps are stored as strings and parsed as longs. A value that is
                    // not a number throws, falls to the catch and leads to a fetch.
                    if (oldAPIObject != null && newAPIObject != null) {

                        long oldUpdatedTime = Long.parseLong(oldAPIObject.getString("last_modify_time"));
                        long newUpdatedTime = Long.parseLong(newAPIObject.getString("last_modify_time"));

                        if (newUpdatedTime > oldUpdatedTime) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return true;
    }

    public enum NetworkResponse {
        NetworkConnected,
        ServerDown,
        ProviderDown,
        NetworkDisconnected,
        AccountSuspend
    }

    private class APIHolder {
        String host;
        String userId;
        String version;

        APIHolder(String host, String userId, String version) {
            this.host = host;
            this.userId = userId;
            this.version = version;
        }

        /**
         * Fallback that asks the server-side generator to build the named feed. A response
         * containing "failed_to_create" is turned into null, which makes callers treat it like a
         * network failure and return ServerDown.
         */
        public String checkWithAPIName(String apiName) {
            // Define api to get all json data
            String requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/json_creator.php?user_id=%s&version=%s&api_name=%s", host, userId, version, apiName);
            String apiResponse = ServerUtilities.getJsonParsing(requestURL);
            try {
                if (apiResponse != null && apiResponse.contains("failed_to_create")) {
                    apiResponse = null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return apiResponse;
        }
    }

    /**
     * Background load. Progress values are splash image URLs and the result is a NetworkResponse
     * that onPostExecute acts on.
     */
    private class SplashAsyncTask extends AsyncTask<Void, String, NetworkResponse> {

        private APIHolder apiHolder;

        public SplashAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread before doInBackground, so the spinner and cached
            // splash appear immediately, before any network call.
            progressBar.setVisibility(View.VISIBLE);

            // Captures host, account and version once for the backup calls made from the worker
            // thread.
            apiHolder = new APIHolder(ServerUtilities.HOST, getString(R.string.username), ServerUtilities.VERSION);

            try {
                // Shows the splash image from the previously cached design. If the key is missing
                // or the JSON is bad, the exception is caught and the image stays hidden.
                String designPref = Desing.getPreference();
                if (designPref != null) {
                    String splashImageUrl;
                    if (Desing.isTabletDevice()) {
                        splashImageUrl = Desing.getJsonObject(designPref).getString("ipad_splash_screen");
                    } else {
                        splashImageUrl = Desing.getJsonObject(designPref).getString("splash_screen");
                    }

                    splashImageView.setImageUrl(splashImageUrl, AppController.getInstance().getImageLoader());
                    splashImageView.setVisibility(View.VISIBLE);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // An empty URL is ignored, so an empty splash field in the new design keeps the cached
            // image.
            if (values != null && values.length > 0 && !values[0].isEmpty()) {
                splashImageView.setImageUrl(values[0], AppController.getInstance().getImageLoader());
                splashImageView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The checks run from the device outward: no network connection, then no internet, then no
         * server. Each failure maps to its own NetworkResponse and its own error message. Any feed
         * that fails both sources ends the run at once, and the feeds after it are not fetched.
         */
        @Override
        protected NetworkResponse doInBackground(Void... voids) {

            // Check connecting to internet network
            if (!DeprecateHelper.getInstance().isNetworkConnected(getApplicationContext())) {
                return NetworkResponse.NetworkDisconnected;
            }

            // Check Internet connection working or not
            if (!ServerUtilities.checkUrlExist("http://www.google.com")) {
                return NetworkResponse.ProviderDown;
            }

            // Check Server connecting or not
            String configJson = ServerUtilities.getJsonParsing(appConfiguration.getRequestURL());
            // A null configuration response is reported as ServerDown. A response that cannot be
            // parsed is only logged, and the earlier appConfiguration stays in use.
            if (configJson == null) {
                return NetworkResponse.ServerDown;
            } else {
                try {
                    JSONObject configObj = new JSONObject(configJson);
                    appConfiguration = new AppConfiguration(configObj);
                    CommonCode.getInstance().appConfiguration = appConfiguration;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            String jsonParsing, version, requestURL;

            version = ServerUtilities.VERSION;

            // The design feed is fetched first so a new splash image can be shown while the rest
            // loads. The "?time=" suffix makes every URL unique so no cache returns an old copy.
            if (checkForNeedToCallAPI(APIs.Design)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/design.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                // A null primary response triggers the backup endpoint. Only when both fail does
                // the whole load stop with ServerDown.
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Design);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                Desing.saveInPrefrecenc(jsonParsing);

                // Update Splash Screen
                try {
                    JSONObject designObject = new JSONObject(jsonParsing);
                    if (Desing.isTabletDevice()) {
                        // publishProgress hands the URL to onProgressUpdate on the UI thread.
                        // Views must not be touched from this worker thread.
                        publishProgress(designObject.getString("ipad_splash_screen"));
                    } else {
                        publishProgress(designObject.getString("splash_screen"));
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }

            if (checkForNeedToCallAPI(APIs.AppSetup)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/app-setup.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.AppSetup);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                AppSetup.saveInPrefrecenc(jsonParsing);
                try {
                    // App setup is a JSON array, and only its first element is read. A
                    // user_package of "free" in any letter case (for example "Free") returns
                    // AccountSuspend after the setup is saved but before its menu is saved.
                    JSONObject packageObj = new JSONArray(jsonParsing).getJSONObject(0);
                    if (packageObj.getString("user_package").toLowerCase().equals("free")) {
                        return NetworkResponse.AccountSuspend;
                    }
                    AppSetup.saveMenuInPreferences(packageObj);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }

            if (checkForNeedToCallAPI(APIs.Programs)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/programs.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Programs);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
            }

            if (checkForNeedToCallAPI(APIs.ServerView)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/serverview.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.ServerView);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                // The channel list is saved in server order first, so if the distance sort fails
                // the unsorted list is still cached.
                Channel.saveInPrefrecenc(jsonParsing);

                // Sort the channels by distance from the current location
                updateTheChannelPositionWithGeoLocation(jsonParsing);
            }

            if (checkForNeedToCallAPI(APIs.Contact)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/contact.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Contact);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                Contact.saveInPrefrecenc(jsonParsing);
            }

            if (checkForNeedToCallAPI(APIs.Links)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/links.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Links);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                Links.saveInPrefrecenc(jsonParsing);
            }

            // Computes the device's current UTC offset, including daylight saving, in whole hours
            // for the news and schedule feeds. TimeUnit.convert truncates, so UTC+5:30 (19,800,000
            // ms) becomes 5 and UTC-3:30 becomes -3.
            Calendar calendar = new GregorianCalendar();
            TimeZone timeZone = calendar.getTimeZone();
            Date date = new Date();

            long millisecond = timeZone.getOffset(date.getTime());
            long hours = TimeUnit.HOURS.convert(millisecond, TimeUnit.MILLISECONDS);

            // News uses a literal name and a path with version before account. It has no backup
            // endpoint, so one failed request returns ServerDown.
            if (checkForNeedToCallAPI("news")) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/%s/json/news.php", ServerUtilities.HOST, version, getString(R.string.username));
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?gmt=" + hours);
                if (jsonParsing == null) {
                    return NetworkResponse.ServerDown;
                }
                News.saveInPrefrecenc(jsonParsing);
            }

            if (checkForNeedToCallAPI(APIs.Podcast)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/podcast.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Podcast);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                // The podcast feed is cached through Playlist.saveInPreference.
                Playlist.saveInPreference(jsonParsing);
            }

            if (checkForNeedToCallAPI(APIs.Polls)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/polls.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Polls);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                Polls.saveInPrefrecenc(jsonParsing);
            }

            // Like news, the schedule has no backup endpoint and is requested with the hour
            // offset.
            if (checkForNeedToCallAPI("schedule")) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/%s/json/schedule.php", ServerUtilities.HOST, version, getString(R.string.username));
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?gmt=" + hours);
                if (jsonParsing == null) {
                    return NetworkResponse.ServerDown;
                }
                Schedule.saveInPrefrecenc(jsonParsing);
            }

            if (checkForNeedToCallAPI(APIs.Social)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/social.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Social);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                Social.saveInPrefrecenc(jsonParsing);
            }

            if (checkForNeedToCallAPI(APIs.Youtube)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/youtube.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Youtube);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                YouTube.saveInPrefrecenc(jsonParsing);
            }

            if (checkForNeedToCallAPI(APIs.About)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/about.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.About);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                About.saveInPrefrecenc(jsonParsing);
            }

            if (checkForNeedToCallAPI(APIs.Soundcloud)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/soundcloud.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Soundcloud);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                SoundCloud.saveInPrefrecenc(jsonParsing);
            }

            if (checkForNeedToCallAPI(APIs.Gallery)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/gallery.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Gallery);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                Gallery.saveInPrefrecenc(jsonParsing);
            }

            if (checkForNeedToCallAPI(APIs.ArtistThumbnail)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/artist-thumbnail.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.ArtistThumbnail);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                Artist.saveInPrefrecenc(jsonParsing);
            }

            // RSS is the only feed whose double failure does not stop the load. Nothing is saved
            // then, and any earlier cached RSS stays in place.
            if (checkForNeedToCallAPI(APIs.RSS)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/rss.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.RSS);
                    if (jsonParsing != null) {
                        RSS.saveInPrefrecenc(jsonParsing);
                    }
                } else {
                    RSS.saveInPrefrecenc(jsonParsing);
                }
            }

            // Hit direct api for events and playlist
            if (checkForNeedToCallAPI(APIs.Events)) {
                // Events and playlist are fetched through ServerUtilities.getJsonWithAPI with the
                // activity as context, instead of a static JSON URL, with the same backup
                // fallback.
                jsonParsing = ServerUtilities.getJsonWithAPI(APIs.Events, SplashActivity.this);
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Events);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }

                // Saved and Parse json to events
                new Events().saveInPreference(jsonParsing);
            }
            if (checkForNeedToCallAPI(APIs.Playlist)) {
                jsonParsing = ServerUtilities.getJsonWithAPI(APIs.Playlist, SplashActivity.this);
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Playlist);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                // Save and Parse json to playlist
                new PlaylistModel().saveInPreference(jsonParsing);
            }

            // Turns the version string into a number by dropping "v", so "v6.5" becomes 6.5f.
            float versionNumber = Float.parseFloat(version.replace("v", ""));

            if (checkForNeedToCallAPI(APIs.Mixcloud)) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/mixcloud.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Mixcloud);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                MixCloud.saveInPrefrecenc(jsonParsing);
            }

            // Menu module names and webcams skip checkForNeedToCallAPI and are fetched on every
            // launch once the version is at least 6.5. 6.5 is exact in binary, so "v6.5" passes.
            if (versionNumber >= 6.5) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/menu-module.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.ModuleRename);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                ModuleRename.saveInPrefrecenc(jsonParsing);
            }

            if (versionNumber >= 6.5) {
                requestURL = String.format(Locale.US, "https://%s.radiohost.example/account/users.assets/%s/json/%s/webcams.json", ServerUtilities.HOST, getString(R.string.username), version);
                jsonParsing = ServerUtilities.getJsonParsing(requestURL + "?time=" + System.currentTimeMillis());
                if (jsonParsing == null) { // Hit Backup API
                    jsonParsing = apiHolder.checkWithAPIName(APIs.Webcams);
                    if (jsonParsing == null) {
                        return NetworkResponse.ServerDown;
                    }
                }
                Webcams.saveInPrefrecenc(jsonParsing);
            }

            try {
                // Push setup only runs when Play services are available, and it finishes
                // asynchronously after the task returns. The success callback posts statistics and
                // subscribes to a topic made from the package name, for example
                // "com.dorvanix.unicornradio" gives "/topics/com.dorvanix.unicornradio_android".
                int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SplashActivity.this);
                if (statusCode == ConnectionResult.SUCCESS) {
                    final String topicName = String.format("/topics/%s_android", getPackageName());
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String regId = instanceIdResult.getToken();
                            postStatistics(regId);
                            FirebaseMessaging.getInstance().subscribeToTopic(topicName);
                        }
                    });
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Set language when get response from server
            setBaseLanguage();

            // Reset Current station index number
            Channel.setCurrentStation(0);

            // Reached only when every required feed succeeded or was skipped as up to date.
            return NetworkResponse.NetworkConnected;
        }

        @Override
        protected void onPostExecute(NetworkResponse networkResponse) {
            super.onPostExecute(networkResponse);

            // Hide the loading indicator
            progressBar.setVisibility(View.INVISIBLE);

            // Check whether network response is success
            if (networkResponse == NetworkResponse.NetworkConnected) {
                // onPostExecute runs on the UI thread. The loaded flag and the new API timestamps
                // are saved only after a fully successful run, so a feed that failed is never
                // recorded as current and is fetched again next time.
                SharedPreferences preferences = getSharedPreferences(AppController.class.getSimpleName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("app_splash_loaded", true).apply();

                if (appConfiguration != null && appConfiguration.apiNameArray != null)
                    editor.putString("API_TIMES", appConfiguration.apiNameArray.toString()).apply();

                // Load and save font in preference
                loadAppFont();

                // Check Whether interstitial Ad is display or not
                if (!getString(R.string.username).equals("98")) {
                    createInterstitalAd();
                } else {
                    startNewActivity();
                }
            } else {
                // NetworkConnected cannot reach this branch, so each remaining case sets its own
                // message. AccountSuspend also opens an alert dialog, and every failure ends with
                // a long toast.
                btnRetry.setVisibility(View.VISIBLE);
                String errorMessage = "";
                switch (networkResponse) {
                    case AccountSuspend:
                        errorMessage = "App is suspended. please contact radio admin";
                        AlertDialogManager alert = new AlertDialogManager();
                        alert.showAlertDialog(SplashActivity.this, getString(R.string.app_name), "App is suspended. please contact radio admin", true);
                        break;
                    case ServerDown:
                        errorMessage = getString(R.string.server_down);
                        break;
                    case ProviderDown:
                        errorMessage = getString(R.string.internet_provider);
                        break;
                    case NetworkDisconnected:
                        errorMessage = getString(R.string.internet_connection);
                        break;
                }

                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                // The tag is set only on failure, and onCompletion then stays on the splash
                // instead of opening the next screen.
                videoView.setTag(errorMessage);
            }
        }
    }
}
