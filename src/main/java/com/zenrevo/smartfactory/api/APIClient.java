package com.zenrevo.smartfactory.api;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one lazily built Retrofit per target host in static fields, so all instances and the
 * static getters share them. The constructor only fills the static interface references.
 */
public class APIClient {


    private static Retrofit retrofit = null;
    private static Retrofit retrofit1 = null;
    private static Retrofit msRetrofit = null;
    private static Retrofit msRetrofit1 = null;
    Context mContext;
    private static APIInterface apiInterface, apiInterface1;
    private static MSAPIInterface msAPIInterface, msAPIInterface1;
    /**
     * Running this fills all four static interfaces. Until it runs, or a static builder is called,
     * their getters return null.
     */
    public APIClient(Context mContext,Boolean isSotClick) {
        this.mContext = mContext;
        getAPIClient();
        getAPIClient2();
        getMSAPIClient();
        getMSAPIClient2();

    }
    public static  APIInterface getAPIInterface(){
        return apiInterface;
    }
    public static  APIInterface getAPIInterface1(){
        return apiInterface1;
    }
    public static  MSAPIInterface getMSAPIInterface(){
        return msAPIInterface;
    }
    public static  MSAPIInterface getMSAPIInterface1(){
        return msAPIInterface1;
    }

    public static Retrofit getAPIClient() {
      if(retrofit == null)
      {
          // baseUrl is read only on this first build, so later changes to APIConstants.BASEURL do
          // not reach this instance. Retrofit rejects a base URL whose path does not end in '/'.
          retrofit = new Retrofit.Builder()
                  .baseUrl(APIConstants.BASEURL)
                  .addConverterFactory(GsonConverterFactory.create())
                  .build();
      }
        // Runs on every call, so each call replaces apiInterface with a fresh proxy over the same
        // Retrofit.
        apiInterface = retrofit.create(APIInterface.class);
        return retrofit;
    }
     private static Boolean isSotClick = false;
    public Retrofit getAPIClient2() {
        if (retrofit1 == null) {
            // Targets SOTBASEURL, so apiInterface1 sends the same endpoint paths to the
            // observation host.
            retrofit1 = new Retrofit.Builder()
                    .baseUrl(APIConstants.SOTBASEURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        apiInterface1 = retrofit1.create(APIInterface.class);
        return retrofit1;
    }


    public static  Retrofit getMSAPIClient() {
        if(msRetrofit == null) {
            msRetrofit = new Retrofit.Builder()
                    .baseUrl(APIConstants.MSGRAPH_BASEURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        msAPIInterface = msRetrofit.create(MSAPIInterface.class); //Creating an object of our api interface
        return msRetrofit;
    }
    /**
     * Same host as getMSAPIClient but a separate Retrofit, so msAPIInterface1 and msAPIInterface
     * never share an instance.
     */
    public static  Retrofit getMSAPIClient2(){
        if(msRetrofit1 == null) {
            msRetrofit1 = new Retrofit.Builder()
                    .baseUrl(APIConstants.MSGRAPH_BASEURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        msAPIInterface1 = msRetrofit1.create(MSAPIInterface.class); //Creating an object of our api interface
        return msRetrofit1;
    }
}
