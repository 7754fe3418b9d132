/*
 * Shows a screen listing the station's social accounts plus three share buttons, all driven by
 * JSON settings read from stored preferences. onCreate picks the link to share, and onCreateView
 * inflates the layout and hands it to initViews. initViews finds the views, loads the social,
 * contact, design and channel JSON, then runs one init method per network. Each init method hides
 * its row when no usable URL is set, or styles it for light or dark mode and for tablet or phone.
 * onClick sends row taps to openWebsite, which pushes a WebFragment, and share taps to three share
 * methods that build a message from share_text or from a formatted fallback naming the current
 * station.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.ShareDialog;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Social;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click listener for every row and share button, and onClick tells them
 * apart by view id.
 */
public class SocialFragment extends Fragment implements View.OnClickListener {
    TableRow facebookTableRow;
    TableRow twitterTableRow;
    TableRow youtubeTableRow;
    TableRow instagramTableRow;

    /**
     * These JSON fields stay null until initViews fills them, so anything that reads them must run
     * after onCreateView.
     */
    JSONObject socialJsonObject;
    JSONObject contactJsonObject;
    JSONArray stationsJsonArray;
    JSONObject desingJsonObject;
    /**
     * Created in onCreate and used in two places: it goes to the Facebook ShareDialog, and
     * onActivityResult forwards results to it.
     */
    CallbackManager callbackManager;

    TextView socialTitleTextView;

    ImageView shareImageView;
    TextView shareTextView;
    ImageView shareFacebookImageView;
    ImageView tweetTwitterImageView;
    private static final String share_message_listening = "I'm listening now to \"%s\" on %s";
    /**
     * Set once in onCreate. Facebook and Twitter sharing pass it to ShareDialog, and
     * shareWithDefault appends it to the message.
     */
    private String appLinkForShare = null;

    // Divider
    ImageView titleDividerImageView;
    /**
     * These per-row divider images are only changed on tablets; on phones they keep their layout
     * defaults.
     */
    ImageView facebbokDividerImageView;
    ImageView twitterDividerImageView;
    ImageView instagramDividerImageView;
    ImageView youtubeDividerImageView;

    TextView facebookTextView;
    TextView twitterTextView;
    TextView instagramTextView;
    TextView youtubeTextView;

    ImageView facebookImageView;
    ImageView twitterImageView;
    ImageView instagramImageView;
    ImageView youtubeImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment never gets onCreateOptionsMenu, and the phone menu items
        // below would not be adjusted.
        setHasOptionsMenu(true);
        callbackManager = CallbackManager.Factory.create();
        // Default share link: a store page URL built from the running app's package name. It is
        // used when setup data gives no link.
        String defaultLink = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        // If setup data exists it may override the default link; when it is null the default
        // stays.
        JSONObject defaultObject = AppSetup.getJsonObject(AppSetup.getPreference());

