/*
 * Lays out a flat JSON array of radio channels as a grid of two per row, and turns a tap on a
 * channel into playback of that channel. Row p shows channels 2p and 2p+1, and the second slot is
 * hidden when the array has an odd length. Each channel image stores its flat array index as its
 * tag, and the adapter itself is the click listener. onClick reads that index and hands it to the
 * RadioPlayerFragment: on tablets it uses the activity's existing fragment and toggles the mosaic,
 * and on phones it creates the fragment if needed and swaps it into the main frame. The context is
 * cast to TabletMainActivity or PhoneMainActivity, so it must be the activity that matches
 * Desing.isTabletDevice().
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosaicAdapter extends BaseAdapter implements View.OnClickListener {
    Context context;
    JSONArray jsonArray;
    LayoutInflater mInflater;

    public MosaicAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // Rounds up so that a lone last channel still gets a row, for example 5 channels give
        // ceil(2.5) = 3 rows.
        return (int) Math.ceil((double) jsonArray.length() / 2);
    }

    @Override
    public JSONObject[] getItem(int position) {
        // Returns a pair when the second index exists and otherwise a single element; with 5
        // channels, row 2 yields only index 4.
        if (2 * position + 1 < jsonArray.length()) {
            try {
                return new JSONObject[]{
                        jsonArray.getJSONObject(2 * position), jsonArray.getJSONObject(2 * position + 1)
                };
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            try {
                return new JSONObject[]{jsonArray.getJSONObject(2 * position)};
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mosaic_entry, null);
            viewHolder = new ViewHolder();
            viewHolder.channelImageView1 = (CircularImageView) convertView.findViewById(R.id.channelImageView1);
            viewHolder.channelImageView2 = (CircularImageView) convertView.findViewById(R.id.channelImageView2);
            viewHolder.nameTextView1 = (TextView) convertView.findViewById(R.id.channelTextView1);
            viewHolder.nameTextView2 = (TextView) convertView.findViewById(R.id.channelTextView2);
            FontHelper.applyBoldFontOnTextView(viewHolder.nameTextView1);
            FontHelper.applyBoldFontOnTextView(viewHolder.nameTextView2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject jsonObject1 = jsonArray.getJSONObject(position * 2);
            viewHolder.nameTextView1.setText(jsonObject1.getString("channel_name"));
            // The image is the logo banner when bg_image is empty; otherwise it is thumb_102 if
            // that is non-empty, else bg_image. This means thumb_102 is used only when bg_image is
            // also present.
            String channelImageUrl1 = jsonObject1.getString("bg_image").equals("") ? Desing.logoBanner() : jsonObject1.getString("thumb_102").equals("") ? jsonObject1.getString("bg_image") : jsonObject1.getString("thumb_102");
            // Picasso fetches the image and scales it to 150 by 150 with a centre crop.
            Picasso.with(context).load(channelImageUrl1).resize(150, 150).centerCrop().into(viewHolder.channelImageView1);
            // The tag holds the flat channel index, not the row position, so onClick can pass it
            // straight to the player.
            viewHolder.channelImageView1.setTag(position * 2);
            viewHolder.channelImageView1.setOnClickListener(this);

            // Both second-slot views are hidden first because a recycled row may still show the
            // partner channel from an earlier bind. They become visible again only when the
            // partner exists.
            viewHolder.nameTextView2.setVisibility(View.INVISIBLE);
            viewHolder.channelImageView2.setVisibility(View.INVISIBLE);
            // With 5 channels, row 2 checks 5 < 5, which is false, so its second slot stays
            // hidden.
            if (position * 2 + 1 < jsonArray.length()) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(position * 2 + 1);
                viewHolder.nameTextView2.setText(jsonObject2.getString("channel_name"));
                String channelImageUrl2 = jsonObject2.getString("bg_image").equals("") ? Desing.logoBanner() : jsonObject2.getString("thumb_102").equals("") ? jsonObject2.getString("bg_image") : jsonObject2.getString("thumb_102");
                Picasso.with(context).load(channelImageUrl2).resize(150, 150).centerCrop().into(viewHolder.channelImageView2);
                viewHolder.channelImageView2.setTag(position * 2 + 1);
                viewHolder.channelImageView2.setOnClickListener(this);

                viewHolder.nameTextView2.setVisibility(View.VISIBLE);
                viewHolder.channelImageView2.setVisibility(View.VISIBLE);
            }


            if (Desing.isLightMode()) {
                viewHolder.nameTextView1.setTextColor(Color.BLACK);
                viewHolder.nameTextView2.setTextColor(Color.BLACK);
            } else {
                viewHolder.nameTextView1.setTextColor(Color.WHITE);
                viewHolder.nameTextView2.setTextColor(Color.WHITE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // A null view falls back to channel 0. Otherwise the Integer tag set in getView is
        // unboxed.
        int position = view == null ? 0 : (int) view.getTag();
        if (Desing.isTabletDevice()) {
            TabletMainActivity tabletMainActivity = ((TabletMainActivity) this.context);
            RadioPlayerFragment fragment = tabletMainActivity.getRadioPlayerFragment();
            // The position is written into the fragment's arguments before goToRadio is called, so
            // the bundle and the playing channel agree.
            fragment.getArguments().putInt("position", position);
            // When the username string resource equals "271", ignoring case, the
            // "custom_auto_play" argument is set to "yes" before switching.
            if (this.context.getString(R.string.username).equalsIgnoreCase("271"))
            {
                tabletMainActivity.getRadioPlayerFragment().getArguments().putString("custom_auto_play","yes");
            }
            tabletMainActivity.getRadioPlayerFragment().goToRadio(position);
            tabletMainActivity.showHideMosaic();
        } else {
            PhoneMainActivity phoneMainActivity = (PhoneMainActivity) this.context;

            FragmentManager fragmentManager = phoneMainActivity.getSupportFragmentManager();

            // A new fragment gets a fresh bundle that carries the position. An existing one has
            // its bundle updated and is told to switch channel directly.
            if(phoneMainActivity.getRadioPlayerFragment() == null){
                phoneMainActivity.setRadioPlayerFragment(new RadioPlayerFragment());
                Bundle args = new Bundle();
                args.putInt("position", position);
                phoneMainActivity.getRadioPlayerFragment().setArguments(args);
            }
            else
            {
                phoneMainActivity.getRadioPlayerFragment().getArguments().putInt("position", position);

                phoneMainActivity.getRadioPlayerFragment().goToRadio(position);
            }
            // This runs after the branch above so that the fragment and its arguments bundle exist
            // whichever path was taken.
            if (this.context.getString(R.string.username).equalsIgnoreCase("271"))
            {
                phoneMainActivity.getRadioPlayerFragment().getArguments().putString("custom_auto_play","yes");
            }
            phoneMainActivity.setMosaicButtonVisibilty(View.VISIBLE);
            // The player replaces whatever is in mainFrameLayout, tagged with its class name. It
            // goes on the back stack as "RADIO_STACK", so Back returns to the mosaic with the
            // reverse slide animations.
            fragmentManager.beginTransaction().addToBackStack("RADIO_STACK").setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, phoneMainActivity.getRadioPlayerFragment(), RadioPlayerFragment.class.getSimpleName()).commit();

        }
    }

    /**
     * Holds both channel slots of one inflated row, kept in the row's tag for reuse.
     */
    public static class ViewHolder {
        CircularImageView channelImageView1, channelImageView2;
        TextView nameTextView1, nameTextView2;
    }

}
