/*
 * Builds a form where a listener writes an inbox message with name, email and text, and can add
 * one picture and one voice clip of up to sixty seconds before uploading it. A picture from the
 * gallery or the camera is scaled and turned upright from its EXIF orientation by
 * FixImageAsyncTask, then written to a fixed temp JPEG on external storage. A clip is recorded by
 * MediaRecorder into a fixed temp audio file there and can be played back with a once-a-second
 * counter. Sending checks the fields and puts the text and whichever temp files exist into one map
 * for MultiPostAsyncTask, whose callbacks show and close a progress dialog and pop this screen on
 * success. Recording and playback first stop other app audio and enable or disable buttons so they
 * block each other, and the instance is retained across configuration changes with its temp files
 * cleared on first creation.
 */
package com.dorvanix.unicornradio.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.facebook.FacebookSdk;
import com.dorvanix.unicornradio.NewRadioService;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.assets.BitmapHelper;
import com.dorvanix.unicornradio.assets.MultiPostAsyncTask;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;
import com.dorvanix.unicornradio.helper.DeprecateHelper;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InboxFragment extends Fragment implements View.OnClickListener, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener, com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener<String>, com.android.volley.Response.ProgressListener, MultiPostAsyncTask.MultiPostListener {

    /**
     * Bundle keys that onSaveInstanceState writes and resotreInstanceState reads: the three text
     * fields, plus flags for a shown picture, an active recording, active playback and whether a
     * clip exists on disk.
     */
    static final String NAME_KEY = "NAME_KEY";
    static final String EMAIL_KEY = "EMAIL_KEY";
    static final String MESSAGE_KEY = "MESSAGE_KEY";
    static final String IMAGE_KEY = "IMAGE_KEY";
    static final String RECORDING_KEY = "RECORDING_KEY";
    static final String PLAYING_KEY = "PLAYING_KEY";
    static final String PLAY_EXIST_KEY = "PLAY_EXIST_KEY";
    /**
     * Both names start with a slash because they are appended straight to the external storage
     * root path. Each path is the only slot for its kind of attachment, so a new picture or
     * recording overwrites the previous one.
     */
    static final String IMAGE_FILE_NAME = "/tempImage.jpg";
    static final String AUDIO_FILE_NAME = "/audiorecordtest.mp3";
    /**
     * The two image request codes are handled alike by onActivityResult, and the two permission
     * codes choose the branch in onRequestPermissionsResult.
     */
    static final int SELECT_PHOTO = 1;
    static final int REQUEST_IMAGE_CAPTURE = 2;
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 3;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 4;
    /**
     * Created with the fragment, so timeRunnable posted from the counter thread runs on that
     * thread and may touch the views.
     */
    final Handler handler = new Handler();
    MediaRecorder mediaRecorder;
    MediaPlayer mediaPlayer;
    /**
     * True only from a successful mediaRecorder.start() until stopRecording runs. recordStopAction
     * reads it to choose between starting and stopping.
     */
    boolean isRecording = false;
    EditText nameEditText, emailEditText, messageEditText;
    FrameLayout addImageFrameLayout, recordStopFrameLayout;
    ImageView attachImageView, imageView, recordImageView;
    TextView imageTextView, recordTextView, recordingTextView;
    Button playStopButton, sendButton;
    /**
     * startRecordTime serves two purposes: while recording it holds a System.nanoTime stamp, and
     * during playback it is a seconds counter that starts at 0 and is bumped by the counter
     * thread.
     */
    long startRecordTime, endRecordTime;
    /**
     * Non-null only while the upload dialog is up, because startProgressDialog and
     * closeProgressDialog both use null to mean no dialog is showing.
     */
    AlertHelper progressDialog;

    /**
     * The counter thread that runs threadRunnable during playback. stopPlaying interrupts it to
     * end the count.
     */
    Thread thread;
    Animation blinkAnimation;
    File cameraFile = null;
    /**
     * The file Uri the camera was told to write to. setPickerImage falls back to it when the
     * result intent carries no data Uri.
     */
    private Uri uriFilePath;
    private String fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        // The listener hides the time label while the blink on the record icon runs and shows it
        // again when the animation ends.
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                recordingTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recordingTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Because the instance is retained, the recorder, the player and the counter thread
        // survive a rotation, while the views are rebuilt in onCreateView and refilled from the
        // bundle.
        setRetainInstance(true);

        // Runs only when the instance is first created, so a new form starts with no leftover
        // picture or clip, while a rotation keeps both.
        deleteTempFiles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees any recorder or player still held when the fragment is finally destroyed.
        // stopPlaying also cancels the label updates and the counter thread.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaPlayer != null)
            stopPlaying();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and cameras are ignored. Both request codes go to setPickerImage,
        // which tells a gallery result from a camera capture by whether data carries a Uri.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PHOTO || requestCode == REQUEST_IMAGE_CAPTURE) {
                setPickerImage(data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.record_layout, null);
        // initViews also restores the saved state, so the returned view already shows the form as
        // it was.
        initViews(view, savedInstanceState);
        return view;
    }

    private void initViews(View view, Bundle savedInstanceState) {
        // Looks up each view by id. The record/stop control is a FrameLayout with id
        // recordStopButton, and the time label has id timeTextView.
        nameEditText = (EditText) view.findViewById(R.id.nameEditText);
        emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        messageEditText = (EditText) view.findViewById(R.id.messageEditText);
        addImageFrameLayout = (FrameLayout) view.findViewById(R.id.addImageFrameLayout);
        attachImageView = (ImageView) view.findViewById(R.id.attachImageView);
        imageTextView = (TextView) view.findViewById(R.id.imageTextView);
        recordStopFrameLayout = (FrameLayout) view.findViewById(R.id.recordStopButton);
        recordImageView = (ImageView) view.findViewById(R.id.recordImageView);
        recordTextView = (TextView) view.findViewById(R.id.recordTextView);
        recordingTextView = (TextView) view.findViewById(R.id.timeTextView);
        playStopButton = (Button) view.findViewById(R.id.playStopButton);
        sendButton = (Button) view.findViewById(R.id.sendButton);
        imageView = (ImageView) view.findViewById(R.id.imageView);

        // Applies the regular font to each text-bearing view, including the two buttons, through
        // the TextView helper.
        FontHelper.applyRegularFontOnEditText(nameEditText);
        FontHelper.applyRegularFontOnEditText(emailEditText);
        FontHelper.applyRegularFontOnEditText(messageEditText);
        FontHelper.applyRegularFontOnTextView(imageTextView);
        FontHelper.applyRegularFontOnTextView(recordTextView);
        FontHelper.applyRegularFontOnTextView(playStopButton);
        FontHelper.applyRegularFontOnTextView(recordingTextView);
        FontHelper.applyRegularFontOnTextView(sendButton);

        // Light mode uses black text and hints with light borders and a black-bordered send
        // button. Otherwise it uses white text with dark borders and a white-bordered send button.
        if (Desing.isLightMode()) {
            nameEditText.setTextColor(Color.BLACK);
            nameEditText.setHintTextColor(Color.BLACK);
            emailEditText.setTextColor(Color.BLACK);
            emailEditText.setHintTextColor(Color.BLACK);
            messageEditText.setTextColor(Color.BLACK);
            messageEditText.setHintTextColor(Color.BLACK);
            imageTextView.setTextColor(Color.BLACK);
            attachImageView.setImageResource(R.drawable.light_attache);
            addImageFrameLayout.setBackgroundResource(R.drawable.button_border_light);

            recordTextView.setTextColor(Color.BLACK);
            recordStopFrameLayout.setBackgroundResource(R.drawable.button_border_light);
            playStopButton.setTextColor(Color.BLACK);
            recordingTextView.setTextColor(Color.BLACK);

            sendButton.setTextColor(Color.BLACK);
            sendButton.setBackgroundResource(R.drawable.button_border_black);
        } else {
            nameEditText.setTextColor(Color.WHITE);
            nameEditText.setHintTextColor(Color.WHITE);
            emailEditText.setTextColor(Color.WHITE);
            emailEditText.setHintTextColor(Color.WHITE);
            messageEditText.setTextColor(Color.WHITE);
            messageEditText.setHintTextColor(Color.WHITE);
            imageTextView.setTextColor(Color.WHITE);
            attachImageView.setImageResource(R.drawable.dark_attache);
            addImageFrameLayout.setBackgroundResource(R.drawable.button_border_dark);

            recordTextView.setTextColor(Color.WHITE);
            recordStopFrameLayout.setBackgroundResource(R.drawable.button_border_dark);
            playStopButton.setTextColor(Color.WHITE);
            recordingTextView.setTextColor(Color.WHITE);

            sendButton.setTextColor(Color.WHITE);
            sendButton.setBackgroundResource(R.drawable.button_border_white);
        }

        // Phones take their background colour from the Desing background_color entry, while
        // tablets keep the layout's own background.
        if (!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }


        // Restoring happens after every view is looked up, because resotreInstanceState writes to
        // those fields, and before any click listener is attached.
        if (savedInstanceState != null)
            resotreInstanceState(savedInstanceState);

        addImageFrameLayout.setOnClickListener(this);
        recordStopFrameLayout.setOnClickListener(this);
        playStopButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The picture flag comes from imageView.isShown(), which is false if the view or any of
        // its ancestors is not visible at save time.
        savedInstanceState.putString(NAME_KEY, nameEditText.getText().toString());
        savedInstanceState.putString(EMAIL_KEY, emailEditText.getText().toString());
        savedInstanceState.putString(MESSAGE_KEY, messageEditText.getText().toString());
        savedInstanceState.putBoolean(IMAGE_KEY, imageView.isShown());
        //recording
        if (isRecording) {
            // While recording, the playing flag is always saved as false, since playback cannot
            // run then.
            savedInstanceState.putBoolean(RECORDING_KEY, true);
            savedInstanceState.putBoolean(PLAYING_KEY, false);
        } else {
            savedInstanceState.putBoolean(RECORDING_KEY, false);
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                savedInstanceState.putBoolean(PLAYING_KEY, true);
            else
                savedInstanceState.putBoolean(PLAYING_KEY, false);
        }

        // isFileExist resolves AUDIO_FILE_NAME against external storage, so this flag tells
        // whether a recorded clip is on disk and the play controls should show after a restore.
        savedInstanceState.putBoolean(PLAY_EXIST_KEY, isFileExist( AUDIO_FILE_NAME));
    }

    void resotreInstanceState(Bundle savedInstanceState) {
        // Name and email default to an empty string when their keys are missing. The message has
        // no default, so it gets whatever getString returns.
        nameEditText.setText(savedInstanceState.getString(NAME_KEY, ""));
        emailEditText.setText(savedInstanceState.getString(EMAIL_KEY, ""));
        messageEditText.setText(savedInstanceState.getString(MESSAGE_KEY));

        // Recording case: shows the stop label and the blink again, hides the play controls and
        // disables the other buttons. The retained recorder keeps running underneath.
        if (savedInstanceState.getBoolean(RECORDING_KEY, false)) {
            recordTextView.setText(R.string.stop);
            recordImageView.startAnimation(blinkAnimation);
            playStopButton.setVisibility(View.INVISIBLE);
            recordingTextView.setVisibility(View.INVISIBLE);
            disableOnRecord(true);

        } else {
            // Playing case: shows the stop label on the play button and keeps the record control
            // disabled. Idle case: resets the label to 00:00 and enables recording.
            if (savedInstanceState.getBoolean(PLAYING_KEY, false)) {
                disableOnPlay(true);
                playStopButton.setText(R.string.stop);
                recordingTextView.setVisibility(View.VISIBLE);
                playStopButton.setVisibility(View.VISIBLE);

            } else {
                disableOnPlay(false);
                playStopButton.setText(R.string.play);
                recordingTextView.setText("00:00");
            }

            // Whether a clip exists decides the final visibility of the play button and the time
            // label. It can override what the playing branch just set, for example hiding them
            // when the file has gone.
            if (savedInstanceState.getBoolean(PLAY_EXIST_KEY, false)) {
                recordingTextView.setVisibility(View.VISIBLE);
                playStopButton.setVisibility(View.VISIBLE);
            } else {
                recordingTextView.setVisibility(View.INVISIBLE);
                playStopButton.setVisibility(View.INVISIBLE);
            }
        }

        // A picture that was shown is reloaded from the temp JPEG, and the remove label is
        // restored so the image control still acts as a toggle.
        if (savedInstanceState.getBoolean(IMAGE_KEY, false)) {
            imageView.setVisibility(View.VISIBLE);
            imageTextView.setText(R.string.remove_image);
            // The 500 ms delay gives the now-visible imageView time to be laid out, so its width
            // and height can serve as the decode target.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    String outputResizeuri = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + IMAGE_FILE_NAME;

                    Bitmap mResizedBitmap = BitmapHelper.decodeSampledBitmapFromResource(outputResizeuri
                            , imageView.getWidth(), imageView.getHeight());

                    imageView.setImageBitmap(mResizedBitmap);
                }
            }, 500);

        } else {
            imageView.setVisibility(View.GONE);
            imageTextView.setText(R.string.add_image);
        }
    }

    @Override
    public void onClick(View view) {
        // Each control maps to one action. The image control first passes through the storage and
        // camera permission check.
        switch (view.getId()) {
            case R.id.addImageFrameLayout:
                checkForStoragePermission();
                break;

            case R.id.recordStopButton:
                recordStopAction();
                break;

            case R.id.playStopButton:
                playStopAction();
                break;

            case R.id.sendButton:
                sendInboxMessageToServer();
                break;

            default:

        }
    }

    public void displayChooseImageDialog() {

        // Acts as a toggle. With a picture shown, it hides the view and deletes the temp JPEG so
        // that sending no longer attaches it; otherwise it offers gallery or camera.
        if (imageView.isShown()) {
            imageView.setVisibility(View.GONE);
            String outputResizeuri = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + IMAGE_FILE_NAME;
            File f = new File(outputResizeuri);
            if (f.exists())
                f.delete();
            imageTextView.setText(R.string.add_image);

        } else {
            // Confirm starts the system gallery picker for any image type. Cancel opens the
            // camera, or shows a toast if the device reports no camera feature.
            new AlertHelper(getActivity()).setContentText(getString(R.string.chose_option))
                    .setConfirmText(getString(R.string.photo_gallery))
                    .setCancelText(getString(R.string.cammera))
                    .setFontStyle(FontHelper.getRegularType())
                    .setConfirmClickListener(new AlertHelper.OnAlertHelperClickListener() {
                        @Override
                        public void onClick(AlertHelper alertDialog) {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                            alertDialog.dismiss();
                        }
                    })
                    .setCancelClickListener(new AlertHelper.OnAlertHelperClickListener() {
                        @Override
                        public void onClick(AlertHelper alertDialog) {
                            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
                                opencamera();
                            else
                                Toast.makeText(getActivity(), R.string.no_camera, Toast.LENGTH_LONG).show();
                            alertDialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    private void opencamera() {
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

            // The photo goes to MyFolder/tmp on external storage, which is created if missing,
            // under the name IMG_ plus the current time in milliseconds and .jpg.
            File imagesFolder = new File(Environment.getExternalStorageDirectory(), "MyFolder/tmp");
            if (!imagesFolder.exists()) {
                imagesFolder.mkdirs();
            }

            Calendar calendar = Calendar.getInstance();
            // Kept in a field because the camera result usually has no data Uri, and
            // setPickerImage needs this path to find the photo.
            uriFilePath = Uri.fromFile(new File(imagesFolder, "IMG_" + calendar.getTimeInMillis() + ".jpg"));

            Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uriFilePath);
            // Uses SELECT_PHOTO as the request code, which onActivityResult treats the same as
            // REQUEST_IMAGE_CAPTURE.
            startActivityForResult(cameraintent, SELECT_PHOTO);
        }
    }

    public void setPickerImage(Intent data) {
        // A gallery result carries a content Uri in data. A capture made with EXTRA_OUTPUT usually
        // returns none, so the second branch reads the photo through uriFilePath.
        if (data != null && data.getData() != null) {
            final Uri mImageUri = data.getData();

            imageView.setVisibility(View.VISIBLE);
            // The one-second delay lets the now-visible imageView be laid out before its width and
            // height are passed to FixImageAsyncTask as the decode size.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new FixImageAsyncTask().execute(new Object[]{mImageUri
                            , imageView.getWidth(), imageView.getHeight()});
                }
            }, 1000);

        } else if (uriFilePath != null) {

            Bitmap photo = null;
            try {
                // If reading the captured photo fails, the method returns and nothing is shown.
                photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uriFilePath);

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // The captured bitmap is inserted into the media store to get a content Uri.
            // FixImageAsyncTask can then resolve that Uri to a path and read its EXIF data the
            // same way as for a gallery pick.
            final Uri tempUri = getImageUri(FacebookSdk.getApplicationContext(), photo);
            imageView.setVisibility(View.VISIBLE);
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new FixImageAsyncTask().execute(new Object[]{tempUri
                            , imageView.getWidth(), imageView.getHeight()});
                }
            }, 1000);
        }
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage adds the bitmap to the device's media store with the title Title and returns
        // its content Uri as a string, which is then parsed.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public String getRealPathFromURI(Uri uri) {
        // Gets the file path from the DATA column of the first row the content resolver returns
        // for the Uri.
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    public void recordStopAction() {
        // Starting goes through the permission check, which either records at once or asks first.
        // Stopping needs no check.
        if (!isRecording)
            checkForRecordPermission();
        else
            stopRecording();
    }

    public void playStopAction() {
        // A non-null mediaPlayer is the playing flag, because stopPlaying sets it back to null.
        if (mediaPlayer == null) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    public void sendInboxMessageToServer() {
        // Rejects the form only when both name and email are blank. A name with a blank email
        // still goes on to the email pattern, which then fails.
        if (nameEditText.getText().toString().trim().isEmpty() && emailEditText.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), R.string.name_email_miss, Toast.LENGTH_LONG).show();
        } else {
            String outputFileuri = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + AUDIO_FILE_NAME;
            String outputResizeuri = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + IMAGE_FILE_NAME;

            File audioFile = new File(outputFileuri);
            File imageFile = new File(outputResizeuri);

            // At least one of message text, a recorded clip or a picked picture is required. The
            // temp files on disk are the only record of attachments, so their presence is what
            // counts.
            if (messageEditText.getText().toString().trim().isEmpty() && !audioFile.exists() && !imageFile.exists()) {
                Toast.makeText(getActivity(), R.string.no_inbox_input, Toast.LENGTH_LONG).show();
            } else {
                Pattern pattern;
                Matcher matcher;
                String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
                pattern = Pattern.compile(EMAIL_PATTERN);
                matcher = pattern.matcher(emailEditText.getText().toString().trim());
                if (!matcher.matches()) {
                    Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_LONG).show();
                } else {
                    sendMessage(audioFile, imageFile);
                }
            }
        }
    }

    private void sendMessage(File audioFile, File imageFile) {

        // A raw map of string values. The form fields, the user id from a string resource and the
        // endpoint URL all travel in this one map to MultiPostAsyncTask.
        Map extraPostParam = new HashMap();
        extraPostParam.put("name", nameEditText.getText().toString().trim());
        extraPostParam.put("listener_email", emailEditText.getText().toString().trim());
        extraPostParam.put("message", messageEditText.getText().toString().trim());
        extraPostParam.put("user_id", getString(R.string.username));
        // The endpoint host part comes from ServerUtilities.HOST, inserted by String.format.
        extraPostParam.put("url", String.format("https://%s.inbox-service.example/account/process-inbox.php", ServerUtilities.HOST));


        // Attachments are passed as file paths, and only the files currently on disk are included.
        if (audioFile.exists()) {
            extraPostParam.put("audio", audioFile.getPath());
        }

        if (imageFile.exists()) {
            extraPostParam.put("image_upload", imageFile.getPath());
        }

        MultiPostAsyncTask multiPostAsyncTask = new MultiPostAsyncTask(this);

        // This fragment is the listener, so onPreExecute and onPostExecute below show the progress
        // dialog and handle the result.
        multiPostAsyncTask.execute(new Map[]{extraPostParam});
    }

    public void checkForRecordPermission() {

        // Recording needs the microphone plus both storage permissions, because the clip is
        // written to external storage.
        int recordPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO);
        int writePermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);


        // Runtime checks apply only from API 23. Below that, permissions are granted at install,
        // so recording starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (recordPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED
                        || readPermission != PackageManager.PERMISSION_GRANTED)) {

            // The settings prompt appears only when the rationale flag is true for all three
            // permissions. In every other case the system request dialog is shown again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.RECORD_AUDIO) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                //The user turned down the permissions before; point them to the app settings
                Log.d("", "");
                displayAlertMessage(getString(R.string.msg_permissions_are_disabled));
            } else {
                //request the permission.
                requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
            }
        } else {
            // permissions are already granted.
            startRecording();
        }
    }

    public void checkForStoragePermission() {

        // The picture flow needs storage to write the temp JPEG and the camera for capture. It
        // follows the same pattern as recording and ends in displayChooseImageDialog.
        int writePermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int readPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        int cameraPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);

        // As with recording, devices below API 23 skip straight to the chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED
                        || cameraPermission != PackageManager.PERMISSION_GRANTED)) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {
                //The user turned down the permissions before; point them to the app settings
                displayAlertMessage(getString(R.string.msg_permissions_are_disabled));
            } else {
                //request the permission.
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_STORAGE);
            }
        } else {
            // permissions are already granted.
            displayChooseImageDialog();
        }
    }

    public void displayAlertMessage(String message) {
        // OK opens this app's page in the system settings as a new task, kept out of history and
        // recents. Cancel only closes the dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code resumes the action that asked for permission, but only when the needed
        // results are granted. Otherwise nothing happens until the user taps again.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO:
                // Results are checked by index in the order they were requested: microphone,
                // write, read. All three must be granted.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                }
                break;
            case MY_PERMISSIONS_REQUEST_STORAGE:
                // The image flow checks only the first result, which is write storage, before
                // opening the chooser.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    displayChooseImageDialog();
                }
                break;
        }
    }

    public void startRecording() {

        // Stops the radio and podcast services and resets the playlist player before the
        // microphone is opened.
        getActivity().stopService(new Intent(getActivity(), RadioService.class));
        getActivity().stopService(new Intent(getActivity(), PodcastService.class));

        PlaylistPlayerManager.getInstance().stopAllAndReset();

        playStopButton.setVisibility(View.INVISIBLE);

        // MediaRecorder needs its source, then the output format, then the file and encoder, all
        // before prepare. The result is AAC at 96 kbps and 44.1 kHz in an MPEG-4 container.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setAudioEncodingBitRate(96000);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(Environment.getExternalStorageDirectory().getAbsolutePath() +  AUDIO_FILE_NAME);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // A cap of sixty seconds. Reaching it fires onInfo with MAX_DURATION_REACHED, which stops
        // the recording.
        mediaRecorder.setMaxDuration(60000);
        mediaRecorder.setOnInfoListener(this);
        mediaRecorder.setOnErrorListener(this);

        // If prepare fails, the recorder is freed and the flags stay idle. The play button stays
        // hidden, since it was made invisible above.
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }

        mediaRecorder.start();
        isRecording = true;
        recordTextView.setText(R.string.stop);
        recordImageView.startAnimation(blinkAnimation);
        // Stamped only after start succeeds, so the duration shown later measures from the real
        // start.
        startRecordTime = System.nanoTime();
        disableOnRecord(true);
    }

    public void stopRecording() {
        try {
            // stop() throws a RuntimeException if no valid audio was captured, for example when
            // stopped right after start. The catch below then frees the recorder and resets the
            // controls without the duration or the toast.
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
            playStopButton.setVisibility(View.VISIBLE);
            playStopButton.setText(R.string.play);
            recordTextView.setText(R.string.record);
            recordImageView.clearAnimation();

            endRecordTime = System.nanoTime();
            // Whole seconds, truncated. For example, 7.9 s gives 7 and the label 00:07, 42 s gives
            // 00:42, and 60 or more shows 01:00, in line with the sixty-second cap.
            long recordTime = (endRecordTime - startRecordTime) / 1000000000;
            if (recordTime < 10) {
                recordingTextView.setText(String.format("00:0%d", recordTime));
            } else if (recordTime >= 10 && recordTime < 60) {
                recordingTextView.setText(String.format("00:%d", recordTime));
            } else {
                recordingTextView.setText("01:00");
            }
            Toast.makeText(getActivity(), R.string.message_recorded, Toast.LENGTH_LONG).show();
            disableOnRecord(false);

        } catch (Exception e) {
            // Failure path: even though stop failed, the recorder is released and the controls go
            // back to idle so a new recording can start.
            e.printStackTrace();
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            isRecording = false;
            recordTextView.setText(R.string.record);
            recordImageView.clearAnimation();
            disableOnRecord(false);
        }
    }

    void startPlaying() {
        // Here NewRadioService is stopped, while startRecording stops RadioService. The podcast
        // service and the playlist player are stopped in both.
        getActivity().stopService(new Intent(getActivity(), NewRadioService.class));
        getActivity().stopService(new Intent(getActivity(), PodcastService.class));

        PlaylistPlayerManager.getInstance().stopAllAndReset();

        mediaPlayer = new MediaPlayer();
        try {
            // Completion and player errors both go to stopPlaying, which resets the button,
            // cancels the label updates and ends the counter thread.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlaying();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    stopPlaying();
                    return false;
                }
            });
            DeprecateHelper.getInstance().setMediaPlayerAudioStreamStyle(mediaPlayer, AudioManager.STREAM_MUSIC);

            // Reads the clip from the same external-storage path the recorder writes to and
            // prepares it on the calling thread. An IOException is only logged, and the counter
            // and labels are not started.
            mediaPlayer.setDataSource( Environment.getExternalStorageDirectory().getAbsolutePath() +  AUDIO_FILE_NAME);
            mediaPlayer.prepare();
            mediaPlayer.start();

            playStopButton.setText(R.string.stop);
            recordingTextView.setText("00:00");
            recordingTextView.setVisibility(View.VISIBLE);
            // The counter thread adds one to startRecordTime each second and posts timeRunnable.
            // The immediate post makes the label refresh at once.
            thread = new Thread(threadRunnable);
            thread.start();
            handler.post(timeRunnable);
            // Resetting to 0 here is enough, because the thread sleeps a full second before its
            // first increment. So the label counts 00:00, 00:01 and so on.
            startRecordTime = 0;
            disableOnPlay(true);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopPlaying() {
        try {
            // stop() throws IllegalStateException when the player is in a state it cannot stop
            // from, for example after an error. It is caught here so that release still runs.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            playStopButton.setText(R.string.play);
            // Pending label updates are dropped and the thread is interrupted, which ends its
            // sleep loop.
            handler.removeCallbacks(timeRunnable);
            thread.interrupt();
            disableOnPlay(false);

        } catch (Exception e) {

        }
    }

    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {

            // Counts below 60 show as 00:ss with two digits; 60 and above show 01: followed by the
            // remainder, so 5 shows 00:05 and 65 shows 01:05.
            if (startRecordTime < 60)
                recordingTextView.setText(String.format("00:%02d", startRecordTime));
            else
                recordingTextView.setText(String.format("01:%02d", startRecordTime - 60));
        }
    };

    Runnable threadRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                // The loop runs on thread itself, so isAlive() stays true; the loop only ends when
                // interrupt() breaks the sleep with InterruptedException.
                while (thread.isAlive()) {
                    Thread.sleep(1000);
                    startRecordTime++;
                    handler.post(timeRunnable);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    };

    void disableOnRecord(boolean disable) {
        // While recording, the image, play and send controls are disabled. The record control
        // stays live because it is the stop button.
        addImageFrameLayout.setEnabled(!disable);
        addImageFrameLayout.setClickable(!disable);

        playStopButton.setEnabled(!disable);
        playStopButton.setClickable(!disable);

        sendButton.setEnabled(!disable);
        sendButton.setClickable(!disable);
    }

    void disableOnPlay(boolean disable) {
        // While playing, only the record control is disabled, so the image and send controls still
        // work.
        recordStopFrameLayout.setEnabled(!disable);
        recordStopFrameLayout.setClickable(!disable);
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {

        // Only the max-duration event is handled. It shows a limit toast and then stops exactly as
        // a user stop would, including the duration label.
        if (i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Toast.makeText(getActivity(), R.string.record_limit, Toast.LENGTH_LONG).show();
            stopRecording();
        }
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int i, int i1) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Volley failure path: closes any progress dialog and reports that the send failed.
        closeProgressDialog();
        Toast.makeText(getActivity(), R.string.message_fail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(String response) {

        // Volley success path, matching onPostExecute: shows a toast, closes the dialog and leaves
        // the screen through the back stack.
        Toast.makeText(getActivity(), R.string.message_sent, Toast.LENGTH_LONG).show();
        closeProgressDialog();
        getFragmentManager().popBackStack();
    }

    @Override
    public void onProgress(long currentByte, long totalByte) {

        // Percent of bytes sent, for example 512 of 2048 gives 25. The value only feeds a range
        // check here, and a totalByte of 0 would throw ArithmeticException.
        long progress = (currentByte * 100) / totalByte;
        if (progress >= 0 && progress <= 100) {
            long progress10 = progress % 10;
        }
    }

    void startProgressDialog() {
        // Guarded by null, so repeated starts show only one dialog. It is not cancelable, so the
        // user cannot dismiss it while the upload runs.
        if (progressDialog == null) {

            // 5: progress dialog type
            progressDialog = new AlertHelper(getActivity(), AlertHelper.PROGRESS_TYPE);

            progressDialog.getProgressHelper().setBarColor(CommonCode.getColor(R.color.color_buffer, getActivity()));
            progressDialog.setTitleText(getString(R.string.sending_inbox));
            progressDialog.setFontStyle(FontHelper.getRegularType());
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    void updateProgressDialog(int progress) {

    }

    void closeProgressDialog() {
        // Safe to call when no dialog exists. Resetting to null lets the next send create a fresh
        // dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onPreExecute() {
        // MultiPostListener callback that shows the sending dialog.
        startProgressDialog();
    }

    @Override
    public void onPostExecute(String o) {
        // The fragment may have been detached during the upload. This check keeps getActivity()
        // from being used when it is no longer attached.
        if (!isAdded()) return;
        closeProgressDialog();
        // A null result counts as failure. Any non-null string counts as success and pops this
        // screen off the activity's back stack.
        if (o == null) {
            Toast.makeText(getActivity(), R.string.message_fail, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.message_sent, Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void deleteTempFiles() {
        // Clears both fixed attachment slots, the recorded clip and the upright picture, so
        // attachments left from an earlier session are not sent.
        String outputFileuri = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + AUDIO_FILE_NAME;
        String outputResizeuri = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + IMAGE_FILE_NAME;

        File audioFile = new File(outputFileuri);
        File imageFile = new File(outputResizeuri);

        if (audioFile.exists())
            audioFile.delete();
        if (imageFile.exists())
            imageFile.delete();
        Log.d("", "");
    }

    boolean isFileExist( String fileName) {

        // Only AUDIO_FILE_NAME is resolved against external storage. Any other name is looked up
        // under the app's private files directory.
        String basePath = fileName.equals(AUDIO_FILE_NAME) ?
                Environment.getExternalStorageDirectory().getAbsolutePath()
                : getActivity().getFilesDir().getAbsolutePath();
        File f = new File(basePath + fileName);
        return f.exists();
    }

    /**
     * Params are the image Uri and the target width and height as Integers. The task returns the
     * upright, scaled bitmap, or null if any step throws.
     */
    private class FixImageAsyncTask extends AsyncTask<Object, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object[] objects) {

            ExifInterface ei;
            Matrix matrix = new Matrix();
            FileOutputStream out = null;
            try {
                Uri selectedImage = (Uri) objects[0];
                // EXIF data is read from the file path behind the Uri, so the Uri must resolve to
                // a real file through BitmapHelper.
                ei = new ExifInterface(BitmapHelper.getRealPathFromURI(getActivity(), selectedImage));
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // Builds the matrix that undoes the stored orientation. For example, ROTATE_90
                // turns by 90 degrees, FLIP_HORIZONTAL mirrors along x, and NORMAL or UNDEFINED
                // leave it unchanged; any other value keeps the identity matrix.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        matrix.setScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        matrix.setRotate(180);
                        matrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        matrix.setRotate(90);
                        matrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        matrix.setRotate(-90);
                        matrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.setRotate(-90);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                        matrix.setRotate(0);
                        matrix.postScale(1, 1);
                        break;
                    case ExifInterface.ORIENTATION_UNDEFINED:
                        matrix.setRotate(0);
                        matrix.postScale(1, 1);
                        break;
                }

                // output stream
                String outputResizeuri = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + IMAGE_FILE_NAME;
                // Opening the stream truncates any earlier temp JPEG before the new picture is
                // written.
                out = new FileOutputStream(outputResizeuri);

                // Decodes downsampled toward imageView's size to limit memory use. createBitmap
                // then applies the matrix with filtering to produce the upright copy.
                Bitmap mImageBitmap = BitmapHelper.decodeSampledBitmapFromInputStream(selectedImage, (int) objects[1]
                        , (int) objects[2], getActivity());
                Bitmap mResizedBitmap = Bitmap.createBitmap(mImageBitmap, 0, 0
                        , mImageBitmap.getWidth(), mImageBitmap.getHeight(), matrix, true);

                // Full-quality JPEG into the temp slot that sending and restoring read from.
                mResizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // the copy is upright now; the picked file keeps its own orientation
                ei = new ExifInterface(outputResizeuri);
                // Marks the written file as normal orientation so readers of its EXIF data do not
                // rotate the already-upright pixels again.
                ei.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                ei.saveAttributes();

                return mResizedBitmap;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the output stream on every path, whether or not writing succeeded.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after an exception. Null tells onPostExecute to leave the view as it
            // is.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // On success the picture is shown and the image control's label switches to remove,
            // which makes the next tap a removal.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                imageTextView.setText(R.string.remove_image);
            }
        }
    }

    public String convertFileToString(String filePath)
    {
        // Reads the whole file into memory and returns it Base64-encoded with the DEFAULT flags,
        // which insert line breaks. A missing or unreadable file gives an empty string instead.
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);

            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }

            return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }
}
