/*
 * Shows one day's schedule as a swipeable pager with one page per channel, the current channel's
 * name as a title, and left and right arrow buttons that step between pages. initView reads the
 * "day" argument, loads that day's array of channel entries through Schedule, and either shows an
 * alert when there is none or attaches an adapter that builds a ScheduleFragment from each entry's
 * "channel_schedule" array. The fragment listens to its own pager and arrows, so onPageSelected
 * keeps the title and arrow visibility in step with the current page. onHiddenChanged and
 * hideFragment share the same show/hide logic.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Schedule;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class SchedulePagerFragment extends Fragment implements ViewPager.OnPageChangeListener,View.OnClickListener {

    private TextView channelTextView;
    private ImageButton leftImageButton;
    private ImageButton rightImageButton;
    private ViewPager scheduleViewPager;
    private SchedulePageAdapter schedulePageAdapter;
    /**
     * Stays null when the day has no schedule; the adapter count and onPageSelected both read it,
     * and they are only wired up after a non-null load.
     */
    private JSONArray scheduleJsonArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's layout_ attributes are not resolved
        // against container.
        View viewRoot = inflater.inflate(R.layout.schedule_pager_layout, null);

        initView(viewRoot);
        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);

        return viewRoot;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Tablets keep the menu as built; on phones the first three items are hidden and disabled
        // and the fourth shown, so the menu must already hold at least four items.
        if(Desing.isTabletDevice())
            return;

        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * When hidden, all four views go GONE; when shown, arrows follow the current page, e.g. with 3
     * pages item 0 hides left, item 1 shows both, item 2 hides right.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.w("SchedulePagerFragment","onHiddenChanged"+ (hidden?" true":" false"));
        if(hidden)
        {
            scheduleViewPager.setVisibility(View.GONE);
            leftImageButton.setVisibility(View.GONE);
            rightImageButton.setVisibility(View.GONE);
            channelTextView.setVisibility(View.GONE);
        }
        else
        {
            // Read before the pager is made visible again, so the arrows match the page the user
            // left on.
            int current = scheduleViewPager.getCurrentItem();
            scheduleViewPager.setVisibility(View.VISIBLE);
            channelTextView.setVisibility(View.VISIBLE);

            if(current == 0)
            {
                leftImageButton.setVisibility(View.INVISIBLE);
                rightImageButton.setVisibility(View.VISIBLE);
            }
            else if(current>0 && current<schedulePageAdapter.getCount()-1)
            {
                leftImageButton.setVisibility(View.VISIBLE);
                rightImageButton.setVisibility(View.VISIBLE);
            }
            else
            {
                leftImageButton.setVisibility(View.VISIBLE);
                rightImageButton.setVisibility(View.INVISIBLE);
            }
        }


    }

    private void initView(View view)
    {
        channelTextView = (TextView)view.findViewById(R.id.channelTextView);
        leftImageButton = (ImageButton)view.findViewById(R.id.leftImageButton);
        rightImageButton = (ImageButton)view.findViewById(R.id.rightImageButton);
        scheduleViewPager = (ViewPager) view.findViewById(R.id.schedulePager);

        FontHelper.applyRegularFontOnTextView(channelTextView);


        // The title colour follows the light or dark mode so it contrasts with the background.
        if(Desing.isLightMode())
        {
            channelTextView.setTextColor(Color.BLACK);
        }
        else
        {
            channelTextView.setTextColor(Color.WHITE);
        }

        // Only phones get the design background colour here; on tablets the view keeps its layout
        // background.
        if(!Desing.isTabletDevice())
        {
            String backgroudColor = Desing.getDesingColor("background_color");
            view.setBackgroundColor(Color.parseColor(backgroudColor));
        }

        // The index of the current station becomes the first page shown, so it must be a valid
        // position in the day's array.
        int current = Channel.getCurrentStation();

        // Falls back to "Sunday" when no day is passed; the same string is also used below as a
        // string resource name.
        String day = getArguments().getString("day", "Sunday");

        try {
            scheduleJsonArray = Schedule.getJsonObject(Schedule.getPreference(),day);


            // No entries for the day: arrows and title are cleared and an alert names the
            // localised day, looked up as a string resource whose name is the day.
            if(scheduleJsonArray == null)
            {
                leftImageButton.setVisibility(View.INVISIBLE);
                rightImageButton.setVisibility(View.INVISIBLE);
                channelTextView.setText("");
                AlertHelper alertHelper = new AlertHelper(getActivity());
                alertHelper.setTitleText(getString(R.string.Schedule))
                        .setContentText(String.format(getString(R.string.no_event_start),getString(getResources().getIdentifier(day,"string",getActivity().getPackageName())),getString(R.string.app_name)))
                        .setConfirmText(getString(R.string.ok))
                        .setFontStyle(FontHelper.getRegularType())
                        .show();

            }
            else {

                schedulePageAdapter = new SchedulePageAdapter(getChildFragmentManager());
                scheduleViewPager.setAdapter(schedulePageAdapter);
                // Set before the listener is attached, so this first jump does not reach
                // onPageSelected through the pager; it is called by hand below to set the title
                // and arrows.
                scheduleViewPager.setCurrentItem(current);
                scheduleViewPager.addOnPageChangeListener(this);

                leftImageButton.setOnClickListener(this);
                rightImageButton.setOnClickListener(this);

                onPageSelected(current);

                if (current == 0)
                    leftImageButton.setVisibility(View.INVISIBLE);
                else if (current == schedulePageAdapter.getCount() - 1)
                    rightImageButton.setVisibility(View.INVISIBLE);

                // A single entry is handled last because onPageSelected(0) shows the right arrow
                // whenever the array is non-empty.
                if (scheduleJsonArray.length() == 1) {
                    leftImageButton.setVisibility(View.INVISIBLE);
                    rightImageButton.setVisibility(View.INVISIBLE);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a missing day resource or a bad entry, is only printed and
            // leaves the view partly set up.
            e.printStackTrace();
        }



    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The title comes from the entry's "channel_name"; with 4 pages, position 3 hides the right
     * arrow and shows the left, positions 1 and 2 show both.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            channelTextView.setText(scheduleJsonArray.getJSONObject(position).getString("channel_name"));

            if (position == 0) {
                leftImageButton.setVisibility(View.INVISIBLE);
                if (scheduleJsonArray.length() > 0)
                    rightImageButton.setVisibility(View.VISIBLE);
                else
                    rightImageButton.setVisibility(View.INVISIBLE);
            } else if (position == schedulePageAdapter.getCount() - 1) {
                rightImageButton.setVisibility(View.INVISIBLE);
                if (scheduleJsonArray.length() > 0)
                    leftImageButton.setVisibility(View.VISIBLE);
                else
                    leftImageButton.setVisibility(View.INVISIBLE);
            } else {
                leftImageButton.setVisibility(View.VISIBLE);
                rightImageButton.setVisibility(View.VISIBLE);
            }
        }
        catch (JSONException e)
        {
            // A missing entry or "channel_name" leaves the previous title and arrows in place.
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Moves one page with smooth scrolling, bounded to 0 and count-1; the page change then reaches
     * onPageSelected, which updates the arrows.
     */
    @Override
    public void onClick(View view) {
        int currentFragmentIndex = scheduleViewPager.getCurrentItem();
        switch (view.getId())
        {
            case R.id.leftImageButton:
            {
                if(currentFragmentIndex > 0)
                {
                    scheduleViewPager.setCurrentItem(currentFragmentIndex-1,true);
                }
            }
            break;
            case R.id.rightImageButton:
            {
                if(currentFragmentIndex < schedulePageAdapter.getCount()-1)
                {
                    scheduleViewPager.setCurrentItem(currentFragmentIndex+1,true);
                }
            }
            break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }


    /**
     * Applies the same rules as onHiddenChanged without a fragment transaction, so a host can
     * toggle the views directly.
     */
    public void hideFragment(boolean isHidden)
    {
        if(isHidden)
        {
            scheduleViewPager.setVisibility(View.GONE);
            leftImageButton.setVisibility(View.GONE);
            rightImageButton.setVisibility(View.GONE);
            channelTextView.setVisibility(View.GONE);
        }
        else
        {
            int current = scheduleViewPager.getCurrentItem();
            scheduleViewPager.setVisibility(View.VISIBLE);
            channelTextView.setVisibility(View.VISIBLE);

            if(current == 0)
            {
                leftImageButton.setVisibility(View.INVISIBLE);
                rightImageButton.setVisibility(View.VISIBLE);
            }
            else if(current>0 && current<schedulePageAdapter.getCount()-1)
            {
                leftImageButton.setVisibility(View.VISIBLE);
                rightImageButton.setVisibility(View.VISIBLE);
            }
            else
            {
                leftImageButton.setVisibility(View.VISIBLE);
                rightImageButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Pages are kept by the child fragment manager, so they belong to this fragment rather than to
     * the activity.
     */
    private class SchedulePageAdapter extends FragmentStatePagerAdapter
    {

        public SchedulePageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public ScheduleFragment getItem(int position) {
            // Each call builds a new fragment whose arguments hold the entry's "channel_schedule"
            // array as a JSON string, the day, the channel name and the position.
            ScheduleFragment scheduleFragment = new ScheduleFragment();
            Bundle bundle = new Bundle();
                try {
                    bundle.putString("json", scheduleJsonArray.getJSONObject(position).getJSONArray("channel_schedule").toString());
                    bundle.putString("day",getArguments().getString("day"));
                    bundle.putString("channel",scheduleJsonArray.getJSONObject(position).getString("channel_name"));
                    bundle.putInt("position",position);
                } catch (JSONException e) {
                    // On a bad entry the bundle keeps only the keys put before the failure, and
                    // the fragment is still returned.
                    e.printStackTrace();
                }

            scheduleFragment.setArguments(bundle);
            return scheduleFragment;
        }

        @Override
        public int getCount() {
            // Read from the field on each call, so the count always matches the loaded array.
            return scheduleJsonArray.length();
        }
    }




}
