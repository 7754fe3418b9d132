/*
 * Builds a contact screen from stored JSON settings. Each contact channel (inbox, phone, email,
 * SMS, website, whatsapp, telegram, waze, Google navigation) is a table row that is shown or
 * hidden depending on whether its key holds a value, and tapping a row starts an intent or opens
 * another fragment. onCreateView inflates the layout and hands it to initViews, which finds the
 * views, loads contactJsonObject and then runs one init method per row plus initMap; every one of
 * them reads contactJsonObject, so it must be loaded first. Styling depends on Desing.isLightMode
 * and Desing.isTabletDevice: phones get pressed-state gradients on the rows and tablets get themed
 * divider images. The fragment forwards its lifecycle callbacks to the embedded MapView, and
 * onMapReady places a marker from the "lat" and "lng" keys.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for every row and its own map-ready callback, so onClick
 * and onMapReady are the entry points for taps and for the asynchronously loaded map.
 */
public class ContactFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Clickable rows, one per channel. Each init method finds a TextView tagged "text" inside its
     * row, and every init method except those for waze and google also finds an ImageView tagged
     * "image".
     */
    TableRow recordTableRow, phoneTableRow, mailTableRow, smsTableRow, siteTableRow, googleTableRow, wazeTableRow, whatsappRow, telegramRow;
    /**
     * Title, plus the address and extra-details texts shown under the map; initViews gives all
     * three the regular font.
     */
    TextView contactTitleTextView, addressTextView, descriptionTextView;
    /**
     * Dividers that are themed only on tablets. An init method hides its row's divider along with
     * the row when the channel is empty, and otherwise sets the light or dark divider image.
     * siteDivierImageView is set by the site, whatsapp and telegram init methods, so the last of
     * them to run decides its final image.
     */
    ImageView titleDividerImageView, siteDivierImageView, recordDividerImageView,
            phoneDividerImageView, wazeDivierImageView, emailDividerImageView, smsDividerImageView,
            mapDividerImageView;
    /**
     * Contact settings, read once in initViews and used by every init and click method. getString
     * throws JSONException for a missing key, and each method catches it.
     */
    JSONObject contactJsonObject;
    /**
     * Holds the map and its texts; initMap hides the whole block when "real_address" is empty.
     */
    LinearLayout mapLinearLayout;
    MapFragment mapFragment;

    /**
     * Embedded map. The fragment forwards onCreate, onResume, onPause, onDestroy and onLowMemory
     * to it, as MapView requires of its host.
     */
    MapView mapView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout attributes of the root element that depend on a parent are
        // not applied.
        View view = inflater.inflate(R.layout.contact_layout, null);
        // initViews must run first because it assigns mapView, which the next line uses.
        initViews(view);
        // Hands the saved state to the map; MapView expects this call before it is resumed.
        mapView.onCreate(savedInstanceState);

        // Without this, the system never calls onCreateOptionsMenu below for this fragment.
        this.setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Tablets keep the menu exactly as the activity built it.
        if (Desing.isTabletDevice()) {
            return;
        }

        // On phones the menu must hold at least four items, or these calls throw
        // IndexOutOfBoundsException. The first three items are hidden and disabled and the fourth
        // is shown.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);

        menu.getItem(3).setVisible(true);
    }

    @Override
    public void onResume() {
        // Resumes the map as the fragment becomes visible.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause that happens before onCreateView has assigned mapView.
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Lets the map release cached data when the system is low on memory.
        mapView.onLowMemory();
    }

    /**
     * Sets up the screen in a fixed order: find the views, load the JSON, apply fonts, run the
     * per-row init methods, theme the title, set up the address-based rows and the map, and
     * finally register the click listeners.
     */
    public void initViews(View view) {

        recordTableRow = view.findViewById(R.id.recordTableRow);
        phoneTableRow = view.findViewById(R.id.callTableRow);
        mailTableRow = view.findViewById(R.id.emailTableRow);
        smsTableRow = view.findViewById(R.id.smsTableRow);
        // The website, whatsapp and telegram rows use the ids siteTableRow5, siteTableRow6 and
        // siteTableRow7. onClick dispatches on these same ids.
        siteTableRow = view.findViewById(R.id.siteTableRow5);
        whatsappRow=view.findViewById(R.id.siteTableRow6);
        telegramRow=view.findViewById(R.id.siteTableRow7);
        contactTitleTextView = view.findViewById(R.id.contactTitleTextView);
        titleDividerImageView = view.findViewById(R.id.titleDividerImageView);
        recordDividerImageView = view.findViewById(R.id.recordDividerImageView);
        phoneDividerImageView = view.findViewById(R.id.phoneDividerImageView);
        emailDividerImageView = view.findViewById(R.id.emailDividerImageView);
        smsDividerImageView = view.findViewById(R.id.smsDividerImageView);
        siteDivierImageView = view.findViewById(R.id.siteDivierImageView);
        mapDividerImageView = view.findViewById(R.id.mapDividerImageView);
        wazeDivierImageView = view.findViewById(R.id.wazeDivierImageView);
        wazeTableRow = view.findViewById(R.id.wazeTableRow);
        googleTableRow = view.findViewById(R.id.googleTableRow);
        mapLinearLayout = view.findViewById(R.id.mapLinearLayout);
        mapView = view.findViewById(R.id.mapView);
        addressTextView = view.findViewById(R.id.adressTextView);
        descriptionTextView = view.findViewById(R.id.descriptionTextView);

        // Loaded before any init call below, since all of them read contactJsonObject.
        contactJsonObject = Contact.getJsonObject(Contact.getPreference());

        FontHelper.applyRegularFontOnTextView(contactTitleTextView);
        FontHelper.applyRegularFontOnTextView(addressTextView);
        FontHelper.applyRegularFontOnTextView(descriptionTextView);

        // Each init method hides its row when the matching key is empty. Otherwise it applies
        // light or dark text colors and icons, plus a pressed-state background on phones.
        initRecord();
        initPhone();
        initEmail();
        initSms();
        initSite();
        initwhatsapp();
        initTelegram();

        // Themes the title text; the divider image under the title is replaced only on tablets.
        if (Desing.isLightMode()) {
            contactTitleTextView.setTextColor(Color.DKGRAY);
            if (Desing.isTabletDevice())
                titleDividerImageView.setImageResource(R.mipmap.light_devider);
        } else {
            contactTitleTextView.setTextColor(Color.LTGRAY);
            if (Desing.isTabletDevice())
                titleDividerImageView.setImageResource(R.mipmap.dark_devider);
        }

        // Waze, google and the map all depend on the "real_address" key, so an empty address hides
        // all three.
        initWaze();
        initGoogle();
        initMap();

        // Listeners are also set on rows the init methods hid; a GONE row receives no taps.
        recordTableRow.setOnClickListener(this);
        phoneTableRow.setOnClickListener(this);
        mailTableRow.setOnClickListener(this);
        smsTableRow.setOnClickListener(this);
        siteTableRow.setOnClickListener(this);
        wazeTableRow.setOnClickListener(this);
        googleTableRow.setOnClickListener(this);
        whatsappRow.setOnClickListener(this);
        telegramRow.setOnClickListener(this);

        // Phones paint the whole screen with the configured background color. Color.parseColor
        // throws IllegalArgumentException if the stored string is not a color it accepts, such as
        // "#RRGGBB".
        if (!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
    }

    /**
     * The record row opens the inbox fragment. It shows only when "inbox-tab" is exactly "Show",
     * so any other value, including "show", hides it.
     */
    public void initRecord() {
        TextView textView = recordTableRow.findViewWithTag("text");
        ImageView imageView = recordTableRow.findViewWithTag("image");

        FontHelper.applyRegularFontOnTextView(textView);

        try {
            // A missing "inbox-tab" key throws JSONException, which skips both branches and leaves
            // the row visible with its layout defaults.
            if (!contactJsonObject.getString("inbox-tab").equals("Show")) {

                recordTableRow.setVisibility(View.GONE);

                if (Desing.isTabletDevice())
                    recordDividerImageView.setVisibility(View.GONE);

            } else {

                // Light mode uses black text with light_ icons and dividers; dark mode uses white
                // text with dark_ ones.
                if (Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_contact);

                    if (Desing.isTabletDevice())
                        recordDividerImageView.setImageResource(R.mipmap.light_devider);
                } else {
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_contact);
                    if (Desing.isTabletDevice())
                        recordDividerImageView.setImageResource(R.mipmap.dark_devider);
                }


                // Phones only. A StateListDrawable picks the first entry, in the order added,
                // whose state set matches the row. A pressed, focused, selected or activated row
                // gets the custom gradient. An idle row has none of those four states, so only the
                // final not-activated entry matches it, and it gets the tap gradient.
                if (!Desing.isTabletDevice()) {
                    StateListDrawable drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    // The minus sign means the state is absent. Every row is either activated or
                    // not, so at least one entry always matches.
                    drawable.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    recordTableRow.setBackground(drawable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone row is hidden when "phone" is an empty string; tapping it passes the number to
     * CommonCode.dialWithNumber.
     */
    public void initPhone() {
        TextView textView = phoneTableRow.findViewWithTag("text");
        ImageView imageView = phoneTableRow.findViewWithTag("image");

        FontHelper.applyRegularFontOnTextView(textView);

        try {
            // A missing "phone" key throws JSONException instead, which jumps to the catch and
            // leaves the row visible but unstyled.
            if (contactJsonObject.getString("phone").isEmpty()) {
                phoneTableRow.setVisibility(View.GONE);

                if (Desing.isTabletDevice())
                    phoneDividerImageView.setVisibility(View.GONE);
            } else {
                if (Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_phone);

                    if (Desing.isTabletDevice())
                        phoneDividerImageView.setImageResource(R.mipmap.light_devider);

                } else {
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_phone);

                    if (Desing.isTabletDevice())
                        phoneDividerImageView.setImageResource(R.mipmap.dark_devider);
                }


                if (!Desing.isTabletDevice()) {
                    StateListDrawable drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    phoneTableRow.setBackground(drawable);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The email row follows the same show-or-hide and theming pattern, keyed on "email".
     */
    public void initEmail() {

        TextView textView = mailTableRow.findViewWithTag("text");
        ImageView imageView = mailTableRow.findViewWithTag("image");

        FontHelper.applyRegularFontOnTextView(textView);

        try {
            if (contactJsonObject.getString("email").isEmpty()) {

                mailTableRow.setVisibility(View.GONE);

                if (Desing.isTabletDevice())
                    emailDividerImageView.setVisibility(View.GONE);
            } else {
                if (Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_email);

                    if (Desing.isTabletDevice())
                        emailDividerImageView.setImageResource(R.mipmap.light_devider);
                } else {
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_email);

                    if (Desing.isTabletDevice())
                        emailDividerImageView.setImageResource(R.mipmap.dark_devider);
                }


                if (!Desing.isTabletDevice()) {
                    StateListDrawable drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    mailTableRow.setBackground(drawable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The SMS row is keyed on "sms_number"; sendSms uses the same value to build its sms: URI.
     */
    public void initSms() {
        TextView textView = smsTableRow.findViewWithTag("text");
        ImageView imageView = smsTableRow.findViewWithTag("image");

        FontHelper.applyRegularFontOnTextView(textView);

        try {
            if (contactJsonObject.getString("sms_number").isEmpty()) {

                smsTableRow.setVisibility(View.GONE);

                if (Desing.isTabletDevice())
                    smsDividerImageView.setVisibility(View.GONE);

            } else {
                if (Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_sms);

                    if (Desing.isTabletDevice())
                        smsDividerImageView.setImageResource(R.mipmap.light_devider);
                } else {
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_sms);

                    if (Desing.isTabletDevice())
                        smsDividerImageView.setImageResource(R.mipmap.dark_devider);
                }


                if (!Desing.isTabletDevice()) {
                    StateListDrawable drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    smsTableRow.setBackground(drawable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the rows above, telegram checks has() first, so a missing key hides the row and
     * returns instead of throwing. sendTelegram parses the stored value directly as a URI, so the
     * value is expected to be a full link.
     */
    public void initTelegram() {
        TextView tv = telegramRow.findViewWithTag("text");
        ImageView imageView=telegramRow.findViewWithTag("image");
        FontHelper.applyRegularFontOnTextView(tv);
        try {
            if (!contactJsonObject.has("telegram_username")) {
                telegramRow.setVisibility(View.GONE);
                return;
            } else {
                String number = contactJsonObject.getString("telegram_username");
                // An empty value hides the row but does not return, so the theming below still
                // runs on the hidden row.
                if (number == null) {
                    telegramRow.setVisibility(View.GONE);
                } else if (number.length() == 0) {
                    telegramRow.setVisibility(View.GONE);
                }

                // On tablets, a hidden telegram row also hides siteDivierImageView, the divider it
                // shares with the site and whatsapp rows.
                if (Desing.isTabletDevice() && telegramRow.getVisibility() == View.GONE)
                    siteDivierImageView.setVisibility(View.GONE);
            }
            // Colors the label and, on tablets, sets the image of the shared site divider.
            if (Desing.isLightMode()) {
                tv.setTextColor(Color.BLACK);

                if (Desing.isTabletDevice())
                    siteDivierImageView.setImageResource(R.mipmap.light_devider);

            } else {
                tv.setTextColor(Color.WHITE);
                if (Desing.isTabletDevice())
                    siteDivierImageView.setImageResource(R.mipmap.dark_devider);
            }

            if (!Desing.isTabletDevice()) {
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed},
                        Desing.getCustomGradient
                                (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                drawable.addState(new int[]{android.R.attr.state_focused},
                        Desing.getCustomGradient
                                (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                drawable.addState(new int[]{android.R.attr.state_selected},
                        Desing.getCustomGradient
                                (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                drawable.addState(new int[]{android.R.attr.state_activated},
                        Desing.getCustomGradient
                                (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                drawable.addState(new int[]{-android.R.attr.state_activated},
                        Desing.getTapGradient
                                (Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                telegramRow.setBackground(drawable);
            }

        } catch (Exception e) {
            // The handler catches Exception rather than only JSONException, so any failure leaves
            // the row as far as it had been set up.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as initTelegram, but keyed on "whatsapp_number". An empty value here hides only
     * the row, not the shared site divider.
     */
    public void initwhatsapp() {
        TextView tv = whatsappRow.findViewWithTag("text");
        ImageView imageView=whatsappRow.findViewWithTag("image");
        FontHelper.applyRegularFontOnTextView(tv);
        try {
            if (!contactJsonObject.has("whatsapp_number")) {
                whatsappRow.setVisibility(View.GONE);
                return;
            } else {
                String number = contactJsonObject.getString("whatsapp_number");
                if (number == null) {
                    whatsappRow.setVisibility(View.GONE);
                } else if (number.length() == 0) {
                    whatsappRow.setVisibility(View.GONE);
                }
            }
            if (Desing.isLightMode()) {
                tv.setTextColor(Color.BLACK);

                if (Desing.isTabletDevice())
                    siteDivierImageView.setImageResource(R.mipmap.light_devider);

            } else {
                tv.setTextColor(Color.WHITE);
                if (Desing.isTabletDevice())
                    siteDivierImageView.setImageResource(R.mipmap.dark_devider);
            }

            if (!Desing.isTabletDevice()) {
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed},
                        Desing.getCustomGradient
                                (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                drawable.addState(new int[]{android.R.attr.state_focused},
                        Desing.getCustomGradient
                                (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                drawable.addState(new int[]{android.R.attr.state_selected},
                        Desing.getCustomGradient
                                (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                drawable.addState(new int[]{android.R.attr.state_activated},
                        Desing.getCustomGradient
                                (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                drawable.addState(new int[]{-android.R.attr.state_activated},
                        Desing.getTapGradient
                                (Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                whatsappRow.setBackground(drawable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initSite() {
        TextView textView = siteTableRow.findViewWithTag("text");
        ImageView imageView = siteTableRow.findViewWithTag("image");

        FontHelper.applyRegularFontOnTextView(textView);

        try {
            // A missing "website" key throws here, leaving the row visible and unstyled.
            if (contactJsonObject.getString("website").equals("http://") || contactJsonObject.getString("website").isEmpty()) {
                siteTableRow.setVisibility(View.GONE);

                if (Desing.isTabletDevice())
                    siteDivierImageView.setVisibility(View.GONE);
            } else {
                if (Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(R.mipmap.light_site);

                    if (Desing.isTabletDevice())
                        siteDivierImageView.setImageResource(R.mipmap.light_devider);
                } else {
                    textView.setTextColor(Color.WHITE);
                    imageView.setImageResource(R.mipmap.dark_site);
                    if (Desing.isTabletDevice())
                        siteDivierImageView.setImageResource(R.mipmap.dark_devider);
                }


                if (!Desing.isTabletDevice()) {
                    StateListDrawable drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    siteTableRow.setBackground(drawable);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The waze row looks up only its label, with no image. It shows whenever "real_address" is
     * non-empty, even though openWaze navigates by "lat" and "lng".
     */
    public void initWaze() {

        TextView textView = wazeTableRow.findViewWithTag("text");

        FontHelper.applyRegularFontOnTextView(textView);

        try {
            // An empty address hides the row and, on tablets, its divider.
            if (contactJsonObject.getString("real_address").isEmpty()) {

                wazeTableRow.setVisibility(View.GONE);

                if (Desing.isTabletDevice())
                    wazeDivierImageView.setVisibility(View.GONE);
            } else {
                if (Desing.isLightMode()) {
                    textView.setTextColor(Color.BLACK);

                    if (Desing.isTabletDevice())
                        wazeDivierImageView.setImageResource(R.mipmap.light_devider);

                } else {
                    textView.setTextColor(Color.WHITE);

                    if (Desing.isTabletDevice())
                        wazeDivierImageView.setImageResource(R.mipmap.dark_devider);
                }


                if (!Desing.isTabletDevice()) {
                    StateListDrawable drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    wazeTableRow.setBackground(drawable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The google row mirrors initWaze but has no divider, so an empty address hides only the row
     * itself.
     */
    public void initGoogle() {

        TextView textView = googleTableRow.findViewWithTag("text");
        FontHelper.applyRegularFontOnTextView(textView);

        try {
            if (contactJsonObject.getString("real_address").isEmpty()) {

                googleTableRow.setVisibility(View.GONE);

            } else {
                if (Desing.isLightMode())
                    textView.setTextColor(Color.BLACK);
                else
                    textView.setTextColor(Color.WHITE);

                if (!Desing.isTabletDevice()) {
                    StateListDrawable drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_focused},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_selected},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{android.R.attr.state_activated},
                            Desing.getCustomGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));

                    drawable.addState(new int[]{-android.R.attr.state_activated},
                            Desing.getTapGradient
                                    (Desing.getDesingColor("menu_color"), Desing.isLightMode()));
                    googleTableRow.setBackground(drawable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the map block only for a non-empty "real_address". In that case it initializes the
     * Maps SDK, requests the map asynchronously with this fragment as callback, and fills in the
     * address and "extra_details" texts.
     */
    public void initMap() {
        try {

            // The same key also decides initWaze and initGoogle, so the map and both navigation
            // rows appear or disappear together.
            if (contactJsonObject.getString("real_address").isEmpty()) {
                mapLinearLayout.setVisibility(View.GONE);

            } else {
                MapsInitializer.initialize(getActivity());
                // Returns at once; onMapReady runs later on the main thread, once the map is
                // ready.
                mapView.getMapAsync(this);

                addressTextView.setText(contactJsonObject.getString("real_address"));
                // A missing "extra_details" key throws here after the address is already set,
                // which leaves both text colors at their layout defaults.
                descriptionTextView.setText(contactJsonObject.getString("extra_details"));

                if (Desing.isLightMode()) {
                    addressTextView.setTextColor(Color.DKGRAY);
                    descriptionTextView.setTextColor(Color.BLACK);
                } else {
                    addressTextView.setTextColor(Color.LTGRAY);
                    descriptionTextView.setTextColor(Color.WHITE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view. Ids without a case are ignored.
        switch (view.getId()) {
            case R.id.callTableRow:
                callPhone();
                break;

            case R.id.emailTableRow:
                sendEmail();
                break;

            case R.id.googleTableRow:
                openGoogleMaps();
                break;

            case R.id.recordTableRow:
                openRecordFragment();
                break;


            case R.id.siteTableRow5:
                visiteSite();
                break;
            case R.id.siteTableRow6:
                sendWhatsapp();
                break;
            case R.id.siteTableRow7:
                sendTelegram();
                break;
            case R.id.smsTableRow:
                sendSms();
                break;
            case R.id.wazeTableRow:
                openWaze();
                break;
        }
    }

    /**
     * Opens the stored telegram value as a URI with ACTION_VIEW, and shows a short toast if the
     * value is empty. If no activity can handle the URI, startActivity throws
     * ActivityNotFoundException, which the broad catch logs.
     */
    private void sendTelegram() {
        try {
            String number = contactJsonObject.getString("telegram_username");
            if (number != null && number.length() > 0) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(number)));
            } else {
                Toast.makeText(getActivity(), "No Link found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendTelegram but for "whatsapp_number". The stored value is used as the whole URI
     * and is not combined with any scheme.
     */
    private void sendWhatsapp() {
        try {
            String number = contactJsonObject.getString("whatsapp_number");
            if (number != null && number.length() > 0) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(number)));
            } else {
                Toast.makeText(getActivity(), "No Link found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens InboxFragment in mainFrameLayout with slide animations and adds the transaction to the
     * back stack under "MENU_STACK", so Back returns here.
     */
    public void openRecordFragment() {
        Fragment fragment = new InboxFragment();

        FragmentManager manager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        // Tablets replace the current content. Phones add the new fragment on top, leaving this
        // fragment in the container underneath.
        if (Desing.isTabletDevice()) {
            // The four animations are, in order, enter, exit, pop-enter and pop-exit.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                    R.anim.slide_out_left, R.anim.slide_in_right,
                    R.anim.slide_out_right).replace(R.id.mainFrameLayout, fragment).addToBackStack("MENU_STACK").commit();
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                    R.anim.slide_out_left, R.anim.slide_in_right,
                    R.anim.slide_out_right).add(R.id.mainFrameLayout, fragment).addToBackStack("MENU_STACK").commit();
        }
    }

    /**
     * Opens WebFragment with the arguments "title" (the app name) and "url" (the stored website),
     * using the same tablet-replace and phone-add transaction as openRecordFragment. A missing
     * "website" key throws before the transaction starts, so nothing opens.
     */
    private void visiteSite() {
        try {
            Fragment fragment = new WebFragment();
            Bundle bundle = new Bundle();
            // This call runs before the website is read, so it happens even when that read throws.
            CommonCode.getInstance().hideAddView(getActivity());
            bundle.putString("title", getString(R.string.app_name));
            bundle.putString("url", contactJsonObject.getString("website"));
            fragment.setArguments(bundle);

            FragmentManager manager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            if (Desing.isTabletDevice()) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                        R.anim.slide_out_left, R.anim.slide_in_right,
                        R.anim.slide_out_right).replace(R.id.mainFrameLayout, fragment).addToBackStack("MENU_STACK").commit();
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                        R.anim.slide_out_left, R.anim.slide_in_right,
                        R.anim.slide_out_right).add(R.id.mainFrameLayout, fragment).addToBackStack("MENU_STACK").commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendSms() {
        try {

            // Builds an sms: URI from the stored number, for example "12345" becomes "sms:12345",
            // and lets a messaging app handle it.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:" + contactJsonObject.getString("sms_number")));
            startActivity(smsIntent);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
            // No app handles the sms: scheme, so the exception is logged and the user sees a long
            // toast.
            Toast.makeText(getContext(), R.string.msg_unable_to_send_sms, Toast.LENGTH_LONG).show();
        }
    }

    private void sendEmail() {
        try {
            // ACTION_SEND with type message/rfc822 targets email apps, and the intent is wrapped
            // in a chooser with a localized title. EXTRA_EMAIL must be a String array, hence the
            // one-element array of recipients.
            Intent intent = new Intent(Intent.ACTION_SEND);
            String[] recipients = new String[]{contactJsonObject.getString("email")};
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, getString(R.string.choose_email_client)));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callPhone() {
        try {

            // Dialing is delegated to CommonCode. Any exception, including a missing "phone" key,
            // is logged and ignored.
            CommonCode.getInstance().dialWithNumber(getActivity(), contactJsonObject.getString("phone"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only delegates to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void openWaze() {
        try {
            String url = "waze://?ll=" + contactJsonObject.getString("lat") + "," + contactJsonObject.getString("lng") + "&navigate=yes";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ex) {

            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.waze")));
        } catch (JSONException e) { /* Ignore */  }
    }

    /**
     * Starts navigation with a google.navigation:q=lat,lng URI, for example
     * google.navigation:q=10.5,20.25. setPackage restricts the intent to the Maps app, so when
     * that app is missing, ActivityNotFoundException leads to the store fallback.
     */
    public void openGoogleMaps() {
        try {
            Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", contactJsonObject.getString("lat"),contactJsonObject.getString("lng")));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.apps.maps")));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The "0.0" defaults stay when a key is missing, so a contact without lat and lng gets a
        // marker at latitude 0, longitude 0.
        String lat = "0.0", lng = "0.0";
        try {
            lat = contactJsonObject.getString("lat");
            lng = contactJsonObject.getString("lng");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LatLng position;
        // Values that are not numbers, including an empty string, throw NumberFormatException. In
        // that case no marker is added and the camera does not move.
        try {
            position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (NumberFormatException e) {
            return;    // no place to mark
        }
        googleMap.addMarker(new MarkerOptions().position(position).title("Marker"));
        // Centers the camera on the marker at zoom level 15, which shows individual streets.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }
}
