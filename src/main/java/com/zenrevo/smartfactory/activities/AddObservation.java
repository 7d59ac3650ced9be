/*
 * Records a quality observation. The user enters subject, area and description, picks location,
 * factory and severity from spinners, may set a due date, and attaches a picture that is resized
 * and saved as a JPEG in an external-storage folder. Spinner contents come from the definition
 * data in the global model, grouped by location. The chosen location and factory indices are kept
 * in the integer prefs "factoryLocation" and "factoryName", and the responsible-person email
 * follows them. Submitting checks the fields and the image file, builds an AddObservationData that
 * refers to severity and factory by ref, and appends it to the locally persisted observation list.
 * A separate path uploads the image on a worker thread and then posts the observation through the
 * API client.
 */
package com.zenrevo.smartfactory.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrevo.smartfactory.R;
import com.zenrevo.smartfactory.adapters.SpinnerAdapter;
import com.zenrevo.smartfactory.api.APIClient;
import com.zenrevo.smartfactory.api.APIConstants;
import com.zenrevo.smartfactory.model.AddObservationData;
import com.zenrevo.smartfactory.model.DefinitionData;
import com.zenrevo.smartfactory.utilities.ImageManager;
import com.zenrevo.smartfactory.utilities.Utils;
import com.bumptech.glide.Glide;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.myhexaville.smartimagepicker.OnImagePickedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own date-set listener for the due-date picker and its own image-picked listener for
 * the ImagePicker built in onCreate.
 */
