/*
 * Runs a form screen that records a safety inspection with a photo and stores it for a later
 * upload. Cascading spinners are rebuilt from the definitions held in the global model: location
 * type, then location, then entity, and separately hazard type, then subtype. Each selected index
 * is kept in integer preferences, and a change resets the levels below it to 0. After the location
 * lists are rebuilt, getResPerson asks the server for the responsible person, safety coordinator
 * and line manager of the chosen entity. On submit the text fields and the saved image are
 * checked, an AddObservationData is built, and it is appended to a local list that is persisted as
 * JSON.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrevo.smartfactory.R;
import com.zenrevo.smartfactory.adapters.SotAssignedAdapter;
import com.zenrevo.smartfactory.adapters.SpinnerAdapter;
import com.zenrevo.smartfactory.api.APIClient;
import com.zenrevo.smartfactory.api.APIConstants;
import com.zenrevo.smartfactory.cusomtviews.DelayAutoCompleteTextView;
import com.zenrevo.smartfactory.model.AddObservationData;
import com.zenrevo.smartfactory.model.AssignedData;
import com.zenrevo.smartfactory.model.GetRespPerData;
import com.zenrevo.smartfactory.model.RespPerData;
import com.zenrevo.smartfactory.model.SOTDefinitionData;
import com.zenrevo.smartfactory.utilities.Utils;
import com.bumptech.glide.Glide;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.myhexaville.smartimagepicker.OnImagePickedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives the due date through onDateSet and the chosen photo through onImagePicked, so both the
 * date dialog and the image picker call back into this activity.
 */
public class SotAddObservation extends AbbActivity implements DatePickerDialog.OnDateSetListener, OnImagePickedListener {
    AppCompatSpinner locationsSpinner, factoriesSpinner, severitySpinner, locationTypeSpinner;
    AppCompatSpinner hazardTypeSpinner, hazardSpinner;
    TextView location, severity, factory, locationType, hazardType, hazard, subjectText, placeText, descText, descImge;
    AppCompatEditText dueDate, subjectValue, placeValue, description;
    Button addObservation;
    ImageView addImage, observeImage, imageVw;
    /**
     * Milliseconds of the chosen due date. It stays 0 while no valid date is chosen, is reset to 0
     * when a past date is rejected, and is sent as the planned closure.
     */
    long selectedDate = 0;
    /**
     * Request code checked in onActivityResult; only a result carrying it, with RESULT_OK, is
     * re-read and resized from imageFileUri.
     */
    static final int REQUEST_IMAGE_CAPTURE = 200;
    /**
     * FileProvider URI for imageFile, set in onImagePicked and read by the capture branch of
     * onActivityResult.
     */
    Uri imageFileUri = null;
    Bitmap rBitmap;
    RelativeLayout rootView;
    /**
     * Resized JPEG of the current photo. Submission requires that it exists, and only its file
     * name goes into the saved observation.
     */
    File imageFile;
    /**
     * This and the next four fields are spinner positions reloaded from preferences on every
     * rebuild; they are used as array and list indices, so each must lie within the range of its
     * list.
     */
    Integer selectedLocType;
    Integer selectedFactory;
    Integer selectedLoc;
    Integer selectedHazardType;
    Integer selectedHazard;
    SpinnerAdapter factoryAdapter;
    SpinnerAdapter locationTypeAdapter;
    SpinnerAdapter locationAdapter;
    SpinnerAdapter severotyAdapter;
    SpinnerAdapter hazardTypeAdapter;
    SpinnerAdapter hazardAdapter;
    SotAssignedAdapter assignAdapter;
    ProgressDialog progressDialog;
    ArrayList<SOTDefinitionData.HazardSubTypes> hazardSubTypes = new ArrayList<>();
    ImagePicker imagePicker;
    /**
     * Output directory for photos. launchCamera sets it, so it must run before onImagePicked
     * builds imageFile inside it.
     */
    File abbObsDirFile;
    /**
     * Id of the selected entity, which may be a factory, service station, warehouse, office or
     * customer site; getResPerson sets it by name lookup.
     */
    String factId;
    /**
     * Id of the selected location type, set only when it matches one of the five branches in
     * getlistData.
     */
    String locTypeID;
    DatePickerDialog datePickerDialog;


    /**
     * The severity is submitted as the chosen string itself, not as an index.
     */
    String[] severitiStings = {"Low", "Medium", "High"};
    ProgressBar usersLoading;

    DelayAutoCompleteTextView assignedEditText;
    /**
     * These three ids are filled only by a successful getResPerson response and stay empty strings
     * until then.
     */
    String respPerID = "";
    String sftyCordID = "";
    String lineMngrID = "";
    TextView assignValue;
    /**
     * Due date text in dd/MM/yyyy form, built by onDateSet.
     */
    String dueDateValue = "";

    /**
     * Request code shared by both permission requests and matched in onRequestPermissionsResult.
     */
    final int permRequest = 4523;
    List<String> locationTypesList = new ArrayList<String>();
    /**
     * locationsdataList and locationIdList are parallel: the name and id of one location share an
     * index. The same holds for factoriesdataList and factIdList.
     */
    List<String> locationsdataList = new ArrayList<String>();
    List<String> factoriesdataList = new ArrayList<String>();
    List<String> hazardTypesList = new ArrayList<String>();
    List<String> hazardList = new ArrayList<String>();
    List<String> locationIdList = new ArrayList<String>();
    List<String> factIdList = new ArrayList<String>();
    /**
     * Each comparator orders by name with String.compareTo, which is case-sensitive: "Zeta" sorts
     * before "alpha" because 'Z' (90) is below 'a' (97).
     */
    public static Comparator<SOTDefinitionData.Locations> locComparator = new Comparator<SOTDefinitionData.Locations>() {
        public int compare(SOTDefinitionData.Locations s1, SOTDefinitionData.Locations s2) {

            String locname1 = s1.getLocName();
            String locname2 = s2.getLocName();

            //ascending order
            return locname1.compareTo(locname2);
        }
    };

