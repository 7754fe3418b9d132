/*
 * Shows the station's channels in a ListView through MosaicAdapter. The adapter is fed the channel
 * JSON that Channel.getJsonObject derives from Channel.getPreference(). The design background
 * colour is applied on every device, with no tablet check.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.MosaicAdapter;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;

/**
 * The station's channels two to a row; a tap opens the radio player on that channel.
 */
public class MosaicFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mosaic_fragment, container, false);
        view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        ListView listView = (ListView) view.findViewById(R.id.mosaicListView);
        // The adapter is built once per view creation. Channel data changed later shows only after
        // the view is recreated.
        listView.setAdapter(new MosaicAdapter(getActivity(), Channel.getJsonObject(Channel.getPreference())));
        return view;
    }
}