        if (defaultObject != null) {
            try {

                // Phones read android_app_link and tablets read tablet_app_link. A missing key
                // throws JSONException, which is caught, so defaultLink is kept.
                String link = !CommonCode.isTablet(getActivity()) ? defaultObject.getString("android_app_link") : defaultObject.getString("tablet_app_link");
                // A null or empty configured link falls back to the store link, so appLinkForShare
                // is never left empty by this path.
                defaultLink = link != null && !link.isEmpty() ? link : defaultLink;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        appLinkForShare = defaultLink;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets callbacks registered on callbackManager by the Facebook share
        // flow receive its outcome; without it they would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_* attributes on the layout's root are not
        // resolved against the container.
        View rootView = inflater.inflate(R.layout.social_layout, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Tablets leave the menu as the host built it.
        if (Desing.isTabletDevice()) return;
        // On phones the first three items are hidden and disabled and the fourth is shown. The
        // menu must have at least four items, or getItem throws IndexOutOfBoundsException.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);

    }

    public void initViews(View rootView) {
        facebookTableRow = (TableRow) rootView.findViewById(R.id.facebookTableRow);
        twitterTableRow = (TableRow) rootView.findViewById(R.id.twitterTableRow);
        instagramTableRow = (TableRow) rootView.findViewById(R.id.instagramTableRow);
        youtubeTableRow = (TableRow) rootView.findViewById(R.id.youtubeTableRow5);

        socialTitleTextView = (TextView) rootView.findViewById(R.id.socialTitleTextView);
        shareTextView = (TextView) rootView.findViewById(R.id.socialShareTextView);
        shareFacebookImageView = (ImageView) rootView.findViewById(R.id.shareFacebookImageView);
        tweetTwitterImageView = (ImageView) rootView.findViewById(R.id.shareTwitterImageView);
        // Devider
        titleDividerImageView = (ImageView) rootView.findViewById(R.id.titleDividerImageView);
        facebbokDividerImageView = (ImageView) rootView.findViewById(R.id.facebbokDividerImageView);
        twitterDividerImageView = (ImageView) rootView.findViewById(R.id.twitterDividerImageView);
        instagramDividerImageView = (ImageView) rootView.findViewById(R.id.instegramDividerImageView);
        youtubeDividerImageView = (ImageView) rootView.findViewById(R.id.youtubeDividerImageView);
        // Init Json
        socialJsonObject = Social.getJsonObject(Social.getPreference());
        contactJsonObject = Contact.getJsonObject(Contact.getPreference());
        desingJsonObject = Desing.getJsonObject(Desing.getPreference());
        stationsJsonArray = Channel.getJsonObject(Channel.getPreference());


        shareImageView = (ImageView) rootView.findViewById(R.id.shareImageView);
        FontHelper.applyRegularFontOnTextView(socialTitleTextView);
        FontHelper.applyRegularFontOnTextView(shareTextView);


        // Each call may set its row to GONE, so the final list shows only the networks that have a
        // usable URL.
        initFacebook();
        initInstagram();
        initTwitter();
        initYoutube();


        // Light mode uses dark gray text and a black share icon, while dark mode uses light gray
        // and white. On tablets the title divider image also follows the mode.
        if (Desing.isLightMode()) {
            socialTitleTextView.setTextColor(Color.DKGRAY);
            shareTextView.setTextColor(Color.DKGRAY);
            shareImageView.setColorFilter(Color.BLACK);
            if (Desing.isTabletDevice())
                titleDividerImageView.setImageResource(R.mipmap.light_devider);
        } else {
            shareImageView.setColorFilter(Color.WHITE);
            socialTitleTextView.setTextColor(Color.LTGRAY);
            shareTextView.setTextColor(Color.LTGRAY);
            if (Desing.isTabletDevice())
                titleDividerImageView.setImageResource(R.mipmap.dark_devider);
        }

        // Both string resources are format strings that take the app name as their single
        // argument.
        socialTitleTextView.setText(String.format(getString(R.string.social_like_follow), getString(R.string.app_name)));
        shareTextView.setText(String.format(getString(R.string.social_share), getString(R.string.app_name)));
        // On phones the screen background comes from the design's background_color.
        // Color.parseColor throws IllegalArgumentException if that string is not a valid color.
        if (!Desing.isTabletDevice())
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));

        // Set Listener

        facebookTableRow.setOnClickListener(this);
        // Listeners are set on every row, but a row made GONE by its init method cannot be tapped,
        // so onClick only sees networks that have a URL.
        twitterTableRow.setOnClickListener(this);
        youtubeTableRow.setOnClickListener(this);
        instagramTableRow.setOnClickListener(this);
        shareFacebookImageView.setOnClickListener(this);
        tweetTwitterImageView.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
    }

