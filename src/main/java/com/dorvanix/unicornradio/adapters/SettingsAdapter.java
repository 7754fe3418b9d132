/*
 * Lists the language names from a string array resource, marking the current language with a
 * visible check image and blue text. The current index comes from Language at construction. It is
 * a public field, so a caller can change it and refresh the list.
 */
package com.dorvanix.unicornradio.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Language;
import com.dorvanix.unicornradio.font.FontHelper;

public class SettingsAdapter extends BaseAdapter {

    private String[] languages;
    /**
     * Compared with each row position in getView; the adapter never changes it after the
     * constructor.
     */
    public int languageIndex;

    public SettingsAdapter() {
        languageIndex = Language.getLanguageIndex();
        languages = AppController.getInstance().getResources().getStringArray(R.array.language_array);

    }

    @Override
    public int getCount() {
        return languages.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the language name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            LayoutInflater layoutInflater = (LayoutInflater) AppController
                    .getInstance().getApplicationContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            view = layoutInflater.inflate(R.layout.languate_entry, parent, false);

            holder.textView = (TextView) view.findViewById(R.id.languageTextView);
            holder.imageView = (ImageView) view.findViewById(R.id.languageImageView);

            FontHelper.applyRegularFontOnTextView(holder.textView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both branches set the image and the colour, so a recycled row never keeps the mark of
        // another language. For example, with index 2 only row 2 shows the image and blue text.
        if (position == languageIndex) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(Color.BLUE);
        } else {

            // INVISIBLE, unlike GONE, keeps the image's space, so unmarked rows line up with the
            // marked one.
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.textView.setTextColor(Color.BLACK);
        }


        holder.textView.setText(languages[position]);
        return view;
    }


    public static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }
}
