/*
 * Lists eight day entries taken from a string resource and styles them for light or dark mode.
 * Tapping rows one to seven opens a SchedulePagerFragment in the main frame, passing the English
 * day name under the "day" argument. Row 0 opens nothing.
 */
package com.dorvanix.unicornradio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.DeprecateHelper;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.ArrayList;
import java.util.List;

public class WeekFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView weekListView;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.refresh_list_layout, null);
        initview(v);
        return v;
    }

    public void initview(View v) {
        // getResources and the adapter context need an attached activity, so without one the list
        // is left empty and has no click listener.
        if (getActivity() == null) {
            return;
        }
        weekListView = (ListView) v.findViewById(R.id.refershListView);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLatout);
        // Pull-to-refresh is turned off because the rows come from fixed resources, so there is
        // nothing to reload.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
        List<String> listName = new ArrayList<>();
        String[] days = getResources().getStringArray(R.array.week_items);
        // Only the first eight entries are copied, so week_items must hold at least eight items or
        // this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 8; i++) {
            listName.add(days[i]);
        }
        ArrayAdapter adapter;
        // The theme is read once, when the view is built, so a mode change shows only after the
        // view is recreated.
        if (Desing.isLightMode()) {
            adapter = new ArrayAdapter<String>(getActivity(), R.layout.light_textview, listName);
            weekListView.setDivider(DeprecateHelper.getDrawable(getResources(), R.mipmap.light_devider));
        } else {
            adapter = new ArrayAdapter<String>(getActivity(), R.layout.dark_textview, listName);
            weekListView.setDivider(DeprecateHelper.getDrawable(getResources(), R.mipmap.dark_devider));
        }
        weekListView.setAdapter(adapter);
        weekListView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String dayName = "";
        // The row position maps straight to a day: 1 is "Sunday" and 7 is "Saturday", so rows 1 to
        // 7 of week_items must follow that order.
        switch (position) {
            case 1:
                dayName = "Sunday";
                break;
            case 2:
                dayName = "Monday";
                break;
            case 3:
                dayName = "Tuesday";
                break;
            case 4:
                dayName = "Wednesday";
                break;
            case 5:
                dayName = "Thursday";
                break;
            case 6:
                dayName = "Friday";
                break;
            case 7:
                dayName = "Saturday";
                break;
        }
        if (position > 0) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("day", dayName);
            SchedulePagerFragment schedulePagerFragment = new SchedulePagerFragment();
            schedulePagerFragment.setArguments(bundle);
            // The first animation pair plays on entry, the second on pop. The "MENU_STACK"
            // back-stack entry lets Back return to this list.
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, schedulePagerFragment).addToBackStack("MENU_STACK").commit();
        }
    }
}
