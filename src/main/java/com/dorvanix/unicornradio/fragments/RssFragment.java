/*
 * Loads and shows the items of one RSS feed and opens a WebFragment for the tapped item's link.
 * The feed's title, url and rss_top_logo flag come from the fragment arguments. initViews styles
 * the list and starts a first RssAsyncParser with the spinner on; onRefresh starts another for the
 * same url. Each parser builds its feed on a background thread and swaps it into rssFeed and a
 * fresh RSSAdapter only on success, so a failed load keeps the previous feed. onItemClick reads
 * rssFeed and uses the adapter's isShowTopLogo to turn a row position into an item index.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.RSSAdapter;
import com.dorvanix.unicornradio.assets.RSSFeed;
import com.dorvanix.unicornradio.assets.RSSItem;
import com.dorvanix.unicornradio.assets.RSSParser;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.List;

public class RssFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView rssListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One parser instance shared by every load of this fragment.
     */
    private RSSParser rssParser = new RSSParser();
    /**
     * Feed the list currently shows; it stays null until the first successful load.
     */
    private RSSFeed rssFeed;
    private RSSAdapter rssAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list_layout, container, false);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Same phone-only menu change as the feed list: the first three items hidden and disabled, the
     * fourth shown. Needs at least four items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (Desing.isTabletDevice()) {
            return;
        }
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);
    }

    public void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLatout);
        rssListView = (ListView) view.findViewById(R.id.refershListView);
        int divider;
        // Divider drawable follows the light or dark theme.
        if (Desing.isLightMode()) {
            divider = R.mipmap.light_devider;
            rssListView.setDivider(ResourcesCompat.getDrawable(getResources(), divider, null));
        } else {
            divider = R.mipmap.dark_devider;
            rssListView.setDivider(ResourcesCompat.getDrawable(getResources(), divider, null));
        }
        if (!Desing.isTabletDevice()) {
            String colorString = Desing.getDesingColor("background_color");
            view.findViewById(R.id.refreshLinearLayout).setBackgroundColor(Color.parseColor(colorString));
        }
        rssListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Spinner is turned on by hand for the first load; onPostExecute turns it off.
        swipeRefreshLayout.setRefreshing(true);
        // Needs arguments holding a "url"; the same url is reused on every refresh.
        new RssAsyncParser().execute(getArguments().getString("url"));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Worked example: with the logo shown, row 0 leaves link null and row 3 opens item 2;
        // without the logo, row 3 opens item 3.
        String link = null;
        // with the top logo shown, the first row is the logo and feed items start one row later
        if (rssAdapter != null && rssAdapter.isShowTopLogo) {
            if (position > 0) {
                RSSItem rssItem = rssFeed.getItems().get(position - 1);
                link = rssItem.getLink();
            }
        } else {
            RSSItem rssItem = rssFeed.getItems().get(position);
            link = rssItem.getLink();
        }

        // The logo row never resolves a link, so tapping it does nothing.
        if (link != null) {
            WebFragment webFragment = new WebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", getArguments().getString("title"));
            bundle.putString("url", link);
            webFragment.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            CommonCode.getInstance().hideAddView(getActivity());
            // Tablets replace the frame's content, while phones add over it; both can be popped
            // with Back through MENU_STACK.
            if (Desing.isTabletDevice()) {
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right).
                        replace(R.id.mainFrameLayout, webFragment).addToBackStack("MENU_STACK").commit();
            } else {
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right).
                        add(R.id.mainFrameLayout, webFragment).addToBackStack("MENU_STACK").commit();
            }
        }
    }

    /**
     * The pull gesture has already shown the spinner; the task's onPostExecute clears it.
     */
    @Override
    public void onRefresh() {
        rssListView.setScrollContainer(false);
        new RssAsyncParser().execute(getArguments().getString("url"));
    }


    private class RssAsyncParser extends AsyncTask<String, Void, Boolean> {

        private RSSFeed feed;    // the list shows rssFeed until this one is done

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Parses the same url twice: once for the channel and once for its items, which
                // are then attached to the channel. Any exception, including one from a null feed,
                // makes the result false.
                feed = rssParser.getRSSFeed(params[0]);
                List<RSSItem> rssItems = rssParser.getRSSFeedItems(params[0]);
                feed.setItems(rssItems);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isDataUpdate) {
            super.onPostExecute(isDataUpdate);
            // If the fragment was removed while loading, no view or field is touched.
            if (isAdded()) {
                if (isDataUpdate) {
                    rssFeed = feed;
                    boolean showTopLogo = true;
                    // A missing flag means the logo is shown; RssFeedsFragments always supplies
                    // it.
                    if (getArguments().containsKey("rss_top_logo")){
                        showTopLogo = getArguments().getBoolean("rss_top_logo");
                    }
                   rssAdapter = new RSSAdapter(rssFeed, getActivity(), showTopLogo);
                    rssListView.setAdapter(rssAdapter);
                }
                // Spinner stops on both outcomes.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

}