public class AddObservation extends AbbActivity implements DatePickerDialog.OnDateSetListener ,OnImagePickedListener{
    AppCompatEditText subjectValue;
    AppCompatEditText placeValue;
    AppCompatEditText description ;
    TextView assignValue ;
    AppCompatEditText dueDate;
    TextView subjectText ;
    TextView placeText;
    TextView descText ;
    TextView descImge ;
    ImageView addImage;
    ImageView imageVw ;
    RelativeLayout rootView;
    Button addObservation;
    AppCompatSpinner severitySpinner ;
    AppCompatSpinner locationsSpinner;
    AppCompatSpinner factoriesSpinner ;
    ImageView observeImage ;
    TextView location , severity , factory;
    DatePickerDialog datePickerDialog;
    ProgressDialog progressDialog ;
    /**
     * Due date as shown in the field, formatted dd/MM/yyyy by onDateSet; empty until a valid date
     * is chosen.
     */
    String dueDateValue = "";
    /**
     * JPEG written by onImagePicked or onActivityResult. Submission requires it to be non-null and
     * to exist on disk, and only its file name goes into the observation.
     */
    File imageFile;
    /**
     * FileProvider content URI for imageFile, set in onImagePicked and read back in
     * onActivityResult for the capture request code.
     */
    Uri imageFileUri = null;
    Bitmap rBitmap;
    static final int REQUEST_IMAGE_CAPTURE = 200;
    SpinnerAdapter locationAdapter ;
    SpinnerAdapter factoryAdapter ;
    SpinnerAdapter severotyAdapter ;
    /**
     * Severities, responsible persons and their name/email lists are filled from the global
     * model's definition data in setupListStuff.
     */
    ArrayList<DefinitionData.Severity> severities = new ArrayList<>() ;
    ArrayList<DefinitionData.Resppers> resppers = new ArrayList<>() ;
    ArrayList<String> respEmails = new ArrayList<>() ;
    ArrayList<String> severitiStings = new ArrayList<>() ;
    /**
     * Email of the last responsible person with an empty location_ref. It is the fallback when no
     * default person matches the selected location and factory.
     */
    String globalResp = "";
    /**
     * One entry per distinct location, in first-seen order, each holding that location's
     * factories; built by setUpList.
     */
    ArrayList<FactoryInfo> factoriesData = new ArrayList<>();
    List<String> locationsList = new ArrayList<String>() ;
    List<String> factoriesList = new ArrayList<String>() ;
    File abbObsDirFile;
    /**
     * Planned closure time in millis. It stays 0 when no date was picked or the picked date was
     * rejected, and 0 is then sent as plannedclosure.
     */
    long selectedDate = 0;
    ImagePicker imagePicker;
    /**
     * Request code shared by both permission requests, so onRequestPermissionsResult can tell its
     * own results apart before also handing them to the image picker.
     */
    final int permRequest = 4523;
    String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Outcome of the last permission result handled; launchCamera runs only when it ends up true.
     */
    boolean isPermitted = false ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_addobs);
        // Title shown in the action bar; the home button is handled in onOptionsItemSelected.
        setActionBarStuff(true, false ,true , "Add Observation");
        rootView = findViewById(R.id.addobsmain);
        locationsSpinner   = rootView.findViewById(R.id.locspinner);
        factoriesSpinner   = rootView.findViewById(R.id.factoryspinner);
        severitySpinner   = rootView.findViewById(R.id.severityspinner);
        location = rootView.findViewById(R.id.location);
        factory = rootView.findViewById(R.id.factory);
        severity = rootView.findViewById(R.id.severity);
        // The picker reports its result through onImagePicked, and it depends on onActivityResult
        // and onRequestPermissionsResult passing their results on to it.
        imagePicker = new ImagePicker(this,null,this);
        //Fonts stuff

        subjectText = rootView.findViewById(R.id.subjecttext);
        subjectValue = rootView.findViewById(R.id.subjectvalue) ;
        placeText = rootView.findViewById(R.id.placetext);
        placeValue = rootView.findViewById(R.id.placevalue);
        descText = rootView.findViewById(R.id.desctext);
        descImge = rootView.findViewById(R.id.descimg) ;
        description = rootView.findViewById(R.id.observationdesc) ;
        addImage = rootView.findViewById(R.id.addbeforeimagetake) ;
        observeImage = rootView.findViewById(R.id.observeimage) ;
        addObservation = rootView.findViewById(R.id.addabove) ;
        dueDate = rootView.findViewById(R.id.duedate) ;
        assignValue = rootView.findViewById(R.id.assignVal) ;
        subjectText.setTypeface(Utils.regTypeFace);
        placeText.setTypeface(Utils.regTypeFace);
        descText.setTypeface(Utils.regTypeFace);
        descImge.setTypeface(Utils.regTypeFace);
        subjectValue.setTypeface(Utils.medTypeFace);
        placeValue.setTypeface(Utils.medTypeFace);
        description.setTypeface(Utils.medTypeFace);
        addObservation.setTypeface(Utils.medTypeFace);
        assignValue.setTypeface(Utils.medTypeFace);
        location.setTypeface(Utils.regTypeFace);
        severity.setTypeface(Utils.regTypeFace);
        factory.setTypeface(Utils.regTypeFace);
        imageVw = rootView.findViewById(R.id.loaderimage);
        // imageVw doubles as the busy indicator: showProgressBar brings it to the front and
        // hideProgressBar hides it.
        Glide.with(this).load(R.mipmap.loader).into(imageVw);
        // Each required-field label is built as black text, a space and a red asterisk, using HTML
        // font tags that Html.fromHtml turns into spans.
        String subjectText1 = getColoredSpanned("Subject", "#000000");
        String subjecttext2 = getColoredSpanned("*", "#FF000F");
        subjectText.setText(Html.fromHtml(subjectText1+" "+subjecttext2));

        String areaText1 = getColoredSpanned("Area", "#000000");
        String areatext2 = getColoredSpanned("*", "#FF000F");
        placeText.setText(Html.fromHtml(areaText1+" "+areatext2));

        String descText1 = getColoredSpanned("Description", "#000000");
        String desctext2 = getColoredSpanned("*", "#FF000F");
        descText.setText(Html.fromHtml(descText1+" "+desctext2));

        progressDialog = new ProgressDialog(AddObservation.this);
        // Tapping the add-image view starts the permission flow; the camera or picker opens only
        // after the permissions come back granted.
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRuntimePermissionAndLaunchCamera();

            }
        });
        dueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Callin date picker to get date and launching a dialog
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // The picker opens on today's date, and this activity's onDateSet receives the
                // choice.
                datePickerDialog = new DatePickerDialog(AddObservation.this,R.style.DatePickerDialogTheme,AddObservation.this, year, month, day);
                //Filtering the paste date
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() -2000);
                datePickerDialog.show();
            }
        });

        addObservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addObservationWithImage();
            }
        });
        /**Logic To Get Spinner Stuff */
        setupListStuff();


    }
    /**
     * Method for changing color of the color of the text
     * */
    private String getColoredSpanned(String text, String color)
    {
        // Example: ("*", "#FF000F") gives <font color=#FF000F>*</font>; the color is not quoted,
        // which Html.fromHtml accepts.
        return "<font color=" + color + ">" + text + "</font>";
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The calendar keeps the current time of day and only its date changes. Picking today
        // therefore gives a value a few millis before now, which the 2000 ms margin on the next
        // line still accepts.
        Calendar calderCurrnt = Calendar.getInstance();
        calderCurrnt.set(year ,monthOfYear, dayOfMonth);
        long currentMils = Calendar.getInstance().getTimeInMillis()-2000;
        selectedDate = calderCurrnt.getTimeInMillis();
        if (selectedDate < currentMils)
        {
            // A past date reopens the picker through performClick and resets selectedDate to 0, so
            // no stale value is submitted.
            Toast.makeText(AddObservation.this, "Invalid date, please try again", Toast.LENGTH_LONG).show();
            dueDate.performClick();
            selectedDate = 0 ;
        }
        else {
            datePickerDialog.dismiss();
            // DatePicker months are zero-based, so 1 is added before display. Month index 2 with
            // day 5 becomes "05/03/" followed by the year.
            monthOfYear = monthOfYear + 1;
            String date, monthSe, days;
            if (monthOfYear < 10) {
                monthSe = "0" + monthOfYear;
            } else {
                monthSe = "" + monthOfYear;
            }
            if (dayOfMonth < 10) {
                days = "0" + dayOfMonth;
            } else {
                days = "" + dayOfMonth;
            }
            dueDateValue = "";
            dueDateValue = dueDateValue + days + "/" + monthSe + "/" + year;
            dueDate.setText(dueDateValue);
        }
    }
    /**
     * Both arguments are ignored; only the loader image is shown.
     */
    public void showProgressBar(final String title ,final String msg) {
        imageVw.bringToFront();
        imageVw.setVisibility(View.VISIBLE);
    }
    public void hideProgressBar()
    {
        imageVw.setVisibility(View.GONE);
        // Also dismisses progressDialog if it happens to be showing, so one call clears either
        // kind of indicator.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Checks run in the order subject, area, description, picture, and only the first failing one
     * is reported. The picture check also catches a file deleted through the error dialog's "no"
     * button.
     */
    void addObservationWithImage(){
        if(subjectValue.getText().toString().length() <= 0){
            Toast.makeText(getApplicationContext() ,"Please Add Subject", Toast.LENGTH_SHORT).show();
        }
        else if (placeValue.getText().toString().length() <= 0){
            Toast.makeText(getApplicationContext() ,"Please Add Area", Toast.LENGTH_SHORT).show();
        }
        else if (description.getText().toString().length() <= 0){
            Toast.makeText(getApplicationContext() ,"Please Add Description", Toast.LENGTH_SHORT).show();
        }
        else  if(imageFile == null || !imageFile.exists()){
            Toast.makeText(getApplicationContext() ,"Please Add Picture", Toast.LENGTH_SHORT).show();
        }
        else{
            // Despite its name, UploadImage does not upload anything; it builds the observation
            // and queues it locally.
            UploadImage();
        }

    }
    /**
     * Returns null when a required text field is empty, after showing the same toast as
     * addObservationWithImage. Otherwise it returns the filled observation.
     */
    AddObservationData prepareDataAndSubmit(){
        if(subjectValue.getText().toString().length() <= 0){
            Toast.makeText(getApplicationContext() ,"Please Add Subject", Toast.LENGTH_SHORT).show();
            return null;
        }
        else if (placeValue.getText().toString().length() <= 0){
            Toast.makeText(getApplicationContext() ,"Please Add Area", Toast.LENGTH_SHORT).show();
            return null;
        }
        else if (description.getText().toString().length() <= 0){
            Toast.makeText(getApplicationContext() ,"Please Add Description", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Spinner selections are read back as display strings and then matched case-insensitively
        // against the definition lists to find refs.
        String loc = locationAdapter.getItem(locationsSpinner.getSelectedItemPosition());
        String fac = factoryAdapter.getItem(factoriesSpinner.getSelectedItemPosition());
        String resp =assignValue.getText().toString();
        String severit =severotyAdapter.getItem(severitySpinner.getSelectedItemPosition());
        String ref = "" ;String facRef = "" ;
        String respId = "";
        // A severity name with no match leaves ref empty, and an empty severity is sent.
        for (int i = 0 ; i < severities.size(); i++){
            if(severities.get(i).getName().equalsIgnoreCase(severit))
            {
                ref = severities.get(i).getRef();
                break;
            }
        }
        // Looks up the factory ref in two steps: first the location group, then the factory by
        // name inside it. A missing match at either level leaves facRef empty.
        for (int i = 0 ; i < factoriesData.size(); i++){
            if(factoriesData.get(i).location.equalsIgnoreCase(loc)){
                for (int j = 0 ; j < factoriesData.get(i).genfacts.size(); j++){
                    if(fac.equalsIgnoreCase(factoriesData.get(i).genfacts.get(j).getName())){
                        facRef = factoriesData.get(i).genfacts.get(j).getRef();
                        break;
                    }
                }
                break;
            }
        }
        // Stores the matched email itself as respid, not a separate id. An assignee text that
        // matches no person leaves respid empty.
        for (int i = 0 ; i < resppers.size();i++){
            if(resppers.get(i).getEmail().equalsIgnoreCase(resp)){
                respId = resppers.get(i).getEmail();
                break;
            }
        }
        AddObservationData addObservationData = new AddObservationData();
        AddObservationData.SaveObj saveObj = addObservationData.new SaveObj();
        Long curtTime = Calendar.getInstance().getTimeInMillis();
        // Action fields, after-snap and closure date start blank or zero, status is "open" and
        // syncState is 0. The observation starts as unsynced and open.
        saveObj.setObstype("quality");
        saveObj.setPlace(placeValue.getText().toString());
        saveObj.setSubject(subjectValue.getText().toString());
        saveObj.setDetails(description.getText().toString() + "\n");
        saveObj.setDateofobs(curtTime);
        saveObj.setFactory_ref(facRef);
        saveObj.setRespid(respId);
        saveObj.setSeverity(ref);
        // Only the file name is stored; uploadObservationImage rebuilds the full path from the
        // fixed external-storage folder.
        saveObj.setBeforesnap(imageFile.getName());
        saveObj.setActiondetails("");
        saveObj.setActiontakenby("");
        saveObj.setAftersnap("");
        saveObj.setDateofclosure(0L);
        saveObj.setPlannedclosure(selectedDate);
        saveObj.setStatus("open");
        saveObj.setSyncState(0);
        addObservationData.setSaveObj(saveObj);
        // The web key from the definition data goes with every observation.
        addObservationData.setWeb_key(Utils.getGlobalModel().getDefinitionData().getWeb_key());
        return addObservationData ;
    }
    public void uploadObservationImage(final AddObservationData data){
        showProgressBar("Uploading" , "Uploading Image");
        try {
            // Uses the same folder that launchCamera creates. If the folder is missing, imageFile
            // keeps its current value.
            String file_path = Environment.getExternalStorageDirectory().toString() +
                    File.separator + "abb_smartfactory";
            File dir = new File(file_path);
            if (dir.exists()) {
                imageFile = new File(dir, data.getSaveObj().getBeforesnap());
            }

            // When the file is absent, nothing is uploaded and the loader stays visible.
            if (imageFile.exists()) {
                final FileInputStream fileInputStream = new FileInputStream(imageFile);
                // available() on a fresh FileInputStream over a local file is used as the upload
                // length.
                final int imgSize = fileInputStream.available();
                // The Handler is created on the calling (UI) thread, so the failure toast and the
                // local save run on that thread.
                final Handler printHandler = new Handler();
                // The blob upload blocks, so it runs on its own thread; only after it succeeds is
                // the observation posted, back on the UI thread.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            ImageManager.UploadImageToBlob(fileInputStream, imgSize, imageFile.getName());
                            AddObservation.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    upLoadAnObservation(data);
                                }
                            });

                        } catch (final Exception e) {
                            final String emsg = e.getMessage();
                            printHandler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), emsg, Toast.LENGTH_SHORT).show();
                                    // On an upload error, the observation is kept locally for
                                    // later sync and the capture dialog is shown.
                                    syncObseravationOnFail(data);
                                }
                            });
                        }
                    }
                });
                t.start();

            }
        }
        catch (Exception e){

            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Appends to the global model's local list, persists the whole list as JSON under "localobs",
     * and sets "isSOTUpload" to false. The flag is what marks pending observations for the
     * background sync.
     */
    public void addObservtionToSyncListAndPush(AddObservationData data){
        Utils.getGlobalModel().addLocalObsData(data);
        Utils.writeBooleanPref("isSOTUpload",false);
        Utils.writeStringPref("localobs", Utils.getGson().toJson(Utils.getGlobalModel().getLocalObsData()));
        Toast.makeText(getApplicationContext() ,"Observations will be synced in background", Toast.LENGTH_LONG).show();

    }
    /**
     * Persists the same way as addObservtionToSyncListAndPush but leaves the "isSOTUpload" flag
     * alone. The dialog that follows closes the screen when confirmed.
     */
    public void syncObseravationOnFail(AddObservationData data){
        Utils.getGlobalModel().addLocalObsData(data);
        Utils.writeStringPref("localobs", Utils.getGson().toJson(Utils.getGlobalModel().getLocalObsData()));
        showObservationAddMessage(111111);
    }

    /**
     * Posts the observation as JSON via Retrofit; the callback runs on the main thread.
     */
    public void upLoadAnObservation(final AddObservationData addObservationData){
        showProgressBar("Uploading" , "Uploading Observation");
        APIClient.getAPIInterface().addObservation("application/json" ,
                "*/*" , addObservationData).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only HTTP 200 deletes the local image, hides the keyboard and loader and
                    // closes the screen. Any other code just reads the error body.
                    if(response.code() == HttpURLConnection.HTTP_OK) {
                        response.body().string();
                        if(imageFile != null && imageFile.exists())
                            imageFile.delete();
                        hideKeyBoard();
                        hideProgressBar();
                        finish();
                    }
                    else {
                        response.errorBody().string();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
    /**
     * The action-bar home button closes the keyboard before going back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                hideKeyBoard();
                onBackPressed();

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    void hideKeyBoard(){
        // Uses the root view of the content frame only for its window token, which is all
        // hideSoftInputFromWindow needs.
        View view = findViewById(android.R.id.content).getRootView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // This path reads the captured photo through imageFileUri, shrinks it to IMAGE_WIDTH, and
        // overwrites imageFile with a JPEG at IMAGE_QUALITY.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            observeImage.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.GONE);
            try {
                Bitmap decodedBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null, null);
                rBitmap = Utils.resizeBitmap(decodedBitmap, APIConstants.IMAGE_WIDTH);
                FileOutputStream out = new FileOutputStream(imageFile);
                rBitmap.compress(Bitmap.CompressFormat.JPEG, APIConstants.IMAGE_QUALITY, out);
                observeImage.setImageBitmap(rBitmap);
                rBitmap = null ;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Every result, including the capture case above, is also passed to the image picker, so
        // its own picker and camera results reach onImagePicked.
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.handleActivityResult(resultCode,requestCode,data);
    }
    /**
     * Deletes any earlier picture before a new one is chosen, so only one image file per
     * observation stays on disk.
     */
    private void launchCamera() {
        if(imageFile != null && imageFile.exists())
        {
            imageFile.delete();
            imageFile = null ;
        }
        String file_path = Environment.getExternalStorageDirectory().toString() +
                File.separator + "abb_smartfactory";
        abbObsDirFile = new File(file_path);

        // mkdirs failures are only logged. If the folder cannot be made, writing the image in
        // onImagePicked fails and is caught there.
        if (!abbObsDirFile.exists()) {
            try{
                abbObsDirFile.mkdirs();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        // The choice arrives asynchronously in onImagePicked.
        imagePicker.choosePicture(true);
    }
    @Override
    public void onImagePicked(Uri imageUri) {
        try {
            // The file name comes from the subject typed at pick time, with every character
            // outside letters, digits and underscore turned into "_". For example, "Oil leak #2"
            // gives ABB_OBS_Oil_leak__2_ followed by the current millis and ".jpg".
            imageFile = new File(abbObsDirFile,
                    "ABB_OBS_"+ subjectValue.getText().toString().replaceAll("[^A-Za-z0-9_]", "_") +"_"+String.valueOf(System.currentTimeMillis()) + ".jpg");
            // The authority string has to match a FileProvider declared for the app, or
            // getUriForFile throws and the picture is not saved.
            imageFileUri = FileProvider.getUriForFile(AddObservation.this, "com.zenrevo.smartfactory.provider", imageFile);
            InputStream in = getContentResolver().openInputStream(imageUri);
            Bitmap decodedBitmap = BitmapFactory.decodeStream(in, null, null);
            in.close();
            rBitmap = Utils.resizeBitmap(decodedBitmap, APIConstants.IMAGE_WIDTH);
            FileOutputStream out = new FileOutputStream(imageFile);
            rBitmap.compress(Bitmap.CompressFormat.JPEG, APIConstants.IMAGE_QUALITY, out);
            out.close();
            // The old bitmap and the placeholder background are cleared before the new preview is
            // set.
            observeImage.setImageBitmap(null);
            observeImage.setBackgroundResource(0);
            observeImage.setImageBitmap(rBitmap);
            // The field is dropped once the preview holds the bitmap, so the activity keeps no
            // second reference to it.
            rBitmap = null ;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the permissions in order and returns true at the first granted one. Only when none is
     * granted does it request them all and return false.
     */
    boolean checkLocationPermission(){
        int result ;
        List<String> listPermissonsNeeded = new ArrayList<>();
        for(String p:permissions){
            result = ContextCompat.checkSelfPermission(this,p);
            if(result == PackageManager.PERMISSION_GRANTED){
                return true;
            }
            listPermissonsNeeded.add(p);
        }
        if (!listPermissonsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissonsNeeded.toArray(new String[listPermissonsNeeded.size()]), permRequest);
            return false;
        }
        return true;
    }
    /**
     * From Android M on, both permissions are always requested, and the camera is launched from
     * onRequestPermissionsResult. Older versions grant at install time, so the camera launches
     * directly.
     */
    void checkRuntimePermissionAndLaunchCamera(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ActivityCompat.requestPermissions(this, permissions, permRequest);
        else
            launchCamera();
    }

    /**
     * Shown when a permission is denied but a rationale may still be given. "RE-TRY" starts the
     * whole request again.
     */
    private void alertView( ) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle( "Permission Denied" )
                .setInverseBackgroundForced(true)
                .setMessage(  "Without those permission the app is unable to serve you on this Project. App needs to save image in your external storage " +
                        "and also need to get image from camera or external storage.Are you sure you want to deny this permission?" )

                .setNegativeButton( "I'M SURE",                                                                                                                                                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                } )
                .setPositiveButton("RE-TRY",                                                                                         new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        dialog.dismiss();
                        checkRuntimePermissionAndLaunchCamera();
                    }
                }   );
        dialog.show();
    }
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        // isPermitted follows each result in turn. The loop stops at the first denial, so the
        // camera launches only if every result before the stop was granted. An empty result array
        // leaves isPermitted at its previous value.
        if (permsRequestCode == permRequest) {
            for (int i = 0 ;i < grantResults.length;i++) {
                String perm  =  permissions[i];
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    isPermitted = true ;
                else
                    isPermitted = false ;
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // When no rationale should be shown, the user can only grant the permission
                    // from system settings, so a toast says so instead of the dialog.
                    if (shouldShowRequestPermissionRationale(perm)) {
                        alertView();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Go to Settings and Grant the permission For Camera and Storage to use this feature.", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
            if(isPermitted)
                launchCamera();
        }
        // The picker gets every permission result, whatever its request code.
        imagePicker.handlePermission(permsRequestCode,grantResults);
    }
    /*****
     * Logic for getting the list of location and factories
     * This is In-Memory
     **/
    void setupListStuff(){
        // The rest of the method reads factoriesData at the stored "factoryLocation" index, so
        // that index must fall within the grouped list.
        setUpList();
        for (int i = 0 ; i < factoriesData.size(); i++){
            locationsList.add(factoriesData.get(i).location);
        }
        //Pre-populate first item
        for (int i = 0 ; i < factoriesData.get(Utils.readIntegerPref("factoryLocation")).genfacts.size(); i++){
            factoriesList.add(factoriesData.get(Utils.readIntegerPref("factoryLocation")).genfacts.get(i).getName());
        }

        //Lets get severities and resposiblities
        resppers = new ArrayList<>(Arrays.asList(Utils.getGlobalModel().getDefinitionData().getResppers()));
        severities.clear();severitiStings.clear();
        severities = new ArrayList<>(Arrays.asList((Utils.getGlobalModel().getDefinitionData().getSeverity())));
        for (int i = 0 ; i < severities.size(); i++)
        {
            severitiStings.add(severities.get(i).getName());
        }
        //Logic to get respemails based on the location
        for (int i = 0 ; i < resppers.size();i++) {

            // A person becomes a default assignee only if their location_ref matches the stored
            // location, their isDefault is 1, and their factoryRef matches the first factory of
            // that location.
            if( factoriesData.get(Utils.readIntegerPref("factoryLocation")).location.equalsIgnoreCase(resppers.get(i).getLocation_ref()) && resppers.get(i).getIsDefault() == 1  ){
                //Explicit locaion specified resposiblities , we will add the emails

                if(factoriesData.get(Utils.readIntegerPref("factoryLocation")).genfacts.get(0).getRef().equalsIgnoreCase(resppers.get(i).getFactoryRef())) {
                    respEmails.add(resppers.get(i).getEmail());
                }
            }
            // A person with an empty location_ref is global. The last such person seen becomes
            // globalResp.
            if(resppers.get(i).getLocation_ref().length() == 0 ){
                //Explicit global responsibility,we will take place for later use.
                globalResp = resppers.get(i).getEmail();
            }

        }
        // If no location-specific default exists, the global person is used. When none exists
        // either, an empty string is added, so index 0 below is always present.
        if (respEmails.size() == 0 )
            respEmails.add(globalResp);

        locationAdapter = new SpinnerAdapter(getApplicationContext(), R.layout.spinner_list_item);
        locationAdapter.addAll(locationsList);
        locationAdapter.setDropDownViewResource(R.layout.spinner_item);
        locationsSpinner.setAdapter(locationAdapter);
        Integer selId = Utils.readIntegerPref("factoryLocation");
        // Restores the remembered location without animation, before the listeners are attached.
        locationsSpinner.setSelection(selId,false);

        severotyAdapter = new SpinnerAdapter(getApplicationContext(), R.layout.spinner_list_item);
        severotyAdapter.addAll(severitiStings);
        severotyAdapter.setDropDownViewResource(R.layout.spinner_item);
        severitySpinner.setAdapter(severotyAdapter);

        factoryAdapter = new SpinnerAdapter(getApplicationContext(), R.layout.spinner_list_item);
        factoryAdapter.addAll(factoriesList);
        factoryAdapter.setDropDownViewResource(R.layout.spinner_item);
        factoriesSpinner.setAdapter(factoryAdapter);
        Integer selIdFact = Utils.readIntegerPref("factoryName");
        factoriesSpinner.setSelection(selIdFact,false);

        assignValue.setText(respEmails.get(0));

        //Spinners listeneres on selection
        locationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new location resets the stored factory to 0, because the old factory index
                // belongs to the previous location's list.
                Utils.writeIntPref("factoryLocation",position);
                Utils.writeIntPref("factoryName",0);
                changeBelowSpinners();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        factoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.writeIntPref("factoryName",position);
                changeBelowSpinners();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Refills the factory spinner for the stored location and restores the stored factory index.
     * It then recomputes the default assignee.
     */
    void changeBelowSpinners(){
        factoriesList.clear();
        for (int i = 0 ; i < factoriesData.get(Utils.readIntegerPref("factoryLocation")).genfacts.size(); i++){
            factoriesList.add(factoriesData.get(Utils.readIntegerPref("factoryLocation")).genfacts.get(i).getName());
        }
        factoryAdapter.clear();
        factoryAdapter.addAll(factoriesList);
        factoryAdapter.notifyDataSetChanged();
        Integer selIdFact = Utils.readIntegerPref("factoryName");
        factoriesSpinner.setSelection(selIdFact,false);
        //Also changhe responsible thing

        respEmails.clear();
        // The responsible-person lookup runs 300 ms later on the main thread, with the loader
        // shown meanwhile.
        final Handler printHandler = new Handler();
        showProgressBar("Updating" , "Updating users");
        printHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0 ; i < resppers.size();i++) {
                    //Logic to get respemails based on the location
                    if( factoriesData.get(locationsSpinner.getSelectedItemPosition()).location.equalsIgnoreCase(resppers.get(i).getLocation_ref()) && resppers.get(i).getIsDefault() == 1 &&  factoriesData.get(locationsSpinner.getSelectedItemPosition()).genfacts.get(factoriesSpinner.getSelectedItemPosition()).getRef().equalsIgnoreCase(resppers.get(i).getFactoryRef())) {
                        //Explicit locaion specified resposiblities , we will add the emails
                        respEmails.add(resppers.get(i).getEmail());

                    }
                    if(resppers.get(i).getLocation_ref().length() == 0 ){
                        //Explicit global responsibility,we will take place for later use.
                        globalResp = resppers.get(i).getEmail();
                    }
                }
                // Same fallback as in setupListStuff: global person first, then an empty string,
                // so respEmails.get(0) cannot fail.
                if (respEmails.size() == 0)
                    respEmails.add(globalResp);
                assignValue.setText(respEmails.get(0));
                hideProgressBar();

            }
        },300);

    }
    /**
     * Groups the Genfactlist entries by location, comparing case-insensitively. Groups appear in
     * first-seen order, and each keeps the first spelling seen. Locations A, B, a give two groups:
     * A with two entries and B with one.
     */
    void setUpList() {
        DefinitionData.Genfactlist data[] = null;
        if(Utils.getGlobalModel() != null && Utils.getGlobalModel().getDefinitionData() != null)
            data = Utils.getGlobalModel().getDefinitionData().getGenfactlist();
        // Without definition data, factoriesData is left as it was.
        if(data == null ) {
            return ;
        }

        //Group the factories by location
        factoriesData.clear();
        for (int i = 0 ; i < data.length; i++){
            String location = data[i].getLocation();
            if (factoriesData.size() != 0){
                boolean isFound = false;
                for (int j = 0 ; j < factoriesData.size();j++) {
                    if (factoriesData.get(j).location.equalsIgnoreCase(location)){
                        factoriesData.get(j).genfacts.add(data[i]);
                        isFound = true;
                        break;
                    }
                }
                if(!isFound)
                {
                    FactoryInfo fi = new FactoryInfo();
                    fi.location = location;
                    fi.genfacts.add(data[i]);
                    factoriesData.add(fi);
                }
            }
            else{
                FactoryInfo fi = new FactoryInfo();
                fi.location = location;
                fi.genfacts.add(data[i]);
                factoriesData.add(fi);
            }
        }
    }
    /**
     * One location with its factories; the locations and factories spinners are filled from these.
     */
    class FactoryInfo{
        String location;
        ArrayList<DefinitionData.Genfactlist> genfacts = new ArrayList<>();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Queues the observation locally in both branches. Without a network, a confirmation dialog
     * closes the screen; with one, the observation is pushed for background sync and the screen
     * closes at once.
     */
    private void UploadImage() {
        try  {

            AddObservationData data = prepareDataAndSubmit();
            if(!Utils.isNetworkAvailable()){
                syncObseravationOnFail(data);
            }
            else{
                addObservtionToSyncListAndPush(data);
                finish();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Runs on the UI thread, so it can be called from a worker. Only code 10000 has a title and
     * message; any other code gives an empty dialog with the same buttons.
     */
    public void showErrorMessage(final int errorCode){
        AddObservation.this.runOnUiThread(new Runnable() {
            public void run() {
                String title = "" ;
                String message = "" ;
                if(errorCode == 10000) {
                    title = "Image upload Failed";
                    message = "Image uploading failed , retry upload";
                }
                AlertDialog.Builder builder ;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder = new AlertDialog.Builder(AddObservation.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                else
                    builder = new AlertDialog.Builder(AddObservation.this);
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Retry builds and queues the observation again from the current
                                // fields.
                                UploadImage();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // "No" drops the picture: the preview is hidden, the add button
                                // returns, and the file is deleted. The next submit then asks for
                                // a picture again.
                                observeImage.setVisibility(View.GONE);
                                addImage.setVisibility(View.VISIBLE);
                                rBitmap = null ;
                                if(imageFile != null && imageFile.exists())
                                    imageFile.delete();
                            }
                        })

                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

        });
    }
    /**
     * Both branches of the errorCode check are empty, so every code shows the same dialog.
     */
    public void showObservationAddMessage(final int errorCode){
        AddObservation.this.runOnUiThread(new Runnable() {
            public void run() {
                if(errorCode == 111111){
                }
                else{
                }
                AlertDialog.Builder builder ;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder = new AlertDialog.Builder(AddObservation.this, R.style.dialog_abb_theme);
                else
                    builder = new AlertDialog.Builder(AddObservation.this);
                builder.setTitle("Observation captured")
                        .setMessage("Observation captured , Observation Will Be Added To List When Internet Available")
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        })

                        .setIcon(android.R.drawable.ic_menu_info_details);
                final AlertDialog alert = builder.create();
                // The dialog can't be cancelled by back or an outside touch, so OK is the only way
                // out, and OK closes the screen.
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }

        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