    public static Comparator<SOTDefinitionData.Factories> factComparator = new Comparator<SOTDefinitionData.Factories>() {
        public int compare(SOTDefinitionData.Factories f1, SOTDefinitionData.Factories f2) {

            String factname1 = f1.getFacName();
            String factname2 = f2.getFacName();

            //ascending order
            return factname1.compareTo(factname2);
        }
    };
    /**
     * Entities of the selected location are gathered here, one list per location type, and sorted
     * by name before their names and ids are copied out.
     */
    ArrayList<SOTDefinitionData.Factories> factList = new ArrayList<>();

    public static Comparator<SOTDefinitionData.Servstations> servComparator = new Comparator<SOTDefinitionData.Servstations>() {
        public int compare(SOTDefinitionData.Servstations s1, SOTDefinitionData.Servstations s2) {

            String servicename1 = s1.getSsName();
            String servicename2 = s2.getSsName();

            //ascending order
            return servicename1.compareTo(servicename2);
        }
    };
    ArrayList<SOTDefinitionData.Servstations> servList = new ArrayList<>();

    public static Comparator<SOTDefinitionData.Offices> offcComparator = new Comparator<SOTDefinitionData.Offices>() {
        public int compare(SOTDefinitionData.Offices o1, SOTDefinitionData.Offices o2) {

            String officename1 = o1.getOffName();
            String officename2 = o2.getOffName();

            //ascending order
            return officename1.compareTo(officename2);
        }
    };
    ArrayList<SOTDefinitionData.Warehouses> wareList = new ArrayList<>();

    public static Comparator<SOTDefinitionData.Custsites> custComparator = new Comparator<SOTDefinitionData.Custsites>() {
        public int compare(SOTDefinitionData.Custsites c1, SOTDefinitionData.Custsites c2) {

            String csitename1 = c1.getcSiteName();
            String csitename2 = c2.getcSiteName();

            //ascending order
            return csitename1.compareTo(csitename2);
        }
    };
    ArrayList<SOTDefinitionData.Custsites> custList = new ArrayList<>();

