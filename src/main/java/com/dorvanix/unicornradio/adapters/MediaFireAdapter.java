/*
 * Shows a folder listing held in two JSON arrays as one scrolling list, with every folder first
 * and then every file. Each position below the folder count maps into the folder array, and the
 * rest are shifted down by that count into the file array, in both getItem and getView. getView
 * inflates a row only when there is no recycled view and keeps its child views in a holder stored
 * as the row's tag. On every bind it re-reads Desing.isLightMode() for the divider, icon and text
 * colour, so rows follow the current mode.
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
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class MediaFireAdapter extends BaseAdapter {
    Context context;
    JSONArray folderJsonArray;
    JSONArray fileJsonArray;
    LayoutInflater layoutInflater;

    public MediaFireAdapter(JSONArray folderJsonArray, JSONArray fileJsonArray, Context context) {
        this.fileJsonArray = fileJsonArray;
        this.folderJsonArray = folderJsonArray;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Folders and files share one index space, for example 3 folders and 2 files give 5 rows.
        return folderJsonArray.length() + fileJsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // With 3 folders, position 2 reads folder index 2 and position 4 reads file index 4 - 3 =
        // 1.
        if (position < folderJsonArray.length()) {
            try {
                return folderJsonArray.getJSONObject(position);
            } catch (JSONException e) {
                // A malformed entry is logged and reported as a null item rather than thrown to
                // the list.
                e.printStackTrace();
                return null;
            }
        } else {
            try {
                return fileJsonArray.getJSONObject(position - folderJsonArray.length());
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are only stable while both arrays stay unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaFireViewHolder mediaFireViewHolder;
        // A recycled row already has its holder in the tag, so the lookups and the font setup run
        // once per inflated row.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.media_fire_entry, null);
            mediaFireViewHolder = new MediaFireViewHolder();
            mediaFireViewHolder.divierImageView = (ImageView) convertView.findViewById(R.id.dividerImageView);
            mediaFireViewHolder.textView = (TextView) convertView.findViewById(R.id.mediafireTextView);
            mediaFireViewHolder.imageView = (ImageView) convertView.findViewById(R.id.mediafireImageView);
            FontHelper.applyRegularFontOnTextView(mediaFireViewHolder.textView);
            convertView.setTag(mediaFireViewHolder);
        } else {
            mediaFireViewHolder = (MediaFireViewHolder) convertView.getTag();
        }
        // Colours and icons are set on every bind, not only at inflation, because a recycled row
        // may have been drawn under the other mode.
        mediaFireViewHolder.divierImageView.setImageResource(
                Desing.isLightMode() ? R.mipmap.light_devider : R.mipmap.dark_devider
        );
        mediaFireViewHolder.textView.setTextColor(
                Desing.isLightMode() ? Color.BLACK : Color.WHITE
        );
        // Folder rows take their label from the "name" key and file rows from "filename", using
        // the same index split as getItem.
        if (position < folderJsonArray.length()) {
            mediaFireViewHolder.imageView.setImageResource(
                    Desing.isLightMode() ? R.mipmap.light_folder : R.mipmap.dark_folder
            );
            try {
                mediaFireViewHolder.textView.setText(folderJsonArray.getJSONObject(position).getString("name"));
            } catch (JSONException e) {
                // When the key is missing, the exception is only logged and setText is not called
                // for this row.
                e.printStackTrace();
            }
        } else {
            mediaFireViewHolder.imageView.setImageResource(
                    Desing.isLightMode() ? R.mipmap.light_file : R.mipmap.dark_file
            );
            try {
                mediaFireViewHolder.textView.setText(fileJsonArray.getJSONObject(position - folderJsonArray.length()).getString("filename"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A TextView must be selected for marquee ellipsizing to scroll, if its layout enables it.
        mediaFireViewHolder.textView.setSelected(true);
        return convertView;
    }

    /**
     * Cached child views of one inflated row, kept in the row's tag so that binding needs no
     * findViewById.
     */
    public static class MediaFireViewHolder {
        TextView textView;
        ImageView divierImageView;
        ImageView imageView;
    }
}
