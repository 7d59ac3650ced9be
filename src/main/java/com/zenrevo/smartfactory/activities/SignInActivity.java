/*
 * Runs the app's Azure AD sign-in through ADAL and, on success, sends the user to StartActivity.
 * onCreate picks the path: a token saved under the "tokendata" preference is renewed silently by
 * getNewToken, otherwise signIn shows the interactive login. Both paths write the resulting
 * TokenData to that preference and to the global model, and both set the "isSOTDef" and "isDef"
 * flags to false before leaving. Each path stores the ADAL context it creates in Utils, so
 * onActivityResult can hand the login result back to it. callSmartFactoryAPI and
 * sotcallSmartFactoryAPI chain two backend checks and report failures through showalert.
 */
package com.zenrevo.smartfactory.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zenrevo.smartfactory.R;
import com.zenrevo.smartfactory.api.APIClient;
import com.zenrevo.smartfactory.api.APIConstants;
import com.zenrevo.smartfactory.model.DefinitionData;
import com.zenrevo.smartfactory.model.RefreshToken;
import com.zenrevo.smartfactory.model.SOTDefinitionData;
import com.zenrevo.smartfactory.model.TokenData;
import com.zenrevo.smartfactory.utilities.Utils;
import com.bumptech.glide.Glide;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.PromptBehavior;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends AbbActivity {

    /**
     * Animated loader image. showProgressBar and hideProgressBar change its visibility; no dialog
     * is used for this.
     */
    ImageView imageVw;

    /**
     * True between onResume and onPause, so it shows whether this screen is in the foreground.
     */
    boolean active = false;
    /**
     * hideProgressBar dismisses this only when it is non-null and showing.
     */
    ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Utils is set up first because every later step reads preferences, Gson or the global
        // model through it.
        Utils.init(getApplicationContext());

        getSupportActionBar().hide();

        if (!Utils.isNetworkAvailable()) {
            finish();
        }

        setContentView(R.layout.activity_signin);

        // The saved token JSON. An empty string means there was no earlier sign-in, which sends
        // the flow to signIn.
        String tdata = Utils.readStringPref("tokendata");

        imageVw = findViewById(R.id.observeimage);
        Glide.with(SignInActivity.this).load(R.mipmap.loader).into(imageVw);

        if (tdata.length() > 0) {
            // If the saved JSON cannot be parsed, or holds no inner token data, the user signs in
            // again.
            try {
                TokenData tokenData = Utils.getGson().fromJson(tdata, TokenData.class);
                Utils.getGlobalModel().setTokenData(tokenData);
                // getNewToken parses the preference again itself. An exception it throws while
                // reading the inner token data still lands in the catch below.
                getNewToken();
            } catch (Exception e) {
                e.printStackTrace();
                signIn();
            }

        } else {
            signIn();
        }
    }

    /**
     * Renews the saved session without a prompt by sending the stored refresh token to ADAL. A
     * result with no access token wipes the saved token and restarts this activity with its own
     * intent, so the next onCreate finds an empty preference and goes to signIn. On success only
     * the token fields of the inner data are replaced, and the user moves to StartActivity. On
     * error the loader is hidden and the screen stays as it is.
     */
    public void getNewToken() {
        showProgressBar();

        AuthenticationContext authContext = new AuthenticationContext(this, APIConstants.AUTHORITY_URL, true, null);
        // Stored so onActivityResult can pass results to the same context that started the
        // request.
        Utils.setADAuthContext(authContext);

        String tdata = Utils.readStringPref("tokendata");
        TokenData tokenData = Utils.getGson().fromJson(tdata, TokenData.class);
        authContext.acquireTokenByRefreshToken(tokenData.getInnerTokenData().getMRefreshToken(), APIConstants.CLIENT_ID, APIConstants.RESOURCE_URI, new AuthenticationCallback<AuthenticationResult>() {
            @Override
            public void onSuccess(final AuthenticationResult result) {

                if (result != null) {
                    if (result.getAccessToken() == null) {
                        // The preference is cleared before the restart. Without this, the
                        // restarted onCreate would call getNewToken again with the same refresh
                        // token.
                        Utils.writeStringPref("tokendata", "");
                        Intent iStart = getIntent();
                        finish();
                        startActivity(iStart);
                    } else {

                        // Gson turns the ADAL result into JSON so that RefreshToken can read its
                        // fields by name.
                        String jsonResponse = Utils.getGson().toJson(result);

                        if (result != null && !result.getAccessToken().isEmpty()) {
                            try {
                                String tdata = Utils.readStringPref("tokendata");
                                TokenData tokenData = Utils.getGson().fromJson(tdata, TokenData.class);

                                RefreshToken refreshToken = Utils.getGson().fromJson(jsonResponse, RefreshToken.class);
                                // Five fields are copied one by one. Any field of the stored
                                // TokenData that is not copied keeps the value saved at the
                                // earlier sign-in.
                                tokenData.getInnerTokenData().setMAccessToken(refreshToken.getMAccessToken());
                                tokenData.getInnerTokenData().setMRefreshToken(refreshToken.getMRefreshToken());
                                tokenData.getInnerTokenData().setMExpiresOn(refreshToken.getMExpiresOn());
                                tokenData.getInnerTokenData().setMInitialRequest(refreshToken.getMInitialRequest());
                                tokenData.getInnerTokenData().setMIsMultiResourceRefreshToken(refreshToken.getMIsMultiResourceRefreshToken());
                                String jsonTokenResponse = Utils.getGson().toJson(tokenData);

                                Utils.getGlobalModel().setTokenData(tokenData);
                                // The global model and the preference are updated together, so the
                                // next launch renews from this new refresh token.
                                Utils.writeStringPref("tokendata", jsonTokenResponse);

                                Intent iStart = new Intent(SignInActivity.this, StartActivity.class);
                                startActivity(iStart);
                                Utils.writeBooleanPref("isSOTDef", false);
                                Utils.writeBooleanPref("isDef", false);
                                finish();
                            } catch (Exception e) {
                                Utils.logme("Exception Generated, Unable to hit the backend: " + e.toString());
                                hideProgressBar();
                            }

                        } else {
                            Utils.logme("Error: token came back empty");
                            hideProgressBar();
                        }
                    }
                } else {
                    Utils.writeStringPref("tokendata", "");
                    Intent iStart = getIntent();
                    finish();
                    startActivity(iStart);
                }
            }

            @Override
            public void onError(Exception exc) {
                hideProgressBar();
                Utils.logme("Error getting token: " + exc.toString());
            }
        });
    }

    /**
     * Opens the interactive ADAL login. PromptBehavior.Always makes the user enter credentials
     * even if a cached session exists. The AuthenticationResult is turned into JSON and read back
     * as InnerTokenData, so only fields whose names match carry over. A new TokenData wraps that
     * inner data and replaces whatever was saved. If ADAL reports an error, the activity closes
     * and System.exit(0) ends the whole process.
     */
    public void signIn() {

        AuthenticationContext authContext = new AuthenticationContext(this, APIConstants.AUTHORITY_URL, true, null);
        Utils.setADAuthContext(authContext);

        authContext.acquireToken(
                this,
                APIConstants.RESOURCE_URI,
                APIConstants.CLIENT_ID,
                APIConstants.REDIRECT_URI,
                PromptBehavior.Always,
                new AuthenticationCallback<AuthenticationResult>() {
                    @Override
                    public void onSuccess(final AuthenticationResult result) {

                        String jsonResponse = Utils.getGson().toJson(result);

                        // A missing or empty access token is only logged. The user stays on this
                        // screen and nothing offers another attempt.
                        if (result != null && result.getAccessToken() != null && !result.getAccessToken().isEmpty()) {
                            try {
                                TokenData.InnerTokenData innerTokenData = Utils.getGson().fromJson(jsonResponse, TokenData.InnerTokenData.class);
                                TokenData tokenData = new TokenData();
                                Utils.getGlobalModel().setTokenData(tokenData);
                                tokenData.setInnerTokenData(innerTokenData);
                                String jsonTokenResponse = Utils.getGson().toJson(tokenData);
                                Utils.writeStringPref("tokendata", jsonTokenResponse);

                                Intent iStart = new Intent(SignInActivity.this, StartActivity.class);
                                startActivity(iStart);
                                Utils.writeBooleanPref("isSOTDef", false);
                                Utils.writeBooleanPref("isDef", false);
                                finish();
                            } catch (Exception e) {
                                Utils.logme("Exception Generated, Unable to hit the backend: " + e.toString());
                            }

                        } else {
                            Utils.logme("Error: token came back empty");
                        }
                    }

                    @Override
                    public void onError(Exception exc) {
                        hideProgressBar();
                        Utils.logme("Error getting token: " + exc.toString());
                        Log.d("smf_android", String.valueOf(exc.getMessage()));
                        finish();
                        System.exit(0);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ADAL's interactive login runs in its own activity. Its result reaches the callback in
        // signIn only after it is passed to the stored context here.
        Utils.getADAuthContext().onActivityResult(requestCode, resultCode, data);
    }

    public void showProgressBar() {
        imageVw.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        imageVw.setVisibility(View.GONE);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * First of two backend checks. It posts the token data and, on HTTP 200 with status "OK",
     * stores the definition data in the global model and goes on to sotcallSmartFactoryAPI. A
     * non-OK status maps error codes "001", "002" and "003" to messages whose OK button closes the
     * activity; any other code shows no dialog. A non-200 reply shows the generic message. A
     * network failure offers Retry, which calls this method again with the same token.
     */
    public void callSmartFactoryAPI(final TokenData stokenData) {
        Utils.isNetworkAvailable();
        showProgressBar();

        Call<DefinitionData> call = APIClient.getAPIInterface().checkMeFirstTime("application/json", "application/json", stokenData);
        call.enqueue(new Callback<DefinitionData>() {
            @Override
            public void onResponse(Call<DefinitionData> call, Response<DefinitionData> response) {
                try {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        // A null body, or a body with no status, throws here. The catch below only
                        // hides the loader.
                        if (response.body().getStatus().equals("OK")) {
                            Utils.getGlobalModel().setDefinintionData(response.body());
                            Utils.getGson().toJson(response.body());

                            sotcallSmartFactoryAPI(stokenData);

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
                    e.printStackTrace();
                    hideProgressBar();
                }
                // Runs after every branch, so the loader is hidden however the response ended.
                hideProgressBar();
            }

            @Override
            public void onFailure(Call<DefinitionData> call, Throwable t) {
                showalert("Something went wrong. Please try after sometime", true, stokenData);
                hideProgressBar();
            }
        });
    }

    /**
     * Shows an error dialog with one button. With isRetry the button reads "Retry" and starts
     * again from callSmartFactoryAPI, even when the failure came from sotcallSmartFactoryAPI.
     * Without it the button reads "OK" and finishes the activity.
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


    /**
     * Second backend check, run after the first one succeeds. On HTTP 200 with status "OK" it
     * stores the SOT definition data, opens StartActivity and closes this screen. Unlike the first
     * check, an exception while reading the response also shows the generic message. Error codes
     * and Retry work as in callSmartFactoryAPI, so Retry runs both checks again.
     */
    public void sotcallSmartFactoryAPI(final TokenData stokenData) {
        Utils.isNetworkAvailable();
        showProgressBar();

        // This call goes through getSotAPIInterface, not getAPIInterface.
        Call<SOTDefinitionData> call = APIClient.getSotAPIInterface().sotcheckMeFirstTime("application/json", "application/json", stokenData);
        call.enqueue(new Callback<SOTDefinitionData>() {
            @Override
            public void onResponse(Call<SOTDefinitionData> call, Response<SOTDefinitionData> response) {
                try {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        if (response.body().getStatus().equals("OK")) {
                            Utils.getGlobalModel().setSotDefinintionData(response.body());
                            Utils.getGson().toJson(response.body());
                            Intent iStart = new Intent(SignInActivity.this, StartActivity.class);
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
                hideProgressBar();
            }

            @Override
            public void onFailure(Call<SOTDefinitionData> call, Throwable t) {
                showalert("Something went wrong. Please try after sometime", true, stokenData);
                hideProgressBar();
            }
        });
    }


    @Override
    public void onResume() {
        active = true;
        // Runs on every resume, including the first one after onCreate. The loader shown by
        // getNewToken is therefore hidden once the screen appears.
        hideProgressBar();
        super.onResume();
    }

    @Override
    public void onPause() {
        active = false;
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
