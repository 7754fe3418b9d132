/*
 * Supplies cells for programs from a JSONArray, sized from the width and height given to the
 * constructor. getView recycles cells through a ViewHolder and shows each program's name, a small
 * image through Picasso and its new marker. The adapter also serves as a click listener. onClick
 * reads a position from the clicked view's tag, gathers that program's id, promo fields, name,
 * image and start offset, and passes them to the VodPlayInterface.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramAdapter extends BaseAdapter implements View.OnClickListener {
    LayoutInflater layoutInflater;
    JSONArray programsJsonArray;
    int width, height;
    VodPlayInterface vodPlayInterface;

    public ProgramAdapter(Context context, JSONArray programsJsonArray, VodPlayInterface vodPlayInterface, int width, int height) {
        this.programsJsonArray = programsJsonArray;
        layoutInflater = LayoutInflater.from(context);
        // Only half the given width is stored, and every cell uses that as its width.
        this.width = width / 2;
        this.height = height;
        this.vodPlayInterface = vodPlayInterface;
    }

    @Override
    public int getCount() {
        return programsJsonArray.length();
    }

    @Override
    public JSONObject getItem(int programNumber) {
        try {
            return programsJsonArray.getJSONObject(programNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int programNumber) {
        return programNumber;
    }

    @Override
    public View getView(int programNumber, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.program_entry, null);
            // Sizes are set only when a cell is first inflated, so recycled cells keep them. On
            // non-tablets the inner layout gets the half width and a height of that width divided
            // by 0.72: a width of 1080 gives a 540 by 750 cell. On tablets the cell itself gets
            // the half width and half the given height, so a height of 1600 gives 800.
            if (!Desing.isTabletDevice()) {
                convertView.findViewById(R.id.programEntryLayout).setLayoutParams(new LinearLayout.LayoutParams(this.width, (int) (this.width / 0.72)));
            } else {
                convertView.setLayoutParams(new AbsListView.LayoutParams(this.width, (int) (this.height * 0.5)));
            }
            viewHolder = new ViewHolder();
            viewHolder.programImageView = (ImageView) convertView.findViewById(R.id.programImageView);
            viewHolder.programTextView = (TextView) convertView.findViewById(R.id.programTextView);
            viewHolder.newTextView = (TextView) convertView.findViewById(R.id.newTextView);
            FontHelper.applyBoldFontOnTextView(viewHolder.programTextView);
            FontHelper.applyRegularFontOnTextView(viewHolder.newTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject program = getItem(programNumber);
        try {
            // An empty program_image shows the launcher icon directly. Otherwise
            // program_image_small is loaded, with the launcher icon shown while it loads and if
            // loading fails.
            if (program.getString("program_image").isEmpty()) {
                viewHolder.programImageView.setImageResource(R.mipmap.ic_launcher);
            } else {
                Picasso.with(viewHolder.programImageView.getContext()).load(program.getString("program_image_small")).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(viewHolder.programImageView);
            }
            viewHolder.programTextView.setText(program.getString("program_name"));
            viewHolder.programTextView.setSelected(true);
            // INVISIBLE rather than GONE keeps the marker's space, so the cell layout does not
            // shift between new and older programs.
            if (program.getBoolean("program_new")) {
                viewHolder.newTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newTextView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The clicked view's tag must hold the program position as an Integer; a missing or
        // non-Integer tag throws before either try block.
        int tag = (Integer) view.getTag();
        try {
            int progress = 0;
            // A missing or non-numeric youtube_start_time leaves the start offset at 0 instead of
            // stopping the play request.
            try {
                progress = Integer.parseInt(getItem(tag).getString("youtube_start_time"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            vodPlayInterface.onPlayButtonClicked(getItem(tag).getString("program_id"), getItem(tag).getString("program_promo_type"), getItem(tag).getString("program_promo"), getItem(tag).getString("program_name"), getItem(tag).getString("program_image_small"), progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one cell's child views, stored in the cell's tag when the cell is first inflated.
     */
    public static class ViewHolder {
        TextView programTextView;
        ImageView programImageView;
        TextView newTextView;
    }
}