    /**
     * Sets up the Facebook row, and initTwitter, initYoutube and initInstagram follow the same
     * steps: hide if unset, else color and icon by mode, tablet dividers, and a phone press
     * background.
     */
    public void initFacebook() {
        // The row's label and icon are found by their "text" and "image" tags, so the row layout
        // must tag its children that way.
        TextView facebookTextView = (TextView) facebookTableRow.findViewWithTag("text");
        ImageView facebookImageView = (ImageView) facebookTableRow.findViewWithTag("image");
        FontHelper.applyRegularFontOnTextView(facebookTextView);

        try {

            if (socialJsonObject.getString("facebook").equals("http://") || socialJsonObject.getString("facebook").isEmpty()) {
                facebookTableRow.setVisibility(View.GONE);
                if (Desing.isTabletDevice())
                    facebbokDividerImageView.setVisibility(View.GONE);
                return;
            }

            if (Desing.isLightMode()) {
                facebookTextView.setTextColor(Color.BLACK);
                facebookImageView.setImageResource(R.mipmap.light_facebook);

                if (Desing.isTabletDevice()) {
                    // On tablets the mode-specific divider image is set as the row's divider
                    // drawable and also shown in the separate divider view.
                    facebookTableRow.setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.light_devider, null));
                    facebbokDividerImageView.setImageResource(R.mipmap.light_devider);
                }

            } else {
                facebookTextView.setTextColor(Color.WHITE);
                facebookImageView.setImageResource(R.mipmap.dark_facebook);

                if (Desing.isTabletDevice()) {
                    facebookTableRow.setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.dark_devider, null));
                    facebbokDividerImageView.setImageResource(R.mipmap.dark_devider);
                }
            }

            // Phones get a StateListDrawable, which uses the first state set that matches in the
            // order added. Pressed, focused, selected and activated all show the custom gradient,
            // and any other non-activated state shows the tap gradient. For example, a row that is
            // pressed but not activated matches the pressed entry first.
            if (!Desing.isTabletDevice()) {
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{-android.R.attr.state_activated}, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                facebookTableRow.setBackground(states);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void initTwitter() {
        TextView twitterTextView = (TextView) twitterTableRow.findViewWithTag("text");
        ImageView twitterImageView = (ImageView) twitterTableRow.findViewWithTag("image");

        FontHelper.applyRegularFontOnTextView(twitterTextView);
        try {

            if (socialJsonObject.getString("twitter").equals("http://") || socialJsonObject.getString("twitter").isEmpty()) {
                twitterTableRow.setVisibility(View.GONE);
                if (Desing.isTabletDevice())
                    twitterDividerImageView.setVisibility(View.GONE);
                return;
            }

            if (Desing.isLightMode()) {
                twitterTextView.setTextColor(Color.BLACK);
                twitterImageView.setImageResource(R.mipmap.light_twitter);
                if (Desing.isTabletDevice()) {
                    twitterTableRow.setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.light_devider, null));
                    twitterDividerImageView.setImageResource(R.mipmap.light_devider);
                }

            } else {
                twitterTextView.setTextColor(Color.WHITE);
                twitterImageView.setImageResource(R.mipmap.dark_twitter);
                if (Desing.isTabletDevice()) {
                    twitterTableRow.setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.light_devider, null));
                    twitterDividerImageView.setImageResource(R.mipmap.dark_devider);
                }
            }

            if (!Desing.isTabletDevice()) {
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{-android.R.attr.state_activated}, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                twitterTableRow.setBackground(states);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * YouTube row setup, reading the "youtube" key and the row found by the youtubeTableRow5 id.
     */
    public void initYoutube() {
        TextView youtubeTextView = (TextView) youtubeTableRow.findViewWithTag("text");
        ImageView youtubeImageView = (ImageView) youtubeTableRow.findViewWithTag("image");

        FontHelper.applyRegularFontOnTextView(youtubeTextView);
        try {
            if (socialJsonObject.getString("youtube").equals("http://") || socialJsonObject.getString("youtube").isEmpty()) {
                youtubeTableRow.setVisibility(View.GONE);
                if (Desing.isTabletDevice())
                    youtubeDividerImageView.setVisibility(View.GONE);
                return;
            }

            if (Desing.isLightMode()) {
                youtubeTextView.setTextColor(Color.BLACK);
                youtubeImageView.setImageResource(R.mipmap.light_youtube);
                if (Desing.isTabletDevice()) {
                    youtubeTableRow.setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.light_devider, null));
                    youtubeDividerImageView.setImageResource(R.mipmap.light_devider);
                }

            } else {
                youtubeTextView.setTextColor(Color.WHITE);
                youtubeImageView.setImageResource(R.mipmap.dark_youtube);

                if (Desing.isTabletDevice()) {
                    youtubeTableRow.setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.light_devider, null));
                    youtubeDividerImageView.setImageResource(R.mipmap.dark_devider);
                }
            }

            if (!Desing.isTabletDevice()) {
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{-android.R.attr.state_activated}, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                youtubeTableRow.setBackground(states);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Instagram row setup. It runs before initTwitter in initViews, but the order does not matter
     * because each method touches only its own row.
     */
    public void initInstagram() {
        TextView instagramTextView = (TextView) instagramTableRow.findViewWithTag("text");
        ImageView instagramImageView = (ImageView) instagramTableRow.findViewWithTag("image");

        FontHelper.applyRegularFontOnTextView(instagramTextView);
        try {

            if (socialJsonObject.getString("instagram").equals("http://") || socialJsonObject.getString("instagram").isEmpty()) {
                instagramTableRow.setVisibility(View.GONE);
                if (Desing.isTabletDevice())
                    instagramDividerImageView.setVisibility(View.GONE);
                return;
            }

            if (Desing.isLightMode()) {
                instagramTextView.setTextColor(Color.BLACK);
                instagramImageView.setImageResource(R.mipmap.light_instagram);
                if (Desing.isTabletDevice()) {
                    instagramTableRow.setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.light_devider, null));
                    instagramDividerImageView.setImageResource(R.mipmap.light_devider);
                }
            } else {
                instagramTextView.setTextColor(Color.WHITE);
                instagramImageView.setImageResource(R.mipmap.dark_instagram);
                if (Desing.isTabletDevice()) {
                    instagramTableRow.setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.light_devider, null));
                    instagramDividerImageView.setImageResource(R.mipmap.dark_devider);
                }
            }

            if (!Desing.isTabletDevice()) {
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                states.addState(new int[]{-android.R.attr.state_activated}, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                instagramTableRow.setBackground(states);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Row ids open the matching social URL, and the three share ids start the matching share
        // flow. Any other id does nothing.
        switch (v.getId()) {
            case R.id.facebookTableRow:
                try {
                    openWebsite("Facebook", socialJsonObject.getString("facebook"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.twitterTableRow:

                try {
                    openWebsite("Twitter", socialJsonObject.getString("twitter"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.instagramTableRow:
                try {
                    openWebsite("Instagram", socialJsonObject.getString("instagram"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // This id must match the one used in initViews, or YouTube taps fall through the
            // switch.
            case R.id.youtubeTableRow5:
                try {
                    openWebsite("YouTube", socialJsonObject.getString("youtube"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.shareFacebookImageView:
                shareOnFacebook();
                break;
            case R.id.shareTwitterImageView:
                tweetTwitter();
                break;
            case R.id.shareImageView:
                shareWithDefault();
                break;
        }

    }

    /**
     * Builds a WebFragment whose arguments hold the display title and the URL under the keys
     * "title" and "url".
     */
    public void openWebsite(String title, String url) {
        // hideAddView on the shared CommonCode instance runs before the web page is shown.
        CommonCode.getInstance().hideAddView(getActivity());
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        webFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Tablets replace the contents of mainFrameLayout, while phones add the web page on top
        // and keep this fragment underneath. Both paths add the transaction to the "MENU_STACK"
        // back stack, so Back returns here.
        if (Desing.isTabletDevice()) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).
                    replace(R.id.mainFrameLayout, webFragment).addToBackStack("MENU_STACK").commit();
        } else {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).
                    add(R.id.mainFrameLayout, webFragment).addToBackStack("MENU_STACK").commit();
        }
    }

    public void shareOnFacebook() {
        try {
            // share_text wins when it is non-empty. Otherwise the fallback uses the channel at
            // index Channel.getCurrentStation(). An index outside stationsJsonArray throws
            // JSONException, which is caught, so no dialog opens.
            String msg = socialJsonObject.getString("share_text").isEmpty() || socialJsonObject.getString("share_text") == null ? String.format(share_message_listening,
                    stationsJsonArray.getJSONObject(Channel.getCurrentStation()).getString("channel_name"),
                    getString(R.string.app_name)) : socialJsonObject.getString("share_text");
            // The Facebook dialog gets the share link, two resource strings, the message, the
            // design's logobanner value and callbackManager. A missing logobanner key throws and
            // skips the dialog.
            ShareDialog fbShareDialog = new ShareDialog(appLinkForShare, getString(R.string.share_by_listen_two_my_radio), getString(R.string.app_name),
                    msg, desingJsonObject.getString("logobanner"), callbackManager, getActivity());

            fbShareDialog.openFacebookShareDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same message as shareOnFacebook and opens the Twitter dialog with the share link,
     * a fixed string and the message.
     */
    public void tweetTwitter() {
        try {
            String msg = socialJsonObject.getString("share_text").isEmpty() || socialJsonObject.getString("share_text") == null ? String.format(share_message_listening,
                    stationsJsonArray.getJSONObject(Channel.getCurrentStation()).getString("channel_name"),
                    getString(R.string.app_name)) : socialJsonObject.getString("share_text");
            ShareDialog twitterShareDialog = new ShareDialog(appLinkForShare, "WaveCastApp", msg, getActivity());
            twitterShareDialog.openTwitterDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the device's default share flow. The link is joined into the text because the default
     * share flow is given only the app name and one message string.
     */
    public void shareWithDefault() {
        try {
            // The chosen text is followed by a newline and appLinkForShare. For example, share
            // text "Tune in!" becomes "Tune in!" + "\n" + the link from onCreate.
            String msg = (socialJsonObject.getString("share_text").isEmpty() || socialJsonObject.getString("share_text") == null ? String.format(share_message_listening,
                    stationsJsonArray.getJSONObject(Channel.getCurrentStation()).getString("channel_name"),
                    getString(R.string.app_name)) : socialJsonObject.getString("share_text")) + "\n" + appLinkForShare;
            // The app name is passed along with the combined message. A JSONException from the
            // lookups above skips this call and only prints the stack trace.
            CommonCode.getInstance().openDefaultShareOptionWith(getActivity(), getString(R.string.app_name), msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
