package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Language;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each call to getArtistJson overwrites the member fields (name, song, URL, cached JSON, database
 * flag), so one instance can serve only one lookup at a time.
 */
public class FetchArtistJSON {
    // This class can help us to fetch the required details of the artist.
    // The order of execution of this class method execution:
    //  1. Look up the artist in the thumbnail list stored in the preferences.
    //  2. If the artist exists in the local database (SQLite), use the stored data.
    //  3. Otherwise load the data from the ServerURL.
    //  4. If the ServerURL fails, then load the data from LAST.FM, and from iTunes if LAST.FM fails.
    //

    // LastFM server url for fetching track image
    private static final String LastFMServer = "http://ws.audioscrobbler.com/2.0/";
    private String mArtistName;
    private String mServerJSONURL;
    private DatabaseHelper mDatabaseHelper;
    private boolean isDBOpened;
    private String mJSON = null;
    // track Name from Server
    private static final String kTrackNameCustom = "TrackNameCustom";
    private String mSongName;

    public FetchArtistJSON() {
        this.isDBOpened = false;
    }


    /**
     * This is the method that have the actual code to fetch the artist details using the methods defined in this class
     * @param ArtistName Name of the Artist
     * @param serverJSONURL JSON URL from the server
     * @param currentSong Name of the current song
     * @return the final JSON of the Artist
     */
    public String getArtistJson(String ArtistName, String serverJSONURL, String currentSong) {

        // set the class variables
        mArtistName = ArtistName;
        mServerJSONURL = serverJSONURL;
        mSongName = currentSong;

        // check if artist is Unknown
        if (mArtistName.toLowerCase().equals("unknown")) {
            // The same single-entry placeholder object is returned at the end of this method
            // whenever every source fails.
            return "{\"\":\"\"}";
        }

        try {
            // this needs to be at the top
            // first check if artist exists in the Thumbnail json
            JSONObject artistObject = this.getArtistFromThumbnailJson(mArtistName);
            if (artistObject != null) {
                return artistObject.toString();
            }

            // Encode Artist and SongName in case of non-ASCII characters
            try {
                // From here on mArtistName is the encoded form, for example "Sigur Rós" becomes
                // "Sigur+R%C3%B3s". The database rows and the Last.fm and iTunes query strings all
                // use this encoded value.
                mArtistName = URLEncoder.encode(mArtistName, "UTF-8");
                mSongName = URLEncoder.encode(mSongName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            mDatabaseHelper = DatabaseHelper.getInstance(AppController.getInstance());
            // If the database cannot be opened, the lookup goes straight to the network, and
            // saveJsonInLocalDB then skips saving but still reports success.
            isDBOpened = mDatabaseHelper.openDB();

            if (isDBOpened && mDatabaseHelper.isArtistExist(mArtistName)) {
                // Artist is in database
                // get the data from the database
                mJSON = getJSONFromLocalDB();
                // The cached JSON gets a track-specific image refresh only when no server URL was
                // given. With a server URL, the cached copy is returned unchanged.
                if (mJSON != null && (mServerJSONURL == null || mServerJSONURL.isEmpty())) {
                    // check the song name to see if it already exist, if not present get the JSON from api and save it (LastFM or ITunes)
                    try {
                        JSONObject artistJSONObject = new JSONObject(mJSON);
                        // JSON that has a "data" key is never touched by the track-image refresh.
                        if (!artistJSONObject.has(KeysServerJSONURL.data)) {
                            if (artistJSONObject.has(kTrackNameCustom)) {
                                String savedSongName = artistJSONObject.getString(kTrackNameCustom);

                                if (!savedSongName.equalsIgnoreCase(mSongName)) {
                                    // This returns null when the JSON is neither Last.fm nor
                                    // iTunes, or when no image could be found for the new track.
                                    String trackJSON = addImageInJSONForDifferentTrack(mJSON);
                                    if (trackJSON != null) { // no image for this track: keep the cached one
                                        mJSON = trackJSON;
                                    }
                                }
                                // save the JSON to database
                                if ((mJSON != null) && (!mDatabaseHelper.updateArtistWithJSON(mArtistName, mJSON))) {
                                    Log.d(Artist.class.getSimpleName(),"database update failed");
                                }
                            }
                            else {
                                // the stored JSON has no track name yet
                                mJSON = checkStarImageLastFM(mJSON);

                                if ((mSongName != null) && (!mSongName.isEmpty())) {
                                    JSONObject jsonObject = new JSONObject(mJSON);
                                    jsonObject.put(kTrackNameCustom, mSongName);
                                    mJSON = jsonObject.toString();
                                }

                                // save the JSON to database
                                if ((mJSON != null) && (!mDatabaseHelper.updateArtistWithJSON(mArtistName, mJSON))) {
                                    Log.d(Artist.class.getSimpleName(),"database update failed");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                // The database is closed here because the cache-hit return below bypasses
                // closeDBConnectionIfOpen.
                if (mDatabaseHelper != null) {
                    mDatabaseHelper.closeDB();
                }

                // An empty cached value falls through to the placeholder at the end instead of
                // trying the network.
                if ((mJSON != null) && (mJSON.length() > 0)) {
                    return mJSON;
                }
            } else {
                // load data from server url
                mJSON = loadDataFromServerURL();

                // check if json is valid and save data in database
                if (isJSONValid(mJSON) && saveJsonInLocalDB(mJSON, DataType.ServerURLJSON)) {
                    return mJSON;
                } else {
                    // try to load from LAST.FM or Itunes
                    mJSON = loadDataFromLastFMOrItunes();
                    if (isJSONValid(mJSON)) {
                        return mJSON;
                    }

                }
            }
            closeDBConnectionIfOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{\"\":\"\"}";
    }

    /**
     * This method will load the artist details from LAST.FM else from ITunes if the LAST.FM link fails
     * @return JSON content of the Artist
     */
    private String loadDataFromLastFMOrItunes() {

        // This overwrites mJSON as a side effect and yields null when both sources fail.
        mJSON = loadDataFromLastFM();

        if (isJSONValid(mJSON) && saveJsonInLocalDB(mJSON, DataType.LastFM)) {
            return mJSON;
        } else {
            // This is reached either when Last.fm returned nothing usable or when its save failed.
            mJSON = loadDataFromItunes();
            if (isJSONValid(mJSON) && saveJsonInLocalDB(mJSON, DataType.ITunes)) {
                return mJSON;
            } else {
                return null;
            }
        }
    }



        /**
         * Rewrites the image URLs of a Last.fm or iTunes artist JSON with art for the current
         * track and stamps kTrackNameCustom. A null result means "keep the existing JSON".
         */
        private String addImageInJSONForDifferentTrack(String JSON) {

        AppConfiguration appConfiguration = CommonCode.getInstance().appConfiguration;

        String mediumStarImageURL = "";
        String largeStarImageURL = "";
        String extraLargeStarImageURL = "";

        boolean isLastFM = false;
        boolean isItunes = false;
        boolean imageFound = false;

        // Both checks look at the input JSON. If both were true, the Last.fm branch below wins
        // because it is tested first.
        isLastFM = isJsonLastFm(JSON);

        isItunes = isJsonItunes(JSON);

        try {

            JSONObject artistJSONObject = new JSONObject(JSON);

            // This uses the already encoded mArtistName and mSongName.
            JSONArray trackArray = getTrackImageJsonArrayLastFM(appConfiguration.LastFMAPIKey);

            if (trackArray != null) {

                if (trackArray.length() > 0 ) {

                    // Get the Medium, Larger and Extra Large icon from the track image
                    String trackExtraLargeImageURL = "";

                    // Example: sizes small=a, medium=b, large=c, extralarge=d give medium=b,
                    // large=c, extralarge=d. If only small=a is non-empty, all three become a.
                    for (int ii = 0; ii < trackArray.length() ; ii++){

                        String size = trackArray.getJSONObject(ii).getString("size");
                        String theTrackImageURL = trackArray.getJSONObject(ii).getString("#text");

                        switch (size){
                            case "medium":
                                mediumStarImageURL = theTrackImageURL;
                                break;
                            case "large":
                                largeStarImageURL = theTrackImageURL;
                                break;
                            case "extralarge":
                                trackExtraLargeImageURL = theTrackImageURL;
                                break;
                            default:
                                break;
                        }

                        // remember the last available image as a fallback
                        if ( theTrackImageURL.isEmpty() == false){
                            extraLargeStarImageURL = theTrackImageURL;
                        }

                    }

                    // use the fallback image for the missing sizes
                    if (mediumStarImageURL.isEmpty()) {
                        mediumStarImageURL = extraLargeStarImageURL;
                    }
                    if (largeStarImageURL.isEmpty()) {
                        largeStarImageURL = extraLargeStarImageURL;
                    }
                    if (!trackExtraLargeImageURL.isEmpty()) {
                        extraLargeStarImageURL = trackExtraLargeImageURL;
                    }

                    // This is set whenever the track returned an image array, even if every URL in
                    // it is empty. In that case the three URLs stay empty.
                    imageFound = true;
                }
            }

            // if the image is not found based on the track name / album name then get the album image from iTunes
            if ( imageFound == false){

                // The iTunes search is by artist only, so this gives album art for the artist's
                // first result, not for the track.
                String itunesResult = loadDataFromItunes();
                if ( isJsonItunes(itunesResult)){

                    JSONObject itunesJSON = new JSONObject(itunesResult);
                    JSONArray itemsArray = itunesJSON.getJSONArray(KeysItunes.results);
                    if ( itemsArray.length() > 0 ){
                        // artworkUrl60 fills medium, and artworkUrl100 fills both large and
                        // extralarge.
                        mediumStarImageURL = itemsArray.getJSONObject(0).getString(KeysItunes.artworkUrl60);
                        extraLargeStarImageURL = itemsArray.getJSONObject(0).getString(KeysItunes.artworkUrl100);
                        // same thing is duplicated for large size icon
                        largeStarImageURL = extraLargeStarImageURL;
                        // set the image found to true
                        imageFound = true;
                    }

                }

            }

            // Change the Special Size Image on LAST.FM
            if ( imageFound && isLastFM){

                JSONObject artistObj = artistJSONObject.getJSONObject(KeysLastFM.artist);
                // get the image array from the artist array
                JSONArray imageArray = artistObj.getJSONArray(KeysLastFM.image);
                // loop through the image array and set the small, medium, large and extra large image
                for (int i = 0; i < imageArray.length(); i++) {
                    // get the Size of the image
                    String size = imageArray.getJSONObject(i).getString(KeysLastFM.size);

                    String imageURL;

                    // Small and medium share one URL. Any other size name is blanked.
                    switch (size) {
                        case KeysLastFM.small:
                        case KeysLastFM.medium:
                            // small and medium sized image
                            imageURL = mediumStarImageURL;
                            break;
                        case KeysLastFM.large:
                            // large sized image
                            imageURL = largeStarImageURL;
                            break;
                        case KeysLastFM.extralarge:
                            // extra large sized image
                            imageURL = extraLargeStarImageURL;
                            break;
                        default:
                            imageURL = "";
                            break;
                    }

                    imageArray.getJSONObject(i).put(KeysLastFM.hash_text, imageURL);


                    // When the username string resource equals "454", every image entry is
                    // overwritten with Artist.thumbURLUser454, provided that value is non-empty.
                    if (AppController.getInstance().getResources().getString(R.string.username).equals("454")) {

                        String thumbURLUser454 = Artist.thumbURLUser454;
                        if (thumbURLUser454 != null && thumbURLUser454.length() > 0) {

                            imageArray.getJSONObject(i).put(KeysLastFM.hash_text, thumbURLUser454);
                        }
                    }

                }

                artistObj.put(KeysLastFM.image, imageArray);
                artistJSONObject.put(KeysLastFM.artist, artistObj);
                artistJSONObject.put(kTrackNameCustom, mSongName);
                return artistJSONObject.toString();
            } else if ( imageFound && isItunes){

                JSONArray itemsArray = artistJSONObject.getJSONArray(KeysItunes.results);
                for (int i = 0; i < itemsArray.length(); i++) {

                    // artworkUrl60 receives the large URL, not the medium one.
                    itemsArray.getJSONObject(i).put(KeysItunes.artworkUrl60, largeStarImageURL);
                    itemsArray.getJSONObject(i).put(KeysItunes.artworkUrl100, extraLargeStarImageURL);

                }

                artistJSONObject.put(kTrackNameCustom, mSongName);
                return artistJSONObject.toString();
            }
            else {
                // Server-URL JSON, or JSON of either type with no image found, ends here.
                return null;
            }

        } catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }

    /**
     * This method will return the Artist details stored in the local database
     * @return an Artist JSON
     */
    private String getJSONFromLocalDB(){

        // The lookup key is the URL-encoded artist name.
        return mDatabaseHelper.getArtistFromDatabase(mArtistName);

    }


    private void closeDBConnectionIfOpen() {
        // The flag is cleared before closing, so repeated calls close the database only once.
        if ((mDatabaseHelper != null) && (isDBOpened)) {
            isDBOpened = false;
            mDatabaseHelper.closeDB();
        }
    }

    /**
     * This method will return the JSON content from the URL
     * @return JSON content
     */
    private String loadDataFromServerURL(){

        String serverResult = null;

        if ((mServerJSONURL != null) && (!mServerJSONURL.isEmpty())) {
            serverResult = FetchArtistJSON.getArtistJsonFromUrl(mServerJSONURL);

            // An empty response is treated the same as a failed request.
            if ((serverResult != null) && (serverResult.length() > 0)){
                return serverResult;
            } else {

                return null;
            }
        }


        return null;
    }


    /**
     * This method will validate the JSON of the current Artist
     * @param json JSON content
     * @return true if the JSON content exists else false.
     */
    private boolean isJSONValid(final String json) {

        // This only checks for non-empty text. The content is not parsed here.
        if (json != null && (!json.isEmpty()) ) {
            return true;
        }
        return false;
    }

    /**
     * This method will save the JSON of the Artist in the local database SQLite
     * @param dataJSON JSON content
     * @param dataType describes from where the JSON is fetched on online
     * @return true of false depending on the condition.
     */
    private boolean saveJsonInLocalDB(String dataJSON, DataType dataType){

        try {

            // Parsing happens even for server JSON, so text that is not a JSON object returns
            // false and is never stored.
            JSONObject artistJSONObject = new JSONObject(dataJSON);
            // store the songname inside the JSON from LAST.FM or item - for new track detection
            switch (dataType){

                case ServerURLJSON: {
                    // ignore
                    break;
                }
                case LastFM:
                case ITunes: {

                    // The stored song name is what getArtistJson later compares to detect a track
                    // change.
                    if ((mSongName != null) && (!mSongName.isEmpty())) {
                        artistJSONObject.put(kTrackNameCustom, mSongName);
                        dataJSON = artistJSONObject.toString();
                    }
                    break;
                }
            }

        } catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
        // check if already database is open
        if (isDBOpened && dataJSON != null){
            // check if the Local Database's Artist Table is Full, if so then remove the oldest one.
            if ( mDatabaseHelper.isArtistTableFull() ){
                // Database is full, delete the oldest data from table

                String oldestArtistID = mDatabaseHelper.getOldestArtist();
                // If the oldest entry cannot be found, the current artist is not saved, yet the
                // method returns true.
                if (oldestArtistID == null) {
                    Log.d(Artist.class.getSimpleName(),"database get oldest failed");
                } else {

                    // delete the oldest artist details from database
                    boolean deleted = mDatabaseHelper.deleteArtist(oldestArtistID);
                    if (!deleted){

                        Log.d(Artist.class.getSimpleName(),"database delete failed");
                    }

                    // save the current artist details
                    boolean inserted = mDatabaseHelper.saveArtist(mArtistName, dataJSON);
                    if (!inserted) {

                        Log.d(Artist.class.getSimpleName(),"database save failed");
                        return false;
                    }
                }
            } else {
                // database is not full, so save the current artist details in table
                boolean inserted = mDatabaseHelper.saveArtist(mArtistName, dataJSON);
                if (!inserted) {

                    Log.d(Artist.class.getSimpleName(),"database save failed");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * This method will return the JSON content of the Artist from ITunes
     * @return JSON content
     */
    private String loadDataFromItunes(){

        // The term is the already encoded artist name. Only up to two album results are requested,
        // and the response is accepted only when resultCount is greater than zero.
        final String getItunesURL = "https://itunes.apple.com/search?term="+mArtistName+"&media=music&entity=album&limit=2";


        String serverResult = FetchArtistJSON.getArtistJsonFromUrl(getItunesURL);

        if ((serverResult != null) && (isJsonItunes(serverResult))){
            return serverResult;
        } else {

            return null;
        }

    }

    /**
     * This method will return the JSON content of the Artist from LAST.FM
     * @return JSON content
     */
    private String loadDataFromLastFM(){

        AppConfiguration appConfiguration = CommonCode.getInstance().appConfiguration;

        // All three values are required, so a missing star-icon fragment also disables Last.fm
        // lookups.
        if ( (appConfiguration == null) || (appConfiguration.LastFMAPIKey == null) ||(appConfiguration.LastFMStarIconURLPart == null)) {
            //Could not get App configuration object
            return null;
        }

        // parameters to last.fm server
        String terms = String.format("?method=artist.getinfo&artist=%s&api_key=%s&format=json&autocorrect=1",
                mArtistName, appConfiguration.LastFMAPIKey);

        String getLastFMURL = LastFMServer+ terms;

        String serverResult = FetchArtistJSON.getArtistJsonFromUrl(getLastFMURL);

        if ( serverResult != null){

            // The raw response is passed through the track-image rewrite. A Last.fm error object,
            // or a response with no image found, becomes null here, and the caller then tries
            // iTunes. That image step may itself query iTunes, so one lookup can hit iTunes twice.
            serverResult = addImageInJSONForDifferentTrack(serverResult );

            return serverResult;

        } else {

            return null;
        }
    }

    /**
     * This method will replace the star images of the Artist at LAST.FM side
     * @param LastFMJSON JSON content at LAST.FM level
     * @return the updated JSON content
     */
    private String checkStarImageLastFM(String LastFMJSON){

        // A "star image" is a Last.fm image whose URL contains the configured fragment.
        if ( isJsonLastFm(LastFMJSON))
        {
            AppConfiguration appConfiguration = CommonCode.getInstance().appConfiguration;

            final String LastFMStarIconURLPart = appConfiguration.LastFMStarIconURLPart;
            try {
                JSONObject JSONObj = new JSONObject(LastFMJSON);
                JSONObject artistObj = JSONObj.getJSONObject(KeysLastFM.artist);
                // get the image array from the artist array
                JSONArray imageArray = artistObj.getJSONArray(KeysLastFM.image);
                boolean starImage = false;
                // An empty fragment would match every URL through contains, so the check is
                // skipped in that case.
                if ( LastFMStarIconURLPart.isEmpty() == false){
                    // loop through the array to find if the star image is present (starred image)
                    for (int i = 0; i < imageArray.length(); i++) {
                        String url = imageArray.getJSONObject(i).getString("#text");
                        if (url.contains(LastFMStarIconURLPart)) {
                            starImage = true;
                            break;
                        }
                    }
                }

                if (starImage) {

                    // replace the array with the correct image url from track
                    JSONArray trackArray = getTrackImageJsonArrayLastFM(appConfiguration.LastFMAPIKey);
                    // The artist's images are replaced wholesale by the track's album images, or
                    // blanked if there are none.
                    if (trackArray != null){
                        // replace the array with new image array.
                        imageArray = trackArray;
                    } else {
                        // blank all the image with empty string.

                        for (int j = 0; j < imageArray.length(); j++) {
                            // Once blanked, isJsonLastFm rejects this JSON, so
                            // addImageInJSONForDifferentTrack returns null for it on later tracks.
                            imageArray.getJSONObject(j).put("#text", "");
                        }

                    }
                    artistObj.put(KeysLastFM.image, imageArray);
                    JSONObj.put(KeysLastFM.artist, artistObj);

                    // return the string representation
                    return JSONObj.toString();

                } else {
                    return LastFMJSON;
                }
            } catch (Exception e) {
                e.printStackTrace();

                return LastFMJSON;
            }

        }
        return LastFMJSON;
    }

    /**
     * This method will return the Image Array list from the JSON content
     * @param apiKey key for accessing the last.fm site
     * @return a JSON array
     */
    private JSONArray getTrackImageJsonArrayLastFM(final String apiKey) {

        final String getTrackLastFMURL;

        // These values are concatenated without encoding, so this relies on mArtistName and
        // mSongName having been URL-encoded in getArtistJson.
        getTrackLastFMURL = "?method=track.getInfo" +
                "&api_key=" + apiKey +
                "&format=json" +
                "&autocorrect=1" +
                "&artist=" + mArtistName +
                "&track=" + mSongName;


        try {
            String trackJSON = FetchArtistJSON.getArtistJsonFromUrl(LastFMServer+getTrackLastFMURL);
            if (trackJSON != null) {
                // get the last fm response object

                JSONObject trackJSO = new JSONObject(trackJSON);

                // A track without an "album" object throws inside this block and ends in the null
                // return at the end.
                if (trackJSO.has("track")==true){
                    // get the track array
                    JSONArray trackArray = trackJSO.getJSONObject("track").getJSONObject("album").getJSONArray("image");
                    if (trackArray != null && trackArray.length() > 0) {
                        return trackArray;
                    }
                    else {

                        return null;
                    }
                }
                else {

                    return null;
                }
            } else {
                // null received from last fm

                return null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static String getArtistJsonFromUrl(String url) {
            return FetchArtistJSON.getArtistJsonFromUrl(url, "utf-8");
    }

    /**
     *
     * This method will return the JSON content from the URL
     * @param url JSON url for the artist details
     * @param encoding character encoding of the response
     * @return JSON content.
     */
    public static String getArtistJsonFromUrl(String url, String encoding) {
        InputStream is;
        InputStreamReader ir;
        BufferedReader reader;

        StringBuilder builder = new StringBuilder();

        String charSet = Channel.getCharSet(encoding);

        try {
            URL _url = new URL(url);
            URLConnection urlConnection = _url.openConnection();
            // Both the connect timeout and the read timeout are 3 seconds.
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);

            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");

            is = urlConnection.getInputStream();
            ir = new InputStreamReader(is, charSet);
            reader = new BufferedReader(ir);

            String line;
            // readLine drops line breaks, so the lines are joined without separators. This is
            // harmless for JSON, whose strings cannot hold raw newlines.
            while ((line = reader.readLine()) != null) {

                builder.append(line);
            }

            reader.close();
            is.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return builder.toString();
    }

    /**
     * This method will return the language code from COMMON CLASS
     * @return language code
     */
    private String getLanguageCodeForLastFM() {

        String languageCode = Language.getLanguageCode();
        if (languageCode != null && languageCode.length() > 0) {
            return languageCode;
        }
        // This falls back to "en" when no language code, or an empty one, is set.
        return "en";
    }

    /**
     * This method will help to create a JSON array
     * @param data a string content
     * @return a JSON array
     */
    public static JSONArray getJsonObject(String data) {

        JSONArray artistArray = null;
        try {
            // The result stays null on null or unparsable data.
            artistArray = new JSONArray(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return artistArray;
    }

    /**
     * This method is used to get the preference value of ARTIST's class key.
     * @return a key value
     */
    public static String getPreference() {
        SharedPreferences mSharedPref = AppController.getInstance().getSharedPreferences(Artist.class.getSimpleName(), Context.MODE_PRIVATE);
        // This returns null when no thumbnail list has been stored.
        return mSharedPref.getString("ArtistThumbKey", null);
    }

    /**
     * This method will return the JSON of the Artist details from the Thumbnail
     * @param artistName name of the Artist
     * @return a JSON content of the Artist
     */
    private JSONObject getArtistFromThumbnailJson(String artistName) {

        try {
            if (getPreference() != null) {
                JSONArray artistArray;

                artistArray = getJsonObject(FetchArtistJSON.getPreference());
                if (artistArray != null) {
                    // binary search over the list sorted by artist name
                    int mid = 0, start = 0, end = artistArray.length() - 1;
                    String testArtist;
                    mid = (start + end) / 2;
                    while (start <= end) {
                        testArtist = artistArray.getJSONObject(mid).getString("artist");
                        if (testArtist.equals(artistName)) {
                            break;
                        }
                        else if (artistName.compareTo(testArtist) < 0) {
                            end = mid - 1;
                        }
                        else if (artistName.compareTo(testArtist) > 0) {
                            start = mid + 1;
                        }
                        else {
                            return artistArray.getJSONObject(mid);
                        }
                        mid = (start + end) / 2;
                    }
                    // An empty array gives end = -1, skips the loop, and lands here.
                    if (start > end) {
                        return null;
                    }
                    return artistArray.getJSONObject(mid);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * This method will check if the given JSON is that of ITunes
     * @param JSON content to be checked
     * @return true or false depending on the JSON content
     */
    private boolean isJsonItunes(String JSON){
        try{
            JSONObject jso = new JSONObject(JSON);
            // A missing or zero resultCount, or unparsable text, all give false.
            if (jso.has(KeysItunes.resultCount)){
                int resultCount = jso.getInt(KeysItunes.resultCount);
                if ((resultCount >0) ){

                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * This method will check if the given JSON is of type LAST.FM
     * @param JSON contents to be checked
     * @return true or false depending on the JSON content
     */
    private boolean isJsonLastFm(String JSON){

        try{
            if (JSON != null) {
                JSONObject jso = new JSONObject(JSON);
                // An error key takes precedence over any artist data.
                if (jso.has(KeysLastFM.error)) {
                    return false;
                } else if (jso.has(KeysLastFM.artist)) {

                    JSONObject artistJO = jso.getJSONObject(KeysLastFM.artist);
                    // get the image array from the artist array
                    JSONArray imageArray = artistJO.getJSONArray(KeysLastFM.image);
                    // An empty image array throws here and yields false. Only the first entry's
                    // URL decides the result.
                    String url = imageArray.getJSONObject(0).getString("#text");

                    return !url.isEmpty();
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private interface KeysServerJSONURL {
        String title = "title";
        String song = "song";
        String data = "data";
    }
    /**
     * This decides whether saveJsonInLocalDB stamps the current song name into the stored JSON.
     */
    private enum DataType {
        LastFM,
        ServerURLJSON,
        ITunes
    }

    private interface KeysItunes{
        String resultCount = "resultCount";
        String results = "results";
        String artworkUrl60 = "artworkUrl60";
        String artworkUrl100 = "artworkUrl100";
    }

    private interface KeysLastFM {
        String error = "error";
        String artist = "artist";
        String image = "image";
        String size = "size";
        String small = "small";
        String medium = "medium";
        String large = "large";
        String extralarge = "extralarge";
        String hash_text = "#text";
        String track = "track";
        String album = "album";
    }
}
