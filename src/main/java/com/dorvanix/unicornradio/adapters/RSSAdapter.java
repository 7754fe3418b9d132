/*
 * Supplies list rows built from an RSSFeed: an optional header row showing the feed image,
 * followed by one row per feed item. When the header is on, every position is shifted by one, so
 * position 0 maps to the image and position n maps to item n-1. getView inflates one of two
 * layouts by view type and caches the child views in a ViewHolder stored as the row's tag. It
 * colors text using the light/dark flag read at construction, loads images with Picasso, and turns
 * each item's publication date into a relative age through calculateTime.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.RSSFeed;
import com.dorvanix.unicornradio.assets.RSSItem;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.squareup.picasso.Picasso;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RSSAdapter extends BaseAdapter {

    /**
     * When true, position 0 is the header row and item indexes are offset by one; getCount,
     * getItemViewType, getItem and getView all depend on it.
     */
    public boolean isShowTopLogo = true;
    RSSFeed rssFeed;
    LayoutInflater mInflater;
    Context context;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;
    boolean isLight;

    public RSSAdapter(RSSFeed rssFeed, Context context, boolean isShowTopLogo) {
        this.rssFeed = rssFeed;
        // The theme is read only here, so a mode change after construction does not recolor rows
        // until a new adapter is created.
        isLight = Desing.isLightMode();
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.isShowTopLogo = isShowTopLogo;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The header counts as one extra row, e.g. 5 items with the header give 6 rows.
        int size = isShowTopLogo ? 1 : 0;
        try {
            return rssFeed.getItems().size() + size;

        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // There are two types only when the header exists, so a recycled header view is never
        // handed to an item row.
        return isShowTopLogo ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {

        if (!isShowTopLogo) {
            return TYPE_ITEM;
        }

        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }

    }

    @Override
    public Object getItem(int i) {
        try {
            // With the header, position 3 returns item 2; without it, position 3 returns item 3.
            if (i == 0 && isShowTopLogo) {
                return rssFeed.getImage();
            } else if (isShowTopLogo) {
                return rssFeed.getItems().get(i - 1);
            } else {
                return rssFeed.getItems().get(i);
            }
        } catch (Exception e) {
            // The fallback for the header is an empty string, which getView skips loading. For
            // item rows it is an RSSItem built from six empty strings, so getView's isEmpty checks
            // see blanks.
            if (i == 0 && isShowTopLogo) {
                return "";
            } else {
                return new RSSItem("", "", "", "", "", "");
            }
        }
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // The header layout binds only the image view, so the holder's text view fields stay
            // null for header rows.
            if (getItemViewType(position) == TYPE_HEADER) {
                view = mInflater.inflate(R.layout.rss_head_entry, parent, false);
                holder.rssImageView = (ImageView) view.findViewById(R.id.rssImageView);

            } else {
                view = mInflater.inflate(R.layout.rss_entry, parent, false);

                holder.rssImageView = (ImageView) view.findViewById(R.id.rssImageView);
                holder.rssDateTextView = (TextView) view.findViewById(R.id.rssDateTextView);
                holder.rssDescriptionTextView = (TextView) view.findViewById(R.id.rssDescriptionTextView);
                holder.rssTitleTextView = (TextView) view.findViewById(R.id.rssTitleTextView);
            }
            // These font calls run for both layouts, so on header rows they receive null text
            // views.
            FontHelper.applyBoldFontOnTextView(holder.rssTitleTextView);
            FontHelper.applyBoldFontOnTextView(holder.rssDateTextView);
            FontHelper.applyRegularFontOnTextView(holder.rssDescriptionTextView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (position == 0 && isShowTopLogo) {
            // The header value is cast to String; it comes from rssFeed.getImage() when the header
            // is shown.
            if (!((String) getItem(0)).isEmpty()) {
                Picasso.with(context).load((String) getItem(0))
                        .into(holder.rssImageView);
            }

        } else {

            // Colors are applied on every bind, not only on inflation, so recycled rows always
            // match the current flag.
            if (isLight) {
                holder.rssTitleTextView.setTextColor(Color.BLACK);
                holder.rssDescriptionTextView.setTextColor(Color.GRAY);
                holder.rssDateTextView.setTextColor(Color.BLACK);

            } else {
                holder.rssTitleTextView.setTextColor(Color.WHITE);
                holder.rssDescriptionTextView.setTextColor(Color.LTGRAY);
                holder.rssDateTextView.setTextColor(Color.WHITE);

            }

            RSSItem rssItem = (RSSItem) getItem(position);
            holder.rssTitleTextView.setText(rssItem.getTitle());
            holder.rssTitleTextView.setSelected(true);
            holder.rssDescriptionTextView.setText(rssItem.getDescription());
            if (!rssItem.getPubdate().isEmpty()) {
                holder.rssDateTextView.setText(calculateTime(rssItem.getPubdate()));

            } else {
                holder.rssDateTextView.setText("");
            }

            // An image is shown only when its URL is non-empty and the item reports it as valid.
            // Visibility is reset on every bind because a recycled row may still carry the
            // previous item's state.
            boolean isImageValid = !rssItem.getImage().isEmpty() && rssItem.isImageValid() ? true : false;

            if (isImageValid) {
                holder.rssImageView.setVisibility(View.VISIBLE);
                Picasso.with(context).load(rssItem.getImage())
                        .resizeDimen(R.dimen.rss_image_dimen,
                                R.dimen.rss_image_dimen).centerCrop()
                        .into(holder.rssImageView);
            } else {
                // GONE collapses the image slot so the text takes the full row width.
                holder.rssImageView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Parses an RSS-style date, trying a numeric offset pattern first (such as +0000) and then a
     * zone-name pattern (such as GMT). It returns the largest elapsed unit as a localized string,
     * and any parse failure returns an empty string.
     */
    public String calculateTime(String p_date) {

        String formatedValue = "";

        try {

            DateTimeFormatter formatter = DateTimeFormat
                    .forPattern("EEE, dd MMM yyyy HH:mm:ss Z");
            DateTime dt;
            try {
                dt = formatter.parseDateTime(p_date);
            } catch (Exception e) {
                formatter = DateTimeFormat
                        .forPattern("EEE, dd MMM yyyy HH:mm:ss z");
                dt = formatter.parseDateTime(p_date);
            }

            DateTime now = new DateTime(DateTimeZone.getDefault());
            Period period = new Period(dt, now);

            // Each coarser unit is folded into the finer ones: months += years*12, weeks +=
            // months*4, days += weeks*7. Because years are tested first, the folded months only
            // matter when years is 0. For example, 1 month and 1 week gives months=1, which
            // produces the singular month string.
            int months = period.getMonths();

            int years = period.getYears();
            months = months + years * 12;
            int weeks = period.getWeeks();
            weeks = weeks + months * 4;

            int days = period.getDays();
            days = days + weeks * 7;
            // Minutes are ignored, so an age of 59 minutes yields just_now. A future date gives
            // non-positive fields and also falls through to just_now.
            int hours = period.getHours();

            if (years > 1) {
                formatedValue = String.format(
                        context.getString(R.string.years), years);
            } else if (years == 1) {
                formatedValue = String.format(context.getString(R.string.year),
                        1);

            } else if (months > 1) {
                formatedValue = String.format(
                        context.getString(R.string.months), months);

            } else if (months == 1) {
                formatedValue = String.format(
                        context.getString(R.string.month), 1);

            } else if (weeks > 1) {
                formatedValue = String.format(
                        context.getString(R.string.weeks), weeks);

            } else if (weeks == 1) {
                formatedValue = String.format(context.getString(R.string.week),
                        1);

            } else if (days > 1) {
                formatedValue = String
                        .format(context.getString(R.string.days), days);

            } else if (days == 1) {
                formatedValue = String.format(context.getString(R.string.day),
                        1);

            } else if (hours > 1) {
                formatedValue = String.format(
                        context.getString(R.string.hours), hours);

            } else if (hours == 1) {
                formatedValue = String.format(context.getString(R.string.hour),
                        1);

            } else {
                formatedValue = context.getString(R.string.just_now);
            }

        } catch (Exception e) {
            return formatedValue;
        }

        return formatedValue;

    }

    /**
     * Holds the child views looked up once per inflated row, so rebinding a recycled row avoids
     * findViewById.
     */
    public static class ViewHolder {
        ImageView rssImageView;
        TextView rssDateTextView;
        TextView rssTitleTextView;
        TextView rssDescriptionTextView;

    }

}
