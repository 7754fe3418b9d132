/*
 * Supplies an eight-row day picker in which row 0 is a "choose a day" header and rows 1 to 7 are
 * weekday names rotated to begin on the configured start day. The constructor builds that order
 * once from AppSetup.getScheduledStartDay(), and getView maps a position straight to an entry.
 * Light or dark mode is captured at construction. Day rows get a state-dependent gradient
 * background built from the design's menu colour, and the header shows a back image instead.
 */
package com.dorvanix.unicornradio.adapters;

import android.app.Service;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

public class WeekAdapter extends BaseAdapter{
	
	/**
	 * String resource ids, not text: index 0 is the header and indexes 1 to 7 are the days,
	 * resolved when getView calls setText(int).
	 */
	int[] week;
    String menuColor;
    /**
     * Read once here, so a mode change after construction shows only in a new adapter.
     */
    boolean isLight;

	public WeekAdapter()
	{
        isLight = Desing.isLightMode();
        menuColor = Desing.getDesingColor("menu_color");

		// days of the weeks
		week = new int[] {R.string.choose_a_day, R.string.Sunday, R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday, R.string.Friday, R.string.Saturday};
		// -1 keeps the Sunday-first default; any value outside 1 to 7 also falls through the
		// switch and keeps it.
		if(AppSetup.getScheduledStartDay() != -1)
		{	
			switch(AppSetup.getScheduledStartDay()) {
		    case 1:
		    	// Each case starts the week on its own day and wraps round; for example start day
		    	// 3 gives Wednesday through Sunday, then Monday and Tuesday last.
		    	week = new int[] {R.string.choose_a_day, R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday, R.string.Friday, R.string.Saturday, R.string.Sunday};
		        break;
		    case 2:
		    	week = new int[] {R.string.choose_a_day, R.string.Tuesday, R.string.Wednesday, R.string.Thursday, R.string.Friday, R.string.Saturday, R.string.Sunday, R.string.Monday};
				break;
		    case 3:
		    	week = new int[] {R.string.choose_a_day, R.string.Wednesday, R.string.Thursday, R.string.Friday, R.string.Saturday, R.string.Sunday, R.string.Monday, R.string.Tuesday};
				break;
		    case 4:
		    	week = new int[] {R.string.choose_a_day, R.string.Thursday, R.string.Friday, R.string.Saturday, R.string.Sunday, R.string.Monday, R.string.Tuesday, R.string.Wednesday};
				break;
		    case 5:
		    	week = new int[] {R.string.choose_a_day, R.string.Friday, R.string.Saturday, R.string.Sunday, R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday};
				break;
		    case 6:
		    	week = new int[] {R.string.choose_a_day, R.string.Saturday, R.string.Sunday, R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday, R.string.Friday};
				break;
		    case 7:
		    	// Start day 7 yields the same Sunday-first order as the default.
		    	week = new int[] {R.string.choose_a_day, R.string.Sunday, R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday, R.string.Friday, R.string.Saturday};
				break;
			}
		}                
	}
	
	@Override
	public int getCount() {
		// One header plus seven days, matching the length of every week array built in the
		// constructor.
		return 8;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		final ViewHolder holder;	
	    View v; 
	    
	    if(convertView == null)
        {        		        	
        	holder = new ViewHolder();
        	LayoutInflater inflater  = (LayoutInflater)AppController.getInstance().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        	// Inflated without a parent, so the row uses no parent layout params.
        	v = inflater.inflate(R.layout.week_entry, null);        	        	
        	holder.backImageView = (ImageView)v.findViewById(R.id.backImageView);
        	holder.weekTextView = (TextView)v.findViewById(R.id.weekTextView);        	        	        	        	        	       
        	FontHelper.applyRegularFontOnTextView(holder.weekTextView);
            // Only day rows get the state background; the header row keeps whatever background its
            // layout defines.
            if(position > 0)
            {
            	StateListDrawable backgroundStates = new StateListDrawable();                   
	        	backgroundStates.addState(new int[] { android.R.attr.state_pressed }, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
	        	backgroundStates.addState(new int[] { android.R.attr.state_focused }, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
	        	backgroundStates.addState(new int[] { android.R.attr.state_selected }, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
	        	backgroundStates.addState(new int[] { android.R.attr.state_activated }, Desing.getCustomGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
	        	// StateListDrawable uses the first entry whose states match, so the four earlier
	        	// states take precedence and this not-activated entry serves as the fallback.
	        	backgroundStates.addState(new int[] { -android.R.attr.state_activated }, Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
	        	
	        	v.setBackground(backgroundStates);	        	        
            }	            
	        v.setTag(holder);		        	
        }
        else
        {
	        v = convertView;
        	holder = (ViewHolder)v.getTag();	        		       
        }
	        
        holder.weekTextView.setText(week[position]);	        	        
        holder.weekTextView.setGravity(Gravity.CENTER);
        if(isLight)
        {
	        // The header uses a dimmer grey and shows the back image; day rows use full-contrast
	        // text and hide that image.
	        if(position == 0)
	        {
	        	holder.weekTextView.setTextColor(Color.DKGRAY);
	        	holder.backImageView.setImageResource(R.mipmap.light_back);
	        }
	        else
	        {
	        	holder.weekTextView.setTextColor(Color.BLACK);
	        	holder.backImageView.setVisibility(View.INVISIBLE);
	        }
        }
        else
        {
        	if(position == 0)
	        {
	        	holder.weekTextView.setTextColor(Color.LTGRAY);
	        	holder.backImageView.setImageResource(R.mipmap.dark_back);
	        }
	        else
	        {
	        	holder.weekTextView.setTextColor(Color.WHITE);
	        	holder.backImageView.setVisibility(View.INVISIBLE);
	        }
        }                       

		return v;
	}
	
	public static class ViewHolder
    {	        
        TextView weekTextView;       
        ImageView backImageView;
    }
}
