/*
 * Static service point for the whole app. init stores the context, opens the private
 * "smartfactory" preferences and creates one Gson and one GlobalModel, calling setLocalObsData on
 * the new model. It then builds the two typefaces and constructs an APIClient. All state lives in
 * static fields, so the getters return null and the preference helpers fail until init has run. A
 * second init replaces the model and Gson with fresh instances.
 */
package com.zenrevo.smartfactory.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.microsoft.aad.adal.AuthenticationContext;
import com.zenrevo.smartfactory.api.APIClient;
import com.zenrevo.smartfactory.model.GlobalModel;
import com.zenrevo.smartfactory.model.ObservationData;

/**
 * App-wide helpers: preferences, Gson, the global model, typefaces, network state and the API
 * clients. init must run before any of them is used.
 */
public class Utils {
    public static Typeface regTypeFace;
    public static Typeface medTypeFace;
    private static Context context;
    private static SharedPreferences preferences;
    private static Gson gson;
    private static GlobalModel globalModel;
    private static AuthenticationContext adAuthContext;
    /**
     * Shared static state: whoever sets it last wins. A screen that reads it must be launched only
     * after it is set.
     */
    private static ObservationData.Data selectedObservation;

    public static void init(Context mContext) {
        context = mContext;
        preferences = mContext.getSharedPreferences("smartfactory", Context.MODE_PRIVATE);
        gson = new Gson();
        globalModel = new GlobalModel();
        // Called on the new model each time, because every init replaces the GlobalModel created
        // before.
        globalModel.setLocalObsData();
        regTypeFace = Typeface.create("sans-serif", Typeface.NORMAL);
        medTypeFace = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        // The instance is not kept; the constructor runs only for its effect. Callers then reach
        // the client through APIClient's static getAPIInterface.
        new APIClient(mContext, false);
    }

    public static GlobalModel getGlobalModel() {
        return globalModel;
    }

    public static Gson getGson() {
        return gson;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself connected. With no
        // active network, the null check yields false instead of throwing.
        return info != null && info.isConnected();
    }

    public static void logme(String msg) {
        Log.d("smf_android", msg);
    }

    /**
     * Missing keys read as false, 0 or the empty string. The tests rely on an empty localobs
     * string meaning an empty upload queue.
     */
    public static boolean readBooleanPref(String key) {
        return preferences.getBoolean(key, false);
    }

    public static void writeBooleanPref(String key, boolean value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after the write sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public static Integer readIntegerPref(String key) {
        return preferences.getInt(key, 0);
    }

    public static void writeIntPref(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static String readStringPref(String key) {
        return preferences.getString(key, "");
    }

    public static void writeStringPref(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Scales to the given width, keeping the aspect ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width) {
        // Integer arithmetic floored at 1. A 1000x500 bitmap at width 300 gives 500*300/1000 =
        // 150. A 1000x1 bitmap at width 300 gives 0, which is raised to 1.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static AuthenticationContext getADAuthContext() {
        return adAuthContext;
    }

    public static void setADAuthContext(AuthenticationContext authContext) {
        adAuthContext = authContext;
    }

    public static ObservationData.Data getSelectedObservation() {
        return selectedObservation;
    }

    public static void setSelectedObservation(ObservationData.Data observation) {
        selectedObservation = observation;
    }
}
