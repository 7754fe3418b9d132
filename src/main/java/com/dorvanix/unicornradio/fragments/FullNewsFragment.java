/*
 * Turns one news entry, passed in as a JSON string argument, into a detail screen with picture,
 * title, author, date, body and link. Views whose field is empty are hidden. onCreateView inflates
 * the layout and hands it to initViews, which parses the JSON into newsObject and fills the views.
 * onClick later reads that same object to open the link through CommonCode.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.News;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One news item (argument "json", an entry of news.php): picture, title, author, date, body and link.
 */
public class FullNewsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by initViews. onClick reads it, and the link listener is attached only after parsing has
     * succeeded, so onClick never finds it unset.
     */
    private JSONObject newsObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_news_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.fullNewsImageView);
        TextView titleTextView = (TextView) view.findViewById(R.id.fullNewsTitleTextView);
        TextView authorTextView = (TextView) view.findViewById(R.id.fullNewsAuthorTextView);
        TextView dateTextView = (TextView) view.findViewById(R.id.fullNewsDateTextView);
        TextView bodyTextView = (TextView) view.findViewById(R.id.fullNewsBodyTextView);
        TextView linkTextView = (TextView) view.findViewById(R.id.fullNewsLinkTextView);
        FontHelper.applyBoldFontOnTextView(titleTextView);
        FontHelper.applyRegularFontOnTextView(authorTextView);
        FontHelper.applyRegularFontOnTextView(dateTextView);
        FontHelper.applyRegularFontOnTextView(bodyTextView);
        FontHelper.applyRegularFontOnTextView(linkTextView);

        // Title and body share one colour picked by Desing.isLightMode(). Author and date get a
        // gray shade instead, so they read as secondary text.
        int textColor = Desing.isLightMode() ? Color.BLACK : Color.WHITE;
        titleTextView.setTextColor(textColor);
        bodyTextView.setTextColor(textColor);
        authorTextView.setTextColor(Desing.isLightMode() ? Color.GRAY : Color.LTGRAY);
        dateTextView.setTextColor(Desing.isLightMode() ? Color.GRAY : Color.LTGRAY);
        // The background is painted only on phones. Color.parseColor throws
        // IllegalArgumentException if the stored design value is not a colour string it can read.
        if (!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

        try {
            // The fragment must carry a "json" argument. A JSONException is only logged by the
            // catch below, and then none of the field views are filled.
            newsObject = new JSONObject(getArguments().getString("json"));
            String image = newsObject.optString(News.news_image);
            if (image.isEmpty()) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setImageUrl(image, AppController.getInstance().getImageLoader());
            }
            // getString throws when the title is missing. That jumps to the catch and skips
            // author, date, body and link, whereas the other fields use optString and just get "".
            titleTextView.setText(newsObject.getString(News.title));
            authorTextView.setText(newsObject.optString(News.news_author));
            // The date shows only when news_date_show is exactly the string "1". Any other value,
            // including a missing key (optString gives ""), hides it.
            if ("1".equals(newsObject.optString(News.news_date_show))) {
                dateTextView.setText(newsObject.optString(News.news_date_time));
            } else {
                dateTextView.setVisibility(View.GONE);
            }
            // fromHtml turns the markup into styled text, and toString drops the styling. trim
            // removes edge whitespace such as the line breaks left by paragraph tags.
            bodyTextView.setText(Html.fromHtml(newsObject.optString(News.news_body)).toString().trim());
            String link = newsObject.optString(News.news_url);
            if (link.isEmpty()) {
                linkTextView.setVisibility(View.GONE);
            } else {
                linkTextView.setText(link);
                // The click listener is set only when there is a link, so an empty link leaves
                // nothing tappable.
                linkTextView.setOnClickListener(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the in-app web screen through this fragment's manager, titled with the news title
        // and loading news_url.
        CommonCode.getInstance().openWebFragmentWith(getFragmentManager(), newsObject.optString(News.title), newsObject.optString(News.news_url));
    }
}
