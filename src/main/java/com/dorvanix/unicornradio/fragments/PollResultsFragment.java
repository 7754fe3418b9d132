/*
 * Shows the results of one poll whose id comes from the fragment arguments. initViews binds and
 * styles the views, shows the progress bar and starts PollAsyncTask with that id. The task
 * downloads the results list for the app's account off the main thread and keeps the entry with a
 * matching poll_id. Back on the main thread it hides the progress bar and fills the list, question
 * and vote number.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.PollResultAdapter;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollResultsFragment extends Fragment {

    ListView pollListView;
    TextView questionTextView, totalTextView, numberTextView;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initViews must run first because it binds the fields the task
        // later uses.
        View root = inflater.inflate(R.layout.polls_result_layout, null);
        initViews(root);
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // On tablets the menu stays as built. On phones the first three items are hidden and
        // disabled and the fourth is shown, so the menu must hold at least four items or getItem
        // throws.
        super.onCreateOptionsMenu(menu, inflater);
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
            root.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

        pollListView = root.findViewById(R.id.pollListView);

        questionTextView = root.findViewById(R.id.pollQuestionTextView);
        totalTextView = root.findViewById(R.id.totalVotesTextView);
        numberTextView = root.findViewById(R.id.totalVotesNumTextView);
        progressBar = root.findViewById(R.id.pollProgressBar);

        pollListView.setDividerHeight(0);

        FontHelper.applyRegularFontOnTextView(questionTextView);
        FontHelper.applyRegularFontOnTextView(totalTextView);
        FontHelper.applyRegularFontOnTextView(numberTextView);

        // Stays visible until onPostExecute hides it, whether or not a match was found.
        progressBar.setVisibility(View.VISIBLE);

        //light
        if (Desing.isLightMode()) {
            questionTextView.setTextColor(Color.DKGRAY);
            totalTextView.setTextColor(Color.BLACK);
            numberTextView.setTextColor(Color.DKGRAY);
        } else {
            //dark
            questionTextView.setTextColor(Color.LTGRAY);
            totalTextView.setTextColor(Color.WHITE);
            numberTextView.setTextColor(Color.LTGRAY);
        }

        // getArguments() must be non-null and hold a poll_id string, as PollsFragment supplies; a
        // missing bundle throws here.
        new PollAsyncTask().execute(getArguments().getString("poll_id"));

    }

    private class PollAsyncTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            // The results file holds every poll, so the whole list is fetched and searched by id.
            // For pollId "7" and entries with poll_id "3" then "7", the loop returns the second
            // entry.
            String pollId = strings[0];
            String URL = String.format("https://%s.pollhost.example/account/users.assets/%s/%s/json/polls-results.php", ServerUtilities.HOST, ServerUtilities.VERSION, CommonCode.getString(R.string.username));
            String response = ServerUtilities.getJsonParsing(URL);
            try {
                JSONArray jsonArray = new JSONArray(response);
                JSONObject jsonObject = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("poll_id").equals(pollId))
                        return jsonObject;
                }
                // No entry matched. Any exception below, such as a response that is not a JSON
                // array, also ends in null, which onPostExecute treats as nothing to show.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // The fragment can be detached before the download ends; its views would then be
            // stale, so the result is dropped.
            if (!isAdded())
                return;
            super.onPostExecute(jsonObject);
            progressBar.setVisibility(View.INVISIBLE);
            // On null the list stays empty and the question text keeps its layout value; only the
            // progress bar changes.
            if (jsonObject != null) {
                PollResultAdapter pollResultAdapter = new PollResultAdapter(jsonObject);

                pollListView.setAdapter(pollResultAdapter);

                try {
                    questionTextView.setText(jsonObject.getString("poll_question"));
                    numberTextView.setText("" + pollResultAdapter.sum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
