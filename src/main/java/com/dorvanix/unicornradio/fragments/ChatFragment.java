/*
 * Shows a chat feed fetched from the server as JSON, lets the signed-in user post messages, and
 * polls the server for newer activity. onCreateView calls initViews, which starts a full
 * ChatAsyncTask load; its onPostExecute fills or extends chatAdapter and then starts the Timer.
 * Each ChatTimerTask run compares the server's last chat time with the newest shown item and, when
 * they differ, resets chatAdapter on the UI thread and reloads the whole feed. Pull-to-refresh
 * pages in earlier messages, and a successful send also triggers a full reload. The Timer thread
 * and the UI thread share chatAdapter, chatTimer and chatTimerTask, and the login flags in the
 * arguments Bundle decide which logout control shows and what profile_type a message carries.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.ChatAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Chat;
import com.dorvanix.unicornradio.dataclass.ChatItem;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * chat home
 */
public class ChatFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, Animation.AnimationListener {

    /**
     * Shown only when the FACEBOOK_IS_LOGGED_IN argument is true; its registered callbacks only
     * write to the log.
     */
    LoginButton facebookLoginButton;
    Button googleButton;
    public static final int RC_SIGN_IN = 0;

    ListView chatListView;
    ProgressBar progressBar;
    /**
     * Null means the next successful load builds a fresh adapter instead of appending a chunk;
     * full reloads set it to null first so the list is replaced.
     */
    ChatAdapter chatAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Both timer fields are non-null only while polling; stopTimer cancels both and nulls them.
     */
    ChatTimerTask chatTimerTask;
    Timer chatTimer;
    EditText chatEditText;
    Button sendButton;
    NetworkImageView userImageView;
    TextView userTextView;
    LinearLayout logoutLinearLayout;
    /**
     * This fragment listens to both animations, so visibility changes happen in onAnimationStart
     * and onAnimationEnd.
     */
    Animation hideAnimation, showAnimation;
    /**
     * Receives activity results forwarded by onActivityResult so the Facebook button's callback
     * fires.
     */
    CallbackManager callbackManager;
    AccessTokenTracker accessTokenTracker;




