/*
 * Shows a poll's results as one row per option, with the option text and its share of the votes,
 * read from a flat JSON object with numbered option_txt_N and option_result_N keys. The
 * constructor walks every option once to total the votes into sum, and getView divides each
 * option's count by that total, so the JSON object must not change after the adapter is built.
 * Text colors and the divider and arrow images follow the light or dark mode captured at
 * construction.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PollResultAdapter extends BaseAdapter {
    JSONObject pollJsonObject;
    /**
     * This is the total of all option votes, set in the constructor and used as the divisor for
     * every row's percent; it is public, so it can be read from outside the adapter.
     */
    public int sum;
    boolean isLight;

    public PollResultAdapter(JSONObject pollJsonObject) {
        this.pollJsonObject = pollJsonObject;
        isLight = Desing.isLightMode();
        sum = 0;
        // Each option takes three keys and two keys belong to the poll itself, so for example 14
        // keys give (14 - 2) / 3 = 4 options, numbered from 1 in the keys.
        int numberOfOptions = (pollJsonObject.length() - 2) / 3;
        for (int i = 0; i < numberOfOptions; i++) {
            try {
                // Results arrive as strings and are parsed here; an option whose result key is
                // missing is left out of the total after its trace is printed.
                int value = Integer.parseInt(pollJsonObject.getString("option_result_" + (i + 1)));
                sum += value;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        // This uses the same option count as the constructor, so every row corresponds to an
        // option that was counted into sum.
        return (pollJsonObject.length() - 2) / 3;
    }

    @Override
    public ContentValues getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater vi =
                    (LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.poll_result_entry, null);
            viewHolder.answerTextView = (TextView) convertView.findViewById(R.id.pollAsnwerTextView);
            viewHolder.numTextView = (TextView) convertView.findViewById(R.id.pollResultNumTextView);
            viewHolder.precenetTextView = (TextView) convertView.findViewById(R.id.precentTextView);
            viewHolder.arrowImageView = (ImageView) convertView.findViewById(R.id.pollResultArrowImageView);
            viewHolder.dividerImageView = (ImageView) convertView.findViewById(R.id.pollResultDeviderImageView);
            FontHelper.applyBoldFontOnTextView(viewHolder.numTextView);
            FontHelper.applyRegularFontOnTextView(viewHolder.precenetTextView);
            FontHelper.applyRegularFontOnTextView(viewHolder.answerTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // isLight was fixed at construction, so every row of one adapter gets the same colors and
        // images.
        if (isLight) {
            viewHolder.answerTextView.setTextColor(Color.BLACK);
            viewHolder.numTextView.setTextColor(Color.BLACK);
            viewHolder.precenetTextView.setTextColor(Color.DKGRAY);
            viewHolder.dividerImageView.setImageResource(R.mipmap.light_devider);
            viewHolder.arrowImageView.setImageResource(R.mipmap.light_poll_arrow);
        } else {
            viewHolder.answerTextView.setTextColor(Color.WHITE);
            viewHolder.numTextView.setTextColor(Color.WHITE);
            viewHolder.precenetTextView.setTextColor(Color.LTGRAY);
            viewHolder.dividerImageView.setImageResource(R.mipmap.dark_devider);
            viewHolder.arrowImageView.setImageResource(R.mipmap.dark_poll_arrow);
        }
        // If the text or result key is missing, the trace is printed and the row keeps whatever
        // its recycled views showed before.
        try {
            // Row position p reads option number p + 1, matching the one-based keys summed in the
            // constructor.
            viewHolder.answerTextView.setText(pollJsonObject.getString("option_txt_" + (position + 1)));
            int votes = Integer.parseInt(pollJsonObject.getString("option_result_" + (position + 1)));
            // a poll without any votes shows 0 percent for every answer
            int percent = sum == 0 ? 0 : (100 * votes) / sum;
            // Integer division truncates, so three options with one vote each out of 3 each show
            // 33, and the shown percents can add up to less than 100.
            viewHolder.numTextView.setText(percent + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView answerTextView, numTextView, precenetTextView;
        ImageView arrowImageView;
        ImageView dividerImageView;
    }
}
