/*
 * Safety-tour version of the detail screen. It replaces only the five hooks the base class calls,
 * so the layout, the text rows and the closing flow come from WatchObservation.
 */
package com.zenrevo.smartfactory.activities;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zenrevo.smartfactory.api.APIConstants;
import com.zenrevo.smartfactory.api.Api;
import com.zenrevo.smartfactory.model.UserData;
import com.zenrevo.smartfactory.utilities.Utils;

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * WatchObservation for the safety tour: the safety web key, the upload flag set, the picture
 * fetched from the upload host, and the coordinator and line manager may close too, as the list
 * marks them.
 */
public class SotWatchObservation extends WatchObservation {

    @Override
    String severityName(String severity) {
        // Safety observations show the stored severity text directly, with no lookup in the
        // definitions.
        return severity;
    }

    @Override
    boolean canClose() {
        // Adds the safety coordinator and the line manager to the responsible user allowed by the
        // base class. Each is compared with the signed-in mail ignoring letter case.
        return super.canClose() || userMail.equalsIgnoreCase(observation.getSafetyCoordinatorId())
                || userMail.equalsIgnoreCase(observation.getLineManagerId());
    }

    @Override
    String webKey() {
        return Utils.getGlobalModel().getSotDefinitionData().getWeb_key();
    }

    @Override
    boolean isSafety() {
        return true;
    }

    @Override
    void loadPicture(String fileName, final ImageView view) {
        // The request body carries the safety web key and the file name of the picture to fetch.
        UserData userData = new UserData();
        userData.setWeb_key(webKey());
        userData.setFileName(fileName);
        // A new Retrofit client is built on every call, aimed at the upload base URL and using
        // Gson for the body.
        Api api = new Retrofit.Builder()
                .baseUrl(APIConstants.UPLOAD_BASEURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);
        api.getImage(userData).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only a 200 reply is decoded; any other code leaves the view as it was. The
                    // whole body is read into memory and decoded as a bitmap. On Android, Retrofit
                    // delivers this callback on the main thread, so the view can be set here.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        byte[] bytes = response.body().bytes();
                        view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    }
                } catch (Exception e) {
                    // A failure while reading or decoding is only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged; the view keeps its previous image.
                Utils.logme("Picture not loaded: " + t);
            }
        });
    }
}
