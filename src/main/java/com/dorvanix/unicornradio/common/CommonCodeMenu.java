/*
 * Turns a menu item's JSON description into an action: dialing a phone number, opening an external
 * URL, or showing a WebFragment, plus hiding the ad banner and an alert that leads to the app's
 * settings page. isPhoneNumberType and isExternalWebURL only inspect the JSON and return a string
 * or null. A non-null number can go to dialWithNumber. openWebFragmentCustomMenuItem picks a
 * transaction style from the activity type and the fragment already on screen, then runs it
 * through the transaction helpers inherited from CommonTransactionFragment.
 */
package com.dorvanix.unicornradio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonKeys.AppSetup;
import com.dorvanix.unicornradio.common.CommonKeys.TypeString;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.dorvanix.unicornradio.fragments.WebFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCodeMenu extends CommonTransactionFragment {

    /**
     * Returns html_data only when both the type and html_data keys exist and type equals typeTrue,
     * ignoring case; in every other case it returns null.
     */
    public String isPhoneNumberType(JSONObject obj) throws JSONException {
        if (obj.has(AppSetup.type) && obj.has(AppSetup.html_data)) {
            String type = obj.getString(AppSetup.type);
            String number = obj.getString(AppSetup.html_data);
            if (type != null && type.equalsIgnoreCase(TypeString.typeTrue))
                return number;
        }
        return null;
    }

    public String isExternalWebURL(JSONObject obj) throws JSONException {
        // The version check runs first, so below 6.5 a missing type key never throws. From 6.5 on,
        // getString throws JSONException when type is absent, unlike the has() guards used
        // elsewhere.
        if (ServerUtilities.SERVER_API_VERSION() >= 6.5 && obj.getString(AppSetup.type).equalsIgnoreCase(TypeString.typeFalse)) {
            if (obj.has(AppSetup.is_external_url) && obj.getString(AppSetup.is_external_url).equalsIgnoreCase(TypeString.typeTrue)) {
                String url = obj.getString(AppSetup.url);
                if (url != null)
                    return url;
            }
        }
        return null;
    }

    public void dialWithNumber(Activity activity, String number) {
        // A null number is a silent no-op, so a null result from isPhoneNumberType can be passed
        // in directly.
        if (number == null)
            return;
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // Uri.encode escapes characters such as '#' so the whole number reaches the dialer.
            // ACTION_DIAL only prefills the number and does not place the call.
            intent.setData(Uri.parse("tel:" + Uri.encode(number)));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type string is a plan. "no" leaves the screen as it is, "addWithBackStackOnly" adds
     * without popping, "addWithBackStack" pops then adds, and "showWithAdd" pops then uses
     * addNewFragment. The title is returned in every case, and a missing title key throws even
     * when nothing was opened.
     */
    public String openWebFragmentCustomMenuItem(AppCompatActivity activity, JSONObject obj, int position) throws JSONException {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String type = "no";

        // The ad view is hidden before the plan is chosen, even when the plan turns out to be
        // "no".
        hideAddView(activity);

        if (activity instanceof PhoneMainActivity) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.mainFrameLayout);
            // A mosaic or player screen stays underneath, so the web page is stacked on top of it
            // without popping.
            if (fragment instanceof MosaicFragment || fragment instanceof RadioPlayerFragment) {
                type = "addWithBackStackOnly";
            } else if (fragment instanceof WebFragment && position == fragment.getArguments().getInt(CommonKeys.position, 0)) {
                type = "no";
            } else {
                type = "addWithBackStack";
            }
        } else {
            // Non-phone activities look the WebFragment up by tag. A missing position defaults to
            // -1, so for example, selecting position 2 while position 3 is shown gives
            // "showWithAdd".
            WebFragment webFragment = (WebFragment) fragmentManager.findFragmentByTag(WebFragment.class.getSimpleName());
            if (webFragment == null || webFragment.getArguments().getInt(CommonKeys.position, -1) != position) {
                type = "showWithAdd";
            } else {
                type = "no";
            }
        }

        if (!type.equalsIgnoreCase("no")) {

            Bundle bundle = new Bundle();
            // Optional keys are copied only when present, so WebFragment may receive a bundle
            // without url, type or html_data.
            if (obj.has(AppSetup.url))
                bundle.putString(AppSetup.url, obj.getString(AppSetup.url));
            if (obj.has(AppSetup.type))
                bundle.putString(AppSetup.type, obj.getString(AppSetup.type));
            if (obj.has(AppSetup.html_data))
                bundle.putString(AppSetup.html_data, obj.getString(AppSetup.html_data));
            bundle.putInt(CommonKeys.position, position);
            WebFragment fragment = new WebFragment();
            fragment.setArguments(bundle);

            // The other two plans first pop everything up to and including the "MENU_STACK" entry,
            // so repeated menu selections do not pile up on the back stack.
            if (!type.equalsIgnoreCase("addWithBackStackOnly"))
                fragmentManager.popBackStack("MENU_STACK", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (type.equalsIgnoreCase("showWithAdd")) {
                addNewFragment(fragmentTransaction, fragment);
            } else {
                addFragmentBackStack(fragmentTransaction, fragment);
            }
        }
        return obj.getString(AppSetup.title);
    }

    public void hideAddView(Activity activity) {
        if (activity != null) {
            if (activity instanceof PhoneMainActivity) {
                ((PhoneMainActivity) activity).hideAdView();
            } else if (activity instanceof TabletMainActivity) {
                ((TabletMainActivity) activity).hideAdView();
            }
        }
    }

    public void openWebFragmentWith(FragmentManager fragmentManager, String title, String url) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // The title goes under CommonKeys.title, whereas the menu path stores the URL under
        // AppSetup.url but passes no title in the bundle.
        bundle.putString(CommonKeys.title, title);
        bundle.putString(AppSetup.url, url);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        // Tablets replace the current fragment and phones add on top of it, both through
        // back-stack helpers.
        if (Desing.isTabletDevice()) {
            replaceFragmentBackStackNoClassName(fragmentTransaction, fragment);
        } else {
            addFragmentBackStackNoClassName(fragmentTransaction, fragment);
        }
    }

    public boolean isAdMobCanDisplay() {
        return true;
    }

    public void displayAlertMessage(String message, Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        // These flags open the settings screen in its own task and keep it out of
                        // history and the recents list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and starts nothing.
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
