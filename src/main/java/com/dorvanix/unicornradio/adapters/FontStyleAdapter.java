/*
 * Lists the font style names from the font_style_array resource, one text row each, reusing the
 * language entry layout with its icon hidden. Rows are recycled through ViewHolder, and the
 * regular font is applied only when a row is inflated.
 */
package com.dorvanix.unicornradio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.font.FontHelper;

public class FontStyleAdapter extends BaseAdapter
{
    /**
     * Loaded when the adapter is constructed, so AppController's instance must already exist.
     */
    private String[] fonts = AppController.getInstance().getResources().getStringArray(R.array.font_style_array);

    @Override
    public int getCount()
    {
        return fonts.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the index itself rather than the font name, so an item is just a position into
        // font_style_array.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View rowView = convertView;
        if (convertView == null)
        {
            holder = new ViewHolder();
            rowView = ((LayoutInflater) AppController.getInstance().getApplicationContext().getSystemService(AppController.getInstance().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.languate_entry, parent, false);
            holder.textView = (TextView) rowView.findViewById(R.id.languageTextView);
            holder.imageView = (ImageView) rowView.findViewById(R.id.languageImageView);
            FontHelper.applyRegularFontOnTextView(holder.textView);
            rowView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden on every bind, recycled rows included, because fonts have no icon.
        holder.imageView.setVisibility(View.GONE);
        holder.textView.setText(fonts[position]);
        return rowView;
    }

    public static class ViewHolder
    {
        public TextView textView;
        public ImageView imageView;
    }
}
