package com.dorvanix.unicornradio;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvanix.unicornradio.adapters.MenuAdapter;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.UserDataModel;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen on tablets: the menu, the radio player pane and the content frame R.id.mainFrameLayout side by side.
 */
public class TabletMainActivity extends AppCompatActivity {

    private MenuAdapter menuAdapter;
    private RadioPlayerFragment radioPlayerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablet_main);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Desing.getDesingColor("top_bar_color"))));
        setTitle(R.string.app_name);

        ListView menuListView = (ListView) findViewById(R.id.menuListView);
        menuListView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("menu_color")));
        menuAdapter = new MenuAdapter();
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenuItem(position);
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        radioPlayerFragment = (RadioPlayerFragment) fragmentManager.findFragmentByTag(RadioPlayerFragment.class.getSimpleName());
        if (radioPlayerFragment == null) {
            radioPlayerFragment = new RadioPlayerFragment();
            Bundle args = new Bundle();
            args.putInt("position", getIntent().getIntExtra("position", 0));
            radioPlayerFragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .replace(R.id.radioFrameLayout, radioPlayerFragment, RadioPlayerFragment.class.getSimpleName()).commit();
            if (AppSetup.isMosaic())
                showHideMosaic();
        }
    }

    public void openMenuItem(int position) {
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
            UserDataModel.clearUser();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            Fragment fragment = PhoneMainActivity.newMenuFragment((String) item);
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.popBackStack("MENU_STACK", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                CommonCode.getInstance().hideAddView(this);
                CommonCode.getInstance().addNewFragment(fragmentManager.beginTransaction(), fragment);
                setTitle(PhoneMainActivity.menuTitle(this, (String) item));
            }
        }
    }

    /** shows the channel mosaic in the content frame, or takes it away */
    public void showHideMosaic() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment mosaic = fragmentManager.findFragmentByTag(MosaicFragment.class.getSimpleName());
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
