/*
 * Shows a two-entry menu for the quality observation tour and the safety inspection tour. While
 * the screen is alive it binds to an upload service. A tap goes from the view holder's click
 * listener to a preference check: if that tour's definitions were fetched before, its home screen
 * opens at once; otherwise callSmartFactoryAPI or sotcallSmartFactoryAPI shows the loader,
 * enqueues a Retrofit request, stores the result in the global model, sets the flag and starts the
 * home activity. Errors go to showalert, which either repeats the same request or finishes the
 * activity. bound and obsUploadService are set by serviceConnection and cleared in onDestroy.
 */
package com.zenrevo.smartfactory.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.smartfactory.R;
import com.zenrevo.smartfactory.api.APIClient;
import com.zenrevo.smartfactory.model.DefinitionData;
import com.zenrevo.smartfactory.model.SOTDefinitionData;
import com.zenrevo.smartfactory.model.TokenData;
import com.zenrevo.smartfactory.utilities.DividerItemDecoration;
import com.zenrevo.smartfactory.utilities.Utils;
import com.bumptech.glide.Glide;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartActivity extends AbbActivity
{
    RecyclerView itemsView;
    MainItemsAdapter mainItemsAdapter;
    TextView mainText;
    ImageView imageVw;
    /**
     * These labels are both the rows shown and the keys the click listener matches against, so
     * editing one changes which tour a row opens.
     */
    String[] mainItems={"Quality Observation Tour","Safety Inspection Tour"};
    OBSUploadService obsUploadService = null;
    /**
     * Guards unbindService in onDestroy, because unbinding a connection that is not registered
     * throws IllegalArgumentException.
     */
    boolean bound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The adapter must exist before setUpMainList runs further down.
        mainItemsAdapter = new MainItemsAdapter(getApplicationContext());

        setActionBarStuff(false,true,true,"My Factory");
        itemsView=findViewById(R.id.mainitems);
        itemsView.setLayoutManager(new LinearLayoutManager(this));
        itemsView.setHasFixedSize(true);
        itemsView .addItemDecoration(new DividerItemDecoration(this, R.drawable.offers_divider));
        imageVw = findViewById(R.id.loadimg);
        // Glide loads the loader image once here; showProgressBar and hideProgressBar only switch
        // its visibility.
        Glide.with(this).load(R.mipmap.loader).into(imageVw);

        setUpMainList();

    }

    /**
     * Binding is asynchronous: obsUploadService stays null until
     * serviceConnection.onServiceConnected runs, and BIND_AUTO_CREATE creates the service if it is
     * not running.
     */
    public void startOBSService() {
        Intent intent = new Intent(this, OBSUploadService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopOBSService() {
        Intent intent = new Intent(getApplicationContext(), OBSUploadService.class);
        stopService(intent);
    }

    void setUpMainList()
    {
        // setItems clears before adding, so calling this again replaces the two rows rather than
        // doubling them.
        mainItemsAdapter.setItems(new ArrayList<String>(Arrays.asList(mainItems)));
        itemsView.setAdapter(mainItemsAdapter);
        mainItemsAdapter.notifyDataSetChanged();
    }

    public class MainItemsAdapter extends RecyclerView.Adapter<MainItemsAdapter.MainItemViewHolder>
    {

        class MainItemViewHolder extends RecyclerView.ViewHolder
        {

            private  ImageView mItemImageView;
            private  TextView mTitleTextView;
            public MainItemViewHolder(View itemView)
            {
                super(itemView);
                mItemImageView = itemView.findViewById(R.id.offerlistimage);
                mTitleTextView = itemView.findViewById(R.id.offerlisttitle);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The token is read at click time and carried through every request and
                        // retry for this tap.
                        TokenData tdata=Utils.getGlobalModel().getTokenData();

                        // Matching uses contains, not equals, and the first label is tested first,
                        // so a title containing both labels would open the quality tour.
                        if(mTitleTextView.getText().toString().contains(mainItems[0]))
                        {
                            // The chosen tour is recorded before either branch, whether or not a
                            // request follows.
                            Utils.writeBooleanPref("isSOTClicked",false);
                            // isDef is written true only after a successful definitions request,
                            // so once it is set the request is skipped.
                            if(Utils.readBooleanPref("isDef"))
                            {
                                startActivity(new Intent(getApplicationContext(),HomeActivity.class));
                            }
                            else {
                                callSmartFactoryAPI(tdata);
                            }
                        }
                        else if(mTitleTextView.getText().toString().contains(mainItems[1]))
                        {
                            Utils.writeBooleanPref("isSOTClicked",true);
                            if(Utils.readBooleanPref("isSOTDef"))
                            {
                                startActivity(new Intent(getApplicationContext(),SotHomeActivity.class));
                            }
                            else {
                                sotcallSmartFactoryAPI(tdata);
                            }
                        }

                    }
                });
            }
        }

        private Context mContext;
        private ArrayList<String> optionItems=new ArrayList<>();

        public MainItemsAdapter(Context context)
        {
            mContext = context;
            optionItems.clear();
        }
        public MainItemsAdapter(Context context, ArrayList<String> items)
        {
            mContext = context;
            optionItems.clear();
            optionItems.addAll(items);
        }

        public void setItems(ArrayList<String> ritems)
        {
            // Replaces the contents rather than swapping the list object, so the adapter keeps its
            // own copy.
            optionItems.clear();
            optionItems.addAll(ritems);
        }

        @Override
        public MainItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_item, parent, false);
            return new MainItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MainItemViewHolder holder, int position)
        {
            if(optionItems != null)
            {
                // position is always below getItemCount, which returns this same list's size.
                holder.mTitleTextView.setText(optionItems.get(position));
                // Set on every bind because recycled holders may come back with another typeface.
                holder.mTitleTextView.setTypeface(Utils.regTypeFace);
            }
        }

        @Override
        public int getItemCount()
        {
            if(optionItems != null)
                return optionItems.size();
            else
                return 0;
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Binding happens on every start; the service is unbound and stopped in onDestroy.
        startOBSService();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unbinding comes before stopService, since a service with bound clients keeps running
        // after stopService.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        stopOBSService();
    }

    public void showProgressBar()
    {
        imageVw.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar()
    {
        imageVw.setVisibility(View.GONE);
    }
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            OBSUploadService.LocalBinder binder = (OBSUploadService.LocalBinder) service;
            //get the service object
            obsUploadService = binder.getService();
            // The value kept is the one from OBSUploadService.getServiceInstance(), which replaces
            // what the binder returned.
            obsUploadService = OBSUploadService.getServiceInstance();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the connection is lost, such as when the service process dies;
            // obsUploadService keeps its old reference.
            bound = false;
        }
    };


    public void callSmartFactoryAPI(final TokenData tdata)
    {
        // the result is not used; failures are reported through onFailure
        Utils.isNetworkAvailable();
        // The loader is shown before the request is queued, and every callback path hides it
        // again.
        showProgressBar();
        Call<DefinitionData> call = APIClient.getAPIInterface().checkMeFirstTime("application/json", "application/json", tdata);
        // Retrofit runs the call off the main thread and delivers these callbacks on the Android
        // main thread, so they can touch views and start activities.
        call.enqueue(new Callback<DefinitionData>() {
            @Override
            public void onResponse(Call<DefinitionData> call, Response<DefinitionData> response) {
                try {
                    // A null body or error code throws inside this try, and the catch shows the
                    // generic dialog.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        // The body's status field is checked separately from the HTTP code; an
                        // HTTP 200 can still carry a failure with an error code.
                        if (response.body().getStatus().equals("OK")) {

                            DefinitionData definitionData = response.body();
                            // The data goes into the global model and isDef is set, so later taps
                            // on this tour open HomeActivity without a request.
                            Utils.getGlobalModel().setDefinintionData(definitionData);
                            // The serialized string is discarded.
                            Utils.getGson().toJson(definitionData);
                            Utils.writeBooleanPref("isDef",true);

                            startActivity(new Intent(getApplicationContext(),HomeActivity.class));

                        } else {

                            hideProgressBar();
                            // The error codes are tested one by one; a code other than 001, 002 or
                            // 003 shows no dialog and only hides the loader. A null error code
                            // throws, and the catch below shows the generic dialog.
                            if(response.body().getErrorCode().equals("001"))
                            {
                                showalert("Something went wrong. Please try after sometime",false,false,tdata);
                            }
                            if(response.body().getErrorCode().equals("002"))
                            {
                                showalert("Authorization Failed. Please Contact Admin",false,false,tdata);
                            }
                            if(response.body().getErrorCode().equals("003"))
                            {
                                showalert("Unable to load data",false,false,tdata);
                            }


                        }


                    } else {
                        hideProgressBar();
                        showalert("Something went wrong. Please try after sometime",false,false,tdata);
                        // The error body is read and thrown away.
                        response.errorBody().string();
                    }
                } catch (Exception ex) {

                    // This dialog has an OK button, so a parsing failure closes the activity
                    // rather than offering a retry.
                    showalert("Something went wrong. Please try after sometime",false,false,tdata);
                    ex.printStackTrace();
                    hideProgressBar();
                }
                // Runs after every branch, including the catch, so the earlier hide calls only
                // repeat it.
                hideProgressBar();
            }

            @Override
            public void onFailure(Call<DefinitionData> call, Throwable t) {
                // Network failures and timeouts end up here, and only this path offers Retry;
                // isSot false repeats the quality tour request.
                showalert("Something went wrong. Please try after sometime",true,false,tdata);
                hideProgressBar();

            }
        });
    }

    /**
     * isRetry picks the button: Retry repeats the request, OK finishes this activity. isSot picks
     * which request is repeated, and td is passed back unchanged. A closing screen shows none.
     */
    public void showalert(String msg, final boolean isRetry, final boolean isSot, final TokenData td)
    {
        if(isFinishing())
            return;

        String val="OK";
        if(isRetry)
        {
            val="Retry";
        }
        // The dialog keeps the default cancelable setting, so Back dismisses it without running
        // either action and leaves the activity open without a request.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Error")
                .setMessage(msg)
                .setPositiveButton(val, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(isRetry)
                        {
                            if(isSot)
                            {
                                sotcallSmartFactoryAPI(td);

                            }
                            else {
                                callSmartFactoryAPI(td);
                            }

                        }
                        else
                        {
                            // Finishing leads to onDestroy, which unbinds and stops the upload
                            // service.
                            finish();
                        }
                    }
                })
                .show();

    }

    public void sotcallSmartFactoryAPI(final TokenData tdata)
    {
        // the result is not used; failures are reported through onFailure
        Utils.isNetworkAvailable();
        showProgressBar();

        // Same flow as callSmartFactoryAPI, but it uses the SOT interface and stores
        // SOTDefinitionData under the isSOTDef flag.
        Call<SOTDefinitionData> call = APIClient.getSotAPIInterface().sotcheckMeFirstTime("application/json", "application/json", tdata);
        call.enqueue(new Callback<SOTDefinitionData>() {
            @Override
            public void onResponse(Call<SOTDefinitionData> call, Response<SOTDefinitionData> response) {
                try {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        if (response.body().getStatus().equals("OK")) {

                            SOTDefinitionData definitionData = response.body();
                            Utils.getGlobalModel().setSotDefinintionData(definitionData);
                            Utils.writeBooleanPref("isSOTDef",true);
                            Utils.getGson().toJson(definitionData);

                            // SotHomeActivity is started only after the global model and isSOTDef
                            // are updated.
                            startActivity(new Intent(getApplicationContext(),SotHomeActivity.class));

                        } else {

                            hideProgressBar();
                            // Adds code 004 to the codes the quality flow handles; any other code
                            // again shows no dialog.
                            if(response.body().getErrorCode().equals("001"))
                            {
                                showalert("Something went wrong. Please try after sometime",false,true,tdata);
                            }
                            if(response.body().getErrorCode().equals("002"))
                            {
                                showalert("Authorization Failed. Please Contact Admin",false,true,tdata);
                            }
                            if(response.body().getErrorCode().equals("003"))
                            {
                                showalert("Unable to load data",false,true,tdata);
                            }
                            if(response.body().getErrorCode().equals("004"))
                            {
                                showalert("You don't have access to Saftey Inspection Tour",false,true,tdata);
                            }
                        }


                    } else {
                        hideProgressBar();
                        showalert("Something went wrong. Please try after sometime",false,true,tdata);
                        response.errorBody().string();
                    }
                } catch (Exception ex) {

                    // As in callSmartFactoryAPI, a thrown exception shows a dialog, which closes
                    // the activity when dismissed.
                    showalert("Something went wrong. Please try after sometime",false,true,tdata);
                    ex.printStackTrace();
                    hideProgressBar();
                }
                hideProgressBar();
            }

            @Override
            public void onFailure(Call<SOTDefinitionData> call, Throwable t) {
                // isSot is true here, so Retry calls sotcallSmartFactoryAPI again with the same
                // token.
                showalert("Something went wrong. Please try after sometime",true,true,tdata);
                hideProgressBar();

            }
        });
    }

}