    ImageButton settingImageButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once here, before any view exists, so hideDisplaySetting can start them at any
        // later time.
        hideAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.mosaic_up);
        showAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.mosaic_down);
        hideAnimation.setAnimationListener(this);
        showAnimation.setAnimationListener(this);
        // Must exist before onCreateView, because initLogutView registers the Facebook callback
        // with it.
        callbackManager = CallbackManager.Factory.create();
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling, so the Timer thread no longer fetches or touches this fragment after
        // destruction.
        stopTimer();


        // Releases the tracker created in onCreateView.
        accessTokenTracker.stopTracking();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the Facebook SDK so the login button's registered callback runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_layout, null);
        initViews(view);

        // When the Facebook token becomes null, as after LoginManager.logOut, this fragment is
        // popped and the previous back-stack entry shows again.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken
                    currentAccessToken) {
                if (currentAccessToken == null) {
                    ChatFragment.this.getFragmentManager().popBackStack();

                }
            }
        };

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Tablets leave the menu untouched; there the settings button in the layout toggles the
        // logout panel instead.
        if (Desing.isTabletDevice())
            return;

        // Indices refer to the menu the host has already inflated; on phones only items 0 and 3
        // stay visible, and item 0 becomes an always-shown settings icon.
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(true);
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.getItem(0).setIcon(R.mipmap.setting);
        menu.getItem(0).setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Handle the nemu item click here
        if (item.getItemId() == R.id.action_right_bar) {
            hideDisplaySetting();
        }
        // The up/home item goes to the default handling; every other item is consumed by returning
        // true.
        if (item.getItemId() == android.R.id.home)
            return super.onOptionsItemSelected(item);

        return true;
    }

    public void initViews(View view) {
        facebookLoginButton = (LoginButton) view.findViewById(R.id.facebookLoginButton);
        googleButton = (Button) view.findViewById(R.id.googleLogoutButton);
        settingImageButton = (ImageButton) view.findViewById(R.id.chatSettingImageButton);

        // With app-level authentication the settings button is hidden but still takes its layout
        // space (INVISIBLE, not GONE).
        if (CommonCode.getInstance().appAuthenticationEnabled() && settingImageButton != null)
            settingImageButton.setVisibility(View.INVISIBLE);

        googleButton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
        if (Desing.isTabletDevice()) {
            // Only tablets wire this button, since phones reach the same toggle through the
            // options menu.
            settingImageButton.setOnClickListener(this);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.chatRefreshLayout);
        chatListView = (ListView) view.findViewById(R.id.chatListView);
        progressBar = (ProgressBar) view.findViewById(R.id.chatProgressBar);
        chatEditText = (EditText) view.findViewById(R.id.chatEditText);
        sendButton = (Button) view.findViewById(R.id.chatSendbbutton);
        // Must run after googleButton and facebookLoginButton are found, because it sets their
        // visibility.
        initLogutView(view);


        swipeRefreshLayout.setOnRefreshListener(this);
        sendButton.setOnClickListener(this);

        // The list scrolls to its end whenever the data changes, so new messages stay in view.
        chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // Light mode pairs the light field background with white text and a black send label; dark
        // mode uses the reverse.
        if (Desing.isLightMode()) {
            chatEditText.setBackgroundResource(R.drawable.round_textfield_light);
            chatEditText.setTextColor(Color.WHITE);
            sendButton.setTextColor(Color.BLACK);
            chatListView.setDivider(ResourcesCompat.getDrawable(getResources(), R.mipmap.light_devider, null));

        } else {
            chatEditText.setBackgroundResource(R.drawable.round_textfield_dark);
            chatEditText.setTextColor(Color.BLACK);
            sendButton.setTextColor(Color.WHITE);
            chatListView.setDivider(ResourcesCompat.getDrawable(getResources(), R.mipmap.dark_devider, null));
            chatListView.setDivider(ResourcesCompat.getDrawable(getResources(), R.mipmap.dark_devider, null));

        }
        FontHelper.applyRegularFontOnTextView(chatEditText);
        FontHelper.applyRegularFontOnTextView(sendButton);
        // To change the background colour
        if (!Desing.isTabletDevice()) {
            // Color.parseColor throws IllegalArgumentException if the configured value cannot be
            // parsed.
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

        // An empty parameter selects the full-feed branch in doInBackground, not paging.
        new ChatAsyncTask().execute("");
    }

    /**
     * Shows the now-playing strip only while the radio plays; any null song field leaves its view
     * unchanged, and when not playing the strip stays INVISIBLE.
     */
    private void loadPlayerLayout(View view) {
        if (CommonCode.getInstance().isRadioPlaying) {
            view.setVisibility(View.VISIBLE);

            NetworkImageView artistImageView = (NetworkImageView) view.findViewById(R.id.artistImageView);
            TextView songTitleTextView = (TextView) view.findViewById(R.id.songTitleTextView);
            TextView songArtistTextView = (TextView) view.findViewById(R.id.songArtistTextView);

            if (CommonCode.getInstance().songImageUrl != null) {
                // NetworkImageView shows this default resource until the URL's image has loaded.
                artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);


                artistImageView.setImageUrl(CommonCode.getInstance().songImageUrl, AppController.getInstance().getImageLoader());
            }
            if (CommonCode.getInstance().artistName != null)
                songArtistTextView.setText(CommonCode.getInstance().artistName);
            if (CommonCode.getInstance().songName != null)
                songTitleTextView.setText(CommonCode.getInstance().songName);


        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }


    public void initLogutView(View view) {


        userImageView = (NetworkImageView) view.findViewById(R.id.userImageView);
        userTextView = (TextView) view.findViewById(R.id.userTextView);
        logoutLinearLayout = (LinearLayout) view.findViewById(R.id.logutLinearLayout);

        // Index 0 is the display name, 1 the image URL and 2 the profile id, the same order
        // sendMessage relies on.
        String[] user = Chat.getUserFromPreference();
        userImageView.setImageUrl(user[1], AppController.getInstance().getImageLoader());
        userTextView.setText(user[0]);



        // The fragment must be created with an arguments Bundle. If both flags are true, Google
        // wins because its check runs second; if neither is set, the layout's own visibility
        // stays.
        if(this.getArguments().getBoolean("FACEBOOK_IS_LOGGED_IN",false)==true){
            googleButton.setVisibility(View.GONE);
            facebookLoginButton.setVisibility(View.VISIBLE);

        }

        if(this.getArguments().getBoolean("GOOGLE_IS_LOGGED_IN",false)==true){
            googleButton.setVisibility(View.VISIBLE);
            facebookLoginButton.setVisibility(View.GONE);

        }

        // The callbacks only log; the screen's reaction to a Facebook logout comes from
        // accessTokenTracker.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("Logout", "Logout");
            }

            @Override
            public void onCancel() {
                Log.d("Logout", "Logout");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("Logout", "Logout");
            }
        });

        // With app-level authentication the whole logout panel is hidden, and hideDisplaySetting
        // then does nothing.
        if (CommonCode.getInstance().appAuthenticationEnabled())
            logoutLinearLayout.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View view) {
        // The Facebook button also uses this listener but has no case, so it falls to default and
        // nothing happens here.
        switch (view.getId()) {
            case R.id.chatSendbbutton:
                sendMessage();
                break;
            case R.id.chatSettingImageButton:
                hideDisplaySetting();
                break;
            case R.id.googleLogoutButton:
                // Passing true limits the logout to Google; the Facebook LoginManager logout is
                // skipped.
                googleLogout(true);
                break;
            default:
                break;
        }
    }

