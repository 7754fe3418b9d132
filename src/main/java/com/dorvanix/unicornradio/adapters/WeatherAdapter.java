/*
 * Shows a fixed list of eight weather readings taken from one JSONObject, each row pairing an
 * icon, a label and a string value looked up by key. getView chooses the icon, label and JSON key
 * from the row position, and the switch cases and getCount must stay in step. Rows are recycled
 * through a ViewHolderWeather kept in the view's tag. The holder is built once per inflated view
 * and sets the font and the value's text colour for light or dark mode at that moment. A missing
 * key is logged and the row keeps the "-" placeholder.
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

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherAdapter extends BaseAdapter{
    /**
     * Source of every row's value; getView reads it on each bind rather than caching strings, so
     * values reflect the object's contents at draw time.
     */
    private JSONObject weatherJSON;
    private LayoutInflater inflater;

    public WeatherAdapter(JSONObject weatherJSON, Context context) {
        this.weatherJSON = weatherJSON;
        // The inflater is resolved once from the given context and reused for every new row view.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Fixed at eight to match switch cases 0 to 7; adding a row means raising this and adding
        // a case.
        return 8;
    }

    @Override
    public Object getItem(int i) {
        // No item object is exposed; callers identify a row only by its position or id.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolderWeather holder;

        if (view == null) {
            // Passing the parent with attachToRoot false lets the layout params from
            // adapter_weather apply without adding the view to the list directly.
            view = inflater.inflate(R.layout.adapter_weather, viewGroup, false);
            holder = new ViewHolderWeather(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolderWeather) view.getTag();
        }
        // Clearing the value first matters for recycled views: if getString throws below, the row
        // shows "-" instead of the previous row's reading.
        holder.reset();

        switch (i) {
            case 0:
                holder.imvWt.setImageResource(R.drawable.ic_w_thermometer);
                holder.tvStateName.setText("Pressure");
                try {
                    // getString throws JSONException when the key is absent and coerces non-string
                    // values, so a numeric 1013 under "pressure" is shown as "1013".
                    String pressure = weatherJSON.getString("pressure");
                    holder.tvInfo.setText(pressure);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                holder.imvWt.setImageResource(R.drawable.ic_w_wind);
                holder.tvStateName.setText("Wind Speed");
                try {
                    String speed = weatherJSON.getString("speed");
                    holder.tvInfo.setText(speed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                holder.imvWt.setImageResource(R.drawable.ic_w_compass);
                holder.tvStateName.setText("Wind Direction");
                try {
                    String direction = weatherJSON.getString("direction");
                    holder.tvInfo.setText(direction);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                holder.imvWt.setImageResource(R.drawable.ic_w_humidity);
                holder.tvStateName.setText("Humidity");
                try {
                    String humidity = weatherJSON.getString("humidity");
                    holder.tvInfo.setText(humidity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                holder.imvWt.setImageResource(R.drawable.ic_w_calendar);
                holder.tvStateName.setText("Last update");
                try {
                    String today = weatherJSON.getString("today");
                    holder.tvInfo.setText(today);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                holder.imvWt.setImageResource(R.drawable.ic_w_sunrise);
                holder.tvStateName.setText("Sunrise");
                try {
                    String sunrise = weatherJSON.getString("sunrise");
                    holder.tvInfo.setText(sunrise);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                holder.imvWt.setImageResource(R.drawable.ic_w_sunset);
                holder.tvStateName.setText("Sunset");
                try {
                    String sunset = weatherJSON.getString("sunset");
                    holder.tvInfo.setText(sunset);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                holder.imvWt.setImageResource(R.drawable.ic_w_user_location);
                holder.tvStateName.setText("Location");
                try {
                    String locationText = weatherJSON.getString("location_text");
                    holder.tvInfo.setText(locationText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        return view;
    }

    /**
     * Caches the three child views so a recycled row skips findViewById; colours and fonts are
     * applied once here, not per bind.
     */
    private static class ViewHolderWeather {
        TextView tvStateName, tvInfo;
        ImageView imvWt;

        ViewHolderWeather(View view) {
            tvInfo = (TextView) view.findViewById(R.id.tvInfo);
            tvStateName = (TextView) view.findViewById(R.id.tvStateName);
            imvWt = (ImageView) view.findViewById(R.id.imvWt);

            // design
            FontHelper.applyRegularFontOnTextView(tvInfo);
            FontHelper.applyRegularFontOnTextView(tvStateName);

            view.setBackgroundColor(Color.TRANSPARENT);
            tvInfo.setText("-");
            tvStateName.setText("-");
            // Text colour is chosen when the holder is created, so a recycled view keeps the mode
            // that was active when it was first inflated.
            if (Desing.isLightMode()) {
                tvInfo.setTextColor(Color.BLACK);
            } else {
                tvInfo.setTextColor(Color.WHITE);
            }
        }

        /**
         * Only the value text is reset, because every switch case always overwrites the icon and
         * the label.
         */
        public void reset() {
            tvInfo.setText("-");
        }
    }


}
