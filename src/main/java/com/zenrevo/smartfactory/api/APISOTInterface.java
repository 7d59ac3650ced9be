/*
 * Declares the observation server's endpoints, which APISOTClient turns into a proxy. It mirrors
 * the paths and bodies of APIInterface, except that login yields only SOTDefinitionData, so a
 * change to a path or body here must be matched there for the two clients to agree. Each method
 * returns an unsent Call that the caller runs.
 */
package com.zenrevo.smartfactory.api;

import com.zenrevo.smartfactory.model.AddObservationData;
import com.zenrevo.smartfactory.model.FactoryKPIData;
import com.zenrevo.smartfactory.model.GetKPIObject;
import com.zenrevo.smartfactory.model.GetObservationsData;
import com.zenrevo.smartfactory.model.GetRespPerData;
import com.zenrevo.smartfactory.model.ObservationData;
import com.zenrevo.smartfactory.model.RespPerData;
import com.zenrevo.smartfactory.model.SOTDefinitionData;
import com.zenrevo.smartfactory.model.TokenData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface APISOTInterface {


    /**
     * Login posts TokenData to m_authenticate, and Gson maps the reply into SOTDefinitionData.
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
    /**
     * Responsible persons and observation lists are requested with JSON bodies, and Gson decodes
     * the replies into RespPerData and ObservationData.
     */
    @Headers({"Content-type: application/json","Accept: */*"})
    @POST("m_getrespperson")
    Call<RespPerData> getrespperson(@Header("Content-Type") String contentType, @Header("Accept") String accept, @Body GetRespPerData getRespPerData);
    @Headers({"Content-type: application/json","Accept: */*"})
    @POST("m_getObservations")
    Call<ObservationData> getObservations(@Header("Content-Type") String contentType, @Header("Accept") String accept, @Body GetObservationsData getObservationsData);

    /**
     * KPI data is parsed into FactoryKPIData, whereas getKPIHistory at the end returns the raw
     * body for the caller to parse and close.
     */
    @Headers({"Content-type: application/json","Accept: */*"})
    @POST("m_getkpidata")
    Call<FactoryKPIData> getKPIData(@Header("Content-Type") String contentType, @Header("Accept") String accept, @Body GetKPIObject getKPIObject);

    /**
     * Form-encoded, so web_key is sent as a form field in the request body, and the reply is left
     * unparsed.
     */
    @Headers({"Content-type: application/json","Accept: */*"})
    @FormUrlEncoded
    @POST("m_assignObservation")
    Call<ResponseBody> assignObservation(@Header("Content-Type") String contentType, @Header("Accept") String accept, @Field ("web_key") String webKey);

    @Headers({"Content-type: application/json","Accept: */*"})
    @FormUrlEncoded
    @POST("m_getKPIHistory")
    Call<ResponseBody> getKPIHistory(@Header("Content-Type") String contentType, @Header("Accept") String accept,  @Field ("web_key") String webKey, @Field ("factory_ref") String factoryRef, @Field ("kpi_category_id") String kpiId);

}
