/*
 * Shows events in an expandable list grouped by month: each MonthEvents entry is a group whose
 * header shows a month name, and its eventDataArrayList entries are the child rows. Both row
 * layouts are inflated only when no recycled view is passed in, and their looked-up views are
 * cached in holder objects stored in the view tag, so later calls only rebind data. Text colors
 * and images are chosen from Desing.isLightMode() on every bind, so rows redrawn after a mode
 * change use the new mode.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.events.MonthEvents;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.DateHelper;

import java.util.ArrayList;

public class EventListAdapter extends BaseExpandableListAdapter {

	/**
	 * Group positions index this list, and child positions index each group's eventDataArrayList;
	 * the adapter keeps the reference it was given.
	 */
	private ArrayList<MonthEvents> monthEvents;

	LayoutInflater inflater;
	private Context context;

	int expendPos = -1;

	public EventListAdapter(Context context,
			ArrayList<MonthEvents> monthEventList) {
		this.context = context;
		this.monthEvents = monthEventList;
		// Fetched once and used for both the group and child layouts.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public EventData getChild(int groupPosition, int childPosition) {
		return monthEvents.get(groupPosition).eventDataArrayList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position inside its group, so children of different groups share ids.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;

		EventData eventData = getChild(groupPosition, childPosition);

		// A new row gets its ViewHolder stored in the tag; a recycled row returns the cached
		// holder, so every field below must be set on each call to replace values left from the
		// previous event.
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.adapter_event, parent,false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvEventTitle.setText(eventData.title);
		holder.tvEventDesc.setText(eventData.description);
		holder.tvViewDate.setText(eventData.day);
		holder.tvEventToFrom.setText(eventData.eventFromTo);

		boolean isEventOptionVisible = false;

		int count = 0;

		TextView eventArray[] = new TextView[3];

		eventArray[0] = holder.tvEventOption1;
		eventArray[1] = holder.tvEventOption2;
		eventArray[2] = holder.tvEventOption3;

		// All three slots are hidden first because a recycled row may still show options from
		// another event.
		for (TextView option : eventArray) {
			option.setVisibility(View.GONE);
		}

		// A free event takes the first slot and advances count, so the age goes into the next
		// slot: free with age "12+" shows the free string in slot 1 and the age in slot 2; without
		// free the age uses slot 1.
		if (eventData.isFree) {
			String strFree = context.getString(R.string.free);
			eventArray[count].setText(strFree);
			eventArray[count].setVisibility(View.VISIBLE);
			count = count + 1;
			isEventOptionVisible = true;
		}

		String age = eventData.fromAge;
		// fromAge must be non-null because equals is called on it; the emptiness check also
		// ensures the span range 0 to 1 fits, coloring only the first character orange over the
		// gray text color.
		if (!age.equals("")) {

			Spannable word = new SpannableString(age);
			word.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8A20")),
					0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			eventArray[count].setText(word, TextView.BufferType.SPANNABLE);
			eventArray[count].setVisibility(View.VISIBLE);

			isEventOptionVisible = true;
		}

		// The extra-options container is hidden when no slot was filled above.
		if (!isEventOptionVisible) {
			holder.viewExtraEvent.setVisibility(View.GONE);
		} else {
			holder.viewExtraEvent.setVisibility(View.VISIBLE);
		}

		setUpTheme(holder);

		return convertView;

	}

	/**
	 * Sets text colors, date background, arrow and divider for the current mode; the arrow starts
	 * dark and is replaced only in light mode.
	 */
	private void setUpTheme(ViewHolder holder) {

		holder.accessoryView.setImageResource(R.mipmap.dark_arrow);

		int textColor = 0;
		int dateImageResource = 0;

		if (Desing.isLightMode()) {

			textColor = Color.BLACK;
			dateImageResource = R.drawable.circle_light;
			holder.accessoryView.setImageResource(R.mipmap.light_arrow);

		} else {

			textColor = Color.WHITE;
			dateImageResource = R.drawable.circle_dark;
		}

		holder.tvEventToFrom.setTextColor(textColor);
		holder.tvEventTitle.setTextColor(textColor);
		holder.tvViewDate.setTextColor(textColor);

		// Description and option text are gray in both modes.
		holder.tvEventDesc.setTextColor(Color.GRAY);

		holder.tvEventOption1.setTextColor(Color.GRAY);
		holder.tvEventOption2.setTextColor(Color.GRAY);
		holder.tvEventOption3.setTextColor(Color.GRAY);

		holder.tvViewDate.setBackgroundResource(dateImageResource);

		if (Desing.isLightMode()) 
		{
			holder.childDivider.setImageResource(R.mipmap.light_devider);

		} 
		else 
		{
			holder.childDivider.setImageResource(R.mipmap.dark_devider);
		}

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return monthEvents.get(groupPosition).eventDataArrayList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return monthEvents.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return monthEvents.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderHeader holder = null;

		// getGroup returns Object, so the MonthEvents cast is needed here.
		MonthEvents monthEventsData = (MonthEvents) getGroup(groupPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.event_list_group, parent,
					false);
			holder = new ViewHolderHeader(convertView);

			// The bold font is applied only when the header is inflated; recycled headers keep it.
			FontHelper.applyBoldFontOnTextView(holder.tvEventListHeader);

			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolderHeader) convertView.getTag();
		}

		// monthOfEvent is turned into display text by DateHelper.getMonth.
		holder.tvEventListHeader.setText(DateHelper
				.getMonth(monthEventsData.monthOfEvent));

		if (Desing.isLightMode()) 
		{
			holder.tvEventListHeader.setTextColor(Color.BLACK);
			
		} 
		else 
		{
			holder.tvEventListHeader.setTextColor(Color.WHITE);
		}

		// The header image follows the expanded state passed in by the list: less_channels when
		// collapsed, more_channels when expanded.
		if (!isExpanded) 
		{
			holder.imgEventHeader.setImageResource(R.mipmap.less_channels);
		} 
		else 
		{
			holder.imgEventHeader.setImageResource(R.mipmap.more_channels);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the header's text and image views so they are looked up once per inflated header.
	 */
	private static class ViewHolderHeader {
		TextView tvEventListHeader;

		ImageView imgEventHeader;

		ViewHolderHeader(View view) {

			tvEventListHeader = (TextView) view
					.findViewById(R.id.tvEventListHeader);

			imgEventHeader = (ImageView) view.findViewById(R.id.imgEventHeader);

			imgEventHeader.setSelected(false);
		}

	}

	/**
	 * Holds a child row's views, looked up once per inflated row, with fonts applied and text
	 * cleared here; getChildView rebinds all of them on each call.
	 */
	private static class ViewHolder {

		ImageView accessoryView;
		ImageView childDivider;

		TextView tvViewDate;

		TextView tvEventTitle;

		TextView tvEventDesc;

		TextView tvEventToFrom;

		TextView tvEventOption1;

		TextView tvEventOption2;

		TextView tvEventOption3;

		View viewExtraEvent;

		ViewHolder(View view) {

			accessoryView = (ImageView) view.findViewById(R.id.accessoryView);
			childDivider = (ImageView) view.findViewById(R.id.childDivider);

			tvViewDate = (TextView) view.findViewById(R.id.tvViewDate);
			tvEventTitle = (TextView) view.findViewById(R.id.tvEventTitle);
			tvEventDesc = (TextView) view.findViewById(R.id.tvEventDesc);
			tvEventToFrom = (TextView) view.findViewById(R.id.tvEventToFrom);

			tvEventOption1 = (TextView) view.findViewById(R.id.tvEventOption1);
			tvEventOption2 = (TextView) view.findViewById(R.id.tvEventOption2);
			tvEventOption3 = (TextView) view.findViewById(R.id.tvEventOption3);

			viewExtraEvent = (View) view.findViewById(R.id.viewExtraEvent);

			FontHelper.applyRegularFontOnTextView(tvViewDate);
			FontHelper.applyBoldFontOnTextView(tvEventTitle);
			FontHelper.applyRegularFontOnTextView(tvEventDesc);
			FontHelper.applyRegularFontOnTextView(tvEventToFrom);
			FontHelper.applyRegularFontOnTextView(tvEventOption1);
			FontHelper.applyRegularFontOnTextView(tvEventOption2);
			FontHelper.applyRegularFontOnTextView(tvEventOption3);

			// These starting states are replaced on every bind, where each option is set to GONE
			// or VISIBLE.
			tvEventOption1.setVisibility(View.INVISIBLE);
			tvEventOption2.setVisibility(View.INVISIBLE);
			tvEventOption3.setVisibility(View.INVISIBLE);

			tvEventTitle.setText("");
			tvEventDesc.setText("");
			tvEventToFrom.setText("");
			tvEventOption1.setText("");
			tvEventOption2.setText("");
			tvEventOption3.setText("");

			view.setBackgroundColor(Color.TRANSPARENT);

		}
	}

}
