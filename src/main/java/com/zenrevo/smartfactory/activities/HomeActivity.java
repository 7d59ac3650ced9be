/*
 * Home screen for the quality tour. Each of its three buttons opens another screen. On each resume
 * it attaches itself to the running upload service, rebuilds the in-memory queue from the saved
 * preference, and only then starts the upload. onDestroy detaches it again. The four callbacks are
 * empty, so upload results leave this screen unchanged.
 */
package com.zenrevo.smartfactory.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenrevo.smartfactory.Interfaces.UploadServiceInterface;
import com.zenrevo.smartfactory.R;
import com.zenrevo.smartfactory.utilities.Utils;

/**
 * Home screen of the quality tour, with three navigation buttons. Like SotHomeActivity it
 * registers with the upload service on resume and starts the upload of queued observations.
 */
public class HomeActivity extends AbbActivity implements UploadServiceInterface {

    Button viewObsList, addOBSFrom, myAcc;
    OBSUploadService obsUploadService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setActionBarStuff(true, false, true, "Quality Observation Tour");

        addOBSFrom = findViewById(R.id.addobsfrom);
        viewObsList = findViewById(R.id.viewobs);
        myAcc = findViewById(R.id.myaccount);
        openOnClick(addOBSFrom, AddObservation.class);
        openOnClick(viewObsList, ViewObservationsList.class);
        openOnClick(myAcc, MyAccount.class);
    }

    /**
     * Gives the button the medium typeface and makes a click open the given activity class. screen
     * is final so the anonymous listener can capture it.
     */
    void openOnClick(Button button, final Class<?> screen) {
        button.setTypeface(Utils.medTypeFace);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, screen));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instance is fetched again on every resume. When it is null, nothing is registered
        // and no upload starts.
        obsUploadService = OBSUploadService.getServiceInstance();
        if (obsUploadService != null) {
            obsUploadService.setCallbacks(this);
            // The queue is saved as a JSON list, so a length above 10 is taken as "has items". An
            // empty list serializes to "[]", length 2, which starts nothing.
            if (Utils.readStringPref("localobs").length() > 10) {
                // Rebuilding the queue before startUpLoad means items saved by other screens since
                // the last load are included.
                Utils.getGlobalModel().setLocalObsData();
                obsUploadService.startUpLoad();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the callback so the service no longer holds this activity after it is gone. The
        // null check covers the case where no service was found on resume.
        if (obsUploadService != null) {
            obsUploadService.setCallbacks(null);
        }
        super.onDestroy();
    }

    /**
     * Upload results need no reaction on this screen, so all four callbacks stay empty.
     */
    @Override
    public void uploadObsDone() {
    }

    @Override
    public void uploadObsFailed() {
    }

    @Override
    public void reloadOBSdone() {
    }

    @Override
    public void uploadAllOBSdone() {
    }
}
