/*
 * Runs the tablet main screen. onCreate colours the panes from the design colours, replaces the
 * action bar title with a custom view, and wires the settings entry and the menu list. It adds the
 * radio player fragment only once, reusing it by tag after re-creation. Menu taps go through
 * openMenuItem, which starts another activity, logs out, or opens a fragment through openFragment
 * with a title from PhoneMainActivity helpers. The mosaic toggles in and out of the content frame,
 * and key events reach the radio fragment before the activity. screenTitles is handed to
 * PhoneMainActivity on every back-stack change.
 */
package com.dorvanix.unicornradio;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.adapters.MenuAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.FadingImageView;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.UserDataModel;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.dorvanix.unicornradio.fragments.SettingsFragment;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Main screen on tablets: the menu, the radio player pane and the content frame R.id.mainFrameLayout side by side.
 */
public class TabletMainActivity extends AppCompatActivity implements SettingsFragment.SettingInterface, RadioPlayerFragment.RadioInterface {

    private MenuAdapter menuAdapter;
    private RadioPlayerFragment radioPlayerFragment;
    private TextView titleTextView;
    /**
     * Weak keys let fragments that are no longer referenced drop out of the map without explicit
     * removal.
     */
    private final Map<Fragment, CharSequence> screenTitles = new WeakHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablet_main);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Desing.getDesingColor("top_bar_color"))));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_title);
        // Looked up before setTitle below runs, so the overridden setTitle can copy the title into
        // the custom view; while this field is null, that override only sets the activity title.
        titleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.actionBarTitleTextView);
        setTitle(R.string.app_name);
        View mosaicImageButton = actionBar.getCustomView().findViewById(R.id.mosaicImageButton);
        // The mosaic button is shown only when AppSetup.isMosaic() is true.
        mosaicImageButton.setVisibility(AppSetup.isMosaic() ? View.VISIBLE : View.GONE);
        mosaicImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideMosaic();
            }
        });

        findViewById(R.id.mainFrameLayout).setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        findViewById(R.id.menuFrame).setBackgroundColor(Color.parseColor(Desing.getDesingColor("menu_color")));
        findViewById(R.id.menuSettingsTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsFragment settingsFragment = new SettingsFragment();
                settingsFragment.setSettingInterface(TabletMainActivity.this);
                openFragment(settingsFragment, getString(R.string.Settings));
            }
        });
        ListView menuListView = (ListView) findViewById(R.id.menuListView);
        menuAdapter = new MenuAdapter();
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenuItem(position);
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After re-creation the fragment manager restores the player under its class-name tag;
        // creating one only when the lookup fails keeps a single player fragment instead of adding
        // a second.
        radioPlayerFragment = (RadioPlayerFragment) fragmentManager.findFragmentByTag(RadioPlayerFragment.class.getSimpleName());
        if (radioPlayerFragment == null) {
            radioPlayerFragment = new RadioPlayerFragment();
            Bundle args = new Bundle();
            // The launching intent's "position" (default 0) becomes the player's starting
            // argument.
            args.putInt("position", getIntent().getIntExtra("position", 0));
            radioPlayerFragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .replace(R.id.radioFrameLayout, radioPlayerFragment, RadioPlayerFragment.class.getSimpleName()).commit();
            // The mosaic opens automatically only on a fresh start, not when the player fragment
            // was restored.
            if (AppSetup.isMosaic())
                showHideMosaic();
        }
        // Set on every create, for a new or a restored fragment alike, so the callback always
        // points at this activity instance.
        radioPlayerFragment.setRadioInterface(this);
        PhoneMainActivity.showStartMessages(this, (AdView) findViewById(R.id.adView));
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                PhoneMainActivity.showTitleOfShownScreen(TabletMainActivity.this, screenTitles);
            }
        });
    }

    /** the selected channel's picture in the radio pane's logo area, picked as on the phone;
     * posted, since the first call comes while the pane's view is still being made */
    @Override
    public void changeRadioImage(final JSONObject station) {
        // thumb_360 is preferred, then bg_image, then the design's logo banner; spaces are encoded
        // as %20 before loading.
        String logoUrl = station.optString("thumb_360").isEmpty() ? station.optString("bg_image") : station.optString("thumb_360");
        final String url = (logoUrl.isEmpty() ? Desing.logoBanner() : logoUrl).replace(" ", "%20");
        findViewById(R.id.radioFrameLayout).post(new Runnable() {
            @Override
            public void run() {
                FadingImageView logoImageView = (FadingImageView) findViewById(R.id.bannerImageView);
                // The null check skips loading when the pane's layout has no banner view.
                if (logoImageView != null)
                    logoImageView.setImageUrl(url, AppController.getInstance().getImageLoader());
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent rather than the one that
        // first started the activity.
        setIntent(intent);
        CommonCode.getInstance().displayTextNotificationWithPopup(this, intent);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleTextView != null)
            titleTextView.setText(title);
    }

    @Override
    public void reloadText() {
        // Refreshes menu labels and the settings label after a text reload, and retitles the
        // screen as Settings, since this callback is registered on the settings fragment.
        menuAdapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.menuSettingsTextView)).setText(R.string.Settings);
        setTitle(R.string.Settings);
    }

    private void openFragment(Fragment fragment, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops back-stack entries down to and including the last one named "MENU_STACK" before the
        // new fragment is added; if no entry has that name, nothing is popped.
        fragmentManager.popBackStack("MENU_STACK", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        CommonCode.getInstance().hideAddView(this);
        CommonCode.getInstance().addNewFragment(fragmentManager.beginTransaction(), fragment);
        setTitle(title);
    }

    public void openMenuItem(int position) {
        // Menu items are either JSONObjects for custom tabs or strings naming a built-in screen; a
        // null title from openCustomTab leaves the current title unchanged.
        Object item = menuAdapter.getItem(position);
        if (item instanceof JSONObject) {
            try {
                String title = PhoneMainActivity.openCustomTab(this, (JSONObject) item, position);
                if (title != null)
                    setTitle(title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("Live_Studio".equals(item)) {
            startActivity(new Intent(this, LiveStudioActivity.class));
        } else if ("Logout".equals(item)) {
            // Logout clears the user, restarts from the splash screen and finishes this activity,
            // so back does not return here.
            UserDataModel.clearUser();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            // Any item that is not a JSONObject is cast to String here; when newMenuFragment
            // returns null for it, nothing is opened.
            Fragment fragment = PhoneMainActivity.newMenuFragment((String) item);
            if (fragment != null)
                openFragment(fragment, PhoneMainActivity.menuTitle(this, (String) item));
        }
    }

    /** shows the channel mosaic in the content frame, or takes it away */
    public void showHideMosaic() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment mosaic = fragmentManager.findFragmentByTag(MosaicFragment.class.getSimpleName());
        // With no mosaic present, menu screens are cleared and a new mosaic is tagged by class
        // name so the next call finds it. With one present, it is removed. The mosaic is never put
        // on the back stack, so back does not remove it.
        if (mosaic == null) {
            fragmentManager.popBackStack("MENU_STACK", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.mainFrameLayout, new MosaicFragment(),
                    MosaicFragment.class.getSimpleName()).commit();
        } else {
            fragmentManager.beginTransaction().remove(mosaic).commit();
        }
    }

    public RadioPlayerFragment getRadioPlayerFragment() {
        return radioPlayerFragment;
    }

    public void hideAdView() {
        findViewById(R.id.adView).setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The radio fragment handles the key first; the activity's default handling runs only when
        // the fragment returns false.
        if (radioPlayerFragment.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (radioPlayerFragment.onKeyUp(keyCode, event))
            return true;
        return super.onKeyUp(keyCode, event);
    }
}
