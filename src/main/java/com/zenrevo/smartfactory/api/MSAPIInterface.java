/*
 * Declares one GET that fetches users from the directory service; the Authorization header,
 * api-version and $filter come in as arguments, and Retrofit URL-encodes the query values.
 */
package com.zenrevo.smartfactory.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Interface for Retrofit.
 */
public interface MSAPIInterface {

   @GET("factory-tenant.example/users?")
   @Headers({"Content-type: application/json","Accept: */*"})
   Call<ResponseBody> getUsers(@Header("Authorization") String contentType, @Header("Content-Type") String content, @Header("Accept") String accept,@Query("api-version") String api,@Query("$filter") String filter);

}
