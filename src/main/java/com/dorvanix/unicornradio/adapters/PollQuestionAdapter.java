/*
 * Shows a poll as a list of text rows, reading everything from one flat JSON object with the keys
 * question and poll_id plus numbered answerN and idN pairs. Row 0 shows the question in a muted
 * gray, and each later row shows the answer whose number equals the row position. On non-tablet
 * devices, answer rows get a state-dependent gradient background, and the separate view type keeps
 * that background off the question row when views are recycled. getItem gives the caller the
 * chosen answer's text and id, together with the poll id, as ContentValues.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PollQuestionAdapter extends BaseAdapter {
    JSONObject pollJsonObject;
    String menuColor;
    boolean isLight;

    public PollQuestionAdapter(JSONObject pollJsonObject) {
        this.pollJsonObject = pollJsonObject;
        // The theme flag and menu color are read once here, so rows built later keep the look that
        // was active when the adapter was created.
        isLight = Desing.isLightMode();
        menuColor = Desing.getDesingColor("menu_color");
    }

    @Override
    public int getCount() {
        // Each answer adds two keys (answerN and idN) on top of question and poll_id, so halving
        // the key count gives the answers plus one question row; for example, three answers give
        // eight keys and four rows.
        return pollJsonObject.length() / 2;
    }

    @Override
    public ContentValues getItem(int position) {
        // The answer text is stored under answer+position so the caller can read it back under the
        // same numbered name; if any key is missing, the trace is printed and the method returns
        // null rather than a partial object.
        ContentValues data = new ContentValues();
        try {
            data.put("answer" + position, pollJsonObject.getString("answer" + position));
            data.put("poll_id", pollJsonObject.getString("poll_id"));
            data.put("id", pollJsonObject.getString("id" + position));
            return data;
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
    public int getViewTypeCount() {
        return 2;    // the question row has no tap background: answer rows are not made from it
    }

    @Override
    public int getItemViewType(int position) {
        // The value must stay below getViewTypeCount, and type 0 is used only for the question
        // row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater vi =
                    (LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.week_entry, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.weekTextView);
            convertView.findViewById(R.id.backImageView).setVisibility(View.GONE);
            FontHelper.applyRegularFontOnTextView(viewHolder.textView);
            // The background is set only when a view is first inflated, which is why question and
            // answer rows need separate view types; tablets get no tap background at all.
            if (position > 0 && !Desing.isTabletDevice()) {
                // StateListDrawable uses the first state set that matches, so the pressed,
                // focused, selected and activated entries must stay ahead of the not-activated tap
                // gradient.
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(menuColor, isLight));
                states.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(menuColor, isLight));
                states.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(menuColor, isLight));
                states.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(menuColor, isLight));
                states.addState(new int[]{-android.R.attr.state_activated}, Desing.getTapGradient(menuColor, isLight));
                convertView.setBackground(states);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // If the question or answer key is missing, the exception is only printed, and a recycled
        // view keeps its previous text.
        try {
            if (position == 0) {
                if (isLight) {
                    viewHolder.textView.setTextColor(Color.DKGRAY);
                } else {
                    viewHolder.textView.setTextColor(Color.LTGRAY);
                }
                viewHolder.textView.setText(pollJsonObject.getString("question"));
            } else {
                if (isLight) {
                    viewHolder.textView.setTextColor(Color.BLACK);
                } else {
                    viewHolder.textView.setTextColor(Color.WHITE);
                }
                // Row n reads answern, so answers are numbered from 1 while position 0 holds the
                // question.
                viewHolder.textView.setText(pollJsonObject.getString("answer" + position));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView textView;
    }
}
