/*
 * Shows news items in a pull-to-refresh list and opens a tapped item in a FullNewsFragment. A
 * swipe starts a background task that downloads news JSON, passes it to News.saveInPrefrecenc and,
 * on success, puts a freshly built NewsAdapter on the list. The adapter field is shared:
 * onItemClick reads from whichever adapter is current, so items tapped after a refresh come from
 * the new one. On phones three menu items are hidden and the background colour comes from the
 * design settings.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.NewsAdapter;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.News;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

@SuppressWarnings("ALL")
public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefreshLayout;
    ListView newsListView;
    NewsAdapter newsAdapter;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list_layout, null);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
                // Tablets return early and keep every inflated menu item as it is.
                if (Desing.isTabletDevice()) {
                    return;
                }
                // On phones only the fourth menu item stays available here
                menu.getItem(0).setVisible(false);
                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(false);

                // Items are disabled as well as hidden, so they cannot fire even if shown
                // elsewhere.
                menu.getItem(0).setEnabled(false);
                menu.getItem(1).setEnabled(false);
                menu.getItem(2).setEnabled(false);
                menu.getItem(3).setVisible(true);

    }

    /**
     * Wires the adapter and both listeners to the views, so it must run before the view is
     * returned from onCreateView.
     */
    public void initViews(final View view){
        swipeRefreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLatout);
        newsListView = (ListView) view.findViewById(R.id.refershListView);
        newsAdapter = new NewsAdapter(getActivity());
        newsListView.setAdapter(newsAdapter);
        CommonCode.getInstance().setDividerInList(newsListView, getResources());
        if(!Desing.isTabletDevice()){
            String backgroundColor = Desing.getDesingColor("background_color");
            view.findViewById(R.id.refreshLinearLayout).setBackgroundColor(Color.parseColor(backgroundColor));
        }
        newsListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // This check runs once, against a newly created adapter, so the empty-news alert can
        // appear only when the view is built, never after a refresh.
        if (newsAdapter.getCount() == 0) {
            new AlertHelper(getActivity()).setTitleText(getString(R.string.News)).setContentText(String.format(getString(R.string.no_news), getString(R.string.app_name))).setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Each adapter item is expected to be a String, passed on unchanged as the "json" argument
        // of the detail fragment.
        final String news = (String) newsAdapter.getItem(position);
        Fragment fragment = new FullNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", news);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Tablets replace the list, while phones add the detail on top of it; both push onto the
        // back stack so Back returns to the list.
        if (Desing.isTabletDevice()) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).
                    replace(R.id.mainFrameLayout, fragment, FullNewsFragment.class.getSimpleName()).addToBackStack("MOSAIS_RADIO_STACK").commit();
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).
                    add(R.id.mainFrameLayout, fragment, FullNewsFragment.class.getSimpleName()).addToBackStack("MOSAIS_RADIO_STACK").commit();

        }
    }

    @Override
    public void onRefresh() {
        // Scrolling-container behaviour is turned off while loading and turned back on in
        // onPostExecute whatever the outcome.
        newsListView.setScrollContainer(false);
        new NewsAsyncTask().execute();
    }

    private class NewsAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final Void... params) {
            // The URL is built from the server host, version and the app's username string
            // resource.
            String url = String.format("https://%s.radiobuilder.example/account/users.assets/%s/%s/json/news.php", ServerUtilities.HOST, ServerUtilities.VERSION, CommonCode.getString(R.string.username));
            String newsParsing = ServerUtilities.getJsonParsing(url);
            if (newsParsing != null)
                News.saveInPrefrecenc(newsParsing);
            // True only when a response string came back, which is also the only case in which it
            // was saved.
            return newsParsing != null;

        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The fragment may have been detached while the download ran, and the steps below need
            // it attached.
            if (!isAdded()) {
                return;
            }
            // On failure the old adapter and its items stay, but the refresh spinner is still
            // stopped.
            if (aBoolean) {
                newsAdapter = new NewsAdapter(getActivity());
                newsListView.setAdapter(newsAdapter);
            }
            newsListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
