/*
 * Runs the phone main screen. It builds a themed action bar with a custom title view and a mosaic
 * button, a left SlidingMenu whose list is backed by MenuAdapter, and one content frame,
 * R.id.mainFrameLayout, where module screens replace each other. A menu tap goes to openMenuItem.
 * Custom JSON tabs go on to openCustomTab, and module names go to openModule, which builds the
 * screen with newMenuFragment, hands it to PhoneMenuHelper and sets the title from menuTitle. The
 * screenTitles map is filled after each back-stack change and restores each screen's title on
 * Back. The static helpers accept any AppCompatActivity and use this class's members only after an
 * instanceof check.
 */
package com.dorvanix.unicornradio;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.adapters.MenuAdapter;
import com.dorvanix.unicornradio.assets.ShareDialog;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.UserDataModel;
import com.dorvanix.unicornradio.fragments.AlarmClockFragment;
import com.dorvanix.unicornradio.fragments.FavoriteSongsFragment;
import com.dorvanix.unicornradio.fragments.ChatFragment;
import com.dorvanix.unicornradio.fragments.LoginFragment;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.dorvanix.unicornradio.fragments.RecentSongsFragment;
import com.dorvanix.unicornradio.fragments.SettingsFragment;
import com.dorvanix.unicornradio.fragments.SongRequestFragment;
import com.dorvanix.unicornradio.helper.PhoneMenuHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvanix.unicornradio.playlist.PlaylistFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Main screen on phones: the side menu in a SlidingMenu, the module screens in R.id.mainFrameLayout.
 */
public class PhoneMainActivity extends AppCompatActivity implements PhoneMenuHelper.OnMenuActionsFragments, SettingsFragment.SettingInterface {