    public static Comparator<SOTDefinitionData.Warehouses> wareComparator = new Comparator<SOTDefinitionData.Warehouses>() {
        public int compare(SOTDefinitionData.Warehouses w1, SOTDefinitionData.Warehouses w2) {

            String warename1 = w1.getWhName();
            String warename2 = w2.getWhName();

            //ascending order
            return warename1.compareTo(warename2);
        }
    };
    /**
     * offList and locList are emptied by clearAllvalues at the start of each rebuild, because the
     * loops in getlistData only append.
     */
    ArrayList<SOTDefinitionData.Offices> offList = new ArrayList<>();
    ArrayList<SOTDefinitionData.Locations> locList = new ArrayList<>();
    /**
     * Both permissions are requested together before the picker opens.
     */
    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds the grant result of the last permission examined in onRequestPermissionsResult; it
     * decides whether the camera launches.
     */
    boolean isPermitted = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sotaddobs);

        setActionBarStuff(true, false, true, "Add Inspection");
        rootView = findViewById(R.id.sotaddobsmain);
        locationsSpinner = rootView.findViewById(R.id.sotlocspinner);
        factoriesSpinner = rootView.findViewById(R.id.sotfactoryspinner);
        severitySpinner = rootView.findViewById(R.id.sotseverityspinner);

        locationTypeSpinner = rootView.findViewById(R.id.sotloctypespinner);
        hazardTypeSpinner = rootView.findViewById(R.id.sothazardtypespinner);
        hazardSpinner = rootView.findViewById(R.id.sothazardspinner);
        assignedEditText = findViewById(R.id.sotobsassignedspinner);
        usersLoading = findViewById(R.id.sotobsusersloading);

        // The picker gets this activity both as its host and as its listener. Its activity and
        // permission results reach it only through the forwarding calls at the ends of
        // onActivityResult and onRequestPermissionsResult.
        imagePicker = new ImagePicker(this, null, this);

        location = rootView.findViewById(R.id.sotlocation);
        factory = rootView.findViewById(R.id.sotfactory);
        severity = rootView.findViewById(R.id.sotseverity);
        locationType = rootView.findViewById(R.id.sotlocationtype);
        hazardType = rootView.findViewById(R.id.sothazardtype);
        hazard = rootView.findViewById(R.id.sothazard);
        subjectText = rootView.findViewById(R.id.sotsubjecttext);
        subjectValue = rootView.findViewById(R.id.sotsubjectvalue);
        placeText = rootView.findViewById(R.id.sotplacetext);
        placeValue = rootView.findViewById(R.id.sotplacevalue);

        descText = rootView.findViewById(R.id.sotdesctext);
        descImge = rootView.findViewById(R.id.sotdescimg);
        description = rootView.findViewById(R.id.sotobservationdesc);

        addImage = rootView.findViewById(R.id.sotaddbeforeimagetake);
        observeImage = rootView.findViewById(R.id.sotobserveimage);
        addObservation = rootView.findViewById(R.id.sotaddabove);
        dueDate = rootView.findViewById(R.id.sotduedate);
        subjectText.setTypeface(Utils.regTypeFace);
        placeText.setTypeface(Utils.regTypeFace);
        descText.setTypeface(Utils.regTypeFace);
        descImge.setTypeface(Utils.regTypeFace);
        subjectValue.setTypeface(Utils.medTypeFace);
        placeValue.setTypeface(Utils.medTypeFace);
        description.setTypeface(Utils.medTypeFace);
        addObservation.setTypeface(Utils.medTypeFace);
        assignedEditText.setTypeface(Utils.medTypeFace);
        location.setTypeface(Utils.regTypeFace);
        severity.setTypeface(Utils.regTypeFace);
        factory.setTypeface(Utils.regTypeFace);
        locationType.setTypeface(Utils.regTypeFace);
        hazardType.setTypeface(Utils.regTypeFace);
        hazard.setTypeface(Utils.regTypeFace);


        imageVw = rootView.findViewById(R.id.sotloaderimage);
        // The animated loader shown by this ImageView serves as the busy indicator for
        // showProgressBar, hideProgressBar and the server call in getResPerson.
        Glide.with(this).load(R.mipmap.loader).into(imageVw);


        // Each required label is built as HTML with a red asterisk: "Subject" becomes a black font
        // span, a space, then a red "*" span, which Html.fromHtml turns into styled text.
        String subtxt = "Subject";
        String rcolor = "#FF000F"; // red color
        subtxt = getColoredSpanned(subtxt, "#000000");
        subtxt = subtxt + " " + getColoredSpanned("*", rcolor);
        subjectText.setText(Html.fromHtml(subtxt));

        String dscttxt = "Area";
        String dsctcolor = "#FF000F"; // red color
        dscttxt = getColoredSpanned(dscttxt, "#000000");
        dscttxt = dscttxt + " " + getColoredSpanned("*", dsctcolor);
        placeText.setText(Html.fromHtml(dscttxt));



        String rstxt = "Description";
        String rscolor = "#FF000F"; // red color
        rstxt = getColoredSpanned(rstxt, "#000000");
        rstxt = rstxt + " " + getColoredSpanned("*", rscolor);
        descText.setText(Html.fromHtml(rstxt));
        progressDialog = new ProgressDialog(this);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the permission flow first; the picker opens only after the
                // permissions come back granted, or at once below Android M.
                checkRuntimePermissionAndLaunchCamera();
            }
        });
        dueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //call the calender for today date
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(SotAddObservation.this, R.style.DatePickerDialogTheme, SotAddObservation.this, year, month, day);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 2000);
                datePickerDialog.show();
            }
        });
        addObservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validates the form and, if it passes, stores the observation through
                // UploadImage.
                addObservationWithImage();
            }
        });
        // The autocomplete field shows this progress bar while its suggestions load.
        assignedEditText.setLoadingIndicator(usersLoading);

        assignAdapter = new SotAssignedAdapter(this, android.R.layout.simple_dropdown_item_1line);
        assignedEditText.setAdapter(assignAdapter);
        // The adapter keeps a reference to this activity.
        assignAdapter.setAddObservationActivity(this);
        Utils.getGlobalModel().getTokenData().getInnerTokenData().getMUserInfo().getMDisplayableId();
        assignedEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field makes it focusable and focused, so typing can start and
                // suggestions can appear.
                assignedEditText.setFocusable(true);
                assignedEditText.requestFocus();
            }
        });
        assignedEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        assignedEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the tapped row from the global assigned list, which assumes that list has
                // the same order as the adapter's rows.
                ArrayList<AssignedData> assignedDataList = Utils.getGlobalModel().getAssignedDataList();
                assignedEditText.setText(assignedDataList.get(i).getAssignedMail());
            }
        });
        assignedEditText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The location spinners are built before the hazard spinners; setUpDefaultData also starts
        // the first responsible-person request.
        setUpDefaultData();
        gethazardData();
    }

    /**
     * Wraps text in a font tag without escaping. For example, ("*", "#FF000F") gives <font
     * color=#FF000F>*</font>.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The Calendar starts at the current time of day and only the date fields are replaced.
        // Picking today therefore gives roughly now, which passes the check against now minus 2000
        // ms.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        long currentTime = Calendar.getInstance().getTimeInMillis() - 2000;
        selectedDate = cal.getTimeInMillis();
        // A past date shows a toast, reopens the picker through performClick and leaves
        // selectedDate at 0.
        if (selectedDate < currentTime) {
            Toast.makeText(this, "Invalid date, please try again", Toast.LENGTH_LONG).show();
            dueDate.performClick();
            selectedDate = 0;
            return;
        } else {
            datePickerDialog.dismiss();
            String monthStr, dayStr;
            // The picker's month is zero-based. Month index 0 becomes "01" and day 7 becomes "07",
            // so every date gets two-digit day and month parts.
            month = month + 1;
            if (month < 10) {
                monthStr = "0" + month;
            } else {
                monthStr = month + "";
            }
            if (day < 10) {
                dayStr = "0" + day;
            } else {
                dayStr = day + "";
            }
            dueDateValue = "";
            dueDateValue = dueDateValue + dayStr + "/" + monthStr + "/" + year;
            dueDate.setText(dueDateValue);
        }
    }

    void setUpDefaultData() {

        // Fills the lists and reads the saved indices first, because the adapters below are
        // created from them and the spinners are set to those indices.
        getlistData(false);
        locationTypeAdapter = new SpinnerAdapter(
                getApplicationContext(),
                R.layout.spinner_list_item
        );
        locationTypeAdapter.addAll(locationTypesList);
        locationTypeAdapter.setDropDownViewResource(R.layout.spinner_item);
        locationTypeSpinner.setAdapter(locationTypeAdapter);
        locationTypeSpinner.setSelection(selectedLocType, false);

        locationAdapter = new SpinnerAdapter(
                getApplicationContext(),
                R.layout.spinner_list_item
        );
        locationAdapter.addAll(locationsdataList);
        locationAdapter.setDropDownViewResource(R.layout.spinner_item);
        locationsSpinner.setAdapter(locationAdapter);
        locationsSpinner.setSelection(selectedLoc, false);

        severotyAdapter = new SpinnerAdapter(
                getApplicationContext(),
                R.layout.spinner_list_item
        );
        severotyAdapter.addAll(severitiStings);
        severotyAdapter.setDropDownViewResource(R.layout.spinner_item);
        severitySpinner.setAdapter(severotyAdapter);


        factoryAdapter = new SpinnerAdapter(
                getApplicationContext(),
                R.layout.spinner_list_item
        );
        factoryAdapter.addAll(factoriesdataList);
        factoryAdapter.setDropDownViewResource(R.layout.spinner_item);
        factoriesSpinner.setAdapter(factoryAdapter);
        factoriesSpinner.setSelection(selectedFactory, false);

        // Changing the location type resets the saved location and entity to 0 before the rebuild,
        // so an index from the old type is never used against the new lists.
        locationTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.writeIntPref("locationType", position);
                Utils.writeIntPref("sotfactoryLocation", 0);
                Utils.writeIntPref("sotfactoryName", 0);
                changeSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Changing the location resets only the entity index; the location type stays.
        locationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.writeIntPref("sotfactoryLocation", position);
                Utils.writeIntPref("sotfactoryName", 0);
                changeSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        factoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the entity keeps both upper levels, but the lists are still rebuilt and
                // getResPerson runs again for the new entity.
                Utils.writeIntPref("sotfactoryName", position);

                changeSpinner();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Runs after the adapters exist, because getResPerson reads the selected entity from
        // factoryAdapter.
        getResPerson();
    }

    // Remove duplicate locations
    void removeDuplicates() {
        // Sorting by name first means the names keep sorted order and, for a repeated id, the
        // first copy in name order is the one kept. The method only appends, so the lists must be
        // cleared beforehand.
        Collections.sort(locList, locComparator);
        // A location is kept once per id, so names and ids stay paired by position.
        LinkedHashSet<String> hs = new LinkedHashSet<>();
        for (int i = 0; i < locList.size(); i++) {
            if (hs.add(locList.get(i).getLocId())) {
                locationsdataList.add(locList.get(i).getLocName());
                locationIdList.add(locList.get(i).getLocId());
            }
        }
    }

    /**
     * Rebuilds every location list from the saved indices. With isChange false it only fills the
     * lists; with isChange true it also refills the three adapters, reapplies the selections and
     * fetches the responsible person again. When the global model or its definitions are missing,
     * it returns with the lists left empty.
     */
    void getlistData(Boolean isChange) {
        selectedLocType = Utils.readIntegerPref("locationType");
        selectedLoc = Utils.readIntegerPref("sotfactoryLocation");
        selectedFactory = Utils.readIntegerPref("sotfactoryName");
        // Clears every list first, since all the loops below only append.
        clearAllvalues();


        SOTDefinitionData.Defs defsObj = null;
        if (Utils.getGlobalModel() != null && Utils.getGlobalModel().getSotDefinitionData() != null) {
            defsObj = Utils.getGlobalModel().getSotDefinitionData().getDefs();

            if (defsObj == null) {
                return;
            }
            for (int i = 0; i < defsObj.getLocationTypes().length; i++) {
                locationTypesList.add(defsObj.getLocationTypes()[i].getLocTypeName());
            }
            // The label TextView held in the factory field shows the selected location type name.
            factory.setText(locationTypesList.get(selectedLocType).toString());
            // Each branch collects the locations that own at least one entity of that type, adds
            // one copy per matching entity, then dedupes. For example, with station s1 and s2 at
            // location B and s3 at A, locList becomes B, B, A, and after sorting and deduping the
            // names are A, B. With selectedLoc 1, s1 and s2 are listed. If no location has an
            // entity, locationIdList is empty and the get(selectedLoc) call throws
            // IndexOutOfBoundsException.
            if (defsObj.getLocationTypes()[selectedLocType].getLocTypeId().equalsIgnoreCase("fact")) {
                locTypeID = defsObj.getLocationTypes()[selectedLocType].getLocTypeId();
                for (int i = 0; i < defsObj.getFactories().length; i++) {
                    for (int j = 0; j < defsObj.getLocations().length; j++) {
                        if (defsObj.getFactories()[i].getLocId().equalsIgnoreCase(defsObj.getLocations()[j].getLocId())) {
                            locList.add(defsObj.getLocations()[j]);
                        }

                    }
                }
                removeDuplicates();
                for (int i = 0; i < defsObj.getFactories().length; i++) {
                    if (defsObj.getFactories()[i].getLocId().equalsIgnoreCase(locationIdList.get(selectedLoc))) {
                        factList.add(defsObj.getFactories()[i]);
                    }
                }
                Collections.sort(factList, factComparator);
                for (int i = 0; i < factList.size(); i++) {
                    factIdList.add(factList.get(i).getFacId());
                    factoriesdataList.add(factList.get(i).getFacName());
                }
            } else if (defsObj.getLocationTypes()[selectedLocType].getLocTypeId().equalsIgnoreCase("serv")) {
                locTypeID = defsObj.getLocationTypes()[selectedLocType].getLocTypeId();
                for (int i = 0; i < defsObj.getServstations().length; i++) {
                    for (int j = 0; j < defsObj.getLocations().length; j++) {
                        if (defsObj.getServstations()[i].getLocId().equalsIgnoreCase(defsObj.getLocations()[j].getLocId())) {
                            locList.add(defsObj.getLocations()[j]);
                        }

                    }
                }
                removeDuplicates();
                for (int i = 0; i < defsObj.getServstations().length; i++) {
                    if (defsObj.getServstations()[i].getLocId().equalsIgnoreCase(locationIdList.get(selectedLoc))) {
                        servList.add(defsObj.getServstations()[i]);
                    }
                }
                Collections.sort(servList, servComparator);
                for (int i = 0; i < servList.size(); i++) {
                    factIdList.add(servList.get(i).getSsId());
                    factoriesdataList.add(servList.get(i).getSsName());
                }
            } else if (defsObj.getLocationTypes()[selectedLocType].getLocTypeId().equalsIgnoreCase("ware")) {
                locTypeID = defsObj.getLocationTypes()[selectedLocType].getLocTypeId();
                for (int i = 0; i < defsObj.getWarehouses().length; i++) {
                    for (int j = 0; j < defsObj.getLocations().length; j++) {
                        if (defsObj.getWarehouses()[i].getLocId().equalsIgnoreCase(defsObj.getLocations()[j].getLocId())) {
                            locList.add(defsObj.getLocations()[j]);
                        }

                    }
                }
                removeDuplicates();
                for (int i = 0; i < defsObj.getWarehouses().length; i++) {
                    if (defsObj.getWarehouses()[i].getLocId().equalsIgnoreCase(locationIdList.get(selectedLoc))) {
                        wareList.add(defsObj.getWarehouses()[i]);
                    }
                }
                Collections.sort(wareList, wareComparator);
                for (int i = 0; i < wareList.size(); i++) {
                    factIdList.add(wareList.get(i).getWhId());
                    factoriesdataList.add(wareList.get(i).getWhName());
                }
            } else if (defsObj.getLocationTypes()[selectedLocType].getLocTypeId().equalsIgnoreCase("offc")) {
                locTypeID = defsObj.getLocationTypes()[selectedLocType].getLocTypeId();
                for (int i = 0; i < defsObj.getOffices().length; i++) {
                    for (int j = 0; j < defsObj.getLocations().length; j++) {
                        if (defsObj.getOffices()[i].getLocId().equalsIgnoreCase(defsObj.getLocations()[j].getLocId())) {
                            locList.add(defsObj.getLocations()[j]);
                        }

                    }
                }
                removeDuplicates();
                for (int i = 0; i < defsObj.getOffices().length; i++) {
                    if (defsObj.getOffices()[i].getLocId().equalsIgnoreCase(locationIdList.get(selectedLoc))) {
                        offList.add(defsObj.getOffices()[i]);
                    }
                }
                Collections.sort(offList, offcComparator);
                for (int i = 0; i < offList.size(); i++) {
                    factIdList.add(offList.get(i).getOffId());
                    factoriesdataList.add(offList.get(i).getOffName());
                }
            } else if (defsObj.getLocationTypes()[selectedLocType].getLocTypeId().equalsIgnoreCase("custsite")) {
                locTypeID = defsObj.getLocationTypes()[selectedLocType].getLocTypeId();
                for (int i = 0; i < defsObj.getCustsites().length; i++) {
                    for (int j = 0; j < defsObj.getLocations().length; j++) {
                        if (defsObj.getCustsites()[i].getLocId().equalsIgnoreCase(defsObj.getLocations()[j].getLocId())) {
                            locList.add(defsObj.getLocations()[j]);
                        }

                    }
                }
                removeDuplicates();
                for (int i = 0; i < defsObj.getCustsites().length; i++) {
                    if (defsObj.getCustsites()[i].getLocId().equalsIgnoreCase(locationIdList.get(selectedLoc))) {
                        custList.add(defsObj.getCustsites()[i]);
                    }
                }
                Collections.sort(custList, custComparator);
                for (int i = 0; i < custList.size(); i++) {
                    factIdList.add(custList.get(i).getcSiteId());
                    factoriesdataList.add(custList.get(i).getcSiteName());
                }
            }
        } else {
            return;
        }
        // On a change, the adapters are refilled rather than replaced, so the spinners keep their
        // listeners.
        if (isChange) {
            locationTypeAdapter.clear();
            locationAdapter.clear();
            factoryAdapter.clear();
            locationTypeAdapter.addAll(locationTypesList);
            locationAdapter.addAll(locationsdataList);
            factoryAdapter.addAll(factoriesdataList);
            locationTypeSpinner.setSelection(selectedLocType, false);
            locationsSpinner.setSelection(selectedLoc, false);
            factoriesSpinner.setSelection(selectedFactory, false);
            // Refreshes the assigned people for the newly selected entity.
            getResPerson();
        }


    }

    /**
     * Resets all list state that getlistData fills, including the per-type entity lists, so
     * nothing carries over from the previous selection.
     */
    void clearAllvalues() {
        locationTypesList.clear();
        factoriesdataList.clear();
        factIdList.clear();
        locationsdataList.clear();
        locationIdList.clear();
        factList.clear();
        locList.clear();
        custList.clear();
        servList.clear();
        wareList.clear();
        offList.clear();
    }

    void changeSpinner() {
        // Every spinner listener goes through here, so a rebuild always runs in refresh mode.
        getlistData(true);
    }


    void gethazardData() {
        // Fills the hazard lists and reads the saved indices before the adapters are created from
        // them.
        gethazardList(false);

        hazardTypeAdapter = new SpinnerAdapter(
                getApplicationContext(),
                R.layout.spinner_list_item
        );
        hazardTypeAdapter.addAll(hazardTypesList);
        hazardTypeAdapter.setDropDownViewResource(R.layout.spinner_item);
        hazardTypeSpinner.setAdapter(hazardTypeAdapter);
        hazardTypeSpinner.setSelection(selectedHazardType, false);

        hazardAdapter = new SpinnerAdapter(
                getApplicationContext(),
                R.layout.spinner_list_item
        );
        hazardAdapter.addAll(hazardList);
        hazardAdapter.setDropDownViewResource(R.layout.spinner_item);
        hazardSpinner.setAdapter(hazardAdapter);
        hazardSpinner.setSelection(selectedHazard, false);

        hazardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new hazard type resets the saved subtype to 0, because the subtypes of the old
                // type do not apply to the new one.
                Utils.writeIntPref("hazardType", position);
                Utils.writeIntPref("hazard", 0);
                gethazardList(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        hazardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.writeIntPref("hazard", position);
                gethazardList(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Reads the saved hazard indices and rebuilds the type names plus the subtype names of the
     * selected type. In refresh mode it refills both adapters but, unlike getlistData, it does not
     * reapply the spinner selections.
     */
    void gethazardList(Boolean isChange) {
        selectedHazardType = Utils.readIntegerPref("hazardType");
        selectedHazard = Utils.readIntegerPref("hazard");
        hazardTypesList.clear();
        hazardList.clear();

        SOTDefinitionData.Defs defsObj = null;
        if (Utils.getGlobalModel() != null && Utils.getGlobalModel().getSotDefinitionData() != null) {
            defsObj = Utils.getGlobalModel().getSotDefinitionData().getDefs();

            if (defsObj == null) {
                return;
            }
            for (int i = 0; i < defsObj.getHazardTypes().length; i++) {
                hazardTypesList.add(defsObj.getHazardTypes()[i].getHzName());
            }
            // The subtypes come from the type at selectedHazardType, which must be a valid index
            // into the hazard types.
            hazardSubTypes = new ArrayList<SOTDefinitionData.HazardSubTypes>(Arrays.asList(defsObj.getHazardTypes()[selectedHazardType].getHzSubTypes()));
            for (int j = 0; j < hazardSubTypes.size(); j++) {
                hazardList.add(hazardSubTypes.get(j).getHzSubTypeName());
            }
            if (isChange) {
                hazardTypeAdapter.clear();
                hazardAdapter.clear();
                hazardTypeAdapter.addAll(hazardTypesList);
                hazardAdapter.addAll(hazardList);
            }
        }


    }

    /**
     * Does nothing when offline, leaving the assigned field and the three ids as they were.
     */
    void getResPerson() {
        if (!Utils.isNetworkAvailable())
            return;
        String userMail = Utils.getGlobalModel().getTokenData().getInnerTokenData().getMUserInfo().getMDisplayableId();
        // The entity id is found by matching the selected display name against factoriesdataList
        // without regard to case; if two entities share a name, the last match wins.
        String selFact = factoryAdapter.getItem(factoriesSpinner.getSelectedItemPosition());
        for (int i = 0; i < factoriesdataList.size(); i++) {
            if (factoriesdataList.get(i).equalsIgnoreCase(selFact)) {
                factId = factIdList.get(i);
            }
        }

        GetRespPerData respBody = new GetRespPerData();
        respBody.setWeb_key(Utils.getGlobalModel().getSotDefinitionData().getWeb_key());
        respBody.setUserId(userMail);
        respBody.setLoctypeId(locTypeID);
        respBody.setEntityId(factId);
        Utils.getGson().toJson(respBody);
        // The loader becomes visible here and both Retrofit callbacks hide it again.
        imageVw.setVisibility(View.VISIBLE);
        Call<RespPerData> respPerDataCall = APIClient.getSotAPIInterface().getrespperson("application/json", "*/*",
                respBody);
        // enqueue runs the request asynchronously, and Retrofit on Android delivers both callbacks
        // on the main thread, so they may update views directly.
        respPerDataCall.enqueue(new retrofit2.Callback<RespPerData>() {
            @Override
            public void onResponse(Call<RespPerData> call, Response<RespPerData> response) {
                try {
                    // The fields are filled only on HTTP 200 with status "OK". A missing nested
                    // person throws, and the catch only logs it, leaving the fields as they were.
                    if (response.code() == HttpsURLConnection.HTTP_OK) {
                        if (response.body().getStatus().equals("OK")) {
                            assignedEditText.setText(response.body().getRespPerson().getRespPerEmail().toString());
                            respPerID = response.body().getRespPerson().getRespPerEmail().toString();
                            sftyCordID = response.body().getSftyCoordinator().getRespPerEmail().toString();
                            lineMngrID = response.body().getLineManager().getRespPerEmail().toString();


                        }

                    } else {
                        response.errorBody().string();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
                hideProgressBar();
            }

            @Override
            public void onFailure(Call<RespPerData> call, Throwable t) {
                hideProgressBar();

            }
        });

    }

    public void showProgressBar(String title, String body) {

        // Brings the loader to the front so it draws over the form.
        imageVw.bringToFront();
        imageVw.setVisibility(View.VISIBLE);

    }

    public void hideProgressBar() {
        // Also dismisses the progress dialog if it happens to be showing, so one call clears both
        // indicators.
        imageVw.setVisibility(View.GONE);
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Checks run in order and only the first failure is reported: with subject and area both
     * empty, only "Please Add Subject" is shown. A field holding only spaces counts as filled.
     */
    void addObservationWithImage() {
        if (subjectValue.getText().toString().length() <= 0) {
            Toast.makeText(getApplicationContext(), "Please Add Subject", Toast.LENGTH_SHORT).show();
        } else if (placeValue.getText().toString().length() <= 0) {
            Toast.makeText(getApplicationContext(), "Please Add Area", Toast.LENGTH_SHORT).show();
        } else if (description.getText().toString().length() <= 0) {
            Toast.makeText(getApplicationContext(), "Please Add Description", Toast.LENGTH_SHORT).show();
        } else if (imageFile != null && imageFile.exists()) {
            UploadImage();
        } else {
            Toast.makeText(getApplicationContext(), "Please Add Picture", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the observation from the form and returns null with a toast if a text field is empty.
     * If the definitions are absent, defsObj stays null and the dereference below throws, which
     * UploadImage reports.
     */
    AddObservationData prepareDataAndSubmit() {
        if (subjectValue.getText().toString().length() <= 0) {
            Toast.makeText(getApplicationContext(), "Please Add Subject", Toast.LENGTH_SHORT).show();
            return null;
        } else if (placeValue.getText().toString().length() <= 0) {
            Toast.makeText(getApplicationContext(), "Please Add Area", Toast.LENGTH_SHORT).show();
            return null;
        } else if (description.getText().toString().length() <= 0) {
            Toast.makeText(getApplicationContext(), "Please Add Description", Toast.LENGTH_SHORT).show();
            return null;
        }
        SOTDefinitionData.Defs defsObj = null;
        if (Utils.getGlobalModel() != null && Utils.getGlobalModel().getSotDefinitionData() != null)
            defsObj = Utils.getGlobalModel().getSotDefinitionData().getDefs();
        hazardSubTypes = new ArrayList<SOTDefinitionData.HazardSubTypes>(Arrays.asList(defsObj.getHazardTypes()[selectedHazardType].getHzSubTypes()));

        for (int j = 0; j < hazardSubTypes.size(); j++) {
            hazardList.add(hazardSubTypes.get(j).getHzSubTypeName());
        }
        // Whatever text the assigned field holds is sent as the responsible id, whether the server
        // filled it or the user typed it.
        String respId = assignedEditText.getText().toString();
        String severityVal = severotyAdapter.getItem(severitySpinner.getSelectedItemPosition());
        String hzSubTypeId = "";
        String hzTypeId = "";
        String hzType = hazardTypeAdapter.getItem(hazardTypeSpinner.getSelectedItemPosition());
        String hzSubType = hazardAdapter.getItem(hazardSpinner.getSelectedItemPosition());
        // Hazard ids are resolved by matching names without regard to case. If nothing matches,
        // the id stays an empty string; if several match, the last one wins.
        for (int k = 0; k < defsObj.getHazardTypes().length; k++) {
            if (defsObj.getHazardTypes()[k].getHzName().equalsIgnoreCase(hzType)) {
                hzTypeId = defsObj.getHazardTypes()[k].getHzTypeId();
                ArrayList<SOTDefinitionData.HazardSubTypes> subTypes = new ArrayList<SOTDefinitionData.HazardSubTypes>(
                        Arrays.asList(defsObj.getHazardTypes()[k].getHzSubTypes()));
                for (int n = 0; n < subTypes.size(); n++) {
                    if (subTypes.get(n).getHzSubTypeName().equalsIgnoreCase(hzSubType)) {
                        hzSubTypeId = subTypes.get(n).getHzSubTypeId();
                    }
                }

            }
        }
        AddObservationData obsData = new AddObservationData();
        // SaveObj is an inner class, so it is created through the enclosing obsData instance.
        AddObservationData.SaveObj saveObj = obsData.new SaveObj();
        // The observation date is the moment of submission, in milliseconds.
        Long dateObs = Calendar.getInstance().getTimeInMillis();
        saveObj.setObstype("safety");
        saveObj.setZone("inabb");
        saveObj.setPlace(placeValue.getText().toString());
        saveObj.setSubject(subjectValue.getText().toString());
        saveObj.setDetails(description.getText().toString() + "\n");
        saveObj.setDateofobs(dateObs);
        // The factory reference is left empty; the location type id and entity id below identify
        // the place.
        saveObj.setFactory_ref("");
        saveObj.setLocTypeId(locTypeID);
        saveObj.setEntityId(factId);
        saveObj.setHzSubTypeId(hzSubTypeId);
        saveObj.setHzTypeId(hzTypeId);
        saveObj.setRespid(respId);

        saveObj.setSftyCoordinatorId(sftyCordID);
        saveObj.setLineManagerId(lineMngrID);


        saveObj.setSeverity(severityVal);
        // Only the file name is stored; the JPEG itself stays in the photo directory.
        saveObj.setBeforesnap(imageFile.getName());
        saveObj.setActiondetails("");
        saveObj.setActiontakenby("");
        saveObj.setAftersnap("");
        // A new observation starts open, with closure fields empty or 0, and syncState 0.
        saveObj.setDateofclosure(0L);
        // Sends 0 when no due date was chosen.
        saveObj.setPlannedclosure(selectedDate);
        saveObj.setStatus("open");

        saveObj.setSyncState(0);
        obsData.setSaveObj(saveObj);
        obsData.setWeb_key(Utils.getGlobalModel().getSotDefinitionData().getWeb_key());
        return obsData;
    }

    /**
     * Appends to the in-memory list, then writes the whole list as JSON under "localobs", so the
     * pending data is kept outside memory for a later upload.
     */
    public void addObservtionToSyncListAndPush(AddObservationData obsData) {
        Utils.getGlobalModel().addLocalObsData(obsData);
        //Enable sync flag and store the pending data
        Utils.writeBooleanPref("isSOTUpload", true);
        Utils.writeStringPref("localobs", Utils.getGson().toJson(Utils.getGlobalModel().getLocalObsData()));
        Toast.makeText(getApplicationContext(), "Inspection will be synced in background", Toast.LENGTH_LONG).show();

    }

    /**
     * Offline path. It stores the list the same way but does not set the "isSOTUpload" flag, and
     * it ends with a dialog instead of closing at once.
     */
    public void syncObseravationOnFail(AddObservationData obsData) {
        Utils.getGlobalModel().addLocalObsData(obsData);
        Utils.writeStringPref("localobs", Utils.getGson().toJson(Utils.getGlobalModel().getLocalObsData()));
        showObservationAddMessage(111111);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Hides the keyboard before leaving so it does not stay open over the previous
                // screen.
                hideKeyBoard();
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    void hideKeyBoard() {
        // Uses the root view's window token, since hiding the keyboard needs a token and not a
        // particular focused view.
        View viewTree = findViewById(android.R.id.content).getRootView();
        if (viewTree != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    viewTree.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-reads the image at imageFileUri, resizes it to APIConstants.IMAGE_WIDTH and
        // overwrites imageFile as a JPEG, then shows it in the preview.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            observeImage.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.GONE);
            try {
                //Resize the captured image and write it back to the file
                Bitmap inBit = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null, null);
                rBitmap = Utils.resizeBitmap(inBit, APIConstants.IMAGE_WIDTH);
                FileOutputStream out = new FileOutputStream(imageFile);
                rBitmap.compress(Bitmap.CompressFormat.JPEG, APIConstants.IMAGE_QUALITY, out);
                observeImage.setImageBitmap(rBitmap);
                rBitmap = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
        // The picker receives every result, including one already handled by the branch above.
        imagePicker.handleActivityResult(resultCode, requestCode, data);
    }

    private void launchCamera() {
        // Deletes the previous photo, so only the latest one for this form stays on disk.
        if (imageFile != null && imageFile.exists()) {
            imageFile.delete();
            imageFile = null;
        }
        // Photos go in a fixed folder under the external storage root, which is why the storage
        // permission is requested.
        String filePath=Environment.getExternalStorageDirectory().toString() +
                File.separator + "abb_smartfactory";
        abbObsDirFile = new File(filePath);
        if (!abbObsDirFile.exists()) {
            try {
                abbObsDirFile.mkdirs();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Opens the image picker; the chosen image arrives in onImagePicked.
        imagePicker.choosePicture(true);

    }

    @Override
    public void onImagePicked(Uri imageUri) {
        try {
            //Resize the picked image and store it in the app directory
            // Characters other than letters, digits and underscore in the subject become
            // underscores. Example: "Oil leak!" becomes "ABB_OBS_Oil_leak__" followed by the
            // millisecond time and ".jpg".
            imageFile = new File(abbObsDirFile,
                    "ABB_OBS_" + subjectValue.getText().toString().replaceAll("[^A-Za-z0-9_]", "_") + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            // FileProvider only resolves a file under this authority if it matches a provider
            // declared in the manifest, with a path covering the photo directory.
            imageFileUri = FileProvider.getUriForFile(this, "com.zenrevo.smartfactory.provider", imageFile);
            InputStream in = getContentResolver().openInputStream(imageUri);
            Bitmap inBit = BitmapFactory.decodeStream(in, null, null);
            in.close();
            // Scales the bitmap using the shared width constant before compressing it with the
            // shared quality constant.
            rBitmap = Utils.resizeBitmap(inBit, APIConstants.IMAGE_WIDTH);
            FileOutputStream out = new FileOutputStream(imageFile);
            rBitmap.compress(Bitmap.CompressFormat.JPEG, APIConstants.IMAGE_QUALITY, out);
            out.close();
            // Clears the old image and the placeholder background before the new bitmap is shown.
            observeImage.setImageBitmap(null);
            observeImage.setBackgroundResource(0);
           observeImage.setImageBitmap(rBitmap);

            // Drops the field reference once the preview holds the bitmap.
            rBitmap = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true as soon as it meets a granted permission in array order. A request is made, and
     * false returned, only when every listed permission is denied.
     */
    boolean checkLocationPermission() {
        List<String> permissionsNotGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission) == PackageManager
                    .PERMISSION_GRANTED) {
                return true;
            } else {
                permissionsNotGranted.add(permission);
            }
        }
        if (!permissionsNotGranted.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this,
                    permissionsNotGranted.toArray(new String[permissionsNotGranted.size()]),
                    permRequest
            );
            return false;
        }

        return true;
    }

    /**
     * From Android M on, both permissions are always requested. If they are already granted, the
     * system reports that to onRequestPermissionsResult without asking, and the camera launches
     * from there.
     */
    void checkRuntimePermissionAndLaunchCamera() {
        //On Android M and above request the runtime permissions first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    permRequest
            );
        } else {
            launchCamera();
        }
    }

    /**
     * Explains why the permissions are needed; "RE-TRY" starts the request again, and "I'M SURE"
     * only closes the dialog.
     */
    private void alertView() {
        AlertDialog.Builder dialog =
                new AlertDialog.Builder(this)
                        .setTitle("Permission Denied")
                        .setInverseBackgroundForced(true)
                        .setMessage(
                                "Without those permission the app is unable to serve you on this Project. App needs to save image in your external storage and also need to get image from camera or external storage.Are you sure you want to deny this permission?")
                        .setNegativeButton("I'M SURE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                checkRuntimePermissionAndLaunchCamera();

                            }
                        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // permRequest can serve as a case label because it is a final int initialised with a
            // constant.
            case permRequest: {
                for (int i = 0; i < grantResults.length; i++) {
                    String permission = permissions[i];
                    // Overwritten for each result, and the loop stops at the first denial, so the
                    // flag ends true only when every returned result is granted. An empty result
                    // array leaves the previous value.
                    isPermitted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // After a denial, false here means the system will no longer show its own
                        // prompt, so the user is sent to Settings instead of shown the rationale
                        // dialog.
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        if (!showRationale) {
                            //execute when 'never Ask Again' tick and permission dialog not show
                            Toast.makeText(getApplicationContext(), "Go to Settings and Grant the permission For Camera and Storage to use this feature.", Toast.LENGTH_LONG).show();
                        } else {
                            alertView();
                        }
                        break;
                    }
                }
                if (isPermitted) {
                    //Launch camera
                    launchCamera();
                }
            }
        }
        //Let the imagePicker handle the permission result
        imagePicker.handlePermission(requestCode, grantResults);
    }

    private void UploadImage() {
        // The observation is stored locally on both branches. With a network the screen closes at
        // once. Without one, a dialog is shown and the screen closes when it is confirmed. Any
        // exception is reported in a toast, and the screen stays open.
        try {
            // Reached only after addObservationWithImage passed the same three text checks, so the
            // validation here does not return null on this path.
            AddObservationData obsData = prepareDataAndSubmit();
            if (!Utils.isNetworkAvailable()) {
                //no network available sync later
                syncObseravationOnFail(obsData);
            } else {
                addObservtionToSyncListAndPush(obsData);
                //cross out of this activity
                finish();


            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Inspection not added. Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    public void showObservationAddMessage(final int errorCode) {
        // Posts to the UI thread so the dialog can be built from any calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorCode != 111111) {
                }

                AlertDialog.Builder alertDialog;
                // From Lollipop on, the dialog uses the app's dialog theme; older versions get the
                // default builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    alertDialog = new AlertDialog.Builder(SotAddObservation.this, R.style.dialog_abb_theme);
                else
                    alertDialog = new AlertDialog.Builder(SotAddObservation.this);
                alertDialog.setTitle("Inspection captured").setMessage("Inspection captured" +
                        " , Observation Will Be Added To List When Internet Available").setPositiveButton(R.string.OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                finish();
                            }
                        }


                );

                alertDialog.setIcon(android.R.drawable.ic_menu_info_details);

                AlertDialog alert = alertDialog.create();
                // Back presses and outside taps cannot dismiss the dialog, so the screen closes
                // only through OK.
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }
        });

    }

    /**
     * These lifecycle overrides only call the superclass; nothing here is saved or released on
     * pause, stop or destroy.
     */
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

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