/**
 * Facebook  logout
 */
 public void  facebookLogout() {
      // Clears the Facebook session; the resulting null token makes accessTokenTracker pop this
      // fragment.
      LoginManager.getInstance().logOut();

  }
    /**
     * Google logout
     */
    public void googleLogout(final boolean isGoogle) {
        // Button roles are mapped crosswise: the confirm slot carries the cancel label and only
        // dismisses, and the cancel slot carries the log-out label and performs the sign-out.
        AlertHelper alertHelper = new AlertHelper(getActivity());
        alertHelper.setTitleText("");
        alertHelper.setContentText(String.format(getString(R.string.com_facebook_loginview_logged_in_as), userTextView.getText().toString()));
        alertHelper.setConfirmText(getString(R.string.com_facebook_loginview_cancel_action));
        alertHelper.setCancelText(getString(R.string.com_facebook_loginview_log_out_action));
        alertHelper.setFontStyle(FontHelper.getRegularType());
        alertHelper.setConfirmClickListener(new AlertHelper.OnAlertHelperClickListener() {
            @Override
            public void onClick(AlertHelper alertHelper) {
                alertHelper.dismiss();
            }
        }).setCancelClickListener(new AlertHelper.OnAlertHelperClickListener() {
            @Override
            public void onClick(AlertHelper alertHelper) {
                alertHelper.dismiss();
                try {
                    // The inner try isolates Google sign-out failures, so the optional Facebook
                    // logout and the back-stack pop still run.
                    try{
                    if (getActivity() != null) {

                            // The sign-out task is started but not awaited, so the fragment is
                            // popped right away.
                            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().requestProfile().build();
                            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
                            mGoogleSignInClient.signOut();


                    }
                }
            catch (Exception e)
            {
                e.printStackTrace();
            }
                    // With isGoogle false, the user is also logged out of Facebook.
                    if (!isGoogle)
                        LoginManager.getInstance().logOut();

                    getFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }

    /**
     * display setting
     */
    public void hideDisplaySetting() {
        // isShown picks the direction. A visible panel gets the hide animation and becomes GONE
        // when it ends; otherwise the show animation makes it VISIBLE as it starts, so the motion
        // can be seen.
        if (!CommonCode.getInstance().appAuthenticationEnabled())
            if (logoutLinearLayout.isShown()) {
                logoutLinearLayout.startAnimation(hideAnimation);
            } else logoutLinearLayout.startAnimation(showAnimation);
    }

    public void sendMessage() {

        // nothing to send: only hide the keyboard
        if (chatEditText.getText().toString().trim().isEmpty()) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(chatEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        String[] user = Chat.getUserFromPreference();
        map.put("name", user[0]);
        map.put("profile_img", user[1]);
        // Later puts overwrite earlier ones: Facebook gives "0", Google "2", the app account "1".
        // For example, the Facebook flag with app authentication and a non-null mainUserDataModel
        // ends as "1", and if nothing matches no profile_type is sent.
        if(this.getArguments().getBoolean("FACEBOOK_IS_LOGGED_IN",false)==true){

            map.put("profile_type", "0");
        }

        if(this.getArguments().getBoolean("GOOGLE_IS_LOGGED_IN",false)==true){
            map.put("profile_type", "2");

        }

        // the app account registered its chat user as type 1 (LoginFragment.loginWithEmailMainScreen)
        if (CommonCode.getInstance().appAuthenticationEnabled() && CommonCode.getInstance().mainUserDataModel != null
                && !this.getArguments().getBoolean("GOOGLE_IS_LOGGED_IN", false))
            map.put("profile_type", "1");
        map.put("profile_id", user[2]);
        // The untrimmed text is sent; trimming only decides whether there is anything to send.
        map.put("message", chatEditText.getText().toString());
        map.put("user_id", getString(R.string.username));
        map.put("date_time", "sdf");
        Chat.sendChatMessage(map, new Chat.ChatInterface() {
            @Override
            public void postResponse(String response) {
                // The reply can arrive after the fragment is detached, when getActivity and the
                // views can no longer be used.
                if (!isAdded()) {
                    return;
                }

                // Dropping the adapter and reloading the full feed makes the list include the
                // message just posted.
                if (response.equals("SUCCESS")) {
                    stopTimer();
                    chatAdapter = null;
                    new ChatAsyncTask().execute("");
                }
                // A BANNED reply only shows an alert.
                if (response.equals("BANNED")) {
                    Log.d("Chat", "UserBanned");
                    AlertHelper alertHelper = new AlertHelper(getActivity());

                    alertHelper.setTitleText(getString(R.string.Chat)).setContentText(getString(R.string.chat_error))
                            .setConfirmText(getString(R.string.ok))
                            .setFontStyle(FontHelper.getRegularType()).show();
                }
                // Every reply (SUCCESS, BANNED or anything else) clears the field and hides the
                // keyboard.
                if (chatEditText != null) {
                    chatEditText.setText("");
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(chatEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The top item's message id goes to the paging branch of ChatAsyncTask, which requests up
        // to 10 messages relative to it.
        if (chatAdapter != null && chatAdapter.getCount() > 0) {
            stopTimer();
            new ChatAsyncTask().execute(chatAdapter.getItem(0).getMessageId());
        } else {
            // With nothing loaded there is nothing to page from, so only the spinner is stopped.
            chatListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }


    }


    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

        if (animation == showAnimation) {
            logoutLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == hideAnimation) {
            logoutLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * AsycTask for chat feed download
     */
    private class ChatAsyncTask extends AsyncTask<String, Void, List<ChatItem>> {
        /**
         * True only for paged loads; onPostExecute then scrolls to position 0 so the added
         * messages come into view.
         */
        private boolean isRefresh = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Polling pauses while a load runs; onPostExecute restarts it on both outcomes.
            stopTimer();
        }

        @Override
        protected List<ChatItem> doInBackground(String... params) {
            String url = "";
            // A non-empty parameter selects paging with message_id; null or empty fetches
            // chat.json with a seconds timestamp, which makes each second's request URL different.
            if (params[0] != null && !params[0].isEmpty()) {
                // Built in two steps: the first format fills host, version and username, and the
                // %s in the appended query is filled on the next line. For example, "57" yields
                // "...?message_id=57&limit=10".
                url = String.format("https://%s.radiohost.example/account/users.assets/%s/%s/json/next_chat_message.php", ServerUtilities.HOST, ServerUtilities.VERSION, getResources().getString(R.string.username)) + "?message_id=%s&limit=10";
                url = String.format(url, params[0]);
                isRefresh = true;
            } else {
                url = String.format("https://%s.radiohost.example/account/users.assets/%s/json/chat.json", ServerUtilities.HOST, getResources().getString(R.string.username)) + "?time=" + (System.currentTimeMillis() / 1000);

            }

            List<ChatItem> list = null;
            String response = ServerUtilities.getJsonParsing(url);
            // A null response yields a null list, so onPostExecute only ends refreshing and
            // restarts the timer.
            if (response == null)
                return null;
            try {
                JSONArray jsonArray = new JSONArray(response);
                list = new ArrayList<>();
                // The JSON array is walked from its end, so the list is in the reverse of the
                // server's order.
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ChatItem chatItem = new ChatItem();
                    chatItem.setImage(object.getString("profile_img"));
                    chatItem.setMessage(object.getString("message"));
                    chatItem.setMessageId(object.getString("message_id"));
                    chatItem.setName(object.getString("name"));
                    String dateString = object.getString("date_time");
                    chatItem.setJson_date(object.getString("date_time"));
                    // One formatter per item parses "yyyy-MM-dd HH:mm:ss" in the device's zone,
                    // then is reused through applyPattern: a time part of 13:05:00 becomes "13:05
                    // PM", since HH is a 24-hour field next to the am/pm marker.
                    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    serverDateFormat.setTimeZone(TimeZone.getDefault());
                    Date date = serverDateFormat.parse(dateString);
                    serverDateFormat.applyPattern("HH:mm a");
                    chatItem.setTime(serverDateFormat.format(date));
                    serverDateFormat.applyPattern("dd.MM.yy");
                    String dateFormat = serverDateFormat.format(date);
                    // Messages from today get an empty date string; older ones keep "dd.MM.yy".
                    if (Chat.isDateIsToday(date))
                        dateFormat = "";
                    chatItem.setDate(dateFormat);
                    list.add(chatItem);


                }
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            } catch (ParseException e) {
                e.printStackTrace();
                list = null;
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<ChatItem> list) {
            super.onPostExecute(list);
            // A detached fragment skips all view work, and the timer is not restarted either.
            if (!isAdded()) {
                return;
            }
            progressBar.setVisibility(View.INVISIBLE);
            if (list != null) {
                // A null adapter, on the first load or after a reset, gets a new adapter stacked
                // from the bottom; otherwise the chunk is added to the existing adapter and the
                // refresh spinner ends.
                if (chatAdapter == null) {
                    chatAdapter = new ChatAdapter(list);
                    chatListView.setAdapter(chatAdapter);
                    chatListView.setStackFromBottom(true);
                } else {
                    chatAdapter.addChunkToChat(list);
                    chatListView.setScrollContainer(true);
                    swipeRefreshLayout.setRefreshing(false);
                    if (isRefresh)
                        chatListView.smoothScrollToPosition(0);
                }
                // Polling restarts after every finished load, with or without data.
                startTimer();
            } else {
                chatListView.setScrollContainer(true);
                swipeRefreshLayout.setRefreshing(false);
                startTimer();
            }
        }
    }

    /**
     * Runs on the Timer's thread and compares the server's last date_time with the JSON date of
     * the last, newest, list item. With no adapter, oldDate stays "", so any server value triggers
     * a reload. All exceptions are caught, so a failed check leaves the Timer running for the next
     * one.
     */
    private class ChatTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                Log.d("Chat", "Looking for new message...");
                String time = (System.currentTimeMillis() / 1000) + "";
                String url = String.format("https://%s.radiohost.example/account/users.assets/%s/json/last_chat_time.json", ServerUtilities.HOST, getString(R.string.username)) + "?time=" + time;
                String response = ServerUtilities.getJsonParsing(url);
                JSONArray jsonArray = new JSONArray(response);
                JSONObject object = jsonArray.getJSONObject(0);
                String date = object.getString("date_time");
                String oldDate = "";
                if (chatAdapter != null)
                    oldDate = chatAdapter.getItem(chatAdapter.getCount() - 1).getJson_date();
                if (!oldDate.equals(date)) {
                    Log.d("Chat", "new message recieved");

                    // Views and the adapter may only be changed on the UI thread, so the reset and
                    // reload are posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same reset as after a successful send: the full feed replaces the
                            // list.
                            stopTimer();
                            chatAdapter = null;
                            new ChatAsyncTask().execute("");
                        }
                    });

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void startTimer() {
        // Stopping first ensures only one Timer polls at a time, even when loads finish back to
        // back.
        stopTimer();
        chatTimer = new Timer();
        chatTimerTask = new ChatTimerTask();
        // The rate is in seconds: a rate of 5 gives the first check after 1000 ms, then one every
        // 5000 ms. Timer.schedule rejects a period of zero or less.
        int delay = AppSetup.getChatRequestRate() * 1000;
        chatTimer.schedule(chatTimerTask, 1000, delay);

    }

    public void stopTimer() {
        // Calling this when polling is already stopped does nothing.
        if (chatTimerTask != null && chatTimer != null) {
            chatTimerTask.cancel();
            chatTimer.cancel();
            chatTimerTask = null;
            chatTimer = null;

        }
    }
}