    /**
     * Wraps the activity content. The home icon and Back toggle it, and it is closed after a
     * custom tab or the player is opened.
     */
    private SlidingMenu slidingMenu;
    /**
     * Supplies the menu rows. getItem returns either a JSONObject for a custom tab or a String
     * module name, and openMenuItem tells the two apart by type.
     */
    private MenuAdapter menuAdapter;
    /**
     * Lives in the action bar's custom view. A tap pops the whole back stack down to the home
     * screen, and showTitleOfShownScreen shows or hides it in mosaic mode.
     */
    private ImageButton mosaicImageButton;
    private TextView titleTextView;
    /**
     * The player screen kept across menu navigation. onCreate looks it up again by tag after
     * recreation, newRadioPlayerFragment or setRadioPlayerFragment replace it, and the key
     * handlers forward presses to it while it is visible.
     */
    private RadioPlayerFragment radioPlayerFragment;
    /**
     * Holds the title each non-home screen had when it was first shown, keyed by fragment. Weak
     * keys let an entry drop once its fragment is no longer referenced.
     */
    private final Map<Fragment, CharSequence> screenTitles = new WeakHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_main);
        ActionBar actionBar = getSupportActionBar();
        // The built-in title is hidden and the title is shown in the custom view's TextView
        // instead, which setTitle keeps in sync.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(Desing.isLightMode() ? R.mipmap.light_menu_icon : R.mipmap.dark_menu_icon);
        actionBar.setCustomView(R.layout.action_bar_title);
        // Design colors go through Color.parseColor, so each must be a color string it accepts;
        // otherwise it throws IllegalArgumentException and onCreate fails.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Desing.getDesingColor("top_bar_color"))));
        titleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.actionBarTitleTextView);
        mosaicImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.mosaicImageButton);
        titleTextView.setText(R.string.app_name);
        mosaicImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back
                // stack, which leaves only the home screen added in onCreate.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setMosaicButtonVisibilty(View.GONE);
            }
        });

        findViewById(R.id.mainFrameLayout).setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        // Inflated with no parent, because the SlidingMenu, not a layout, hosts this view.
        View menuView = getLayoutInflater().inflate(R.layout.menu_frame, null);
        menuView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("menu_color")));
        ListView menuListView = (ListView) menuView.findViewById(R.id.menuListView);
        menuAdapter = new MenuAdapter();
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenuItem(position);
            }
        });
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        // TOUCHMODE_MARGIN opens the menu by a drag only from the screen edge, so swipes inside
        // the content still reach the fragments.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.sliding_menu_offset));
        slidingMenu.setFadeDegree(0.35f);
        // SLIDING_CONTENT slides only the content below the action bar; the bar itself stays in
        // place.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(menuView);
        menuView.findViewById(R.id.menuSettingsTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings gets this activity as its SettingInterface so it can call back into
                // reloadText and updateTitle.
                SettingsFragment settingsFragment = new SettingsFragment();
                settingsFragment.setSettingInterface(PhoneMainActivity.this);
                new PhoneMenuHelper(getSupportFragmentManager(), PhoneMainActivity.this)
                        .setOpeningFragment(settingsFragment)
                        .setTitleWithResourceId(R.string.Settings)
                        .setMosaicImageButton(mosaicImageButton)
                        .setSlidingMenu(slidingMenu)
                        .build();
            }
        });

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // This lookup runs before the savedInstanceState check. After recreation the fragment
        // manager has already restored the player under its class-name tag, and the field must
        // point at that instance rather than stay null.
        radioPlayerFragment = (RadioPlayerFragment) fragmentManager.findFragmentByTag(RadioPlayerFragment.class.getSimpleName());
        // Runs only on first creation. On recreation the manager restores the shown fragments
        // itself, and replacing them here would discard that restored state.
        if (savedInstanceState == null) {
            Fragment home;
            // Mosaic mode opens on the tile grid. Otherwise the app opens on the player at the
            // launch intent's "position" extra, or 0 when the extra is absent.
            if (AppSetup.isMosaic()) {
                home = new MosaicFragment();
            } else {
                home = newRadioPlayerFragment(getIntent().getIntExtra("position", 0));
            }
            // The fragment is tagged with its class simple name. showRadioPlayer and the lookup
            // above find the player by that same tag.
            fragmentManager.beginTransaction().replace(R.id.mainFrameLayout, home, home.getClass().getSimpleName()).commit();
        }
        showStartMessages(this, (AdView) findViewById(R.id.adView));
        // Each back-stack change, whether from a menu screen opening, Back or the mosaic button,
        // refreshes the title and the mosaic button.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showTitleOfShownScreen(PhoneMainActivity.this, screenTitles);
            }
        });
    }

    /** After the back stack changed (and the pops and commits queued with it ran): the title a screen had when it
     * opened, shown again when Back returns to it, and on the phone the mosaic button unless the mosaic is shown. */
    static void showTitleOfShownScreen(final AppCompatActivity activity, final Map<Fragment, CharSequence> screenTitles) {
        // new Handler() binds to the calling thread's looper, so this method must be called on the
        // main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
                // Home screens always show the app name. A screen seen for the first time is
                // recorded with the current title, which has just been set for it. When Back
                // returns to a recorded screen, its title is restored. Example: open News and the
                // title becomes "News", which is recorded; open Links and "Links" is recorded;
                // press Back and News is shown again, so "News" comes back from the map.
                if (shown == null || shown instanceof RadioPlayerFragment || shown instanceof MosaicFragment)
                    activity.setTitle(R.string.app_name);
                else if (screenTitles.containsKey(shown))
                    activity.setTitle(screenTitles.get(shown));
                else
                    screenTitles.put(shown, activity.getTitle());
                // The mosaic button only matters in mosaic mode. It is hidden on the mosaic itself
                // and shown on every other screen, the player included.
                if (activity instanceof PhoneMainActivity && AppSetup.isMosaic())
                    ((PhoneMainActivity) activity).setMosaicButtonVisibilty(shown instanceof MosaicFragment ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** On opening a main screen: the update prompt, a push message the launch carries, and the banner ad. */
    static void showStartMessages(final AppCompatActivity activity, final AdView adView) {
        CommonCode commonCode = CommonCode.getInstance();
        // When the installed version is below the required minimum, the update popup is shown, and
        // the rest of the method still runs.
        if (!commonCode.checkForMinimumVersion())
            commonCode.showPopUp(activity);
        // Shows a text message carried by the launch intent as a popup. onNewIntent does the same
        // for later intents.
        commonCode.displayTextNotificationWithPopup(activity, activity.getIntent());
        // The banner is set up only when the app setup enables ads and CommonCode allows them
        // right now. Otherwise the adView keeps the visibility its layout gives it.
        if (AppSetup.isAdMode() && commonCode.isAdMobCanDisplay()) {
            try {
                // The ad unit id is read from the stored app-setup JSON. If the key is missing,
                // the method returns before the banner is shown or loaded.
                adView.setAdUnitId(AppSetup.getJsonObject(AppSetup.getPreference()).getString(AppSetup.admob_banner_android));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            adView.setVisibility(View.VISIBLE);
            // If the ad fails to load, CommonCode hides the banner again.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    commonCode.hideAddView(activity);
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // first launched the activity.
        setIntent(intent);
        CommonCode.getInstance().displayTextNotificationWithPopup(this, intent);
    }

    /** The top bar's right icon and share items (app-setup right_top_icon): true when the item was handled. */
    static boolean onTopBarItemSelected(AppCompatActivity activity, int itemId) {
        // The link defaults to the app's store page built from the package name. The setup's
        // android_app_link replaces it when that field is non-empty.
        String appLink = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        JSONObject appSetup = AppSetup.getJsonObject(AppSetup.getPreference());
        if (appSetup != null && !appSetup.optString("android_app_link").isEmpty())
            appLink = appSetup.optString("android_app_link");
        CommonCode commonCode = CommonCode.getInstance();
        String shareText = activity.getString(R.string.app_name);
        // When a song is known, the share text becomes "Artist - Song @ AppName"; otherwise it is
        // just the app name.
        if (commonCode.songName != null && !commonCode.songName.isEmpty())
            shareText = commonCode.artistName + " - " + commonCode.songName + " @ " + shareText;
        ShareDialog shareDialog = new ShareDialog(appLink, activity.getString(R.string.app_name), shareText, activity);
        if (itemId == R.id.action_right_bar) {
            // right_top_icon chooses the action. "Rank_App" opens the app link, and any other
            // value is treated as a module name, with "Favourite_Songs" and "Podcasts" mapped to
            // the menu's "Liked_Song" and "Podcast". Without a setup the value is "", which
            // openModule ignores because newMenuFragment returns null for it.
            String rightButton = appSetup == null ? "" : appSetup.optString(AppSetup.right_top_icon);
            if (rightButton.equals("Rank_App")) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
            } else if (activity instanceof PhoneMainActivity) {
                ((PhoneMainActivity) activity).openModule(rightButton.equals("Favourite_Songs") ? "Liked_Song"
                        : rightButton.equals("Podcasts") ? "Podcast" : rightButton);
            }
        } else if (itemId == R.id.action_facebook) {
            shareDialog.openFacebookShareDialog();
        } else if (itemId == R.id.action_twitter) {
            shareDialog.openTwitterDialog();
        } else if (itemId == R.id.action_share) {
            // Plain-text share: the share text and the app link on separate lines, offered through
            // the system chooser.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, shareText + "\n" + appLink);
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.app_name)));
        } else {
            // Unknown item ids return false so the caller can fall back to the framework's own
            // handling.
            return false;
        }
        return true;
    }

    /**
     * The new fragment is also stored in the field, so showRadioPlayer and the key handlers use
     * this same instance. The position is passed as the "position" argument.
     */
    private RadioPlayerFragment newRadioPlayerFragment(int position) {
        radioPlayerFragment = new RadioPlayerFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        radioPlayerFragment.setArguments(args);
        return radioPlayerFragment;
    }

    /** The screen a module of the menu opens, by the menu's module name; null when it has none. */
    static Fragment newMenuFragment(String module) {
        // Some screens answer to two names: Liked_Song and Favourite_Songs, and Mixcloud and
        // MixCloud. Chat opens the login screen.
        switch (module) {
            case "Last_Songs":
                return new RecentSongsFragment();
            case "Liked_Song":
            case "Favourite_Songs":
                return new FavoriteSongsFragment();
            case "Song_Request":
                return new SongRequestFragment();
            case "Alarm":
                return new AlarmClockFragment();
            case "News":
                return new com.dorvanix.unicornradio.fragments.NewsFragment();
            case "Schedule":
                return new com.dorvanix.unicornradio.fragments.WeekFragment();
            case "Events":
                return new com.dorvanix.unicornradio.fragments.EventListFragment();
            case "Links":
                return new com.dorvanix.unicornradio.fragments.LinksFragment();
            case "Social":
                return new com.dorvanix.unicornradio.fragments.SocialFragment();
            case "About":
                return new com.dorvanix.unicornradio.fragments.AboutFragment();
            case "RSS":
                return new com.dorvanix.unicornradio.fragments.RssFeedsFragments();
            case "Chat":
                return new LoginFragment();
            case "Playlist":
                return new PlaylistFragment();
            case "Podcast":
                return new com.dorvanix.unicornradio.fragments.PodcastsFragment();
            case "Gallery":
                return new com.dorvanix.unicornradio.fragments.GalleriesFragment();
            case "Polls":
                return new com.dorvanix.unicornradio.fragments.PollsFragment();
            case "Contact":
                return new com.dorvanix.unicornradio.fragments.ContactFragment();
            case "Youtube":
                // Youtube opens the generic YouTube screen when there is no setup or no
                // youtube_channel_id stored, and the channel screen otherwise.
                return AppSetup.getJsonObject(AppSetup.getPreference()) == null || AppSetup.getJsonObject(AppSetup.getPreference()).optString("youtube_channel_id").isEmpty()
                        ? new com.dorvanix.unicornradio.fragments.YouTubeFragment() : new com.dorvanix.unicornradio.fragments.YoutubeChannelFragment();
            case "SoundCloud":
                return new com.dorvanix.unicornradio.fragments.SoundCloudFragment();
            case "Mixcloud":
            case "MixCloud":
                return new com.dorvanix.unicornradio.fragments.MixCloudFragment();
            case "Programs":
                return new com.dorvanix.unicornradio.fragments.ProgramsFragment();
            case "Webcams":
                return new com.dorvanix.unicornradio.fragments.WebcamsFragment();
            case "MediaFire":
                // MediaFire opens with "root" set to true in its arguments.
                Fragment mediaFire = new com.dorvanix.unicornradio.fragments.MediaFireFramgment();
                Bundle rootArguments = new Bundle();
                rootArguments.putBoolean("root", true);
                mediaFire.setArguments(rootArguments);
                return mediaFire;
            default:
                // Returns null for Radio_Player, Live_Studio, Logout and any unknown name;
                // openModule handles the first three before calling here and ignores the null.
                return null;
        }
    }

    /** The title of a module's screen: the rename from menu-module.json, else its string resource. */
    static String menuTitle(AppCompatActivity activity, String module) {
        // valueOf throws IllegalArgumentException for a module with no CustomActionBarTitles
        // constant, such as Schedule or Mixcloud. The catch then looks up the string resource
        // named after the module.
        try {
            return CommonCode.getInstance().getActionBarTitle(CustomActionBarTitles.valueOf(module), activity);
        } catch (IllegalArgumentException e) {
            return CommonCode.getString(activity.getResources().getIdentifier(module, "string", activity.getPackageName()));
        }
    }

    /** A custom tab of the menu: dial its number, open its link in the browser, or show it in WebFragment. */
    static String openCustomTab(AppCompatActivity activity, JSONObject tab, int position) throws JSONException {
        CommonCode commonCode = CommonCode.getInstance();
        // Checked in this order: a phone-number tab dials, then an external link opens in the
        // browser. Both return null, so the caller leaves the title unchanged; only the web-view
        // path returns a title.
        String number = commonCode.isPhoneNumberType(tab);
        if (number != null) {
            commonCode.dialWithNumber(activity, number);
            return null;
        }
        String url = commonCode.isExternalWebURL(tab);
        if (url != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return null;
        }
        return commonCode.openWebFragmentCustomMenuItem(activity, tab, position);
    }

    public void openMenuItem(int position) {
        Object item = menuAdapter.getItem(position);
        if (item instanceof JSONObject) {
            try {
                // The menu is closed below even when reading the tab throws.
                String title = openCustomTab(this, (JSONObject) item, position);
                if (title != null)
                    updateTitle(title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (slidingMenu.isMenuShowing())
                slidingMenu.toggle();
        } else {
            // Any item that is not a JSONObject is cast to String, so MenuAdapter must return only
            // these two types.
            openModule((String) item);
        }
    }

    /**
     * Also reached from the top bar's right icon, with the mapped module name.
     */
    public void openModule(String module) {
        switch (module) {
            case "Radio_Player":
                showRadioPlayer();
                break;
            case "Live_Studio":
                startActivity(new Intent(this, LiveStudioActivity.class));
                break;
            case "Logout":
                // Logout clears the stored user and restarts at the splash screen. finish removes
                // this activity, so Back cannot return to the signed-in screen.
                UserDataModel.clearUser();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                break;
            default:
                Fragment fragment = newMenuFragment(module);
                if (fragment != null) {
                    new PhoneMenuHelper(getSupportFragmentManager(), this)
                            .setOpeningFragment(fragment)
                            .setMosaicImageButton(mosaicImageButton)
                            .setSlidingMenu(slidingMenu)
                            .build();
                    // The title comes from menuTitle. After the resulting back-stack change,
                    // showTitleOfShownScreen records it for this screen.
                    updateTitle(menuTitle(this, module));
                }
        }
    }

    private void showRadioPlayer() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops the entry named "MENU_STACK" and everything above it. When no entry has that name,
        // nothing is popped.
        fragmentManager.popBackStack("MENU_STACK", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // In mosaic mode the home screen is the mosaic, so the player is pushed on top under
        // "RADIO_STACK", unless a player is already in the manager. Without mosaic the player is
        // the home screen and no transaction is needed.
        if (AppSetup.isMosaic() && fragmentManager.findFragmentByTag(RadioPlayerFragment.class.getSimpleName()) == null) {
            // Reuses the kept instance; a new one at position 0 is created only when none exists.
            if (radioPlayerFragment == null)
                newRadioPlayerFragment(0);
            fragmentManager.beginTransaction().addToBackStack("RADIO_STACK")
                    .replace(R.id.mainFrameLayout, radioPlayerFragment, RadioPlayerFragment.class.getSimpleName()).commit();
        }
        if (slidingMenu.isMenuShowing())
            slidingMenu.toggle();
    }

    @Override
    public void updateTitle(String title) {
        setTitle(title);
    }

    /**
     * Every title change ends up here, including setTitle(int), which the framework routes through
     * this overload. The title is mirrored into the custom action-bar TextView, and the null check
     * covers calls made before onCreate found that view.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleTextView != null)
            titleTextView.setText(title);
    }

    public void setActionBarTitle(String title) {
        setTitle(title);
    }

    @Override
    public void reloadText() {
        menuAdapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.menuSettingsTextView)).setText(R.string.Settings);
        setTitle(R.string.Settings);
    }

    public void updateSelectedChannelID(String channelID) {
        // The adapter marks the row with this channel id, and notifyDataSetChanged redraws the
        // rows with the new mark.
        menuAdapter.selectedRadioID = channelID;
        menuAdapter.notifyDataSetChanged();
    }

    public RadioPlayerFragment getRadioPlayerFragment() {
        return radioPlayerFragment;
    }

    public void setRadioPlayerFragment(RadioPlayerFragment radioPlayerFragment) {
        this.radioPlayerFragment = radioPlayerFragment;
    }

    public void setMosaicButtonVisibilty(int visibility) {
        mosaicImageButton.setVisibility(visibility);
    }

    public void hideAdView() {
        findViewById(R.id.adView).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (menu) icon toggles the side menu.
        if (item.getItemId() == android.R.id.home) {
            slidingMenu.toggle();
            return true;
        }
        if (item.getItemId() == R.id.action_right_bar && getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof ChatFragment)
            return super.onOptionsItemSelected(item);    // the chat's own sign-out panel
        // Other items go to the shared top-bar handler first; ids it does not handle fall back to
        // super.
        return onTopBarItemSelected(this, item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open side menu. Only when the menu is closed does it pop the back
        // stack or finish.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses go to the player first while it is visible, and its onKeyDown reports
        // whether it consumed them. Otherwise, or when it did not consume them, default handling
        // applies.
        if (radioPlayerFragment != null && radioPlayerFragment.isVisible() && radioPlayerFragment.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key releases are routed the same way, so the player receives both halves of a press.
        if (radioPlayerFragment != null && radioPlayerFragment.isVisible() && radioPlayerFragment.onKeyUp(keyCode, event))
            return true;
        return super.onKeyUp(keyCode, event);
    }
}
