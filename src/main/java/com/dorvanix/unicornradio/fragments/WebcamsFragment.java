/*
 * Shows webcams from JSON cached in preferences, nearest first to the location stored in shared
 * preferences, and opens the player for a tapped row. initViews loads the cache, sorts it into the
 * webcamsArray field and calls updateViewWithData, which shows an alert when there is nothing to
 * list or sets a WebcamsAdapter that reads webcamsArray directly. A swipe runs WebcamsAsyncTask,
 * which downloads and caches the list and then repeats the load, sort and display steps on the
 * main thread. A tap maps the sorted position back to the cached order before starting the player.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.WebcamPlayerActivity;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Webcams;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebcamsFragment extends Fragment implements AdapterView.OnItemClickListener {


    private ListView listView;
    private SwipyRefreshLayout swipeRefreshLayout;
    /**
     * Holds the list in display order; it starts empty so getCount works before the first load,
     * and updateViewWithData treats null and empty alike.
     */
    private JSONArray webcamsArray = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.youtube_channel, container, false);
        initViews(v);
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Tablets keep the menu as it is; on phones the first three items are hidden and disabled and
     * the fourth is shown, so the menu needs at least four items by now.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (Desing.isTabletDevice()) {
            return;
        }
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);
    }

    /**
     * The cached list is shown right away, before any network call.
     */
    public void initViews(View v) {
        swipeRefreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipeRefreshLatout);
        listView = (ListView) v.findViewById(R.id.refershListView);
        int deviderID = Desing.isLightMode() ? R.mipmap.light_devider : R.mipmap.dark_devider;
        Drawable deviderDrawable = ResourcesCompat.getDrawable(getResources(),deviderID,null);
        listView.setDivider(deviderDrawable);
        listView.setOnItemClickListener(this);

        if (!Desing.isTabletDevice()) {
            v.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        // BOTH lets a pull from either the top or the bottom start a refresh.
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // Sorting comes before display because the adapter reads webcamsArray each time it draws.
        webcamsArray = Webcams.getJsonObject(Webcams.getPreference());
        updateTheChannelPositionWithGeoLocation(webcamsArray);
        updateViewWithData();
    }

    SwipyRefreshLayout.OnRefreshListener onRefreshListener = new SwipyRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(SwipyRefreshLayoutDirection direction) {
            // Scrolling as a container is switched off while loading and back on in onPostExecute.
            listView.setScrollContainer(false);
            new WebcamsAsyncTask().execute();

        }
    };

    /**
     * start a background thread to collect data from the server.
     */
    private class WebcamsAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... notUse) {
            String parseUrl = String.format("https://%s.radiohost.example/account/users.assets/%s/json/%s/webcams.json",
                    ServerUtilities.HOST, CommonCode.getString(R.string.username), ServerUtilities.VERSION);
            // The time parameter makes each request URL unique, so a cached copy is not returned
            // instead of the server's current list.
            String json = ServerUtilities.getJsonParsing(parseUrl + "?time=" + System.currentTimeMillis());
            // Only a non-null reply overwrites the cache, so a failed download keeps the previous
            // list.
            if (json != null) Webcams.saveInPrefrecenc(json);
            return json != null ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A fragment detached during the download has no activity, so no view work is done.
            if (getActivity() == null) {
                return;
            }
            // On failure the current array is shown again, which repeats the alert if it has no
            // entries.
            if (success) {
                webcamsArray = Webcams.getJsonObject(Webcams.getPreference());
                updateTheChannelPositionWithGeoLocation(webcamsArray);
            }
            updateViewWithData();
            listView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void updateViewWithData() {
        // The alert needs an activity, so nothing is shown when the fragment is detached.
        boolean dataNotExsits = webcamsArray == null || webcamsArray.length() == 0 ? true : false;
        if (dataNotExsits) {
            if (getActivity() != null) {
                new AlertHelper(getActivity())
                        .setTitleText(getString(R.string.Webcams))
                        .setContentText(getString(R.string.no_webcams))
                        .setConfirmText(getString(R.string.ok))
                        .setFontStyle(FontHelper.getRegularType()).show();
            }
        } else {
            CommonCode.getInstance().setDividerInList(listView, getResources());
            // A new adapter is set on each call rather than notifying the old one.
            WebcamsAdapter webcamsAdapter = new WebcamsAdapter();
            listView.setAdapter(webcamsAdapter);
        }
    }

    /**
     * Counts and items come from webcamsArray at call time; the theme is read once, when the
     * adapter is built.
     */
    private class WebcamsAdapter extends BaseAdapter {
        boolean isLight;

        WebcamsAdapter() {
            isLight = Desing.isLightMode();
        }

        @Override
        public int getCount() {
            return webcamsArray.length();
        }

        @Override
        public Object getItem(int index) {

            // A JSONException is only logged and null is returned to the caller.
            JSONObject jsonObject = null;
            try {
                jsonObject = webcamsArray.getJSONObject(index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder holder;
            View row = view;
            // Rows are inflated once and then recycled, with their views kept in the holder stored
            // as the tag.
            if (row == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.youtube_row, parent, false);
                holder.descriptionTextView = (TextView) row.findViewById(R.id.youTubeDescriptionTextView);
                holder.titleTextView = (TextView) row.findViewById(R.id.youYubeTitleTextView);
                holder.youTubeImageView = (NetworkImageView) row.findViewById(R.id.youYubeRowThumbnailView);
                holder.youYubeRowImageView = (ImageView) row.findViewById(R.id.youYubeRowImageView);
                // The second image view is hidden on every webcam row but still takes up its
                // space.
                holder.youYubeRowImageView.setVisibility(View.INVISIBLE);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            FontHelper.applyRegularFontOnTextView(holder.titleTextView);
            FontHelper.applyRegularFontOnTextView(holder.descriptionTextView);
            // Any exception while filling the row is only logged, and the row keeps whatever its
            // views already showed.
            try {
                JSONObject jsonObject = (JSONObject) this.getItem(i);
                Webcams detail = new Webcams(jsonObject);
                holder.titleTextView.setText(detail.title);
                holder.descriptionTextView.setText(detail.description);
                // An empty thumbnail address shows the launcher icon; any other is loaded through
                // AppController's ImageLoader.
                if (detail.thumbURL.isEmpty()) {
                    holder.youTubeImageView.setImageResource(R.mipmap.ic_launcher);
                } else
                    holder.youTubeImageView.setImageUrl(detail.thumbURL,
                            AppController.getInstance().getImageLoader());

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Colours are set on every call because recycled rows come back with the earlier row's
            // settings.
            if (isLight) {
                holder.titleTextView.setTextColor(Color.BLACK);
                holder.descriptionTextView.setTextColor(Color.BLACK);
            } else {
                holder.titleTextView.setTextColor(Color.WHITE);
                holder.descriptionTextView.setTextColor(Color.WHITE);
            }
            return row;
        }

    }

    static class ViewHolder {
        TextView descriptionTextView;
        NetworkImageView youTubeImageView;
        TextView titleTextView;
        ImageView youYubeRowImageView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getActivity().stopService(new Intent(getActivity(), RadioService.class));
        getActivity().stopService(new Intent(getActivity(), PodcastService.class));
        Intent startWebCamPlayerActivity = new Intent(getActivity(), WebcamPlayerActivity.class);
        // WebcamPlayerActivity reads the cache unsorted: pass the tapped webcam's index there
        JSONArray cache = Webcams.getJsonObject(Webcams.getPreference());
        // Entries are compared as whole JSON text and the first equal one wins; if the sort had
        // moved cache entry 4 to the top, tapping position 0 sends 4. With a null cache or no
        // match, the sorted position is sent as it is.
        for (int i = 0; cache != null && i < cache.length(); i++)
            if (cache.optJSONObject(i).toString().equals(webcamsArray.optJSONObject(position).toString())) {
                position = i;
                break;
            }
        startWebCamPlayerActivity.putExtra("position_webcam", position);
        startActivity(startWebCamPlayerActivity);
    }

    /**
     * Writes the sorted list into webcamsArray instead of returning it. A stored coordinate of
     * exactly 0, which is also the result when none is saved or it can't be read, skips sorting
     * and leaves the field unsorted.
     */
    private void updateTheChannelPositionWithGeoLocation(JSONArray jsonChannelArray) {
        double latitude = getLatitude();
        double longitude = getLongitude();
        if (longitude == 0 || latitude == 0) {
            return;
        }
        try {
            JSONArray sortedChannelArray = new JSONArray();
            ArrayList<Double> list = new ArrayList<>();
            // keyed by the very Double in list: webcams with the same sort key are all kept
            IdentityHashMap<Double, JSONObject> hashmapSortedJsonObject = new IdentityHashMap<>();
            for (int i = 0; i < jsonChannelArray.length(); ++i) {
                JSONObject rec = jsonChannelArray.getJSONObject(i);
                // A missing key makes getString throw, and text that is not a number makes
                // parseDouble throw; either one reaches the catch below, so no entry is reordered.
                String jsonObjectLat = rec.getString("webcam-lat");
                String jsonObjectLong = rec.getString("webcam-long");
                if (jsonObjectLong != null && jsonObjectLat != null && !jsonObjectLong.isEmpty()
                        && !jsonObjectLat.isEmpty()) {
                    double jlat = Double.parseDouble(jsonObjectLat);
                    double jlong = Double.parseDouble(jsonObjectLong);
                    // A location of 0,0 counts as no location.
                    if (jlat != 0 || jlong != 0) {
                        Double distance = distance(latitude, longitude, jlat, jlong);
                        list.add(distance);
                        hashmapSortedJsonObject.put(distance, rec);
                        continue;
                    }
                }
                // webcams without a location keep their index as sort key
                Double index = i + 0.0;
                list.add(index);
                hashmapSortedJsonObject.put(index, rec);
            }

            Collections.sort(list, new FishNameComparator());
            for (int i = 0; i < list.size(); i++) {
                sortedChannelArray.put(hashmapSortedJsonObject.get(list.get(i)));
            }
            // The field is replaced only when the sorted array holds as many entries as the input.
            if (jsonChannelArray.length() == sortedChannelArray.length()) {
                webcamsArray = sortedChannelArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

    /**
     * Uses the spherical law of cosines to get the angle between the points in degrees, then
     * multiplies by 60 nautical miles per degree and by 1.1515 to give statute miles. For example,
     * two points one degree of latitude apart on the same meridian give 1 degree, and 60 × 1.1515
     * = 69.09 miles.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return (dist);
    }

    /**
     * Reads the string saved under latitude in preferences named after AppController. A missing
     * key gives 0, and a non-numeric value or a detached fragment is caught and also gives 0,
     * which turns sorting off.
     */
    public double getLatitude() {
        try {
            SharedPreferences settings = getActivity().getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE);
            return Double.parseDouble(settings.getString("latitude", "0"));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    public double getLongitude() {
        try {
            SharedPreferences settings = getActivity().getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE);
            return Double.parseDouble(settings.getString("longitude", "0"));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Sorts keys in ascending order, so the smallest distance comes first.
     */
    public class FishNameComparator implements Comparator<Double> {
        @Override
        public int compare(Double aDouble, Double t1) {
            return aDouble.compareTo(t1);
        }
    }

}
