/*
 * Shows the details of one event passed in as a parcelable argument: a parallax header with
 * banner, date, time and title, followed by one button row per non-empty event link plus a final
 * share row. initViews builds eventDataList, and onItemClick indexes into it with a two-row offset
 * to open YouTube, the system share sheet or a web fragment. It also forwards lifecycle calls to
 * an optional MapView. loadMap starts the map once, and onMapReady then drops a marker at the
 * event's coordinates. The order is onCreateView, then loadMap, then the onMapReady callback.
 */
package com.dorvanix.unicornradio.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.EventDetailAdapter;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.DateHelper;
import com.dorvanix.unicornradio.helper.JsonParser;
import com.poliveira.apps.parallaxlistview.ParallaxListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventDetailFragment extends Fragment implements AdapterView.OnItemClickListener, OnMapReadyCallback {

    /**
     * List showing the header and the button rows; its item clicks come back to onItemClick.
     */
    ParallaxListView lvEventsDetail;
    /**
     * Event read from the arguments in initViews; every other method assumes it is set.
     */
    private EventData mEventData;
    /**
     * Button rows in display order; onItemClick maps list row n+2 to entry n.
     */
    ArrayList<URLData> eventDataList = new ArrayList<>();
    /**
     * Nothing in this class assigns it, so every lifecycle forward checks it for null first.
     */
    public MapView mapView;
    /**
     * Kept from onCreateView so that loadMap, called later, can hand the same state to
     * mapView.onCreate.
     */
    Bundle savedInstanceState;
    /**
     * Set by loadMap so the map is initialized only once and onResume resumes it only after it
     * exists.
     */
    boolean loaded = false;

    /**
     * One button row: the link to open, its label, its icon and its background drawable. Its label
     * is also what onItemClick matches to choose the action.
     */
    public class URLData{
        public String URLOpen;
        public String btnText;
        public int btnImageId;
        public int btnBackgroundImageId;

        public URLData(String URLOpen,String btnText, int btnImageId, int btnBackgroundImageId) {
            this.URLOpen = URLOpen;
            this.btnText = btnText;
            this.btnImageId = btnImageId;
            this.btnBackgroundImageId=btnBackgroundImageId;
        }
    }

    public EventDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_event_detail, container, false);

        initViews(rootView);

        if(mapView!=null){
            mapView.onCreate(savedInstanceState);
        }
        // Stored after initViews, so the map can only be loaded once this method has returned.
        this.savedInstanceState = savedInstanceState;
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    public void initViews(View view) {
        // Requires an arguments bundle. EventListFragment.onEventItemClick puts the event under
        // this same key.
        mEventData = (EventData) getArguments().getParcelable(Events.EventModel);
        // Recreated so that building the view again does not duplicate button rows.
        eventDataList = new ArrayList<>();
        lvEventsDetail = (ParallaxListView) view.findViewById(R.id.lvEventsDetail);
        lvEventsDetail.setOnItemClickListener(this);

        if (mEventData!=null) {

            // These four arrays are parallel: index i pairs a URL with its label, icon and
            // background. Their order and length must match. For example, index 2 is YouTube in
            // all four.
            String[] strURLs = {mEventData.websiteURL, mEventData.facebookURL, mEventData.youtubeURL, mEventData.orderTicketsURL};
            int[] arrButtonText = {R.string.visit_site, R.string.facebook_event, R.string.watch_on_youtube, R.string.order_ticket};
            int[] arrBtnImagesId = {R.mipmap.ic_link, R.mipmap.ic_fb, R.mipmap.ic_youtube, R.mipmap.ic_cart};
            int[] arrBtnBackgroungImagesId = {R.drawable.button_bg_visit,R.drawable.button_bg_facebook,R.drawable.button_bg_youtube,R.drawable.button_bg_order};

            for (int urlIndex=0;urlIndex<strURLs.length;urlIndex++) {
                String url = strURLs[urlIndex];
                // Links that are null or empty get no row. An event with only a Facebook URL and a
                // ticket URL yields two link rows, then the share row.
                if ((url!=null) && (!url.isEmpty())) {
                    String strBtnTxt = CommonCode.getString(arrButtonText[urlIndex]);
                    URLData urlData = new URLData(url,strBtnTxt,arrBtnImagesId[urlIndex],arrBtnBackgroungImagesId[urlIndex]);
                    eventDataList.add(urlData);
                }
            }

            // The share row is always appended last when an event is present. Its URL is empty
            // because onItemClick builds the shared text itself.
            String strBtnTxt = CommonCode.getString(R.string.share_event);
            URLData urlDataShare = new URLData("",strBtnTxt,R.mipmap.ic_share_2,R.drawable.button_bg_share);
            eventDataList.add(urlDataShare);
        }

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated against the list for its layout params and handed over as the
        // parallax view instead of being attached.
        View headerView = mInflater.inflate(R.layout.event_detail_header, lvEventsDetail, false);
        lvEventsDetail.setParallaxView(headerView);
        initHeaderView(headerView);

        // The adapter gets this fragment as well as the data and the activity.
        EventDetailAdapter eventDetailAdapter = new EventDetailAdapter(eventDataList, getActivity(), mEventData,EventDetailFragment.this);
        lvEventsDetail.setAdapter(eventDetailAdapter);

        //for tablet device we are giving theme background color so no need to check that
        if (!Desing.isTabletDevice())
        {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        // Runs on tablets and phones alike, after the phone-only background colour.
        lvEventsDetail.setDivider(null);
    }


    /**
     * Assumes mEventData and its date, time and banner strings are non-null, since isEmpty is
     * called on each of them.
     */
    private void initHeaderView(View view)
    {

        ImageView imageView = (ImageView) view.findViewById(R.id.imgEventBanner);

        TextView txtEventDate = (TextView) view.findViewById(R.id.tvEventDate);
        FontHelper.applyRegularFontOnTextView(txtEventDate);
        // Cleared first so an event without a date or time shows blank fields rather than layout
        // placeholder text.
        txtEventDate.setText("");
        TextView txtEventTime = (TextView) view.findViewById(R.id.tvEventTime);
        FontHelper.applyRegularFontOnTextView(txtEventTime);
        txtEventTime.setText("");

        if (!mEventData.dateOfEvent.isEmpty()) {
            txtEventDate.setText(DateHelper.getFormatedString(mEventData.dateOfEvent));
        }

        if (!mEventData.eventFromTo.isEmpty()) {

            // Text containing the localized all-day string is shown as is. Otherwise "hs" is
            // appended, so "20:00 - 23:00" becomes "20:00 - 23:00hs".
            if (mEventData.eventFromTo.contains(CommonCode.getString(R.string.all_day_long))) {
                txtEventTime.setText(mEventData.eventFromTo);

            }else{
                txtEventTime.setText(mEventData.eventFromTo + "hs");
            }
        }

        String bannerImage = "";
        // With no event banner, the "app_icon" value from the app setup JSON is used. If that JSON
        // is missing, bannerImage stays empty.
        if (mEventData.bannerImage.isEmpty()) {
            JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());

            if (jsonObject!=null) {
                bannerImage = JsonParser.getStringWithNotNull(jsonObject, "app_icon");
            }

        } else {
            bannerImage = mEventData.bannerImage;
        }

        Picasso.with(getActivity()).load(bannerImage).into(imageView);

        TextView txtEventTitle = (TextView) view.findViewById(R.id.tvEventTitle);
        FontHelper.applyBoldFontOnTextView(txtEventTitle);
        txtEventTitle.setText(mEventData.title);

        // Text is white over the dark overlay by default. In light mode it is black over the light
        // overlay, so it stays readable on the banner.
        int textColor = Color.WHITE;

        ImageView imgOverLap = (ImageView) view.findViewById(R.id.imgOverLap);
        if(Desing.isLightMode()){
            textColor = Color.BLACK;
            imgOverLap.setImageResource(R.drawable.light_overlay_2);
        }else{
            imgOverLap.setImageResource(R.drawable.dark_overlay_final);
        }

        txtEventTime.setTextColor(textColor);
        txtEventDate.setTextColor(textColor);
        txtEventTitle.setTextColor(textColor);

    }


    @Override
    public void onResume() {
        try {
            // The map is resumed only after loadMap has run. Exceptions from the map are logged
            // and do not stop the fragment from resuming.
            if (mapView != null && loaded) {
                mapView.onResume();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Paused whether or not it was loaded. Any exception is logged.
            if (mapView != null) {
                mapView.onPause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(mapView != null) {
                mapView.onDestroy();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            mapView.onLowMemory();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The loaded flag makes repeat calls no-ops. mapView must be non-null by now. Maps are
     * initialized before getMapAsync, and the view is created with the state kept in onCreateView.
     * onMapReady follows asynchronously.
     */
    public void loadMap() {
        if (!loaded) {
            MapsInitializer.initialize(getActivity());
            mapView.getMapAsync(this);
            mapView.onCreate(savedInstanceState);
            loaded = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Rows 0 and 1 have no entry in eventDataList, so clicks on them are ignored.
        if(position==0 || position==1)
            return;

        FragmentManager fragmentManager = getFragmentManager();

        // Shifts to a list index. With a website link plus share, row 2 opens the site and row 3
        // shares.
        int dataPosition = position-2;
        URLData data = eventDataList.get(dataPosition);

        String youTubeText = CommonCode.getString(R.string.watch_on_youtube);
        String shareEvent = CommonCode.getString(R.string.share_event);
        // The action is chosen by comparing labels, ignoring case, with the localized YouTube and
        // share strings. Any other row opens its URL in a web fragment.
        if (data.btnText.equalsIgnoreCase(youTubeText)) {

            // The event's YouTube start time is passed along with the link.
            CommonCode.getInstance().openYouTubeURL(getActivity(), data.URLOpen, mEventData.youTubeStartTime);

        }else if (data.btnText.equalsIgnoreCase(shareEvent)) {
            String eventTime = "";
            // The time line is added only when the event has a time, so the message has no empty
            // "Event Time" line.
            if (!mEventData.eventFromTo.isEmpty()) {
                eventTime = "Event Time - " + mEventData.eventFromTo + "\n";
            }
            String eventDate = DateHelper.getOnlyDate(mEventData.dateOfEvent);
            Activity activity = getActivity();
            // The store link is built from this app's own package name.
            String appUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

            // Produces lines for name, date, optional time, an app-name note and the store link,
            // in that order.
            String shareMessage = "Event name - " + mEventData.title + "\nEvent Date - " + eventDate + "\n" + eventTime +"- For more details check our " + CommonCode.getString(R.string.app_name) + "\n" + appUrl;

            CommonCode.getInstance().openDefaultShareOptionWith(activity, data.btnText, shareMessage);

        }else{

            //for web data
            CommonCode.getInstance().openWebFragmentWith(fragmentManager, data.btnText, data.URLOpen);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The event coordinates are stored as strings and parsed to doubles here.
        String latitudeStr = mEventData.latitude;
        String longitudeStr = mEventData.longitude;

        double latitude = Double.parseDouble(latitudeStr);
        double longitude = Double.parseDouble(longitudeStr);


        LatLng eventLatLan = new LatLng(latitude, longitude);

        googleMap.addMarker(new MarkerOptions()
                .position(eventLatLan)
                .title(mEventData.title));

        // Zoom 15 centers the camera close in on the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(eventLatLan, 15));

        if (mapView != null) {
            // Resumes the view now that the map is ready, because onResume skipped it before
            // loadMap.
            mapView.onResume();
        }
    }
}
