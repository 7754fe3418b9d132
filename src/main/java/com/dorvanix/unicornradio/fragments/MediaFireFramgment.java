package com.dorvanix.unicornradio.fragments;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.MediaFireAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.MediaFireHelper;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Browses one MediaFire folder. The root instance gets a session token and opens the folder named
 * JCILM. Each folder click pushes a new instance with "root" false and the folder's "key". The
 * list shows folders first and files after them, which onItemClick relies on.
 */
public class MediaFireFramgment extends Fragment implements AdapterView.OnItemClickListener {
    private ProgressBar progressBar;
    private ListView mediafireRecyclerView;
    private JSONArray filesJsonArray;
    private JSONArray folderJsonArray;
    SharedPreferences sharedPreferences;
    int dialogSelection;
    boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The retained instance keeps folderJsonArray, filesJsonArray and isLoading across
        // configuration changes, so startLoading can rebuild the adapter instead of fetching
        // again.
        setRetainInstance(true);
        // The file is named after the class, so every instance shares SECRET_KEY, TIME and
        // SESSION_TOKEN, and they survive app restarts.
        sharedPreferences = getActivity().getSharedPreferences(MediaFireFramgment.class.getName(), Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // we init all the View references
        View rootView = inflater.inflate( R.layout.mediafire_layout,null);
        initView(rootView);

        // we start the loading
        startLoading(savedInstanceState);
        return rootView;
    }

