/*
 * Supplies list rows for news entries held in a JSONArray obtained from News when the adapter is
 * constructed. getView recycles rows through a ViewHolder and fills the title, summary and image
 * from each JSON entry. It colours the text by the light-mode flag captured at construction and
 * turns the entry's timestamp into a relative age string through calculateTime. Because the array
 * and the flag are read only once in field initializers, later changes are not shown until a new
 * adapter is created.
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
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.News;
import com.dorvanix.unicornradio.font.FontHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends BaseAdapter {
    Context context;
    LayoutInflater mInflater;
    JSONArray newsArray = News.getJsonObject(News.getPreference());
    boolean isLight = Desing.isLightMode();

    public NewsAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null array yields zero rows, so the list stays empty instead of failing.
        if (newsArray == null) {
            return 0;
        }
        return newsArray.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // Returns the entry serialised as a JSON string rather than the object itself; null
            // when the position does not hold a JSON object.
            return newsArray.getJSONObject(position).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsAdapter.ViewHolder viewHolder;
        // Inflation, child lookups and font setup happen only for a new row; recycled rows reuse
        // the holder kept in the tag, so every per-entry value below must be set again on each
        // call.
        if (convertView == null) {
            viewHolder = new NewsAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.news_entry, null);
            viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.newsSummaryTextView);
            viewHolder.newsImageView = (NetworkImageView) convertView.findViewById(R.id.newsImageView);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.newsTitleTextView);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.newsDateTextView);
            FontHelper.applyRegularFontOnTextView(viewHolder.titleTextView);
            FontHelper.applyRegularFontOnTextView(viewHolder.descriptionTextView);
            FontHelper.applyRegularFontOnTextView(viewHolder.dateTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NewsAdapter.ViewHolder) convertView.getTag();
        }
        // A missing key makes getString throw, which ends the binding at that field; later fields
        // then keep whatever the recycled row last showed.
        try {
            JSONObject newsEntry = newsArray.getJSONObject(position);
            viewHolder.titleTextView.setText(newsEntry.getString("title"));
            viewHolder.descriptionTextView.setText(newsEntry.getString("news_summary"));
            viewHolder.dateTextView.setText(calculateTime(newsEntry.getString("news_date_time")));
            String imageUrl;
            // The thumbnail is preferred and an empty one falls back to the full image; when both
            // are empty the image view is hidden. Visibility is set in both branches because a
            // recycled row may have been hidden before.
            if (newsEntry.getString("news_thumb").equals("")) {
                imageUrl = newsEntry.getString("news_image");
            } else {
                imageUrl = newsEntry.getString("news_thumb");
            }
            if (imageUrl.isEmpty()) {
                viewHolder.newsImageView.setVisibility(View.GONE);
            } else {
                viewHolder.newsImageView.setVisibility(View.VISIBLE);
                viewHolder.newsImageView.setImageUrl(imageUrl, AppController.getInstance().getImageLoader());
            }
            if (isLight) {
                viewHolder.titleTextView.setTextColor(Color.BLACK);
                viewHolder.descriptionTextView.setTextColor(Color.GRAY);
                viewHolder.dateTextView.setTextColor(Color.BLACK);
            } else {
                viewHolder.titleTextView.setTextColor(Color.WHITE);
                viewHolder.descriptionTextView.setTextColor(Color.LTGRAY);
                viewHolder.dateTextView.setTextColor(Color.WHITE);
            }
            // TextView runs a marquee only on a selected or focused view, so selecting the title
            // lets a long title scroll.
            viewHolder.titleTextView.setSelected(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Parses the timestamp in the device's default zone, measures the period up to now and reports
     * only its largest non-zero unit from years down to hours. For example, 2 weeks 3 days ago
     * gives the weeks string with 2, 1 day 5 hours gives the singular day string, and 45 minutes
     * gives just_now. A future timestamp makes every count non-positive and also yields just_now.
     * An unparseable string makes parseDateTime throw IllegalArgumentException, which the
     * JSONException handler in getView does not catch.
     */
    public String calculateTime(String date) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTime that_time = formatter.parseDateTime(date);
        DateTime now = new DateTime(DateTimeZone.getDefault());
        Period period = new Period(that_time, now);
        int year = period.getYears();
        int month = period.getMonths();
        int week = period.getWeeks();
        int day = period.getDays();
        int hour = period.getHours();
        // Each unit tests greater-than-one before exactly-one so that plural and singular resource
        // strings stay apart; minutes and seconds are never shown.
        if (year > 1) {
            return String.format(context.getString(R.string.years), year);
        } else if (year == 1) {
            return String.format(context.getString(R.string.year), 1);
        } else if (month > 1) {
            return String.format(context.getString(R.string.months), month);
        } else if (month == 1) {
            return String.format(context.getString(R.string.month), 1);
        } else if (week > 1) {
            return String.format(context.getString(R.string.weeks), week);
        } else if (week == 1) {
            return String.format(context.getString(R.string.week), 1);
        } else if (day > 1) {
            return String.format(context.getString(R.string.days), day);
        } else if (day == 1) {
            return String.format(context.getString(R.string.day), 1);
        } else if (hour > 1) {
            return String.format(context.getString(R.string.hours), hour);
        } else if (hour == 1) {
            return String.format(context.getString(R.string.hour), 1);
        } else {
            return context.getString(R.string.just_now);
        }
    }

    /**
     * Caches the child views of one inflated row so that recycling avoids repeated findViewById
     * lookups.
     */
    public static class ViewHolder {
        TextView descriptionTextView;
        NetworkImageView newsImageView;
        TextView titleTextView;
        TextView dateTextView;
    }

}
