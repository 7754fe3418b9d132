/*
 * Collects a user's profile details (name, gender, city, country, birthday and an optional picked
 * photo), checks that every text field is filled, and posts them as a multipart form from a
 * background task. Tapping the gender, country or birthday field opens a choice dialog, country
 * picker or date picker that fills that field. Tapping the picture checks storage permission and
 * then launches an image chooser, whose result is kept in filePath. The listener shows a progress
 * dialog before the upload and closes it when the reply arrives. On a "SUCCESS" reply, the shared
 * user model in CommonCode is updated from the form and the reply, and the home screen opens.
 */
package com.dorvanix.unicornradio;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.BitmapHelper;
import com.dorvanix.unicornradio.assets.MultipartUtility;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.UserDataModel;
import com.dorvanix.unicornradio.helper.AlertHelper;
import com.ybs.countrypicker.CountryPicker;
import com.ybs.countrypicker.CountryPickerListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UserDetailActivity extends AppCompatActivity {

    ImageView imvUserProfile;
    EditText etName,etGender,etCity,etCountry,etbday;
    Button btnSave;
    AlertHelper progressDialog;

    /**
     * Content URI of the picked image. It stays null until onActivityResult receives a chooser
     * result, and save only adds an image_upload entry when it is set.
     */
    private Uri filePath = null;
    /**
     * Request code passed to startActivityForResult so that onActivityResult can recognize the
     * image chooser's reply.
     */
    private final int PICK_IMAGE_REQUEST = 14;
    /**
     * Holds the selected birthday and starts at the current date. The date picker opens on its
     * fields, and updateLabel formats it into the field.
     */
    final  Calendar myCalendar = Calendar.getInstance();
    /**
     * MultiPostAsyncTask calls this listener on the UI thread: it shows the progress dialog before
     * the upload and parses the server reply afterwards.
     */
    private MultiPostListenerDetail mMultiPostListenerDetail = new MultiPostListenerDetail() {
        @Override
        public void onPreExecute() {
            startProgressDialog();
        }

        @Override
        public void onPostExecute(String result) {
            closeProgressDialog();
            JSONObject jsonObject;
            try {
                // The reply must be a JSON object with result_code and result_msg. A null or
                // malformed reply, or a missing key, is caught below and only logged, so the
                // screen stays as it is.
                jsonObject = new JSONObject(result);
                String result_code = jsonObject.getString("result_code");
                String result_msg = jsonObject.getString("result_msg");
                // The code is compared case-insensitively, so "success" also counts. The message
                // is toasted in both branches, but only success moves on, passing along the
                // reply's "data" object.
                if("SUCCESS".equalsIgnoreCase(result_code)){
                    Toast.makeText(UserDetailActivity.this, result_msg, Toast.LENGTH_SHORT).show();
                    updateDataAndMove(jsonObject.getJSONObject("data"));
                }  else {
                    Toast.makeText(UserDetailActivity.this, result_msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeProgressDialog();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets may rotate freely, while phones are locked to portrait.
        if (Desing.isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.user_detail_layout);

        setTitle("User Details");
        try {
            // The background image URL comes from the stored design JSON, using the
            // ipad_splash_screen key on tablets. The view is only made visible once a URL is set;
            // any error leaves it as laid out.
            NetworkImageView splashImageView = (NetworkImageView) findViewById(R.id.splashImageView);
            String dataStr = Desing.getPreference();
            if (dataStr != null) {
                splashImageView.setImageUrl(
                        Desing.isTabletDevice() ? Desing.getJsonObject(dataStr).getString("ipad_splash_screen") : Desing.getJsonObject(dataStr).getString("splash_screen"),
                        AppController.getInstance().getImageLoader());
                splashImageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        etName = (EditText)findViewById(R.id.etName);
        etGender= (EditText)findViewById(R.id.etGender);
        etCity= (EditText)findViewById(R.id.etCity);
        etCountry= (EditText)findViewById(R.id.etCountry);
        etbday= (EditText)findViewById(R.id.etbday);
        // Only the name is prefilled from the shared user model; the other fields start empty.
        if(CommonCode.getInstance().mainUserDataModel!=null && CommonCode.getInstance().mainUserDataModel.name!=null){
            etName.setText(CommonCode.getInstance().mainUserDataModel.name);
        }
        btnSave= (Button)findViewById(R.id.btnSave);

        imvUserProfile= (ImageView) findViewById(R.id.imvUserProfile);
        imvUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permission is checked first. The picker then opens either directly or after the
                // grant arrives in onRequestPermissionsResult.
                checkPermissionWriteExternal();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, like Calendar.MONTH, so it is stored without
                // adjustment.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        etbday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the date held in myCalendar, so reopening it shows the last
                // chosen birthday.
                new DatePickerDialog(UserDetailActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        etCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CountryPicker picker = CountryPicker.newInstance("Select Country");  // dialog title

               picker.setListener(new CountryPickerListener() {
                   @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                    // Only the country's name is written to the field.
                    picker.dismiss();
                    etCountry.setText(name);
                }
                });

                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

        etGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserDetailActivity.this);
                final CharSequence[] items = {"Male","Female"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Writes the tapped label into the field: index 0 gives "Male" and index 1
                        // gives "Female".
                        etGender.setText(items[item]);
                    }
                });
                builder.show();
            }
        });

        // This runs after all fields are bound, because it sets their colors.
        updateColor();

    }


    /**
     * Applies text, background and hint colors from the shared app configuration through
     * Color.parseColor. A missing or unparsable value throws; the exception is logged, and the
     * remaining settings are skipped, leaving the layout defaults.
     */
    private void updateColor() {
        try {


            int textColor = Color.parseColor(CommonCode.getInstance().appConfiguration.textColor);
            etName.setTextColor(textColor);
            etGender.setTextColor(textColor);
            etCity.setTextColor(textColor);
            etCountry.setTextColor(textColor);
            etbday.setTextColor(textColor);
            int textBG = Color.parseColor(CommonCode.getInstance().appConfiguration.textBackground);
            // The background color goes on each field's container view, not on the EditText
            // itself.
            View lyGender = findViewById(R.id.lyGender);
            View lyCity = findViewById(R.id.lyCity);
            View lyCountry = findViewById(R.id.lyCountry);
            View lyBirthday = findViewById(R.id.lyBirthday);
            View lyName = findViewById(R.id.lyName);
            lyCity.setBackgroundColor(textBG);
            lyGender.setBackgroundColor(textBG);
            lyCountry.setBackgroundColor(textBG);
            lyBirthday.setBackgroundColor(textBG);
            lyName.setBackgroundColor(textBG);
            int textPlaceholder = Color.parseColor(CommonCode.getInstance().appConfiguration.textPlaceholder);
            etName.setHintTextColor(textPlaceholder);
            etGender.setHintTextColor(textPlaceholder);
            etCity.setHintTextColor(textPlaceholder);
            etCountry.setHintTextColor(textPlaceholder);
            etbday.setHintTextColor(textPlaceholder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLabel() {
        // Example: 5 March 2001 becomes "03/05/2001". Locale.US keeps the digits ASCII whatever
        // the device locale is.
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        etbday.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Nothing is sent when validate fails, because validate has already shown the toast.
     */
    private void save() {

        if(validate()){
            String country = etCountry.getText().toString();
            String birthday = etbday.getText().toString();
            String city = etCity.getText().toString();
            String gender = etGender.getText().toString();
            String name = etName.getText().toString();

            Map<String, String> map = new HashMap<>();
            // app_user_id is only added when the shared model has an ID. Otherwise param.get
            // returns null for it in doInBackground.
            if(CommonCode.getInstance().mainUserDataModel!=null && CommonCode.getInstance().mainUserDataModel.userID!=null){
                map.put("app_user_id", CommonCode.getInstance().mainUserDataModel.userID);
            }
            map.put("country", country);
            map.put("name", name);
            map.put("gender", gender);
            map.put("birthday", birthday);
            map.put("city", city);

            if(filePath!=null) {
                // The content URI is turned into a filesystem path through BitmapHelper, because
                // the upload reads the image as a File.
                map.put("image_upload",
                        new File(BitmapHelper.getRealPathFromURI(this,filePath))
                                .getPath());
            }
            // Runs the upload off the UI thread; the listener handles the progress dialog and the
            // reply.
            new MultiPostAsyncTask(mMultiPostListenerDetail).execute(map);
        }
    }

    /**
     * Checks the fields in the order name, gender, city, birthday, country, and toasts only the
     * first empty one. For example, an empty gender and city gives "Gender is missing". Text made
     * only of spaces is not empty, so it passes.
     */
    public boolean validate(){

        String country = etCountry.getText().toString();
        String birthday = etbday.getText().toString();
        String city = etCity.getText().toString();
        String gender = etGender.getText().toString();
        String name = etName.getText().toString();
        String message=null;
        if(name.isEmpty()){
            message = "Name is missing";
        }else if(gender.isEmpty()){
            message = "Gender is missing";
        }
        else if(city.isEmpty()){
            message = "City is missing";
        }
        else if(birthday.isEmpty()){
            message = "Birthday is missing";
        }
        else if(country.isEmpty()){
            message = "Country is missing";
        }

        if(message!=null){
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }





    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    private void checkPermissionWriteExternal() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Runtime permissions apply only above API 22 (LOLLIPOP_MR1). Older versions grant them at
        // install, so the picker opens directly.
        if (currentapiVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // Request code 112 is matched in onRequestPermissionsResult so the picker opens
                // once permission is granted.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        112);
            } else {
                openImagePicker();
            }
        } else {
            openImagePicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles each requested permission together with the result at the same index.
        for (int index = 0; index < permissions.length; index++) {
            String permission = permissions[index];
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, false means the user chose not to be asked again, so no new
                    // request is made. True asks for the storage permission again right away.
                    boolean showRationale = shouldShowRequestPermissionRationale(permission);
                    if (!showRationale) {
                        // user denied flagging NEVER ASK AGAIN; nothing else is done
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        requestPermissions(new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                112);
                    }
                } else if (grantResults.length > 0
                        && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    // Only a grant for a request made with code 112 opens the picker.
                    if (requestCode == 112) {
                        openImagePicker();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == UserDetailActivity.RESULT_OK
                && data != null && data.getData() != null) {
            filePath = data.getData();
            try {
                // The picked image is decoded into a full bitmap for the preview. If reading
                // fails, the error is logged and the previous image stays shown, but filePath
                // already holds the new URI.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                imvUserProfile.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * The guard keeps at most one dialog: calling this again while one is showing does nothing.
     */
    void startProgressDialog() {
        if (progressDialog != null)
            return;
        progressDialog = new AlertHelper(this, AlertHelper.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(CommonCode.getColor(R.color.color_l2mr,this));
        progressDialog.setTitleText(getString(R.string.loading));
        // The dialog is not cancelable, so the user cannot dismiss it while the upload runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Clearing the field after dismissal makes a repeated call harmless and lets the next start
     * create a new dialog.
     */
    void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Callbacks that the upload task forwards from its own onPreExecute and onPostExecute, both of
     * which run on the UI thread.
     */
    public interface MultiPostListenerDetail {
        void onPreExecute();

        void onPostExecute(String result);
    }

    /**
     * Background multipart upload that takes one map of form values and yields the raw response
     * text.
     */
    private class MultiPostAsyncTask extends AsyncTask<Map<String, String>, Integer, String> {
        MultiPostListenerDetail multiPostListener;

        public MultiPostAsyncTask(MultiPostListenerDetail multiPostListener) {
            this.multiPostListener = multiPostListener;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            multiPostListener.onPreExecute();
        }

        protected String doInBackground(Map<String, String>... params) {
            String responseString = null;

            // Only the first map passed to execute is used.
            Map<String, String> param = params[0];
            MultipartUtility multipart = null;
            try {
                multipart = new MultipartUtility("https://www.radioapp.example/account/process_app_user_detail.php", "UTF-8");
                multipart.addFormField("app_user_id", param.get("app_user_id"));
                // user_id comes from a string resource and is separate from the per-user
                // app_user_id.
                multipart.addFormField("user_id", getString(R.string.username));
                multipart.addFormField("country", param.get("country"));
                multipart.addFormField("name", param.get("name"));
                multipart.addFormField("gender", param.get("gender"));
                multipart.addFormField("birthday", param.get("birthday"));
                multipart.addFormField("city", param.get("city"));
                // The file part is added only when save put a path under image_upload.
                if (param.containsKey("image_upload")) {
                    multipart.addFilePart("image_upload", new File(param.get("image_upload")));
                }


                // finish returns the response body. An IOException at any step is logged and
                // leaves the result null, and that null is still passed to the listener.
                responseString = multipart.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            multiPostListener.onPostExecute(result);
        }
    }

    /**
     * Stores the reply's data object through UserDataModel.saveUser. It then overwrites the shared
     * model's fields with the submitted form values, plus photo_url when the reply has one, and
     * opens the home screen.
     */
    private void updateDataAndMove(JSONObject jsonObject) {
        UserDataModel.saveUser(jsonObject);
        String country = etCountry.getText().toString();
        String birthday = etbday.getText().toString();
        String city = etCity.getText().toString();
        String gender = etGender.getText().toString();
        String name = etName.getText().toString();
        CommonCode.getInstance().mainUserDataModel.city = city;
        CommonCode.getInstance().mainUserDataModel.country = country;
        CommonCode.getInstance().mainUserDataModel.gender = gender;
        CommonCode.getInstance().mainUserDataModel.name = name;

        CommonCode.getInstance().mainUserDataModel.birthDate = birthday;

        try {
        // photo_url is optional; when it is absent, the previous profile URL is kept.
        if(jsonObject.has("photo_url")) {
            CommonCode.getInstance().mainUserDataModel.profileURL = jsonObject.getString("photo_url");
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonCode.getInstance().openHomeScreen(UserDetailActivity.this);
    }
}
