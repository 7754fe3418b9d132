/*
 * Shows the recently played songs of the current station and lets the user open a full-screen view
 * of one. RecentSongsAsyncTask does the work off the main thread. It reads the station's config
 * object, chooses a history source from its stream_type, and builds LastSongItem entries with
 * artist, title, artist JSON and a liked flag from the local database. initViews starts the first
 * task and each swipe refresh starts another. onPostExecute either shows an alert for a null
 * result or attaches a new RecentSongAdapter. artistThumbStatus is written by the background task
 * and read by onPostExecute and onItemClick.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorvanix.unicornradio.FullScreenImageActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.RecentSongAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.LastSongItem;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recent Songs Fragment: Shows the recently played songs of the current station.
 */


public class RecentSongsFragment extends Fragment implements AdapterView.OnItemClickListener ,SwipeRefreshLayout.OnRefreshListener{

    SwipeRefreshLayout swipeRefreshLayout;
    ListView recentsSongListView;
    ProgressBar progressBar;
    RecentSongAdapter recentSongAdapter;
    /**
     * Starts as Show. The task overwrites it only when the station config has artist_thumb_status.
     */
    Channel.ArtistThumbStatus artistThumbStatus = Channel.ArtistThumbStatus.Show;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list_layout,container,false);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * On phones this expects at least four menu items. It hides and disables the first three and
     * shows the fourth, and tablets keep the menu unchanged.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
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

    public void initViews(View view){
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLatout);
        recentsSongListView = (ListView) view.findViewById(R.id.refershListView);
        progressBar = (ProgressBar) view.findViewById(R.id.refreshProgressBar);

        if (!Desing.isTabletDevice())
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));


        CommonCode.getInstance().setDividerInList(recentsSongListView, getResources());
        // The bar stays visible until the first task's onPostExecute hides it. Refreshes do not
        // show it again.
        progressBar.setVisibility(View.VISIBLE);

        swipeRefreshLayout.setOnRefreshListener(this);
        recentsSongListView.setOnItemClickListener(this);
        // Because the load starts here, every new view for the fragment triggers a fresh history
        // fetch.
        new RecentSongsAsyncTask().execute();

    }

    /**
     * Any failure, or an unsupported stream type, ends with a null result. onPostExecute shows
     * that as an alert rather than an empty list.
     */
    private class RecentSongsAsyncTask extends AsyncTask<Void,Void,List<LastSongItem>>{

        @Override
        protected List<LastSongItem> doInBackground(Void... aVoid) {
            // The index selects this station's object from the channel array read from the stored
            // preference.
            int position = Channel.getCurrentStation();
            try {
                JSONObject jsonObject = Channel.getJsonObject(Channel.getPreference()).getJSONObject(position);

                if(jsonObject.has("artist_thumb_status"))
                    artistThumbStatus = CommonCode.getInstance().getArtistThumbStatus(jsonObject.getString("artist_thumb_status"));

                // Only these seven stream types have a history source. Any other type falls
                // through to the final return null.
                if(jsonObject.getString("stream_type").equals("shoutcast2") ||
                        jsonObject.getString("stream_type").equals("shoutcast1") ||
                        jsonObject.getString("stream_type").equals("samcloud") ||
                        jsonObject.getString("stream_type").equals("radioking") ||
                        jsonObject.getString("stream_type").equals("radio.co") ||
                        jsonObject.getString("stream_type").equals("rsas") ||
                        jsonObject.getString("stream_type").equals("live365")) {
                    ArrayList<String> tenLastSongs = null;
                    // An empty encoding is what the fetch receives when the station defines no
                    // channel_encoding.
                    String channelEncoding = "";

                    // This type reads the "history" array from a status URL that updateRadioCOURL
                    // derives from server_link.
                    if(jsonObject.getString("stream_type").equals("radio.co")){
                        String updatedCOURL = updateRadioCOURL(jsonObject.getString("server_link"));

                        if (jsonObject.has("channel_encoding"))
                            channelEncoding = jsonObject.getString("channel_encoding");

                        String recentsFeed = Artist.getArtistJsonFromUrl(updatedCOURL,channelEncoding);

                        if(recentsFeed == null)
                            return null;

                        JSONObject recentsFeedJSON = new JSONObject(recentsFeed);

                        if(recentsFeedJSON.has("history")){
                            JSONArray recentsSongsArray = recentsFeedJSON.getJSONArray("history");
                            if(recentsSongsArray != null) {
                                List<LastSongItem> lastSongItems = new ArrayList<>();
                                for(int i=0;i<recentsSongsArray.length();i++){
                                    LastSongItem lastSongItem = new LastSongItem();
                                    JSONObject recentSongItemJSON = recentsSongsArray.getJSONObject(i);
                                    // Entries without a title are skipped, so the list can be
                                    // shorter than the history array.
                                    if(recentSongItemJSON.has("title")){
                                        String title = recentSongItemJSON.getString("title");
                                        String[] artistTitle = Artist.splitFullSongTitle(title);
                                        // splitFullSongTitle yields a two-element array. The
                                        // artist is element 0 unless that is empty, and then
                                        // element 1. The title takes element 0 when it is empty,
                                        // and otherwise element 1. For example, {"A","B"} gives
                                        // artist "A" and title "B", while {"","B"} gives artist
                                        // "B" and an empty title.
                                        lastSongItem.setArtistName(!artistTitle[0].isEmpty() ? artistTitle[0] : artistTitle[1]);
                                        lastSongItem.setSongTitle(artistTitle[0].isEmpty() ? artistTitle[0] : artistTitle[1]);
                                        Artist artist = new Artist();
                                        // Looks up artist JSON with an empty middle argument,
                                        // running on the background thread.
                                        lastSongItem.setArtistJson(artist.getArtistJson(lastSongItem.getArtistName(),"",lastSongItem.getSongTitle()));

                                        // The liked flag checks the "artist - title" key against
                                        // the songs table. The database is opened and closed once
                                        // per song. If opening fails, the item keeps its default
                                        // flag.
                                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AppController.getInstance());
                                        if(databaseHelper.openDB()){
                                            lastSongItem.setIsSongLike(databaseHelper.isSongInSongsTable(lastSongItem.getArtistName() + " - " +
                                                    lastSongItem.getSongTitle()));
                                            databaseHelper.closeDB();
                                        }
                                        lastSongItems.add(lastSongItem);
                                    }
                                }
                                return lastSongItems;
                            }
                        }

                        // A feed without "history" counts as a failure.
                        return null;
                    }

                    else if (!CommonCode.getString(R.string.username).equals("112")) {
                        String radioUrl = jsonObject.getString("server_link");
                        // The default is server_link plus "/played.html", which shoutcast1 uses
                        // unchanged. The checks below replace it for other types, or for
                        // shoutcast2 append "?sid=" and the stream id.
                        String lastSongsURL = radioUrl + "/played.html";

                        if (jsonObject.getString("stream_type").equals("samcloud")) {
                            lastSongsURL = String.format("http://samweb.spacialaudio.com/webapi/station/%s/history?token=%s&top=10&format=json&callback=cb", jsonObject.getString("streamid"), jsonObject.getString("token"));
                        }

                        if (jsonObject.getString("stream_type").equals("shoutcast2")) {
                            lastSongsURL = lastSongsURL + "?sid=" + jsonObject.getString("streamid");
                        }

                        if (jsonObject.getString("stream_type").equals("radioking")) {
                            lastSongsURL = String.format("https://www.radioking.com/widgets/api/v1/radio/%s/track/history", jsonObject.getString("account_id"));
                        }

                        if (jsonObject.getString("stream_type").equals("live365")) {
                            lastSongsURL = String.format("https://api.live365.com/station/%s", jsonObject.getString("account_id"));
                        }

                        if (jsonObject.getString("stream_type").equals("rsas")) {
                            lastSongsURL = String.format("%s/%s/metadata-history", jsonObject.getString("server_link"), jsonObject.getString("mountpoint"));
                        }

                        if (jsonObject.has("channel_encoding"))
                            channelEncoding = jsonObject.getString("channel_encoding");

                        String jsonString = Artist.getArtistJsonFromUrl(lastSongsURL,channelEncoding);

                        if (jsonString == null)
                            return null;

                        Artist artist = new Artist();


                        // Each type has its own parser. The default branch covers shoutcast1, the
                        // only remaining type here.
                        switch (jsonObject.getString("stream_type")) {
                            case "samcloud":
                                tenLastSongs = artist.getTenLastSongSamCloud(jsonString);

                                // If the first samcloud history cannot be parsed, a second history
                                // URL without the callback parameter is fetched and parsed. If
                                // that fetch returns null, the list stays null and the task
                                // returns null.
                                if(tenLastSongs == null){
                                    String lastSongsSamCloudURL = String.format("http://listen.samcloud.com/webapi/station/%s/history?token=%s&top=10&format=json", jsonObject.getString("streamid"), jsonObject.getString("token"));
                                    String samCloudJsonString = Artist.getArtistJsonFromUrl(lastSongsSamCloudURL, jsonObject.has("channel_encoding") ? jsonObject.getString("channel_encoding") : "");

                                    if(samCloudJsonString != null)
                                        tenLastSongs = artist.getTenLastSongSamCloud(samCloudJsonString);
                                }

                                break;

                            case "shoutcast2":
                                tenLastSongs = artist.getTenLastSongFromShoutCastWith(jsonString, Artist.ShoutCastType.v2);
                                break;

                            case "live365":
                                tenLastSongs = artist.getTenLastSongLive365Radio(jsonString);
                                break;

                            case "radioking":
                                tenLastSongs = artist.getTenLastSongRadioKing(jsonString);
                                break;

                            case "rsas":
                                tenLastSongs = artist.getTenLastSongRSASServer(jsonString);
                                break;

                            default:
                                tenLastSongs = artist.getTenLastSongFromShoutCastWith(jsonString, Artist.ShoutCastType.v1);
                        }

                        if (tenLastSongs == null)
                            return null;

                        List<LastSongItem> recentsSongsList = new ArrayList<>();

                        // One helper instance serves the whole loop. It is opened and closed per
                        // song, as in the branch above.
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AppController.getInstance());

                        // An exception partway through closes the database and still returns the
                        // songs built so far, so the result can be a partial list rather than
                        // null.
                        try {
                            for (int i = 0; i < tenLastSongs.size(); i++) {
                                LastSongItem songItem = new LastSongItem();
                                String[] artistSongTitle = Artist.splitFullSongTitle(tenLastSongs.get(i));
                                songItem.setArtistName(!artistSongTitle[0].isEmpty()?artistSongTitle[0]:artistSongTitle[1]);
                                songItem.setSongTitle(artistSongTitle[0].isEmpty()?artistSongTitle[0]:artistSongTitle[1]);
                                songItem.setArtistJson(artist.getArtistJson(songItem.getArtistName(),"",songItem.getSongTitle()));

                                if(databaseHelper.openDB()){
                                    songItem.setIsSongLike(databaseHelper.isSongInSongsTable(songItem.getArtistName() + " - " +
                                            songItem.getSongTitle()));
                                    databaseHelper.closeDB();
                                }


                                recentsSongsList.add(songItem);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (databaseHelper != null)
                                databaseHelper.closeDB();
                        }

                        return recentsSongsList;
                    } else {
                        // Derives the recent-feed URL from json_url by swapping "/rpc/" for
                        // "/recentfeed/" and "streaminfo.get" for "json/".
                        String updatedCOURL = jsonObject.getString("json_url").replace("/rpc/", "/recentfeed/").replace("streaminfo.get", "json/");

                        if (jsonObject.has("channel_encoding"))
                            channelEncoding = jsonObject.getString("channel_encoding");

                        String recentFeed = Artist.getArtistJsonFromUrl(updatedCOURL,channelEncoding);

                        // A malformed feed or a missing "items" array throws here. The outer catch
                        // turns that into a null result.
                        JSONObject recentFeedJSON = new JSONObject(recentFeed);
                        JSONArray arrayWithArtistInfo = recentFeedJSON.getJSONArray("items");
                        List<LastSongItem> recentsSongsList = new ArrayList<>();
                        for (int i = 0; i < arrayWithArtistInfo.length(); i++) {
                            LastSongItem songItem = new LastSongItem();
                            String[] artistSongTitle = Artist.splitFullSongTitle(arrayWithArtistInfo.getJSONObject(i).getString("title"));
                            songItem.setArtistName(!artistSongTitle[0].isEmpty()?artistSongTitle[0]:artistSongTitle[1]);
                            songItem.setSongTitle(artistSongTitle[0].isEmpty()?artistSongTitle[0]:artistSongTitle[1]);
                            // Here the feed item itself serves as the artist JSON, so no separate
                            // lookup is made.
                            songItem.setArtistJson(arrayWithArtistInfo.getJSONObject(i).toString());
                            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AppController.getInstance());
                            if(databaseHelper.openDB()){
                                songItem.setIsSongLike(databaseHelper.isSongInSongsTable(songItem.getArtistName() + " - " +
                                        songItem.getSongTitle()));
                                databaseHelper.closeDB();
                            }

                            recentsSongsList.add(songItem);
                        }
                        return recentsSongsList;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after any caught exception, and also when the stream type matched none of
            // the supported values.
            return null;
        }

        @Override
        protected void onPostExecute(List<LastSongItem> lastSongItems) {
            super.onPostExecute(lastSongItems);
            // The task can finish after the fragment has been detached. Touching the views or
            // resources then is avoided.
            if(!isAdded())
                return;

            progressBar.setVisibility(View.INVISIBLE);

            // On failure the previous adapter, if any, stays attached and only the alert is shown.
            if(lastSongItems == null){
                if(getActivity() != null) {
                    AlertHelper alertHelper = new AlertHelper(getActivity())
                            .setTitleText(getString(R.string.Last_Songs))
                            .setContentText(getString(R.string.last_song_shoutcast))
                            .setConfirmText(getString(R.string.ok));
                    alertHelper.setFontStyle(FontHelper.getRegularType()).show();
                }
            }else {
                recentSongAdapter = new RecentSongAdapter(lastSongItems,artistThumbStatus);
                recentsSongListView.setAdapter(recentSongAdapter);
            }


            // Runs for both outcomes. It re-enables the scrolling that onRefresh disabled and
            // stops the swipe spinner.
            recentsSongListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);

        }
    }

    /*
        Update all available servers to public servers
     */

    public static String updateRadioCOURL(String url){
        String udpateURL = url;

        udpateURL = udpateURL.replace("http://streaming","http://public");
        udpateURL = udpateURL.replace("http://streamer","http://public");
        udpateURL = udpateURL.replace("http://stream","http://public");
        udpateURL = udpateURL.replace("https://streamer","http://public");
        udpateURL = udpateURL.replace("http://stream","http://public");
        udpateURL = udpateURL.replace("https://stream","http://public");
        udpateURL = udpateURL.replace("http://s3","http://public");
        udpateURL = udpateURL.replace("https://s3","http://public");
        udpateURL = udpateURL.replace("http://s4","http://public");
        udpateURL = udpateURL.replace("https://s4","http://public");
        udpateURL = udpateURL.replace("http://s5","http://public");
        udpateURL = udpateURL.replace("https://s5","http://public");
        udpateURL = udpateURL.replace("http://s6","http://public");
        udpateURL = udpateURL.replace("https://s6","http://public");
        udpateURL = udpateURL.replace("radio.co/","radio.co/stations/");
        udpateURL = udpateURL.replace("low","status");
        udpateURL = udpateURL.replace("listen","status");

        return udpateURL;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long itemID) {
        // Clicks reach here only after onPostExecute has attached an adapter. Each list row maps
        // to one LastSongItem.
        LastSongItem lastSongItem = recentSongAdapter.getItem(position);
        String json = lastSongItem.getArtistJson();
        String song = lastSongItem.getArtistName() + " - " + lastSongItem.getSongTitle();

        Intent intent = new Intent(getActivity(),FullScreenImageActivity.class);
        intent.putExtra("song",song);
        intent.putExtra("json",json);
        // The enum is sent as its ordinal, so the receiving activity must map it back by position.
        // Reordering the enum constants changes what is received.
        intent.putExtra("artist_thumb_status",artistThumbStatus.ordinal());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Each swipe starts a new task, and that task's onPostExecute re-enables scrolling and
        // clears the refresh state.
        recentsSongListView.setScrollContainer(false);
        new RecentSongsAsyncTask().execute();
    }
}
