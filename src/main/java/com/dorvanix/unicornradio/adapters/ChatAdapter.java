/*
 * Backs the chat list with its own copy of the messages. The constructor copies the given items,
 * addChunkToChat puts older ones in front while skipping ids already present, and getView fills a
 * chat_entry row from one ChatItem. Text colour and font are set only when a row is first
 * inflated, because recycled rows keep them.
 */
package com.dorvanix.unicornradio.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.ChatItem;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The chat's messages, oldest first: picture, name, message, time and date (empty when today).
 */
public class ChatAdapter extends BaseAdapter {

    private final List<ChatItem> chatItems;

    public ChatAdapter(List<ChatItem> chatItems) {
        // Copying keeps the caller's list separate from the rows and lets addAll work even when
        // the given list cannot be changed.
        this.chatItems = new ArrayList<>(chatItems);
    }

    /** Puts older messages (oldest first) before the shown ones, leaving out any already shown. */
    public void addChunkToChat(List<ChatItem> olderItems) {
        // Example: shown ids {5, 6} and older items with ids [3, 4, 5] give [3, 4], and the list
        // becomes 3, 4, 5, 6. Duplicates within olderItems itself are not compared with each
        // other.
        Set<String> shown = new HashSet<>();
        for (ChatItem item : chatItems)
            shown.add(item.getMessageId());
        List<ChatItem> older = new ArrayList<>();
        for (ChatItem item : olderItems) {
            if (!shown.contains(item.getMessageId()))
                older.add(item);
        }
        // Inserting at index 0 keeps the list oldest first as long as the chunk is itself oldest
        // first.
        chatItems.addAll(0, older);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatItems.size();
    }

    @Override
    public ChatItem getItem(int position) {
        return chatItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever older messages are put in front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_entry, parent, false);
            int color = Desing.isLightMode() ? Color.BLACK : Color.WHITE;
            for (int id : new int[]{R.id.chatNameTextView, R.id.chatMessageTextView, R.id.chatTimeTextView, R.id.chatDateTextView}) {
                TextView textView = (TextView) convertView.findViewById(id);
                textView.setTextColor(color);
                FontHelper.applyRegularFontOnTextView(textView);
            }
        }
        ChatItem item = getItem(position);
        ((NetworkImageView) convertView.findViewById(R.id.chatUserImageView)).setImageUrl(item.getImage(), AppController.getInstance().getImageLoader());
        ((TextView) convertView.findViewById(R.id.chatNameTextView)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.chatMessageTextView)).setText(item.getMessage());
        ((TextView) convertView.findViewById(R.id.chatTimeTextView)).setText(item.getTime());
        TextView dateTextView = (TextView) convertView.findViewById(R.id.chatDateTextView);
        dateTextView.setText(item.getDate());
        // Visibility is set on every bind because a recycled row may still show the previous
        // message's date; null or empty dates hide it.
        dateTextView.setVisibility(item.getDate() == null || item.getDate().isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
