/*
 * Shows a poll's questions from a JSON string passed in the arguments and submits the tapped row
 * as the answer through Polls. When the reply is "SUCCESS", it records the poll id in the local
 * database, pops the top back-stack entry and opens PollResultsFragment for the same poll. On
 * tablets the results replace the main frame, and on phones they are added over it. On phones it
 * also changes which options menu items are shown.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.PollQuestionAdapter;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Polls;

import org.json.JSONException;
import org.json.JSONObject;

public class PollQueastionFragment extends Fragment implements AdapterView.OnItemClickListener {

    ListView pollListView;
    PollQuestionAdapter pollQuestionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.menu_listview_layout, null);
        initViews(root);
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Tablets keep the menu as inflated. Phones hide and disable items 0 to 2 and show item 3,
        // so the menu must hold at least four items.
        if (Desing.isTabletDevice())
            return;
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);
    }

    public void initViews(View root) {
        if (!Desing.isTabletDevice()) {
            //background
            root.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        pollListView = root.findViewById(R.id.menulistView);

        CommonCode.getInstance().setDividerInList(pollListView, getResources());

        // Dividers are 2 px high on tablets and 0 px on phones, so phones show no divider line.
        pollListView.setDividerHeight(Desing.isTabletDevice() ? 2 : 0);

        // A missing "json" argument falls back to an empty string, and new JSONObject("") throws
        // JSONException. That exception is caught below, and the list is then left without an
        // adapter.
        String json = getArguments().getString("json", "");

        try {
            JSONObject jsonObject = new JSONObject(json);

            pollQuestionAdapter = new PollQuestionAdapter(jsonObject);
            pollListView.setAdapter(pollQuestionAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pollListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The row at position 0 is never treated as an answer, so tapping it does nothing.
        if (position == 0)
            return;
        String pollId = pollQuestionAdapter.getItem(position).getAsString("poll_id");
        String questionId = pollQuestionAdapter.getItem(position).getAsString("id");

        Polls polls = new Polls();
        polls.answerPoll(pollId, questionId, new Polls.PollInterface() {
            @Override
            public void pollResponse(String result) {
                // The answer arrives through a callback that can run after the fragment is
                // detached; this check stops getActivity() and getFragmentManager() from being
                // used then.
                if (!isAdded())
                    return;
                // Only the exact string "SUCCESS" moves on; any other result leaves the question
                // screen as it is.
                if (result.equals("SUCCESS")) {
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());
                    // The poll id is stored only if the database opens, but the navigation below
                    // runs either way.
                    if (databaseHelper.openDB()) {
                        databaseHelper.insertPollIdToPollsTable(pollId);
                        databaseHelper.closeDB();
                    }
                    Fragment fragment = new PollResultsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("poll_id", pollQuestionAdapter.getItem(position).getAsString("poll_id"));
                    fragment.setArguments(bundle);

                    FragmentManager fragmentManager = getFragmentManager();
                    // The pop is queued before the new transaction, so the current top back-stack
                    // entry is removed first and Back from the results does not return to it.
                    fragmentManager.popBackStack();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    if (Desing.isTabletDevice()) {

                        // Tablets replace whatever the main frame holds with the results.
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_right)
                                .replace(R.id.mainFrameLayout, fragment, PollResultsFragment.class.getSimpleName())
                                .addToBackStack("MENU_STACK").commit();
                    } else {

                        // Phones add the results on top of the existing fragments, which stay
                        // underneath until Back pops "MENU_STACK".
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_right)
                                .add(R.id.mainFrameLayout, fragment, PollResultsFragment.class.getSimpleName())
                                .addToBackStack("MENU_STACK").commit();
                    }
                }
            }
        });

    }
}
