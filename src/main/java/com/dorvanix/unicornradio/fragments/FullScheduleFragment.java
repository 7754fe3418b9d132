/*
 * Shows one programme of the schedule. onCreateView inflates the layout, and initViews styles it
 * for light or dark mode, then fills it from the "json" argument. The picture is hidden when
 * sch_image is empty. The start and end times are turned from 12-hour to 24-hour text when the app
 * clock setting asks for it. The "day" argument is looked up as a string resource name, and its
 * raw text is used when no such resource exists.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One programme of the schedule (arguments "json", an entry of channel_schedule, and "day"):
 * picture, title, day and times, description.
 */
public class FullScheduleFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_schedule_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.fullScheduleImageView);
        TextView titleTextView = (TextView) view.findViewById(R.id.fullScheduleTitleTextView);
        TextView timeTextView = (TextView) view.findViewById(R.id.fullScheduleTimeTextView);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.fullScheduleDescriptionTextView);
        FontHelper.applyBoldFontOnTextView(titleTextView);
        FontHelper.applyRegularFontOnTextView(timeTextView);
        FontHelper.applyRegularFontOnTextView(descriptionTextView);
        // Light mode gets black title and time text and gray description; dark mode gets white and
        // light gray.
        int textColor = Desing.isLightMode() ? Color.BLACK : Color.WHITE;
        titleTextView.setTextColor(textColor);
        timeTextView.setTextColor(textColor);
        descriptionTextView.setTextColor(Desing.isLightMode() ? Color.GRAY : Color.LTGRAY);
        // Only phones paint the fragment's own background from the design's background_color;
        // tablets keep the layout's background.
        if (!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

        // A JSONException, from unreadable json or a missing "title", skips everything after it,
        // so the time line and the remaining texts keep their layout defaults.
        try {
            JSONObject program = new JSONObject(getArguments().getString("json"));
            String image = program.optString("sch_image");
            if (image.isEmpty()) {
                imageView.setVisibility(View.GONE);
            } else {
                // Only spaces are escaped, as %20, before the URL goes to the shared image loader.
                imageView.setImageUrl(image.replace(" ", "%20"), AppController.getInstance().getImageLoader());
            }
            titleTextView.setText(program.getString("title"));
            descriptionTextView.setText(program.optString("desc"));

            // Upper-casing gives e.g. "07:30 PM" for "07:30 pm", which is also the text shown when
            // no 24-hour conversion happens.
            String start = program.optString("start_time").toUpperCase();
            String end = program.optString("end_time").toUpperCase();
            // Converts only when the 24-hour clock is on and both times are non-empty: "07:30 PM"
            // parses with "hh:mm a" and formats as "19:30". A parse failure leaves the time not
            // yet converted in its 12-hour text.
            if (CommonCode.getInstance().isAppClockTimeType24Enabled() && start.length() > 0 && end.length() > 0) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);
                    SimpleDateFormat newFormat = new SimpleDateFormat("HH:mm");
                    start = newFormat.format(format.parse(start));
                    end = newFormat.format(format.parse(end));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String day = getArguments().getString("day", "");
            // getIdentifier returns 0 when no string resource has that name, and the raw day is
            // then shown. The result reads like "Monday  19:30 - 21:00", with two spaces after the
            // day.
            int dayId = getResources().getIdentifier(day, "string", getActivity().getPackageName());
            timeTextView.setText((dayId != 0 ? getString(dayId) : day) + "  " + start + " - " + end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
