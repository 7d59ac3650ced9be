/*
 * Bound, sticky Android service that sends a persisted queue of locally saved observations to the
 * server one record at a time. startUpLoad takes the head of the queue held in Utils' global
 * model. Depending on the "isSOTUpload" preference and the record's sync state, it either sends an
 * update at once or first uploads the record's image (to blob storage, or through a multipart
 * upload) and then adds or updates the observation. A successful or stale answer goes through
 * removeDataFromLocalOBS, which deletes the local image, drops the record, saves the rest of the
 * queue under "localobs" and starts the next record. The upLoading flag must be cleared at each
 * end of a chain, or later calls to startUpLoad return at once.
 */
package com.zenrevo.smartfactory.activities;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zenrevo.smartfactory.Interfaces.UploadServiceInterface;
import com.zenrevo.smartfactory.api.APIClient;
import com.zenrevo.smartfactory.api.APIConstants;
import com.zenrevo.smartfactory.api.Api;
import com.zenrevo.smartfactory.model.AddObservationData;
import com.zenrevo.smartfactory.model.GetObservationsData;
import com.zenrevo.smartfactory.model.MyResponse;
import com.zenrevo.smartfactory.model.ObservationData;
import com.zenrevo.smartfactory.utilities.ImageManager;
import com.zenrevo.smartfactory.utilities.Utils;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OBSUploadService extends Service {
    /**
     * Filled only by LocalBinder.getService, so it stays null until a client has bound and asked
     * for the service.
     */
    static OBSUploadService obsUploadService;
    /**
     * START_STICKY asks the system to recreate the service after it is killed. onStartCommand does
     * not restart any upload by itself.
     */
    int mStartMode = START_STICKY;
    /**
     * Shared by every step of the current record. The image steps set it, and
     * removeDataFromLocalOBS and the update callbacks read it again to delete the local image.
     */
    File imageFile = null;
    IBinder mBinder = new LocalBinder();
    /**
     * Guard that makes startUpLoad return while a record is in flight. Callbacks that continue the
     * chain clear it before calling removeDataFromLocalOBS, because the startUpLoad call inside it
     * would otherwise stop at once.
     */
    boolean upLoading = false;
    /**
     * False, so the system does not call onRebind when a client binds again after all clients have
     * unbound.
     */
    boolean mAllowRebind = false;
    /**
     * Carry the server file names from uploadFile's response into prepareData. An empty value
     * makes prepareData fall back to the record's own snap name, and prepareData empties both
     * again afterwards.
     */
    String filename = "";
    String aftrfilename = "";
    /**
     * Re-read from the "isSOTUpload" preference at each start. It also decides, inside
     * uploadObservationImage, whether the multipart upload or the blob upload is used.
     */
    boolean isSafetyUpload = false;
    UploadServiceInterface uploadServiceInterface;

    /**
     * Returns null before any client has called LocalBinder.getService.
     */
    public static OBSUploadService getServiceInstance() {
        return obsUploadService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        upLoading = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return mStartMode;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return mAllowRebind;
    }

    public void setCallbacks(UploadServiceInterface callback) {
        uploadServiceInterface = callback;
    }

    /**
     * Starts one upload chain for the head of the queue. It does nothing when a chain is running,
     * the network is down or the queue is empty, and in those cases the guard is left as it was.
     */
    void startUpLoad() {
        if (upLoading) return;
        if (!Utils.isNetworkAvailable())
            return;
        if (Utils.getGlobalModel().getLocalObsData().size() > 0) {
            upLoading = true;
            // Read here rather than once, so a change of the preference takes effect from the next
            // record.
            isSafetyUpload = Utils.readBooleanPref("isSOTUpload");
            final AddObservationData data = Utils.getGlobalModel().getLocalObsData().get(0);
            if (isSafetyUpload) {
                // Sync state 1 goes straight to the update call with no image step. States 0 and 2
                // first go through the image step, which picks the image to send.
                if (data.getSaveObj().getSyncState() == 1)
                    sotupLoadAnObservationForUpdate(data);
                else sotuploadObservationImage(data);
            } else {
                if (data.getSaveObj().getSyncState() == 1) upLoadAnObservationForUpdate(data);
                else uploadObservationImage(data);
            }
        }
    }

    /**
     * Ends the chain for one record and starts the next. For example, with three queued records,
     * the two that remain are saved as JSON under "localobs" and startUpLoad picks the new head.
     * Once the last record is gone, the preference is set to "" and the guard is cleared.
     */
    void removeDataFromLocalOBS(AddObservationData data) {
        try {
            String root = Environment.getExternalStorageDirectory().toString() + File.separator + "abb_smartfactory";
            File mediaStorageDir = new File(root);
            if (mediaStorageDir.exists()) {
                // State 0 deletes the before snap and state 2 the after snap. Any other state
                // leaves imageFile as the previous step set it.
                if (data.getSaveObj().getSyncState() == 0)
                    imageFile = new File(mediaStorageDir, data.getSaveObj().getBeforesnap());
                if (data.getSaveObj().getSyncState() == 2)
                    imageFile = new File(mediaStorageDir, data.getSaveObj().getAftersnap());
                if (imageFile != null && imageFile.exists()) {
                    imageFile.delete();
                }
            }
            // An exception above skips this removal and is dropped. The queue is still saved below
            // and restarted, so the same record comes up again.
            Utils.getGlobalModel().removeLocalObsData(data);

        } catch (Exception e) {

        }
        if (Utils.getGlobalModel().getLocalObsData().size() > 0) {
            Utils.writeStringPref("localobs", Utils.getGson().toJson(Utils.getGlobalModel().getLocalObsData()));
            startUpLoad();
        } else {
            Utils.writeStringPref("localobs", "");
            upLoading = false;
        }
    }

    /**
     * Fetches the observation list with only the web key set, empty filters and zero dates. On
     * HTTP 200 it stores the body in the global model. Error bodies and network failures are
     * dropped with no message.
     */
    void getObservations() {
        if (!Utils.isNetworkAvailable())
            return;

        GetObservationsData data = new GetObservationsData();
        data.setWeb_key(Utils.getGlobalModel().getDefinitionData().getWeb_key());
        data.setEmail("");
        data.setFactory_ref("");
        data.setFromdate(0L);
        data.setTodate(0L);
        data.setObstype("");

        Utils.getGson().toJson(data);

        Call<ObservationData> call = APIClient.getAPIInterface().getObservations("application/json", "*/*", data);
        call.enqueue(new Callback<ObservationData>() {
            @Override
            public void onResponse(Call<ObservationData> call, Response<ObservationData> response) {
                try {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        Utils.getGlobalModel().setObservationData(response.body());
                        Utils.getGson().toJson(response.body());
                    } else response.errorBody().string();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ObservationData> call, Throwable t) {
            }
        });
    }

    /**
     * Image step for a new record (state 0, before snap) or a closed one (state 2, after snap).
     * Any other state, a missing directory or a missing file only clears the guard, and the record
     * stays at the head of the queue.
     */
    public void uploadObservationImage(final AddObservationData data) {
        try {
            String root = Environment.getExternalStorageDirectory().toString() + File.separator + "abb_smartfactory";
            File mediaStorageDir = new File(root);
            if (!mediaStorageDir.exists()) {
                upLoading = false;
                return;
            }
            imageFile = null;
            if (data.getSaveObj().getSyncState() == 0)
                imageFile = new File(mediaStorageDir, data.getSaveObj().getBeforesnap());
            if (data.getSaveObj().getSyncState() == 2)
                imageFile = new File(mediaStorageDir, data.getSaveObj().getAftersnap());

            if (imageFile != null && imageFile.exists()) {

                // The available byte count of the freshly opened file is taken as the image length
                // for the blob upload.
                final FileInputStream fileInputStream = new FileInputStream(imageFile);

                final int imageLength = fileInputStream.available();
                // Created on the calling thread so that the worker can post its error toast back
                // to it. This needs a thread with a Looper, such as the main thread.
                final Handler handler = new Handler();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The safety path hands over to the multipart upload. Otherwise the
                            // image goes to blob storage first, and state 0 then adds the record
                            // while other states update it.
                            if (isSafetyUpload)
                                uploadFile(data, imageFile);
                            else {
                                ImageManager.UploadImageToBlob(fileInputStream, imageLength, imageFile.getName());
                                if (data.getSaveObj().getSyncState() == 0)
                                    upLoadAnObservation(data);
                                else upLoadAnObservationForUpdate(data);
                            }

                        } catch (Exception e) {
                            // The add or update call releases the guard when it answers; only a
                            // failure before it is sent releases it here.
                            upLoading = false;
                            final String error = e.getMessage();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                upLoading = false;
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            upLoading = false;
        }

    }

    /**
     * Posts a new observation. Only an HTTP 200 whose JSON "status" equals "OK", ignoring case,
     * removes the record from the queue.
     */
    public void upLoadAnObservation(final AddObservationData mainData) {
        Call<ResponseBody> call = APIClient.getAPIInterface().addObservation("application/json", "*/*", mainData);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Released first, so removeDataFromLocalOBS goes on with the next item.
                upLoading = false;
                try {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        String responseString = response.body().string();
                        JSONObject responseObject = new JSONObject(responseString);
                        if (responseObject.optString("status")
                                .equalsIgnoreCase("OK")) {
                            // removeDataFromLocalOBS rewrites this preference right after with
                            // whatever remains, so the empty value is temporary.
                            Utils.writeStringPref("localobs", "");
                            removeDataFromLocalOBS(mainData);
                            Toast.makeText(getApplicationContext(), "Observation Added. Please check in the list", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getApplicationContext(), "Error in loading data. Please try after sometime", Toast.LENGTH_SHORT).show();
                    } else {
                        response.errorBody().string();
                        Toast.makeText(getApplicationContext(), "Error in loading data. Please try after sometime", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                upLoading = false;
                Toast.makeText(getApplicationContext(), "Error in loading data. Please try after sometime", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts a changed observation. A "status" of "err005" is treated as stale data and drops the
     * record without an error toast. "OK" also deletes the image held in imageFile. Any other
     * answer keeps the record for a later retry.
     */
    public void upLoadAnObservationForUpdate(final AddObservationData mainData) {
        Call<ResponseBody> call = APIClient.getAPIInterface().updateObservation("application/json", "*/*", mainData);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    upLoading = false;
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        String responseString = response.body().string();
                        JSONObject responseObject = new JSONObject(responseString);
                        if (responseObject.optString("status")
                                .equalsIgnoreCase("err005")) {
                            Log.d("QOT", "Stale data");
                            Utils.writeStringPref("localobs", "");
                            removeDataFromLocalOBS(mainData);
                            return;
                        }
                        if (responseObject.optString("status")
                                .equalsIgnoreCase("OK")) {
                            // Left released, so removeDataFromLocalOBS goes on with the next item.
                            Toast.makeText(getApplicationContext(), "Observation Updated", Toast.LENGTH_SHORT).show();

                            // Deletes the file the image step left in imageFile, and nulls the
                            // field so removeDataFromLocalOBS does not reuse it.
                            if (imageFile != null && imageFile.toString().length() > 0) {
                                if (imageFile != null && imageFile.exists()) {
                                    imageFile.delete();
                                    imageFile = null;
                                }

                            }
                            Utils.writeStringPref("localobs", "");
                            removeDataFromLocalOBS(mainData);
                        } else {
                            Toast.makeText(getApplicationContext(), "Error in loading data. Please try after sometime", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        response.errorBody().string();
                        Toast.makeText(getApplicationContext(), "Error in loading data. Please try after sometime", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    upLoading = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                upLoading = false;
                Toast.makeText(getApplicationContext(), "Error in loading data. Please try after sometime", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Safety version of the image step. It also sends the after snap for state 1. Unlike the other
     * image step, a missing image drops the record from the queue instead of keeping it.
     */
    public void sotuploadObservationImage(final AddObservationData data) {
        try {
            String root = Environment.getExternalStorageDirectory().toString() + File.separator + "abb_smartfactory";
            File mediaStorageDir = new File(root);
            if (!mediaStorageDir.exists()) {
                upLoading = false;
                return;
            }

            imageFile = null;
            if (data.getSaveObj().getSyncState() == 0)
                imageFile = new File(mediaStorageDir, data.getSaveObj().getBeforesnap());
            else if (data.getSaveObj().getSyncState() == 1)
                imageFile = new File(mediaStorageDir, data.getSaveObj().getAftersnap());
            else if (data.getSaveObj().getSyncState() == 2)
                imageFile = new File(mediaStorageDir, data.getSaveObj().getAftersnap());

            if (imageFile != null && imageFile.exists()) {

                // Opening and closing the file at once checks that it can be read. A failure lands
                // in the outer catch before any worker thread starts.
                new FileInputStream(imageFile).close();
                final Handler handler = new Handler();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            uploadFile(data, imageFile);
                        } catch (Exception e) {
                            // uploadFile's callbacks release the guard; only a failure before the
                            // request is queued releases it here.
                            upLoading = false;
                            final String error = e.getMessage();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                }).start();
            } else {
                // The guard is cleared first so that the startUpLoad inside removeDataFromLocalOBS
                // can go on with the next record.
                upLoading = false;
                removeDataFromLocalOBS(data);
                Toast.makeText(getApplicationContext(), "Inspection not updated. Please try again", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            upLoading = false;
        }

    }

    /**
     * Same as upLoadAnObservation, but sent through getSotAPIInterface with "Inspection" messages.
     */
    public void sotupLoadAnObservation(final AddObservationData mainData) {
        Call<ResponseBody> call = APIClient.getSotAPIInterface().addObservation("application/json", "*/*", mainData);
        // Retrofit delivers these callbacks on the Android main thread, which lets them show
        // toasts directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Released first, so removeDataFromLocalOBS goes on with the next item.
                upLoading = false;
                try {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        String responseString = response.body().string();
                        JSONObject responseObject = new JSONObject(responseString);
                        if (responseObject.optString("status")
                                .equalsIgnoreCase("OK")) {

                            Utils.writeStringPref("localobs", "");
                            removeDataFromLocalOBS(mainData);
                            Toast.makeText(getApplicationContext(), "Inspection Added. Please check in the list", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getApplicationContext(), "Error in loading data. Please try after sometime", Toast.LENGTH_SHORT).show();
                    } else {
                        response.errorBody().string();
                        Toast.makeText(getApplicationContext(), "Error in loading data. Please try after sometime", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                upLoading = false;
                Toast.makeText(getApplicationContext(), "Error in loading data. Please try after sometime", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Same as upLoadAnObservationForUpdate, including the "err005" and "OK" handling, but sent
     * through getSotAPIInterface.
     */
    public void sotupLoadAnObservationForUpdate(final AddObservationData mainData) {
        // A non-OK status other than "err005" keeps the record queued with the guard released,
        // ready for the next startUpLoad.
        Call<ResponseBody> call = APIClient.getSotAPIInterface().updateObservation("application/json", "*/*", mainData);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    upLoading = false;
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        String responseString = response.body().string();
                        JSONObject responseObject = new JSONObject(responseString);
                        if (responseObject.optString("status")
                                .equalsIgnoreCase("err005")) {
                            Log.d("QOT", "Stale data");
                            Utils.writeStringPref("localobs", "");
                            removeDataFromLocalOBS(mainData);
                            return;
                        }
                        if (responseObject.optString("status")
                                .equalsIgnoreCase("OK")) {
                            Toast.makeText(getApplicationContext(), "Inspection Updated", Toast.LENGTH_SHORT).show();

                            if (imageFile != null && imageFile.toString().length() > 0) {
                                if (imageFile != null && imageFile.exists()) {
                                    imageFile.delete();
                                    imageFile = null;
                                }

                            }
                            Utils.writeStringPref("localobs", "");
                            removeDataFromLocalOBS(mainData);
                        } else {
                            Toast.makeText(getApplicationContext(), "Error in loading data. Please try after sometime", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        response.errorBody().string();
                        Toast.makeText(getApplicationContext(), "Error in loading data. Please try after sometime", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    upLoading = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                upLoading = false;
                Toast.makeText(getApplicationContext(), "Error in loading data. Please try after sometime", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sends the image as a multipart part named "file", with the safety web key as the second
     * part. Only an HTTP 200 continues the chain; every other outcome clears the guard and leaves
     * the original record queued.
     */
    public void uploadFile(final AddObservationData data, File file) {
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        RequestBody description =
                RequestBody.create(MediaType.parse("multipart/form-data"),
                        Utils.getGlobalModel().getSotDefinitionData().getWeb_key());

        new GsonBuilder()
                .setLenient()
                .create();
        // A separate Retrofit client against UPLOAD_BASEURL is built on each call, so the upload
        // host is independent of the other calls' client.
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(APIConstants.UPLOAD_BASEURL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
        final Api uploadImageAPI = retrofit.create(Api.class);
        Call<MyResponse> uploadImage = uploadImageAPI.uploadImage(body, description);
        Utils.getGlobalModel().getSotDefinitionData().getWeb_key().replaceAll("^\"|\"$", "");
        uploadImage.enqueue(new Callback<MyResponse>() {
            @Override
            public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                try {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        // State 0 stores the returned name as the before snap and sends an add.
                        // Any other state stores it as the after snap and sends an update. For
                        // example, a state 2 record with before "b.jpg" and after "a.jpg",
                        // answered with "x.jpg", is rebuilt with before "b.jpg" and after "x.jpg".
                        if (data.getSaveObj().getSyncState() == 0) {
                            filename = response.body().getFileName();
                            AddObservationData rebuiltData = prepareData(data);
                            // The rebuilt record is queued and saved before it is sent, so it
                            // stays in the queue if the add or update fails, and a reload of the
                            // queue meanwhile has it in place of the original.
                            Utils.getGlobalModel().addLocalObsData(rebuiltData);
                            Utils.writeStringPref("localobs", Utils.getGson().toJson(Utils.getGlobalModel().getLocalObsData()));
                            sotupLoadAnObservation(rebuiltData);
                        } else {
                            aftrfilename = response.body().getFileName();
                            AddObservationData rebuiltData = prepareData(data);
                            Utils.getGlobalModel().addLocalObsData(rebuiltData);
                            Utils.writeStringPref("localobs", Utils.getGson().toJson(Utils.getGlobalModel().getLocalObsData()));
                            sotupLoadAnObservationForUpdate(rebuiltData);
                        }
                    } else {
                        // A non-200 upload keeps the original record untouched in the queue.
                        upLoading = false;
                        Toast.makeText(getApplicationContext(), "Some error occurred...", Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (Exception e) {
                    upLoading = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MyResponse> call, Throwable t) {
                upLoading = false;
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Removes the original from the queue and builds a new safety record. It takes the current
     * time as the observation date and copies the remaining fields, so a closing keeps its status
     * and closure date. filename and aftrfilename hold what uploadFile just stored, else the
     * record's own snap names, and are emptied again for the next record.
     */
    AddObservationData prepareData(AddObservationData data) {
        Utils.getGlobalModel().removeLocalObsData(data);
        if ("".equals(filename)) filename = data.getSaveObj().getBeforesnap();
        if ("".equals(aftrfilename)) aftrfilename = data.getSaveObj().getAftersnap();
        AddObservationData rebuiltData = new AddObservationData();
        AddObservationData.SaveObj saveObj = rebuiltData.new SaveObj();

        // The observation date becomes the upload time, not the time the record was saved.
        Long tsLong = Calendar.getInstance().getTimeInMillis();

        saveObj.setObstype("safety");
        saveObj.setZone("inabb");
        saveObj.setPlace(data.getSaveObj().getPlace());
        saveObj.setSubject(data.getSaveObj().getSubject());
        saveObj.setDetails(data.getSaveObj().getDetails());
        saveObj.setDateofobs(tsLong);

        saveObj.setFactory_ref(data.getSaveObj().getFactory_ref());
        saveObj.setLocTypeId(data.getSaveObj().getLocTypeId());
        saveObj.setEntityId(data.getSaveObj().getEntityId());
        saveObj.setHzSubTypeId(data.getSaveObj().getHzSubTypeId());
        saveObj.setHzTypeId(data.getSaveObj().getHzTypeId());
        saveObj.setRespid(data.getSaveObj().getRespid());
        saveObj.setSftyCoordinatorId(data.getSaveObj().getSftyCoordinatorId());
        saveObj.setLineManagerId(data.getSaveObj().getLineManagerId());
        saveObj.setSeverity(data.getSaveObj().getSeverity());
        saveObj.setBeforesnap(filename);
        saveObj.setActiondetails(data.getSaveObj().getActiondetails());
        saveObj.setActiontakenby(data.getSaveObj().getActiontakenby());
        saveObj.setAftersnap(aftrfilename);
        filename = "";
        aftrfilename = "";
        saveObj.setDateofclosure(data.getSaveObj().getDateofclosure());
        saveObj.setPlannedclosure(data.getSaveObj().getPlannedclosure());
        saveObj.setStatus(data.getSaveObj().getStatus());
        // Starts as a new record (state 0). It becomes an update only when the original already
        // carries a server id.
        saveObj.setSyncState(0);
        // an existing server id turns the record into an update
        if (data.getSaveObj().getObsid() != null) {
            saveObj.setObsid(data.getSaveObj().getObsid());
            saveObj.setSyncState(1);
        }
        rebuiltData.setSaveObj(saveObj);
        // Takes the safety web key from the global model, not from the original record.
        rebuiltData.setWeb_key(Utils.getGlobalModel().getSotDefinitionData().getWeb_key());
        return rebuiltData;
    }

    /**
     * Binder handed to clients in onBind. Clients call getService through it to reach this
     * instance.
     */
    public class LocalBinder extends Binder {
        /**
         * Also publishes the instance for getServiceInstance, so that method returns non-null only
         * after this call.
         */
        OBSUploadService getService() {
            obsUploadService = OBSUploadService.this;
            return OBSUploadService.this;
        }
    }
}