    public void initView(View rootView)
    {
        mediafireRecyclerView = (ListView) rootView.findViewById(R.id.meidafireRecycleView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.mediafireProgressBar);

        // set the click listener, and the background color only on non-tablet devices
        mediafireRecyclerView.setOnItemClickListener(this);
        if (Desing.isTabletDevice() != true)
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
    }
    public void startLoading(Bundle savedInstanceState)
    {
        //we call the session token to start browsing the Medifire Folders
        if(savedInstanceState==null)
        {
            // first we check if the folder and file lists have been loaded before
            if(folderJsonArray!=null && filesJsonArray!=null)
            {
                // A retained instance that already holds both lists only needs a new adapter on
                // the new view; no request is sent.
                MediaFireAdapter adapter = new MediaFireAdapter(folderJsonArray, filesJsonArray,getActivity());
                mediafireRecyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.INVISIBLE);
                return;
            }
            // then if there is an arguement of confirmation based on root list, then we take the content
            if(getArguments().getBoolean("root", false)==true)
            {
                // isLoading stops a second token chain from starting while one is in flight, for
                // example when the view is recreated mid-load.
                if(isLoading==false)
                    getSessionToken();
            }else
                renewSessionToken(getArguments().getString("key", ""));
        }else
        {
            // here we restore the lists from the saved state
            if(isLoading==false)
            {
                try {
                    // Missing keys fall back to "[]", so a state saved without lists restores as
                    // an empty folder view.
                    folderJsonArray = new JSONArray(savedInstanceState.getString("folders","[]"));
                    filesJsonArray = new JSONArray(savedInstanceState.getString("files","[]"));
                    MediaFireAdapter adapter = new MediaFireAdapter(folderJsonArray, filesJsonArray,getActivity());
                    mediafireRecyclerView.setAdapter(adapter);
                    progressBar.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lists are written only when both exist and no load is running; otherwise a restore
        // gets the "[]" defaults.
        if (isLoading == false && folderJsonArray!=null&&filesJsonArray!=null) {
            outState.putString("folders", folderJsonArray.toString());
            outState.putString("files", filesJsonArray.toString());
        }
    }

    // we get the session token here
    public void getSessionToken()
    {
        // Every error callback clears this flag, and the files callback clears it after the
        // adapter is set; it covers the whole request chain, not just this call.
        isLoading=true;

        // we call the session token by sending email, password appId and signature after this step
        // we get a response of secret_key,time and session_token
        char[] email = "user@mail.example".toCharArray();
        char[] password = "YOUR_PASSWORD".toCharArray();
        char[] appKey = "YOUR_APP_ID".toCharArray();
        char[] apiKey = "YOUR_API_KEY".toCharArray();
        String appKeyAddition = new String(appKey);
        String appApiKeyAddition = new String(apiKey);
        String emailAddition = new String(email);
        String passwordAddition = new String(password);
        // The signature input is email, password, application id and API key joined in that order.
        // Only its 40-character SHA-1 hex goes out; the API key itself is never sent.
        String signatureAddition = emailAddition + passwordAddition + appKeyAddition + appApiKeyAddition;
        String sha1Encrypt = DigestUtils.sha1Hex(signatureAddition);

        // we create the url to send and add it to the JSON REQUEST
        String url = String.format("https://www.mediafire.com/api/1.3/user/get_session_token.php?email=%s&password=%s&application_id=%s&signature=%s&token_version=2&response_format=json",
                new String(email), new String(password), new String(appKey), sha1Encrypt);
        // Chain for the root: session token, then secret/time stored, then root folder, then JCILM
        // folders, then JCILM files.
        JsonObjectRequest sessionTokenReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            // we have the secretKey and time saved in sharedPreferences
            @Override
            public void onResponse(JSONObject response) {
                // The reply can arrive after the fragment is detached, when getActivity() would be
                // null.
                if(isAdded()==false)
                    return;
                Log.i(getActivity().getPackageName(), "1");
                // we save the time and secret key to sharedPreference
                getSecretKeyAndTime(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The flag is cleared before the isAdded check, so a detached instance can still
                // start a new load later.
                isLoading=false;
                // here when the response did not get take we show an error message
                if(isAdded()==false)
                    return;
                Toast.makeText(getActivity(), R.string.connection_lost,  Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        //we add request to the queue
        AppController.getInstance().addToRequestQueue(sessionTokenReq);
    }
    // we renew session token so we can get the Listof the file inside the secret folder
    public void renewSessionToken(final String folderKey)
    {
        String secret = sharedPreferences.getString("SECRET_KEY", "");
        long longSecretKey = 0;
        // SECRET_KEY must already hold a decimal long from getSecretKeyAndTime; an empty or
        // non-numeric value makes Long.parseLong throw NumberFormatException.
        longSecretKey = Long.parseLong(secret);
        // Each signed call after the first advances the stored key and commits it before signing.
        // The next call then advances from the value just used. A child load advances it three
        // times: renew, folders, files.
        longSecretKey = MediaFireHelper.calculateNewSecreKey(longSecretKey);
        secret = String.valueOf(longSecretKey);

        // we save the new secret key
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SECRET_KEY", secret);
        // commit() writes synchronously, so the chained request that follows reads the updated
        // key.
        editor.commit();

        // we calculate the signature
        String tempUrl = String.format("https://www.mediafire.com/api/1.3/user/renew_session_token.php?session_token=%s&response_format=json&signature=%s",
                sharedPreferences.getString("SESSION_TOKEN", ""), "");
        String sha1Signature= MediaFireHelper.calculateNewSignature(secret, sharedPreferences.getString("TIME", ""), tempUrl);
        String url = String.format("https://www.mediafire.com/api/1.3/user/renew_session_token.php?session_token=%s&response_format=json&signature=%s",
                sharedPreferences.getString("SESSION_TOKEN", ""), sha1Signature);
        JsonObjectRequest renewRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            // renew request is finished here
            @Override
            public void onResponse(JSONObject response) {
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), "Renew Session");

                // if the response is successful then we get the content of that specific folder given
                try {
                    // we check if the reply is correct or wrong
                    if(response.getJSONObject("response").getString("result").equals("Error")!=true)
                    {
                        //then we get the content
                        getListOfFolders(folderKey);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AppController.getInstance(), R.string.message_connection_lost,  Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                isLoading=false;
            }
        });
        // we add request to the queue
        AppController.getInstance().addToRequestQueue(renewRequest);
    }

    // the blow function gets the secret key and time needed for sending a request to mediafire
    public void getSecretKeyAndTime(JSONObject response)
    {
        JSONObject tempJson;
        try {
            // secret_key, time and session_token are stored together. Later calls reuse TIME and
            // SESSION_TOKEN unchanged, and only SECRET_KEY is advanced.
            tempJson = response.getJSONObject("response");
            // Here we save the secret_key and Time
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("SECRET_KEY", tempJson.getString("secret_key"));
            editor.putString("TIME", tempJson.getString("time"));
            editor.putString("SESSION_TOKEN", tempJson.getString("session_token"));
            editor.commit();

            // after we call the getRootFolder function
            getRootFolder();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void getRootFolder()
    {
        // "myfiles" is sent as the folder_key for the account's root listing.
        String rootFolderKey = "myfiles";
        String secret = sharedPreferences.getString("SECRET_KEY", "");
        String time = sharedPreferences.getString("TIME", "");
        String session_token = sharedPreferences.getString("SESSION_TOKEN", "");

        // we calculate the url sha1 signature
        String tempUrl = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s",
                rootFolderKey, session_token, "");
        String sha1 = MediaFireHelper.calculateNewSignature(secret, time, tempUrl);
        String url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s",
                rootFolderKey, session_token, sha1);

        // we have the url ready and we send the http request
        JsonObjectRequest rootListReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // we have been succesfull in taking the list of root so We log it and save it
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), "2");
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), response.toString());
                // we get the secret fodler key
                String folderKey= findJCILMFolderKey(response);
                // we get the list of folders and file in the secret folder
                getListOfFolders(folderKey);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error happened so we give an error for connection
                Toast.makeText(AppController.getInstance(), R.string.connection_lost,  Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                isLoading=false;
            }
        });
        // we add the request to the queue
        AppController.getInstance().addToRequestQueue(rootListReq);
    }
    /**
     * Returns the folderkey of the root folder named JCILM. If none matches, the last folder in
     * the array is used. With an empty array the key is read from folder_content itself. Any
     * JSONException gives "".
     */
    public String findJCILMFolderKey(JSONObject response)
    {
        // the blow function gets the folderKey for JCILM
        // this will help in getting the list of files inside it
        JSONObject tempJson;
        String folderKey = "";
        try{
            // we search the root folders for JCILM; if it is missing the last folder checked is used
            tempJson = response.getJSONObject("response").getJSONObject("folder_content");
            JSONArray jArray = tempJson.getJSONArray("folders");
            for(int i=0;i<jArray.length();i++) {
                tempJson = jArray.getJSONObject(i);
                // if JCILM is detected we break out of loop
                if(tempJson.get("name").equals("JCILM"))
                {
                    break;
                }
            }
            // we return the folderKey of the current folder
            folderKey = tempJson.getString("folderkey");
            // tempJson still points at the folder where the loop stopped, which is why the key is
            // read after the loop.
            return folderKey;
        }

        catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    // from this point onward the user can browse through JCILM
    // we get the list of folders inside JSILM and renew the secretKey and signature for getting the files
    public void getListOfFolders(final String folderKey)
    {

        String secret = sharedPreferences.getString("SECRET_KEY", "");
        long longSecretKey = 0;
        longSecretKey = Long.parseLong(secret);
        longSecretKey = MediaFireHelper.calculateNewSecreKey(longSecretKey);
        secret = String.valueOf(longSecretKey);

        // we save the new secret key
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SECRET_KEY", secret);
        editor.commit();

        // we get the sha1 Signature and create the url
        String tempUrl = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s",
                folderKey, sharedPreferences.getString("SESSION_TOKEN", ""), "");
        String shaSignature = MediaFireHelper.calculateNewSignature(secret, sharedPreferences.getString("TIME", ""),tempUrl);
        String url =String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s",
                folderKey, sharedPreferences.getString("SESSION_TOKEN", ""), shaSignature);

        // we add the url to the http request
        JsonObjectRequest rootListReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            // we have been successful in getting the list of folder inside the root so we log it
            @Override
            public void onResponse(JSONObject response) {
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), "3");
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), response.toString());
                // we build the list of folders here and save it
                JSONObject tempJson;
                try {
                    // we call the folder_content object then after it the folders array
                    tempJson = response.getJSONObject("response").getJSONObject("folder_content");
                    // If parsing fails, folderJsonArray keeps its previous value, and the files
                    // request still follows.
                    folderJsonArray = tempJson.getJSONArray("folders");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // here we  call to get the list of files
                getListOfFiles(folderKey);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AppController.getInstance(), R.string.connection_lost,  Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                isLoading=false;
            }
        });
        // we add the request to the queue
        AppController.getInstance().addToRequestQueue(rootListReq);
    }
    public void getListOfFiles(final String folderKey)
    {
        // we get the secretKey
        String secret = sharedPreferences.getString("SECRET_KEY", "");
        long longSecretKey = 0;
        longSecretKey = Long.parseLong(secret);
        longSecretKey = MediaFireHelper.calculateNewSecreKey(longSecretKey);
        secret = String.valueOf(longSecretKey);
        // we save the new secret key
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SECRET_KEY", secret);
        editor.commit();
        // we create the url
        String tempUrl = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&content_type=files&filter=audio&order_by=name&response_format=json&signature=%s",
                folderKey, sharedPreferences.getString("SESSION_TOKEN", ""), "");
        String shaSignature = MediaFireHelper.calculateNewSignature(secret, sharedPreferences.getString("TIME", ""), tempUrl);
        String url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&content_type=files&filter=audio&order_by=name&response_format=json&signature=%s",
                folderKey, sharedPreferences.getString("SESSION_TOKEN", ""), shaSignature);

        // we send the request to get the list of files
        JsonObjectRequest rootListReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            // here we are successful in taking the list of files inside that folder
            @Override
            public void onResponse(JSONObject response) {
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), "4");
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), response.toString());
                JSONObject tempJson;
                try {
                    // we call the folder_content object then after it the files array
                    tempJson = response.getJSONObject("response").getJSONObject("folder_content");
                    // save the jsonArray reguarding the files and then finilize it by including the list of folder inside JCILM
                    filesJsonArray = tempJson.getJSONArray("files");
                    // The adapter is built only after both arrays are set, since it needs folders
                    // and files together.
                    MediaFireAdapter adapter = new MediaFireAdapter(folderJsonArray, filesJsonArray,getActivity());
                    mediafireRecyclerView.setAdapter(adapter);
                    progressBar.setVisibility(View.INVISIBLE);
                    isLoading=false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // if the result of the signature is wrong or so then we get a error request
                // we show an error message
                Toast.makeText(AppController.getInstance(), R.string.connection_lost,  Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                isLoading=false;
            }
        });
        AppController.getInstance().addToRequestQueue(rootListReq);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // if folder then recall and if files then play
        if(position<folderJsonArray.length()) {
            try {

                String folderKey = folderJsonArray.getJSONObject(position).getString("folderkey");

                // we send the folder key and call the same object again
                MediaFireFramgment mediaFireFramgment = new MediaFireFramgment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("root", false);
                bundle.putString("key", folderKey);
                mediaFireFramgment.setArguments(bundle);
                getFragmentManager().beginTransaction().
                        addToBackStack("MENU_STACK").
                        setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_right).
                        replace(R.id.mainFrameLayout, mediaFireFramgment, MediaFireFramgment.class.getSimpleName()).
                        commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else // but if it meets the else then we opena  dialog of opening or download
        {
            // we check which position it is from that
            AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());

            try {
                final String url = filesJsonArray.getJSONObject(position-folderJsonArray.length()).getJSONObject("links").getString("normal_download");
                final String name = filesJsonArray.getJSONObject(position-folderJsonArray.length()).getString("filename");
                final String description = filesJsonArray.getJSONObject(position-folderJsonArray.length()).getString("description");
                final String hash = filesJsonArray.getJSONObject(position-folderJsonArray.length()).getString("hash");

                // "size" arrives as a string of bytes, and MB divides by 1024². For example,
                // 5242880 bytes gives "5.00 MB".
                long bytes = Long.parseLong(filesJsonArray.getJSONObject(position-folderJsonArray.length()).getString("size"));
                double megabyte = (bytes / Math.pow(1024, 2));
                // show dialog
                String items[] = {"Play mp3",String.format("Download mp3 (%.2f MB)",megabyte)};
                builder.setTitle("Select Option:");
                // Resetting to 0 matches the preselected item, so pressing OK without choosing
                // plays the file.
                dialogSelection=0;
                builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogSelection=which;
                    }
                });
                builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(dialogSelection==0){

                            // The file's hash serves as "song_id", and the image fields are empty
                            // strings; the player reads all of these from its "json" argument.
                            JSONObject podcastJson = new JSONObject();
                            try {
                                podcastJson.put("song_id", hash);
                                podcastJson.put("name",name );
                                podcastJson.put("description", description);
                                podcastJson.put("mp3", url);
                                podcastJson.put("podcast_image", "");
                                podcastJson.put("podcast_thumbnail", "");

                                // take the data and create a fragment through it
                                PodcastPlayerFragment2 podcastPlayerFragment2 = new PodcastPlayerFragment2();
                                Bundle tempBundle = new Bundle();
                                tempBundle.putString("json", podcastJson.toString());
                                podcastPlayerFragment2.setArguments(tempBundle);

                                // Insert the fragment by replacing any existing fragment
                                getFragmentManager().beginTransaction().
                                        addToBackStack("MENU_STACK").
                                        setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                                R.anim.slide_in_right, R.anim.slide_out_right).
                                        replace(R.id.mainFrameLayout, podcastPlayerFragment2, PodcastPlayerFragment2.class.getSimpleName()).
                                        commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(getActivity(), "player",  Toast.LENGTH_LONG).show();

                        }else
                            if(dialogSelection==1){
                                Toast.makeText(getActivity(), R.string.message_download, Toast.LENGTH_LONG).show();
                                // we create a downloader for the specific file
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                // notification when downloading
                                request.setTitle(getString(R.string.message_file_download));
                                // description of the notification
                                request.setDescription(getString(R.string.message_file_is_being_downloaded));
                                // Lets the media scanner index the saved file, so media apps can
                                // find it.
                                request.allowScanningByMediaScanner();
                                // notification stays visible during and after the download
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                // save the file on a directory
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url)));
                                // add download to download manager.
                                DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                                manager.enqueue(request);
                            }
                    }
                });
                builder.setIcon(R.mipmap.light_song_request);
                builder.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
