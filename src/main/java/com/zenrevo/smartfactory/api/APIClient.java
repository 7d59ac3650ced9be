/*
 * Builds lazily cached Retrofit clients for the main server, the observation server and the
 * directory service, and hands out a typed endpoint proxy for each through static getters.
 * Constructing an APIClient runs all four builders, so the getters return null until an instance
 * has been created. The Retrofit objects and proxies are static, so every instance and every
 * caller shares them.
 */
package com.zenrevo.smartfactory.api;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {


    /**
     * Each Retrofit field is built only on first use, and the base URL constant is read at that
     * moment, so later changes to APIConstants do not affect a client that already exists.
     */
    private static Retrofit retrofit = null;
    private static Retrofit sotRetrofit = null;
    private static Retrofit msRetrofit = null;
    private static Retrofit msRetrofit1 = null;
    Context mContext;
    private static APIInterface apiInterface, sotApiInterface;
    private static MSAPIInterface msAPIInterface, msAPIInterface1;
    public APIClient(Context mContext,Boolean isSotClick) {
        this.mContext = mContext;
        getAPIClient();
        getSotAPIClient();
        getMSAPIClient();
        getMSAPIClient2();

    }
    public static  APIInterface getAPIInterface(){
        return apiInterface;
    }
    public static  APIInterface getSotAPIInterface(){
        return sotApiInterface;
    }
    public static  MSAPIInterface getMSAPIInterface(){
        return msAPIInterface;
    }
    public static  MSAPIInterface getMSAPIInterface1(){
        return msAPIInterface1;
    }

    /**
     * Reuses the cached Retrofit but creates a fresh APIInterface proxy on every call, then stores
     * it in the shared static field that getAPIInterface returns.
     */
    public static Retrofit getAPIClient() {
      if(retrofit == null)
      {
          retrofit = new Retrofit.Builder()
                  .baseUrl(APIConstants.BASEURL)
                  .addConverterFactory(GsonConverterFactory.create())
                  .build();
      }
        apiInterface = retrofit.create(APIInterface.class);
        return retrofit;
    }
     private static Boolean isSotClick = false;
    /**
     * Unlike its siblings this builder is an instance method, so sotApiInterface is filled only
     * through an APIClient instance, for example by the constructor.
     */
    public Retrofit getSotAPIClient() {
        if (sotRetrofit == null) {
            // Targets SOTBASEURL, so sotApiInterface sends the same endpoint paths to the
            // observation host.
            sotRetrofit = new Retrofit.Builder()
                    .baseUrl(APIConstants.SOTBASEURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        sotApiInterface = sotRetrofit.create(APIInterface.class);
        return sotRetrofit;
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
