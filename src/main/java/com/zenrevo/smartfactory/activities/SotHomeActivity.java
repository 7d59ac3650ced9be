/*
 * Home screen of the safety inspection tour, with buttons that open the observation list, the
 * add-observation form and the account screen. On each resume it looks up the running upload
 * service, registers itself as that service's callback and starts an upload when locally stored
 * observations are waiting; onDestroy removes the registration. callSmartFactoryAPI fetches SOT
 * definition data, and showalert reports errors or offers a retry.
 */
package com.zenrevo.smartfactory.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zenrevo.smartfactory.Interfaces.UploadServiceInterface;
import com.zenrevo.smartfactory.R;
import com.zenrevo.smartfactory.api.APIClient;
import com.zenrevo.smartfactory.model.SOTDefinitionData;
import com.zenrevo.smartfactory.model.TokenData;
import com.zenrevo.smartfactory.utilities.Utils;
import com.bumptech.glide.Glide;

import net.hockeyapp.android.CrashManager;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SotHomeActivity extends AbbActivity implements UploadServiceInterface {

    /**
     * Loader image shown and hidden by showProgressBar and hideProgressBar.
     */
    ImageView imageVw;
    Button viewObsList, addOBSFrom, myAcc;
    /**
     * Fetched again from OBSUploadService.getServiceInstance on each resume. Every use checks it
     * for null first.
     */
    OBSUploadService obsUploadService;

    @Override
    public void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);

        setContentView(R.layout.fragment_sotobservations);

        addOBSFrom = findViewById(R.id.sotaddobsfrom);
        viewObsList = findViewById(R.id.sotviewobs);
        myAcc = findViewById(R.id.sotmyaccount);
        imageVw = findViewById(R.id.sotobserveimage);
        Glide.with(SotHomeActivity.this).load(R.mipmap.loader).into(imageVw);

        setActionBarStuff(true, false, true, "Safety Inspection Tour");

        viewObsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SotHomeActivity.this, SotViewObservationsList.class);
                startActivity(i);
            }
        });
        viewObsList.setTypeface(Utils.medTypeFace);

        addOBSFrom.setTypeface(Utils.medTypeFace);
        addOBSFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SotHomeActivity.this, SotAddObservation.class);
                startActivity(i);
            }
        });

        myAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SotHomeActivity.this, MyAccount.class);
                startActivity(i);
            }
        });

        myAcc.setTypeface(Utils.medTypeFace);
    }

    public void showProgressBar() {
        imageVw.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        imageVw.setVisibility(View.GONE);
    }

    /**
     * Posts the token data through getAPIInterface; SignInActivity sends the same request through
     * getSotAPIInterface. On HTTP 200 with status "OK" it stores the SOT definition data in the
     * global model, opens StartActivity and closes this screen. Error codes "001", "002" and "003"
     * get their own messages, and a non-200 reply or an exception shows the generic one. Only a
     * network failure offers Retry, which calls this method again.
     */
    public void callSmartFactoryAPI(final TokenData stokenData) {
        Utils.isNetworkAvailable();
        showProgressBar();

        Call<SOTDefinitionData> call = APIClient.getAPIInterface().sotcheckMeFirstTime("application/json", "application/json", stokenData);
        call.enqueue(new Callback<SOTDefinitionData>() {
            @Override
            public void onResponse(Call<SOTDefinitionData> call, Response<SOTDefinitionData> response) {
                try {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        // A null body makes this line throw, and the catch turns that into the
                        // generic error dialog.
                        if (response.body().getStatus().equals("OK")) {
                            Utils.getGlobalModel().setSotDefinintionData(response.body());
                            Utils.getGson().toJson(response.body());
                            Intent iStart = new Intent(SotHomeActivity.this, StartActivity.class);
                            startActivity(iStart);
                            finish();
                        } else {
                            hideProgressBar();
                            if (response.body().getErrorCode().equals("001")) {
                                showalert("Something went wrong. Please try after sometime", false, stokenData);
                            }

                            if (response.body().getErrorCode().equals("002")) {
                                showalert("Authorization Failed. Please Contact Admin", false, stokenData);
                            }

                            if (response.body().getErrorCode().equals("003")) {
                                showalert("Unable to load data", false, stokenData);
                            }
                        }

                    } else {
                        hideProgressBar();
                        showalert("Something went wrong. Please try after sometime", false, stokenData);
                        response.errorBody().string();
                    }

                } catch (Exception e) {
                    showalert("Something went wrong. Please try after sometime", false, stokenData);
                    e.printStackTrace();
                    hideProgressBar();
                }
                // Hides the loader after every branch, whatever the response was.
                hideProgressBar();
            }

            @Override
            public void onFailure(Call<SOTDefinitionData> call, Throwable t) {
                showalert("Something went wrong. Please try after sometime", true, stokenData);
                hideProgressBar();
            }
        });
    }

    /**
     * With isRetry the single button reads "Retry" and calls callSmartFactoryAPI again with the
     * same token. Otherwise it reads "OK" and closes this screen.
     */
    public void showalert(String quest, final boolean isRetry, final TokenData token) {
        String postiveOption = "OK";
        if (isRetry) {
            postiveOption = "Retry";
        }
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Error")
                .setMessage(quest)
                .setPositiveButton(postiveOption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isRetry) {
                            callSmartFactoryAPI(token);
                        } else {
                            finish();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The instance is fetched on every resume, so the screen registers with whichever service
        // instance exists at that moment.
        obsUploadService = OBSUploadService.getServiceInstance();
        if (obsUploadService != null) {
            obsUploadService.setCallbacks(this);
            // Runs only when the service is available. With no instance, nothing is registered and
            // no upload check happens.
            checkIfUploadsRequired();
        }

    }

    private void checkForCrashes() {
        CrashManager.register(this);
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
        if (obsUploadService != null) {
            // Cleared so the service no longer calls back into this destroyed activity.
            obsUploadService.setCallbacks(null);
        }
        super.onDestroy();
    }

    /**
     * A stored "localobs" string longer than ten characters counts as pending work: an
     * eleven-character value starts an upload, a ten-character one does not. setLocalObsData runs
     * before startUpLoad, so the global model is set before the service begins.
     */
    void checkIfUploadsRequired() {
        if (obsUploadService != null) {
            String localobs = Utils.readStringPref("localobs");
            if (localobs.length() > 10) {
                Utils.getGlobalModel().setLocalObsData();
                obsUploadService.startUpLoad();
            }
        }
    }

    /**
     * These four callbacks have no body, so the service's upload and reload notifications change
     * nothing on this screen.
     */
    @Override
    public void uploadObsDone() {

    }

    @Override
    public void uploadAllOBSdone() {

    }

    @Override
    public void uploadObsFailed() {

    }

    @Override
    public void reloadOBSdone() {

    }
}
