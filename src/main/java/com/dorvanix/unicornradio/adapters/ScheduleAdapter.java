/*
 * Shows schedule entries from a JSON array, each row giving a title, a description, start and end
 * times and an optional image. getView reuses rows through ViewHolder and picks text colours by
 * the light or dark mode read at construction. It hides the image when "sch_image" is empty and
 * otherwise loads the "sch_thumb_150" thumbnail, or the full image if the thumbnail is empty.
 * Times are shown upper-cased as given, and are changed to 24-hour form when the app setting asks
 * for it.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports zero rows.
     */
    JSONArray schedueledArray;
    String day;
    boolean isLight;

    public ScheduleAdapter(JSONArray jsonArray) {
        this.schedueledArray = jsonArray;
        isLight = Desing.isLightMode();
    }

    @Override
    public int getCount() {
        if (schedueledArray == null) {
            return 0;
        }
        return schedueledArray.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // Returns the entry as a JSON string, or null after logging when the position has no
            // object.
            return schedueledArray.getJSONObject(position).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) AppController
                    .getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.schedule_entry, null);

            viewHolder.descriptionTextView = (TextView) view.findViewById(R.id.scheduleSummaryTextView);
            viewHolder.scheduleImageView = (NetworkImageView) view.findViewById(R.id.scheduleImageView);
            viewHolder.titleTextView = (TextView) view.findViewById(R.id.scheduleTitleTextView);
            viewHolder.startTextView = (TextView) view.findViewById(R.id.scheduleStartTextView);
            viewHolder.endTextView = (TextView) view.findViewById(R.id.scheduleEndTextView);
            FontHelper.applyBoldFontOnTextView(viewHolder.titleTextView);
            FontHelper.applyRegularFontOnTextView(viewHolder.descriptionTextView);
            FontHelper.applyRegularFontOnTextView(viewHolder.startTextView);
            FontHelper.applyRegularFontOnTextView(viewHolder.endTextView);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        try {
            JSONObject jsonObject = schedueledArray.getJSONObject(position);

            // Light mode uses a black title and times with a gray description; dark mode uses
            // white with a light gray description.
            if (isLight) {
                viewHolder.descriptionTextView.setTextColor(Color.GRAY);
                viewHolder.titleTextView.setTextColor(Color.BLACK);
                viewHolder.startTextView.setTextColor(Color.BLACK);
                viewHolder.endTextView.setTextColor(Color.BLACK);
            } else {
                viewHolder.descriptionTextView.setTextColor(Color.LTGRAY);
                viewHolder.titleTextView.setTextColor(Color.WHITE);
                viewHolder.startTextView.setTextColor(Color.WHITE);
                viewHolder.endTextView.setTextColor(Color.WHITE);
            }

            // Each getString here throws on a missing key, which aborts the rest of the bind. The
            // colours are already set, but the text stays from the row's earlier use.
            if (jsonObject.getString("sch_image").isEmpty()) {
                viewHolder.scheduleImageView.setVisibility(View.GONE);
            } else {
                viewHolder.scheduleImageView.setVisibility(View.VISIBLE);
                // An empty 150-pixel thumbnail falls back to the full image, e.g. "sch_thumb_150":
                // "" with "sch_image": "a b.jpg" loads "a%20b.jpg".
                String imageUrl = jsonObject.getString("sch_thumb_150").equals("") ?
                        jsonObject.getString("sch_image") : jsonObject.getString("sch_thumb_150");

                // Only spaces are encoded; any other character in the URL is passed as it is.
                viewHolder.scheduleImageView.setImageUrl(imageUrl
                                .replace(" ", "%20"),
                        AppController.getInstance().getImageLoader());
            }

            viewHolder.titleTextView.setText(jsonObject.getString("title"));
            viewHolder.descriptionTextView.setText(jsonObject.getString("desc"));

            String startTime = jsonObject.getString("start_time");
            String endTime = jsonObject.getString("end_time");

            // These raw values stay on screen when 24-hour mode is off, a time is empty, or
            // parsing fails.
            viewHolder.startTextView.setText(startTime.toUpperCase());
            viewHolder.endTextView.setText(endTime.toUpperCase());

            try {
                // Example: "07:30 PM" is parsed with "hh:mm a" in Locale.US and shown as "19:30".
                if (CommonCode.getInstance().isAppClockTimeType24Enabled() &&
                        startTime.length() > 0 && endTime.length() > 0) {

                    SimpleDateFormat formater = new SimpleDateFormat("hh:mm a", Locale.US);
                    Date startDate = formater.parse(startTime);
                    Date endDate = formater.parse(endTime);
                    SimpleDateFormat newFormat = new SimpleDateFormat("HH:mm");
                    String finalStartTime = newFormat.format(startDate);
                    String finalEndTime = newFormat.format(endDate);
                    viewHolder.startTextView.setText(finalStartTime);
                    viewHolder.endTextView.setText(finalEndTime);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Holds a schedule row's views so they are looked up only once per inflated row.
     */
    public static class ViewHolder {
        NetworkImageView scheduleImageView;
        TextView titleTextView;
        TextView descriptionTextView;
        TextView startTextView;
        TextView endTextView;
    }
}
