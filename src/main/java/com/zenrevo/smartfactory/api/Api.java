/*
 * Declares Retrofit endpoints for the observation server, plus image upload and image lookup, and
 * each returns an unsent Call that the caller runs. The first eight methods repeat the paths,
 * headers and bodies of APISOTInterface, so the two should change together. Results are either
 * models parsed by Gson or raw ResponseBody objects that the caller must read and close.
 */
package com.zenrevo.smartfactory.api;

import com.zenrevo.smartfactory.model.AddObservationData;
import com.zenrevo.smartfactory.model.FactoryKPIData;
import com.zenrevo.smartfactory.model.GetKPIObject;
import com.zenrevo.smartfactory.model.GetObservationsData;
import com.zenrevo.smartfactory.model.GetRespPerData;
import com.zenrevo.smartfactory.model.MyResponse;
import com.zenrevo.smartfactory.model.ObservationData;
import com.zenrevo.smartfactory.model.RespPerData;
import com.zenrevo.smartfactory.model.SOTDefinitionData;
import com.zenrevo.smartfactory.model.TokenData;
import com.zenrevo.smartfactory.model.UserData;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Besides the shared endpoints, uploadImage sends a multipart request with a file part and a
 * web_key text part and is answered with MyResponse, while getImage posts UserData and returns the
 * raw body.
 */
public interface Api {

    /**
     * An interface constant kept apart from APIConstants, so reassigning SOTBASEURL at runtime
     * does not change it.
     */
    String BASE_URL = "https://obs-server.example";

     /**
      * Login posts TokenData to m_authenticate with the caller's header values and parses the
      * reply as SOTDefinitionData.
      */
     @Headers({"Content-type: application/json","Accept: */*"})
    @POST("m_authenticate")
    Call<SOTDefinitionData> sotcheckMeFirstTime(@Header("Content-Type") String contentType,@Header("Accept") String accept,@Body TokenData tokenData);

    @Headers({"Content-type: application/json","Accept: */*"})
    @POST("m_addObservation")
    Call<ResponseBody> addObservation(@Header("Content-Type") String contentType,@Header("Accept") String accept, @Body AddObservationData addObservationData);

    @Headers({"Content-type: application/json","Accept: */*"})
    @POST("m_updateObservation")
    Call<ResponseBody> updateObservation(@Header("Content-Type") String contentType,@Header("Accept") String accept, @Body AddObservationData addObservationData);

    @Headers({"Content-type: application/json","Accept: */*"})
    @POST("m_getrespperson")
    Call<RespPerData> getrespperson(@Header("Content-Type") String contentType,@Header("Accept") String accept,@Body GetRespPerData getRespPerData);

    @Headers({"Content-type: application/json","Accept: */*"})
    @POST("m_getObservations")
    Call<ObservationData> getObservations(@Header("Content-Type") String contentType,@Header("Accept") String accept,@Body GetObservationsData getObservationsData);

    @Headers({"Content-type: application/json","Accept: */*"})
    @POST("m_getkpidata")
    Call<FactoryKPIData> getKPIData(@Header("Content-Type") String contentType,@Header("Accept") String accept,@Body GetKPIObject getKPIObject);

    /**
     * The form-encoded calls put web_key into a form body, and the history call also adds
     * factory_ref and kpi_category_id.
     */
    @Headers({"Content-type: application/json","Accept: */*"})
    @FormUrlEncoded
    @POST("m_assignObservation")
    Call<ResponseBody> assignObservation(@Header("Content-Type") String contentType,@Header("Accept") String accept, @Field ("web_key") String webKey);

    /**
     * The image methods below carry no fixed Content-type headers, and their leading slash makes
     * Retrofit resolve them from the host root, dropping any path in the base URL.
     */
    @Headers({"Content-type: application/json","Accept: */*"})
    @FormUrlEncoded
    @POST("m_getKPIHistory")
    Call<ResponseBody> getKPIHistory(@Header("Content-Type") String contentType,@Header("Accept") String accept,  @Field ("web_key") String webKey,@Field ("factory_ref") String factoryRef, @Field ("kpi_category_id") String kpiId);

    //Image Upload
    @Multipart
    @POST("/m_uploadprodfile")
    Call<MyResponse> uploadImage(@Part MultipartBody.Part file, @Part("web_key") RequestBody desc);

    //Get User Images
    @POST("/m_getimage")
    Call<ResponseBody> getImage(@Body UserData userId);
}
