/*
 * Lets the listener send a song request, either through a native form or, when the username string
 * resource equals "33", through a web page shown in a WebView. onCreateView and initViews make the
 * same username test, so the view ids looked up always belong to the layout that was inflated. In
 * the form case, initViews wires the fields and fills the channel field from the saved station
 * list. A button press then passes the five field values to Song.requestSong, whose callback
 * string picks which result dialog to show. onEditorAction hides the soft keyboard when the user
 * finishes typing.
 */
package com.dorvanix.unicornradio.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioPlayer;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Song;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongRequestFragment extends Fragment implements View.OnClickListener,TextView.OnEditorActionListener {


    private LinearLayout linearLayout;
    private TextView fillInTextView;
    private EditText fullNameEditText;
    private EditText emailEditText;
    private EditText artistNameEditText;
    private EditText songTitleEditText;
    private EditText channelNameEditText;
    private Button sendRequestButton;
    private WebView webview;
    /**
     * Station list parsed from the saved channel preference; its order gives the positions used
     * both by the channel picker and by setChannelName.
     */
    JSONArray stationsJsonArray;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Panning instead of resizing keeps the form layout fixed when the keyboard opens, and the
        // hidden state stops the keyboard from popping up as soon as the screen is entered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // This layout choice must match the branch in initViews, which looks up the WebView in one
        // case and the form fields in the other.
        if (getString(R.string.username).equals("33")){
            view = inflater.inflate(R.layout.webview_layout,null);
        }else {
            view = inflater.inflate(R.layout.song_request_layout,null);
        }
        initViews(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones only the fourth menu item is left visible. This assumes the menu has at least
        // four items, or getItem throws.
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

    public void initViews(View rootView){

       if (getString(R.string.username).equals("33")){
           webview=(WebView)rootView.findViewById(R.id.webView);

           getArguments();
           WebSettings webSettings = webview.getSettings();
           // JavaScript, zoom and wide viewport let the request page run its scripts and be scaled
           // like a desktop page.
           webSettings.setJavaScriptEnabled(true);
           webSettings.setBuiltInZoomControls(true);
           webSettings.setSupportZoom(true);
           webSettings.setUseWideViewPort(true);
           // Callback loads every link the page follows into this same WebView.
           webview.setWebViewClient(new Callback());
           webview.setWebChromeClient(new WebChromeClient(){

           });

           webview.loadUrl("https://radio-station.example/station/request-index.html");

       }else {

           linearLayout =(LinearLayout)rootView.findViewById(R.id.requestSongLinearlayout);

           fillInTextView =(TextView)rootView.findViewById(R.id.fillInTextView);
           fullNameEditText=(EditText)rootView.findViewById(R.id.fullNameEditText);
           channelNameEditText=(EditText)rootView.findViewById(R.id.channelNameEditText);
           emailEditText=(EditText)rootView.findViewById(R.id.emailEditText);
           artistNameEditText=(EditText)rootView.findViewById(R.id.artistNameEditText);
           songTitleEditText=(EditText)rootView.findViewById(R.id.songTitleEditText);
           sendRequestButton=(Button) rootView.findViewById(R.id.sendRequestButton);


           FontHelper.applyRegularFontOnTextView(fillInTextView);
           FontHelper.applyRegularFontOnEditText(fullNameEditText);
           FontHelper.applyRegularFontOnEditText(channelNameEditText);
           FontHelper.applyRegularFontOnEditText(emailEditText);
           FontHelper.applyRegularFontOnEditText(artistNameEditText);
           FontHelper.applyRegularFontOnEditText(songTitleEditText);
           FontHelper.applyBoldFontOnTextView(sendRequestButton);


           sendRequestButton.setOnClickListener(this);

           //Desing
           if (Desing.isLightMode()){
               fillInTextView.setTextColor(Color.BLACK);
               fullNameEditText.setTextColor(Color.BLACK);
               channelNameEditText.setTextColor(Color.BLACK);
               fullNameEditText.setHintTextColor(Color.BLACK);
               emailEditText.setTextColor(Color.BLACK);
               emailEditText.setHintTextColor(Color.BLACK);
               artistNameEditText.setTextColor(Color.BLACK);
               artistNameEditText.setHintTextColor(Color.BLACK);
               songTitleEditText.setTextColor(Color.BLACK);
               songTitleEditText.setHintTextColor(Color.BLACK);
               sendRequestButton.setTextColor(Color.BLACK);
               sendRequestButton.setBackgroundResource(R.drawable.button_border_black);
           }else {
               fillInTextView.setTextColor(Color.WHITE);
               fullNameEditText.setTextColor(Color.WHITE);
               channelNameEditText.setTextColor(Color.WHITE);
               fullNameEditText.setHintTextColor(Color.WHITE);
               emailEditText.setTextColor(Color.WHITE);
               emailEditText.setHintTextColor(Color.WHITE);
               artistNameEditText.setTextColor(Color.WHITE);
               artistNameEditText.setHintTextColor(Color.WHITE);
               songTitleEditText.setTextColor(Color.WHITE);
               songTitleEditText.setHintTextColor(Color.WHITE);
               sendRequestButton.setTextColor(Color.WHITE);
               sendRequestButton.setBackgroundResource(R.drawable.button_border_white);
           }




           // All five fields share onEditorAction, which works out from the action and key event
           // whether to hide the keyboard.
           fullNameEditText.setOnEditorActionListener(this);
           channelNameEditText.setOnEditorActionListener(this);
           emailEditText.setOnEditorActionListener(this);
           artistNameEditText.setOnEditorActionListener(this);
           songTitleEditText.setOnEditorActionListener(this);
       }

        //Get Saved Channel Name
        stationsJsonArray= Channel.getJsonObject(Channel.getPreference());


        // The channel field only exists in the request form layout
        if (channelNameEditText != null) {
        // Tapping the channel field opens a list of every station's "channel_name" in array order,
        // and the chosen name is written back into the field. A station with no "channel_name"
        // throws JSONException, which is printed and no dialog appears at all.
        channelNameEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder selectChannelAlert=new AlertDialog.Builder(getActivity());
                ArrayList<String> listArray=new ArrayList<>();
                try {
                    for (int i=0;i<stationsJsonArray.length();i++){
                        JSONObject channelObject=stationsJsonArray.getJSONObject(i);
                        String name=channelObject.getString("channel_name");
                        listArray.add(name);
                    }

                    // The array is final because the item listener below reads it to map the
                    // tapped position "which" back to a name.
                    final String[] array=listArray.toArray(new String[listArray.size()]);
                    selectChannelAlert.setItems(array, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String channel=array[which];
                            channelNameEditText.setText(channel);
                        }
                    });
                    selectChannelAlert.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        }
        // Fills in the channel that RadioPlayer last saved, so a request goes to the current
        // station unless the user picks another.
        setChannelName(RadioPlayer.lastSaveIndex);

        if (!Desing.isTabletDevice()) {
            // parseColor needs a colour string such as "#RRGGBB" and throws
            // IllegalArgumentException if the design value has another format.
            int backgroundColor = Color.parseColor(Desing.getDesingColor("background_color"));
            rootView.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * A negative index means no saved channel, and the field is left as it is. For index 2, the
     * third station's "channel_name" is shown.
     */
    private void setChannelName(int selectedIndex){
        if (selectedIndex>-1){
            try {
                JSONObject channelObject=stationsJsonArray.getJSONObject(selectedIndex);
                String name=channelObject.getString("channel_name");
                channelNameEditText.setText(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // The progress dialog cannot be cancelled, so the user waits for the request callback,
        // which always dismisses it first.
        final AlertHelper progressDialog=new AlertHelper(getActivity(), AlertHelper.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(CommonCode.getColor(R.color.color_buffer, getActivity()));
        progressDialog.setTitleText(getString(R.string.text_please_wait));
        progressDialog.setFontStyle(FontHelper.getRegularType());
        progressDialog.setCancelable(false);
        progressDialog.show();
        //send connect with server
        new Song().requestSong(fullNameEditText.getText().toString(),emailEditText.getText().toString(), artistNameEditText.getText().toString(), songTitleEditText.getText().toString(), channelNameEditText.getText().toString(), new Song.SongInterface() {
            @Override
            public void postResponse(String result) {
                progressDialog.dismiss();
                // Only these four result strings lead to a dialog; any other result just closes
                // the progress dialog.
                if (result.equals("SUCCESS")){
                    // The callback may arrive after the fragment has left its activity, so dialogs
                    // are built only while getActivity is non-null.
                    if (getActivity()!=null){
                        //show Success dailog
                        AlertHelper sweetAlertDialog=new AlertHelper(getActivity());
                        sweetAlertDialog.setTitleText(getString(R.string.Song_Request)).setContentText(getString(R.string.request_succes)).setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();
                    }
                    // The channel field is not cleared, so a follow-up request goes to the same
                    // station.
                    artistNameEditText.setText("");
                    songTitleEditText.setText("");
                    fullNameEditText.setText("");
                    emailEditText.setText("");

                }else if (result.equals("error")){
                    if (getActivity()!=null){
                        //show Fail dailog
                        AlertHelper sweetAlertDialog=new AlertHelper(getActivity());
                        sweetAlertDialog.setTitleText(getString(R.string.Song_Request)).setContentText(getString(R.string.request_failed)).setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();

                    }
                }else if (result.equals("empty")){
                    if (getActivity()!=null){
                        //show Fail dailog
                        AlertHelper sweetAlertDialog=new AlertHelper(getActivity());
                        sweetAlertDialog.setTitleText(getString(R.string.Song_Request)).setContentText(getString(R.string.fillds_empty)).setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();

                    }
                }else if (result.equals("emailInvalid")){
                    if (getActivity()!=null){
                        //show Email Invalid dailog
                        AlertHelper sweetAlertDialog=new AlertHelper(getActivity());
                        sweetAlertDialog.setTitleText(getString(R.string.Song_Request)).setContentText(getString(R.string.error_email_invalid)).setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();

                    }
                }
            }
        });
    }

    /**
     * Called when an action is being performed.
     *
     * @param v        The view that was clicked.
     * @param actionId Identifier of the action.  This will be either one of the
     *                 {@link TextView TextView.IME_ACTION_UNSPECIFIED}
     *                 or a generic action code.
     * @param event    If triggered by an enter key, this is the event;
     *                 otherwise, this is null.
     * @return Return true if you have consumed the action, else false.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event means a soft-keyboard action button was pressed. Only Done is consumed, and
        // it hides the keyboard; other buttons return false so the system can move focus as usual.
        if (event == null) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Capture soft enters in a singleLine EditText that is the last EditText.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token is taken from the song title field, but every field lives in
                // the same window, so this hides the keyboard whichever field sent Done.
                inputMethodManager.hideSoftInputFromWindow(songTitleEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


            } else {
                return false;
            }
        } else if (actionId == EditorInfo.IME_NULL) {
            // Capture soft enters in other singleLine EditTexts
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (v==songTitleEditText){
                   InputMethodManager inputMethodManager= (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(songTitleEditText.getApplicationWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);

                }

            }
        } else {
            return false;  // Let system handle this action.
        }
        return true;  // Consume the event.
    }

    /**
     * Both overloads load the target URL into the same WebView and return false. API 21 and later
     * call the WebResourceRequest form, and older versions call the string form.
     */
    private class Callback extends WebViewClient{

        @Override
        @Deprecated
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            view.loadUrl(uri.toString());
            return false;
        }
    }
}
