/*
 * Builds the rows of a navigation menu list from arrays read out of the stored app setup: menu
 * titles, theme-specific icon names and per-position flags that mark custom entries. The
 * constructor loads every array once and picks the light or dark icon set from the current design
 * mode. getView then inflates or reuses a row, applies theme colors and a state-based background,
 * and fills the title and icon by position. Custom entries resolve to a JSON object in the setup
 * data and can be hidden unless selectedRadioID is in their channel list. Other entries take their
 * title from a string resource, optionally replaced by a rename entry.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.ModuleRename;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuAdapter extends BaseAdapter {
    /**
     * Shared across getView calls; it holds the holder of the row being filled at the moment.
     */
    ViewHolder viewHolder;
    private JSONArray menuArray;
    private JSONArray iconsArray;
    private JSONArray customArray;
    private JSONArray moduleRenameArray;
    boolean isLight;
    /**
     * An empty value turns channel filtering off, so every custom row is shown; otherwise it is
     * compared, ignoring case, with the ids in an item's display_channel.
     */
    public  String selectedRadioID="";

    private JSONObject appSetupJsonObject;
    private String menuColor;



    public MenuAdapter() {
        try {
            // menuArray, iconsArray and customArray are read by the same position, so the icon and
            // custom flag for row 3 are entry 3 of their arrays.
            isLight=Desing.isLightMode();
            menuArray = new JSONArray(AppSetup.getStringArray("Menu"));
            if(isLight) {
                iconsArray = new JSONArray(AppSetup.getStringArray("Light"));
            } else {
                iconsArray = new JSONArray(AppSetup.getStringArray("Dark"));
            }
            customArray = new JSONArray(AppSetup.getStringArray("Custom"));
            appSetupJsonObject= AppSetup.getJsonObject(AppSetup.getPreference());
            menuColor= Desing.getJsonObject(Desing.getPreference()).getString("menu_color");

        } catch (Exception e) {
            // On any failure the three arrays become empty, so getCount returns 0 and the menu has
            // no rows; appSetupJsonObject and menuColor may stay unset.
            e.printStackTrace();
            menuArray = new JSONArray();
            iconsArray = new JSONArray();
            customArray = new JSONArray();

        }


        // Kept in its own try so a failed rename lookup leaves moduleRenameArray null without
        // emptying the menu; getView then skips renaming.
        try {
            moduleRenameArray=ModuleRename.getJsonObject(ModuleRename.getPreference());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        // The count follows menuArray only; a position missing from iconsArray or customArray ends
        // in the JSONException handling in getView.
        return menuArray.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // For a custom entry, the setup object maps "location"+index to the name of another
            // key whose object is returned. On phones the index drops by one, so position 3 reads
            // "location2"; on tablets it reads "location3".
            if (customArray.getBoolean(position)) {
                if (!Desing.isTabletDevice()) {
                    --position;
                }
                return appSetupJsonObject.getJSONObject(appSetupJsonObject.getString("location"+ position));
            } else {
                return menuArray.getString(position);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON error yields the empty string instead of an object.
            return "";
        }

    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // Only custom entries can be hidden. A row with a non-empty display_channel, while a
            // radio is selected, shows only if one comma-separated id matches: "4,7" with
            // selection "7" shows, with "5" hides.
            if (customArray.getBoolean(position)) {
                JSONObject item = ((JSONObject)getItem(position));
                boolean shouldDisplay = true;
                if(item.has("display_channel"))
                {
                    String channelIds = item.getString("display_channel");
                    if(!selectedRadioID.isEmpty() && !channelIds.isEmpty())
                    {
                        shouldDisplay = false;
                        String[] channels_ids = channelIds.split(",");
                        for(String ch_id : channels_ids) {
                            if(ch_id.equalsIgnoreCase(selectedRadioID))
                            {
                                shouldDisplay = true;
                                break;
                            }
                        }

                    }
                }
                if (shouldDisplay == false)
                {
                    // A hidden row gets a fresh blank layout with a null tag, so when it is
                    // recycled the tag check below inflates a real row instead of casting it.
                    convertView = ((LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.blank_layout, parent, false);
                    convertView.setTag(null);
                    return convertView;
                }
                else if(convertView!=null)
                {
                    // Makes sure a recycled row is visible before it is filled again.
                    convertView.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException | ClassCastException e) {
            // A ClassCastException comes from getItem returning the empty string; the row is then
            // drawn as a visible one.
            e.printStackTrace();
        }

        // A view is reused only when its tag holds a ViewHolder; a new row has its colors, arrow
        // and background set once, here, at creation.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = ((LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_row_entry, parent, false);
            viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.menuImageView);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.menuTextView);
            viewHolder.arrowImageView = (ImageView) convertView.findViewById(R.id.arrowImageView);

            FontHelper.applyRegularFontOnTextView(viewHolder.titleTextView);
            if(isLight) {
                viewHolder.titleTextView.setTextColor(Color.BLACK);
            } else {
                viewHolder.titleTextView.setTextColor(Color.WHITE);
            }
            // The arrow image is set only on phones.
            if(!Desing.isTabletDevice()) {
                if(isLight) {
                    viewHolder.arrowImageView.setImageResource(R.mipmap.light_arrow);
                } else {
                    viewHolder.arrowImageView.setImageResource(R.mipmap.dark_arrow);
                }
            }
            // StateListDrawable uses the first state that matches, in the order added, so the
            // not-activated entry must stay last; otherwise it would also match pressed, focused
            // and selected rows and hide their gradient.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, Desing.getCustomGradient(menuColor,isLight));
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, Desing.getCustomGradient(menuColor,isLight));
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, Desing.getCustomGradient(menuColor,isLight));
            stateListDrawable.addState(new int[]{android.R.attr.state_activated}, Desing.getCustomGradient(menuColor,isLight));
            stateListDrawable.addState(new int[]{-android.R.attr.state_activated}, Desing.getTapGradient(menuColor,isLight));
            convertView.setBackground(stateListDrawable);
            convertView.setTag(viewHolder);
        }
        try {
            // Custom rows show the menu string as it is; the others treat it as the name of a
            // string resource.
            if (customArray.getBoolean(position)) {
                viewHolder.titleTextView.setText(menuArray.getString(position));
            } else {
                try {

                    String titleString = menuArray.getString(position);
                    // An unknown name gives id 0, and setText(0) throws
                    // Resources.NotFoundException, which the catch below turns into the raw menu
                    // string.
                    viewHolder.titleTextView.setText(AppController.getInstance().getResources().getIdentifier(titleString, "string", AppController.getInstance().getPackageName()));
                    if(titleString!=null)
                    {
                        if(moduleRenameArray!=null && moduleRenameArray.length()>0)
                        {
                            // The rename lookup uses the resource name, not the shown text, and
                            // only a non-empty replacement overrides the title.
                            String newName = getRenameMenuNameIfHave(titleString);
                            if(newName!=null && !newName.isEmpty())
                            {
                                viewHolder.titleTextView.setText(newName);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.titleTextView.setText(menuArray.getString(position));
                }
            }
            // The icon name is looked up as a mipmap in the app package, from the light or dark
            // set chosen in the constructor.
            String iconName=iconsArray.getString(position);
            viewHolder.iconImageView.setImageResource(AppController.getInstance().getResources().getIdentifier(iconName, "mipmap", AppController.getInstance().getPackageName()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Detects whether the device uses on-screen navigation keys.
     */
    public static boolean hasSoftKeys(WindowManager windowManager,Context context){
        int realDisplayHeight;
        int realDisplayWidth;
        int displayHeight;
        int displayWidth;
        boolean hasSoftKey;

        // On API 17 and later, any gap between the real display size and the size usable by the
        // app, such as a real height of 1920 against a usable 1794, counts as an on-screen
        // navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            Display d = windowManager.getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            realDisplayHeight = realDisplayMetrics.heightPixels;
            realDisplayWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            displayHeight = displayMetrics.heightPixels;
            displayWidth = displayMetrics.widthPixels;

            hasSoftKey=(realDisplayWidth - displayWidth) > 0 || (realDisplayHeight - displayHeight) > 0;
        }else{

            // On older versions soft keys are assumed when the device reports neither a permanent
            // menu key nor a back key.
            boolean hasMenuKey=ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey= KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            hasSoftKey=!hasMenuKey&& !hasBackKey;
        }
        return hasSoftKey;
    }

    /**
     * Returns the first entry whose menu_orignal_name matches, ignoring case, and whose
     * menu_updated_name is non-empty. A match with an empty name does not stop the search,
     * malformed entries are skipped, and null means no rename.
     */
    private String getRenameMenuNameIfHave(String menuName)
    {
        for(int index=0;index<moduleRenameArray.length();index++)
        {
            try {
                JSONObject item = moduleRenameArray.getJSONObject(index);

                if(item.has("menu_orignal_name") && item.has("menu_updated_name") && item.getString("menu_orignal_name").equalsIgnoreCase(menuName))
                {
                    String updatedName = item.getString("menu_updated_name");
                    if(updatedName!=null && !updatedName.isEmpty())
                    {
                        return updatedName;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Caches the child views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        ImageView arrowImageView;//for phone experience

    }


}
