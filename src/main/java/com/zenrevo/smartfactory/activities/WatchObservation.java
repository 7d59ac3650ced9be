/*
 * Detail screen for the currently selected observation. onCreate fills the labelled rows and loads
 * the before picture. It shows the close group only to a user who may close an observation that is
 * not yet closed. Adding an after picture runs three steps in order: the permission request, the
 * picker, then onImagePicked, which sets imageFile. closeObservation later reads imageFile to
 * choose the sync state, writes the whole queue to the "localobs" preference and leaves the
 * sending to the upload service.
 */
package com.zenrevo.smartfactory.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.myhexaville.smartimagepicker.OnImagePickedListener;
import com.zenrevo.smartfactory.R;
import com.zenrevo.smartfactory.api.APIConstants;
import com.zenrevo.smartfactory.model.AddObservationData;
import com.zenrevo.smartfactory.model.DefinitionData;
import com.zenrevo.smartfactory.model.ObservationData;
import com.zenrevo.smartfactory.utilities.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows the observation picked in the list. Its responsible user can close an open one with
 * action details and an optional after picture; the closing is queued for OBSUploadService the
 * same way the add screens queue a new observation.
 */
public class WatchObservation extends AbbActivity implements OnImagePickedListener {
    ObservationData.Data observation;
    String userMail;
    ImageView beforeImage, addAfterImage, afterImage;
    AppCompatEditText actionDetails;
    /**
     * Set only by onImagePicked. It stays null when no after picture was taken.
     */
    File imageFile;
    ImagePicker imagePicker;
    /**
     * Request code that onRequestPermissionsResult checks to recognise this screen's own request.
     */
    final int permRequest = 4523;
    /**
     * Both permissions are requested together, and the picker opens only if every one is granted.
     */
    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchobs);
        // The title comes from the stored "entityId" preference, not from the observation.
        setActionBarStuff(true, false, true, Utils.readStringPref("entityId"));
        // Every row below reads from the observation Utils holds as the current selection.
        observation = Utils.getSelectedObservation();
        userMail = Utils.getGlobalModel().getTokenData().getInnerTokenData().getMUserInfo().getMDisplayableId();
        // This activity is the picker's listener, so a chosen image arrives in onImagePicked.
        imagePicker = new ImagePicker(this, null, this);

        showText(R.id.obssubject, "Subject : " + observation.getSubject());
        showText(R.id.obsarea, "Area : " + observation.getPlace());
        // When details are null, the row shows only its label.
        showText(R.id.obsdetails, "Description : " + (observation.getDetails() == null ? "" : observation.getDetails().getdetails()));
        showText(R.id.obsseverity, "Severity : " + severityName(observation.getSeverity()));
        showText(R.id.obsstatus, "Status : " + observation.getStatus());
        showText(R.id.obsdate, "Observed on : " + formatDate(observation.getDateofobs()));
        showText(R.id.obsduedate, "Due date : " + formatDate(observation.getPlannedclosure()));
        showText(R.id.obsresp, "Responsible : " + observation.getRespid());
        beforeImage = findViewById(R.id.obsbeforeimage);
        // loadPicture is a hook: the quality tour loads a blob URL with Glide, and the safety tour
        // fetches the picture through the upload API.
        loadPicture(observation.getBeforesnap(), beforeImage);

        actionDetails = findViewById(R.id.actiondetails);
        addAfterImage = findViewById(R.id.addafterimage);
        afterImage = findViewById(R.id.afterimage);
        Button closeObs = findViewById(R.id.closeobs);
        // Both conditions must hold. The status test ignores letter case, so "Close" also hides
        // the group. Otherwise the group keeps whatever visibility the layout gives it.
        if (canClose() && !"close".equalsIgnoreCase(observation.getStatus()))
            findViewById(R.id.closegroup).setVisibility(View.VISIBLE);
        addAfterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only requests permissions; the picker is opened from
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(WatchObservation.this, permissions, permRequest);
            }
        });
        closeObs.setTypeface(Utils.medTypeFace);
        closeObs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeObservation();
            }
        });
    }

    void showText(int id, String text) {
        TextView view = findViewById(id);
        view.setTypeface(Utils.regTypeFace);
        view.setText(text);
    }

    /**
     * Takes epoch milliseconds. Both null and 0 print "-". Otherwise the date is formatted as
     * day/month/year, zero-padded, in the device's default time zone.
     */
    String formatDate(Long millis) {
        if (millis == null || millis == 0)
            return "-";
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(millis));
    }

    /**
     * Quality observations carry the severity's ref; the definitions give its name.
     */
    String severityName(String ref) {
        // Linear scan of the quality definitions, matching ref ignoring letter case. For example,
        // ref "s2" matches a severity whose ref is "S2" and returns that severity's name.
        for (DefinitionData.Severity severity : Utils.getGlobalModel().getDefinitionData().getSeverity()) {
            if (severity.getRef().equalsIgnoreCase(ref))
                return severity.getName();
        }
        // A ref with no match is shown as it is rather than left blank.
        return ref;
    }

    boolean canClose() {
        // In the quality tour only the responsible person may close, matched by mail ignoring
        // letter case.
        return userMail.equalsIgnoreCase(observation.getRespid());
    }

    void loadPicture(String fileName, ImageView view) {
        // The stored file name is appended directly to the blob base URL.
        Glide.with(this).load(APIConstants.BLOB_BASEURL + fileName).into(view);
    }

    String webKey() {
        return Utils.getGlobalModel().getDefinitionData().getWeb_key();
    }

    boolean isSafety() {
        return false;
    }

    /**
     * Queues the closing: sync state 2 sends the new after picture first, 1 only updates.
     */
    void closeObservation() {
        // Action details are required; an empty field stops the closing before anything is queued.
        if (actionDetails.getText().toString().length() <= 0) {
            Toast.makeText(getApplicationContext(), "Please Add Action Details", Toast.LENGTH_SHORT).show();
            return;
        }
        AddObservationData data = new AddObservationData();
        // SaveObj is a non-static inner class, so it has to be created through its outer
        // AddObservationData instance.
        AddObservationData.SaveObj saveObj = data.new SaveObj();
        saveObj.setObsid(observation.getObsid());
        saveObj.setStatus("close");
        // The closing time is the device clock at the moment of the tap, in epoch milliseconds.
        saveObj.setDateofclosure(Calendar.getInstance().getTimeInMillis());
        saveObj.setActiondetails(actionDetails.getText().toString());
        saveObj.setActiontakenby(userMail);
        // The file must still exist on disk. If it has gone, the closing is queued as if no
        // picture was taken: an empty aftersnap and sync state 1.
        boolean hasPicture = imageFile != null && imageFile.exists();
        saveObj.setAftersnap(hasPicture ? imageFile.getName() : "");
        // Only the file name goes into the queue; the picture itself stays as the file on external
        // storage.
        saveObj.setSyncState(hasPicture ? 2 : 1);
        data.setSaveObj(saveObj);
        // webKey is a hook, so a closing queued from the safety screen carries the safety key.
        data.setWeb_key(webKey());
        // This only changes the in-memory queue. The item survives a restart only because the
        // preference write below stores the whole queue.
        Utils.getGlobalModel().addLocalObsData(data);
        boolean online = Utils.isNetworkAvailable();
        // The tour flag is written only when online. Offline, the earlier value of isSOTUpload is
        // left as it was.
        if (online)
            Utils.writeBooleanPref("isSOTUpload", isSafety());
        // The entire queue, not just this item, overwrites "localobs". HomeActivity's length check
        // and GlobalModel.setLocalObsData read it back from there.
        Utils.writeStringPref("localobs", Utils.getGson().toJson(Utils.getGlobalModel().getLocalObsData()));
        // When online, a toast is shown and the screen closes at once. When offline, a dialog is
        // shown that back and outside taps cannot dismiss, so the user must press OK before the
        // screen finishes.
        if (online) {
            Toast.makeText(getApplicationContext(), "Closing will be synced in background", Toast.LENGTH_LONG).show();
            finish();
        } else {
            AlertDialog alert = new AlertDialog.Builder(this, R.style.dialog_abb_theme)
                    .setTitle("Closing captured")
                    .setMessage("Closing captured , it will be sent when Internet Available")
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_menu_info_details)
                    .create();
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permRequest) {
            // Starts as false on an empty result array, which Android delivers when the request is
            // interrupted. An empty result therefore never opens the picker.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults)
                granted = granted && result == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                // The picture folder is created here because onImagePicked writes into it without
                // creating it.
                new File(Environment.getExternalStorageDirectory(), "abb_smartfactory").mkdirs();
                imagePicker.choosePicture(true);
            } else {
                Toast.makeText(getApplicationContext(), "Go to Settings and Grant the permission For Camera and Storage to use this feature.", Toast.LENGTH_LONG).show();
            }
        }
        // Every result, whether for this request or not, is also passed on to the picker library.
        imagePicker.handlePermission(requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the picker, which reports a chosen image through
        // onImagePicked.
        imagePicker.handleActivityResult(resultCode, requestCode, data);
    }

    /**
     * Writes the picked picture, resized like the add screens do, into abb_smartfactory.
     */
    @Override
    public void onImagePicked(Uri imageUri) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "abb_smartfactory");
            // The name is built from the observation id and the current time, so each pick writes
            // a new file and imageFile points to the latest one.
            imageFile = new File(dir, "ABB_OBS_after_" + observation.getObsid() + "_" + System.currentTimeMillis() + ".jpg");
            InputStream in = getContentResolver().openInputStream(imageUri);
            Bitmap picked = BitmapFactory.decodeStream(in);
            in.close();
            // Scaled to the shared width constant, then saved as JPEG at the shared quality
            // constant.
            Bitmap resized = Utils.resizeBitmap(picked, APIConstants.IMAGE_WIDTH);
            FileOutputStream out = new FileOutputStream(imageFile);
            resized.compress(Bitmap.CompressFormat.JPEG, APIConstants.IMAGE_QUALITY, out);
            out.close();
            afterImage.setImageBitmap(resized);
            // After a successful save, the preview shows the resized bitmap and the add-picture
            // button is hidden.
            addAfterImage.setVisibility(View.GONE);
        } catch (Exception e) {
            // Errors are only printed. imageFile may then name a file that was never written, and
            // closeObservation's exists check treats that as no picture.
            e.printStackTrace();
        }
    }
}
