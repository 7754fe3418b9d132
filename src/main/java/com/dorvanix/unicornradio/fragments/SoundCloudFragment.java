/*
 * Shows a list of SoundCloud tracks taken from JSON cached in preferences, and opens
 * FullSoundCloudFragment for the track that is tapped. Pulling to refresh runs
 * SoundCloudAsyncTask, which downloads the JSON again, saves it and rebuilds the adapter. Each
 * time an adapter is set, SoundCloudThumnailAsyncTask looks up an image URL per track from the
 * SoundCloud API and gives the list to that adapter. soundCloudArray is shared by the adapter, the
 * click handler and both tasks, so list positions line up with array indexes.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.dorvanix.unicornradio.adapters.SoundCloudAdapter;
import com.dorvanix.unicornradio.assets.AlertDialogManager;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.SoundCloud;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCloudFragment extends Fragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener{

    ListView soundCloudListView;
    /**
     * Parsed track list; a list position maps straight to an index here, because the adapter is
     * built from this same array.
     */
    JSONArray soundCloudArray;
    SwipeRefreshLayout swipeRefreshLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list_layout,null);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!Desing.isTabletDevice()) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);

        }
    }

    @SuppressWarnings("deprecation")
    public void initViews(View rootView){

        swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLatout);
        soundCloudListView=(ListView)rootView.findViewById(R.id.refershListView);


        //Set adapter
        String response=SoundCloud.getPreference();
        soundCloudArray=SoundCloud.getJsonObject(response);
        // With no cached tracks, no adapter is set; the list stays empty until a successful
        // refresh creates one.
        if (soundCloudArray!=null&&soundCloudArray.length()>0){
            int ImageId = Desing.isLightMode()?R.mipmap.light_devider: R.mipmap.dark_devider;
            soundCloudListView.setDivider(ResourcesCompat.getDrawable(getResources(), ImageId, null));
            SoundCloudAdapter adapter=new SoundCloudAdapter(soundCloudArray,null,getActivity());
            soundCloudListView.setAdapter(adapter);

            // tumbnail images
            new SoundCloudThumnailAsyncTask().execute(soundCloudArray);
        }else {

            if (getActivity()!=null){
                //show no SoundCloud dailog
                AlertHelper sweetAlertDialog=new AlertHelper(getActivity());
                sweetAlertDialog.setTitleText(getString(R.string.SoundCloud)).setContentText(String.format(getString(R.string.no_soundclous),getString(R.string.app_name))).setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();

            }

            //show error
            AlertDialogManager alertDialogManager=new AlertDialogManager();
            alertDialogManager.showAlertDialog(getActivity(),getString(R.string.SoundCloud),String.format(getString(R.string.no_soundclous),getString(R.string.app_name)), true);
        }



        soundCloudListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        if (!Desing.isTabletDevice()) {
            int backgroundColor = Color.parseColor(Desing.getDesingColor("background_color"));
            rootView.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            JSONObject jsonObject=soundCloudArray.getJSONObject(position);
            Bundle bundle=new Bundle();
            String title=jsonObject.getString("soundcloud-title");
            String trackId=jsonObject.getString("soundcloud-track_id");
            bundle.putString("title",title);
            bundle.putString("track",trackId);
            // The "soundcloud-url-new" key is optional and is passed on only when the track object
            // has it.
            if (jsonObject.has("soundcloud-url-new"))
                bundle.putString("soundcloud-url-new",jsonObject.getString("soundcloud-url-new"));
            FullSoundCloudFragment fullsoundCloudFragment=new FullSoundCloudFragment();
            fullsoundCloudFragment.setArguments(bundle);
            FragmentTransaction transaction=getFragmentManager().beginTransaction();
            // Tablets replace the current content, while phones add the detail screen on top of
            // the list. In both cases Back returns here through the "MENU_STACK" entry.
            if (Desing.isTabletDevice()) {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left
                        , R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, fullsoundCloudFragment, FullSoundCloudFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left
                        , R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.mainFrameLayout, fullsoundCloudFragment, FullSoundCloudFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Turned back on in SoundCloudAsyncTask.onPostExecute, whether or not the refresh worked.
        soundCloudListView.setScrollContainer(false);
        new SoundCloudAsyncTask().execute();
    }


    private class SoundCloudAsyncTask extends AsyncTask<Void,Void,Boolean>{
                @Override
                protected Boolean doInBackground(Void... params) {
                    // The URL is built from the server host, the username resource and the API
                    // version constant.
                    String url=String.format("https://%s.stationhost.example/account/users.assets/%s/json/%s/soundcloud.json",ServerUtilities.HOST,CommonCode.getString(R.string.username),ServerUtilities.VERSION);
                    // The current time in milliseconds is added as a query value, so every refresh
                    // asks for a different URL and does not get a cached copy.
                    String soundcloudJson= ServerUtilities.getJsonParsing(url+"?time="+System.currentTimeMillis());
                    if (soundcloudJson != null) SoundCloud.saveInPrefrecenc(soundcloudJson);
                    if (soundcloudJson!=null){
                        return true;
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    // The fragment may have left its activity while the download ran, and
                    // getResources and getActivity below need it attached.
                    if (!isAdded()) {
                        return;
                    }
                    // On failure the old list stays in place and only the spinner stops.
                    if(aBoolean){
                        soundCloudArray=SoundCloud.getJsonObject(SoundCloud.getPreference());
                        CommonCode.getInstance().setDividerInList(soundCloudListView, getResources());
                        SoundCloudAdapter adapter=new SoundCloudAdapter(soundCloudArray,null,getActivity());
                        soundCloudListView.setAdapter(adapter);
                        // tumbnail images
                        new SoundCloudThumnailAsyncTask().execute(soundCloudArray);
                    }
                    soundCloudListView.setScrollContainer(true);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

        /**
         * Produces one thumbnail URL per track, in the same order as the array, so entry i belongs
         * to list row i. The requests run one after another on the background thread.
         */
        private class SoundCloudThumnailAsyncTask extends AsyncTask<JSONArray,Void,ArrayList<String>>{

            @Override
            protected ArrayList<String> doInBackground(JSONArray... params) {
                ArrayList<String> soundcloundThumbnails=new ArrayList<>();
                // Every path through the loop adds exactly one entry, with "" when no image is
                // found. For three tracks where the second request returns null, the result is
                // [artwork1, "", artwork3].
                for (int i=0;i<params[0].length();i++){
                    try {

                        String url=params[0].getJSONObject(i).getString("soundcloud-track_id");
                        url=String.format("https://api.soundcloud.com/tracks/%s?client_id=YOUR_SOUNDCLOUD_CLIENT_ID",url);
                        String json=ServerUtilities.getJsonParsing(url);
                        if (json==null)
                        {
                            soundcloundThumbnails.add("");
                        }
                        else {
                            JSONObject jsonObject=new JSONObject(json);
                            // The track's own artwork is used first, then the uploader's avatar,
                            // then "".
                            if (!jsonObject.isNull("artwork_url")){
                                String soundCloundThumnail=jsonObject.getString("artwork_url");
                                soundcloundThumbnails.add(soundCloundThumnail);
                            }
                            else if(jsonObject.has("user")&& !jsonObject.isNull("user")){
                                JSONObject userJsonObject=jsonObject.getJSONObject("user");
                                if (!userJsonObject.isNull("avatar_url")){
                                    String soundCloundThumnail=userJsonObject.getString("avatar_url");
                                    soundcloundThumbnails.add(soundCloundThumnail);
                                }
                                else {
                                    soundcloundThumbnails.add("");
                                }
                            }
                            else {
                                soundcloundThumbnails.add("");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        soundcloundThumbnails.add("");
                    }catch (Exception e){
                        e.printStackTrace();
                        soundcloundThumbnails.add("");
                    }
                }
                return soundcloundThumbnails;
            }

            @Override
            protected void onPostExecute(ArrayList<String> strings) {
                super.onPostExecute(strings);
                // Relies on an adapter having been set before this task was started.
                SoundCloudAdapter adapter=(SoundCloudAdapter)soundCloudListView.getAdapter();
                adapter.setSoundcloundThumbnails(strings);
                adapter.notifyDataSetChanged();
            }
        }
    }
