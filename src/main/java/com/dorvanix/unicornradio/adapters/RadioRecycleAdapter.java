/*
 * Shows the radio stations from a JSON array in a RecyclerView, labelling each row with its
 * "channel_name" and highlighting the selected row. The constructor stores the starting selection
 * and loads the array through Channel. A row click stores its position as the new selection and
 * passes it, with the clicked view, to the registered listener. The selection and the listener are
 * static, so every instance of this adapter shares them, and the last one set wins.
 */
package com.dorvanix.unicornradio.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioRecycleAdapter extends RecyclerView.Adapter<RadioRecycleAdapter.RadioViewHolder> {

    JSONArray stationJsonArray;
    /**
     * Static so the static view holder can reach it; null means clicks only update the selection.
     */
    private static RadioClickListener radioClickListener;
    /**
     * Compared against each bound position in onBindViewHolder; written by the constructor and by
     * row clicks, and shared by all instances.
     */
    private static int select_item;

    public RadioRecycleAdapter(int position) {
        select_item = position;
        // Loaded once here; getItemCount, onBindViewHolder and getStation all read this same
        // array.
        stationJsonArray = Channel.getJsonObject(Channel.getPreference());
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.slider_entry, parent, false);
        return new RadioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, int position) {

        try {
            holder.textView.setText(stationJsonArray.getJSONObject(position)
                    .getString("channel_name"));

            // Selected row: black text in light mode, white in dark mode; every other row is gray
            // in both modes.
            if (Desing.isLightMode()) {
                if (select_item == position) {
                    holder.textView.setTextColor(Color.BLACK);
                } else {
                    holder.textView.setTextColor(Color.GRAY);
                }

            } else {
                if (select_item == position) {
                    holder.textView.setTextColor(Color.WHITE);
                } else {
                    holder.textView.setTextColor(Color.GRAY);
                }
            }


        } catch (JSONException e) {
            // If "channel_name" is missing, setText never runs, so a recycled holder keeps its
            // previous text and colour.
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return stationJsonArray.length();
    }

    public static class RadioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;


        public RadioViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.radioTextView);
            FontHelper.applyRegularFontOnTextView(textView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Clicks store the new position, but rows change colour only when they are bound
            // again.
            select_item = getAdapterPosition();

            if (radioClickListener != null) {
                radioClickListener.onRadioClick(getAdapterPosition(), v);
            }


        }
    }

    public void setOnItemClickListener(RadioClickListener radioClickListener) {
        RadioRecycleAdapter.radioClickListener = radioClickListener;

    }

    // Radio Click listener Interface
    public interface RadioClickListener {
        public void onRadioClick(int position, View view);
    }

    /**
     * Throws JSONException when the position has no JSON object, for example when it is past the
     * end of the array.
     */
    public JSONObject getStation(int position) throws JSONException {
        return stationJsonArray.getJSONObject(position);
    }


}
