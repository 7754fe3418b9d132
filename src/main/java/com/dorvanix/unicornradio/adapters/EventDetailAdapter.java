/*
 * Feeds the event detail list with two row kinds. Position 0 is a single detail view that is built
 * once and cached, and each later position shows the URLData at position - 1 as a button row. The
 * detail view hands its MapView to the EventDetailFragment, which loads the map only when both
 * coordinates are present; otherwise the map is hidden. The button list, the event data and the
 * fragment come from the caller and are used as given.
 */
package com.dorvanix.unicornradio.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.fragments.EventDetailFragment;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;

/**
 * The rows under the event's header: first the details (description, address, map), then one button per URLData.
 */
public class EventDetailAdapter extends BaseAdapter {

    private static final int TYPE_DETAIL = 0;
    private static final int TYPE_BUTTON = 1;

    private ArrayList<EventDetailFragment.URLData> urlDataList;
    private EventData eventData;
    private EventDetailFragment eventDetailFragment;
    private LayoutInflater inflater;
    /**
     * Cached detail row, returned on every later request without using convertView, so the map
     * view is not rebuilt while scrolling.
     */
    private View detailView;

    public EventDetailAdapter(ArrayList<EventDetailFragment.URLData> urlDataList, Activity activity, EventData eventData, EventDetailFragment eventDetailFragment) {
        this.urlDataList = urlDataList;
        this.eventData = eventData;
        this.eventDetailFragment = eventDetailFragment;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One extra row for the details, so an empty button list still gives a count of 1.
        return urlDataList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? eventData : urlDataList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types stop the list from handing the detail view to a button row as
        // convertView, or a button row to the detail position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_DETAIL : TYPE_BUTTON;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return getDetailView(parent);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_detail_button, parent, false);
            // The font is applied only on inflate, because a recycled button row keeps it.
            FontHelper.applyBoldFontOnTextView(convertView.findViewById(R.id.tvEventButton));
        }
        EventDetailFragment.URLData urlData = urlDataList.get(position - 1);
        // Background, icon and text are reset on every bind because a recycled row still carries
        // the previous button's values; position 1 shows list index 0.
        convertView.findViewById(R.id.eventButtonLayout).setBackgroundResource(urlData.btnBackgroundImageId);
        ((ImageView) convertView.findViewById(R.id.imgEventButton)).setImageResource(urlData.btnImageId);
        ((TextView) convertView.findViewById(R.id.tvEventButton)).setText(urlData.btnText);
        return convertView;
    }

    private View getDetailView(ViewGroup parent) {
        if (detailView != null) {
            return detailView;
        }
        detailView = inflater.inflate(R.layout.event_detail_entry, parent, false);
        TextView descriptionTextView = (TextView) detailView.findViewById(R.id.tvEventDescription);
        TextView addressTextView = (TextView) detailView.findViewById(R.id.tvEventAddress);
        FontHelper.applyRegularFontOnTextView(descriptionTextView);
        FontHelper.applyRegularFontOnTextView(addressTextView);
        descriptionTextView.setText(eventData.description);
        addressTextView.setText(eventData.eventAddress);
        // eventAddress, latitude and longitude must be non-null, since isEmpty is called on them;
        // an empty address hides its row.
        addressTextView.setVisibility(eventData.eventAddress.isEmpty() ? View.GONE : View.VISIBLE);
        int textColor = Desing.isLightMode() ? Color.BLACK : Color.WHITE;
        descriptionTextView.setTextColor(textColor);
        addressTextView.setTextColor(textColor);

        MapView mapView = (MapView) detailView.findViewById(R.id.eventMapView);
        // The map view is handed over before loadMap so the fragment has the view it loads into.
        eventDetailFragment.mapView = mapView;
        if (!eventData.latitude.isEmpty() && !eventData.longitude.isEmpty()) {
            eventDetailFragment.loadMap();
        } else {
            mapView.setVisibility(View.GONE);
        }
        return detailView;
    }
}
