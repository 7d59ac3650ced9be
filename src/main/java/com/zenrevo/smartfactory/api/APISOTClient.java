/*
 * Builds lazily cached Retrofit clients that both target the observation server, and exposes their
 * typed proxies through static getters. The getters return null until the constructor or a builder
 * has run. The MSAPIInterface proxy here uses the observation base URL, not the directory service
 * URL.
 */
package com.zenrevo.smartfactory.api;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APISOTClient {
    Context mContext;

    /**
     * These fields are static, so all APISOTClient instances share the same clients and proxies.
     */
    private  static Retrofit sotretrofit = null;
    private static Retrofit sotmsRetrofit = null;
    private static APISOTInterface apiSotInterface;
    private static MSAPIInterface msAPISotInterface;
    public APISOTClient(Context mContext) {
        this.mContext = mContext;
        getSotAPIClient();
        getMSAPIClient();

    }
    public static  APISOTInterface getSotAPIInterface(){
        return apiSotInterface;
    }
    public static  MSAPIInterface getMSAPIInterface() {
        return msAPISotInterface;
    }

    /**
     * The Retrofit instance is built once, but every call replaces the shared proxy with a new
     * one.
     */
    public static Retrofit getSotAPIClient() {
        if(sotretrofit == null) {
            sotretrofit = new Retrofit.Builder()
                    .baseUrl(APIConstants.SOTBASEURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        apiSotInterface = sotretrofit.create(APISOTInterface.class);
        return sotretrofit;
    }
    public static Retrofit getMSAPIClient() {
        if(sotmsRetrofit == null) {
            sotmsRetrofit = new Retrofit.Builder()
                    .baseUrl(APIConstants.SOTBASEURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        msAPISotInterface = sotmsRetrofit.create(MSAPIInterface.class); //Creating an object of our api interface
        return sotmsRetrofit;
    }
}
