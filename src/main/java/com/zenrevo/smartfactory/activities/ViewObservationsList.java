/*
 * Fetches every observation from the server, keeps the response in the shared global model, and
 * shows it grouped by factory in a list of collapsible sections. The fetch starts on resume, on
 * pull-to-refresh and from the Retry button of the failure alert, and the isRunning flag keeps two
 * requests from overlapping. A successful response is stored globally and then read back by
 * PrepareObservationsList, which builds one FactoryObservations group per matched factory and one
 * ExpandableFactorySection per group. Tapping an observation stores it in Utils and opens
 * WatchObservation; tapping a header collapses or expands that factory. The upload service is
 * registered for callbacks in onCreate and released in onDestroy, and its reload callback rebuilds
 * the list from the stored data.
 */
package com.zenrevo.smartfactory.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.smartfactory.Interfaces.UploadServiceInterface;
import com.zenrevo.smartfactory.R;
import com.zenrevo.smartfactory.api.APIClient;
import com.zenrevo.smartfactory.model.DefinitionData;
import com.zenrevo.smartfactory.model.GetObservationsData;
import com.zenrevo.smartfactory.model.ObservationData;
import com.zenrevo.smartfactory.utilities.DividerItemDecoration;
import com.zenrevo.smartfactory.utilities.Utils;
import com.bumptech.glide.Glide;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewObservationsList extends AbbActivity implements UploadServiceInterface
{
    ProgressDialog progressDialog ;
    RecyclerView recyclerView;
    /**
     * Working buffer of per-factory groups; it is cleared and refilled on every rebuild, so it
     * only ever reflects the latest observation data in the global model.
     */
    ArrayList<FactoryObservations> factoryObservations = new ArrayList<FactoryObservations>();
    SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * True from just before a request is enqueued until its callback runs; resume, refresh and
     * Retry all check it so that only one fetch is in flight.
     */
    Boolean isRunning = false;
    ImageView imageVw;
    SwipeRefreshLayout refreshLayout;
    TextView noOBS;
    CheckBox myObs;
    OBSUploadService obsUploadService;
    /**
     * Set while a failure alert is on screen so repeated failures do not stack several alerts;
     * cleared by the alert's Retry or cancel handlers.
     */
    boolean isAlertDisplayed;

    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The service instance may not exist yet; when it does, this screen receives its upload
        // and reload callbacks until onDestroy clears them.
        obsUploadService = OBSUploadService.getServiceInstance();
        if(obsUploadService!=null)
            obsUploadService.setCallbacks(this);
        isAlertDisplayed =false;
        setContentView(R.layout.observations_list);
        setActionBarStuff(true,false,true,"Observation List");
        myObs = findViewById(R.id.myobservations);
        progressDialog = new ProgressDialog(this);
        imageVw = findViewById(R.id.observeimage);
        Glide.with(this).load( R.mipmap.loader).into(imageVw);
        sectionAdapter = new SectionedRecyclerViewAdapter();
        myObs.setTypeface(Utils.medTypeFace);
        recyclerView = findViewById(R.id.observation_list);
        refreshLayout = findViewById(R.id.obsrefresh);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,R.drawable.divider));
        noOBS = findViewById(R.id.noobs);

        // The checkbox is hidden at the end of onCreate, but its listener still rebuilds the list
        // from the stored data without a new request.
        myObs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    PrepareObservationsList(true);
                }
                else
                {
                    PrepareObservationsList(false);
                }
            }
        });
        noOBS.setTypeface(Utils.medTypeFace);
        noOBS.setVisibility(View.GONE);
        // Pulling down re-fetches from the server; when a request is already running the spinner
        // is left as is and no second call is made.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                syncObservations();
            }
        });
        // Hidden from the start, so the only entry points that rebuild the list are fetches and
        // the service reload callback.
        myObs.setVisibility(View.GONE);
    }

    public void syncObservations()
    {
        if(isRunning)
            return ;
        getObservations();
    }

    public void showProgressBar()
    {
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Loading Observations");
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Also hides the Glide loader image that getObservations shows, so every completion path can
     * call this one method to clear both indicators.
     */
    public void hideProgressBar()
    {
        imageVw.setVisibility(View.GONE);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Rebuilds the sections from the observation data held in the global model, not from a
     * response passed in. Each observation is matched case-insensitively against the factory list
     * by reference; observations with a null reference or no matching factory are left out. Groups
     * appear in the order their factory is first seen among the observations: refs A, B, a give
     * group A holding the first and third observation and group B holding the second. Both
     * branches on myobs add the same observation, so the grouping does not depend on the value
     * passed.
     */
    void PrepareObservationsList(boolean myobs)
    {
        factoryObservations.clear();
        DefinitionData.Genfactlist[] factlist =  Utils.getGlobalModel().getDefinitionData().getGenfactlist();
        // With no stored data yet the method returns after clearing the buffer, leaving whatever
        // sections are already shown untouched.
        if(Utils.getGlobalModel().getObservationData()==null)
            return;
        //Get all Observations
        ObservationData.Data[] alldata = Utils.getGlobalModel().getObservationData().getData();
        Utils.getGlobalModel().getTokenData();
        // A stored response without data is shown as the empty state rather than an empty list.
        if( alldata == null)
        {
            recyclerView.setVisibility(View.INVISIBLE);
            sectionAdapter.removeAllSections();
            noOBS.setVisibility(View.VISIBLE);
            return ;
        }
        for(int i=0;i<alldata.length;i++)
        {
            ObservationData.Data d = alldata[i];
            boolean ifadded = false;
            //loop over all factories
            for(int j=0;j<factlist.length;j++)
            {
                if(d.getFactory_ref() == null)
                    continue;
                if(d.getFactory_ref().equalsIgnoreCase(factlist[j].getRef()))
                {
                    // The first match of all always starts a new group, and the break stops the
                    // factory scan for this observation.
                    if(factoryObservations.size()==0)
                    {
                        FactoryObservations obs = new FactoryObservations();
                        obs.genfactlist = factlist[j];
                        if(myobs)
                        {
                            obs.observationsData.add(d);
                            factoryObservations.add(obs);
                            break;
                        }
                        obs.observationsData.add(d);
                        factoryObservations.add(obs);
                        break;
                    }
                    else
                    {
                        // Otherwise look for an existing group with the same reference before
                        // creating one, so each factory gets a single section.
                        for(int k=0;k<factoryObservations.size();k++)
                        {
                            if(d.getFactory_ref().equalsIgnoreCase(factoryObservations.get(k).genfactlist.getRef()))
                            {
                                if(myobs)
                                {
                                    factoryObservations.get(k).observationsData.add(d);
                                }
                                else
                                {
                                    factoryObservations.get(k).observationsData.add(d);
                                }
                                ifadded =true;
                                    break;
                            }
                        }
                        // Found in an existing group: the factory scan goes on to the next factory
                        // entry instead of stopping.
                        if(ifadded)
                            continue;
                        else
                        {
                            FactoryObservations obs = new FactoryObservations();
                            obs.genfactlist = factlist[j];
                            if (myobs)
                            {
                                obs.observationsData.add(d);
                                factoryObservations.add(obs);
                            }
                            else
                            {
                                obs.observationsData.add(d);
                                factoryObservations.add(obs);
                            }
                        }
                    }

                }
            }
        }
        // Every section is dropped before re-adding, so the adapter never keeps sections from an
        // earlier rebuild.
        if(factoryObservations.size()>0)
        {
            recyclerView.setVisibility(View.VISIBLE);
            sectionAdapter.removeAllSections();
            noOBS.setVisibility(View.GONE);
        }
        else
        {
            recyclerView.setVisibility(View.INVISIBLE);
            sectionAdapter.removeAllSections();
            noOBS.setVisibility(View.VISIBLE);

        }
        // count equals i, so only the first factory section starts expanded and the rest start
        // collapsed; expansion state is lost on each rebuild because new section objects are
        // created.
        int count =0;
        for (int i = 0; i <factoryObservations.size(); i++)
        {
            if(count == 0)
            {
                // The header title reads as location, " :: ", then name, and is also what a tapped
                // item stores under the entityId preference.
                String obsparent = factoryObservations.get(i).genfactlist.getLocation()
                        + " :: " + factoryObservations.get(i).genfactlist.getName();
                sectionAdapter.addSection(new ExpandableFactorySection(obsparent,
                        factoryObservations.get(i).observationsData, true));
            }
            else
            {
                String obsparent = factoryObservations.get(i).genfactlist.getLocation()
                        + " :: " + factoryObservations.get(i).genfactlist.getName();
                sectionAdapter.addSection(new ExpandableFactorySection(obsparent,
                        factoryObservations.get(i).observationsData,  false));
            }
            count++;
        }

        // Layout manager and adapter are set again on every rebuild, after the sections are in
        // place.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(sectionAdapter);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * One factory paired with the observations that reference it; each group holds at least one
     * observation because it is only created while adding one.
     */
    class FactoryObservations
    {
        DefinitionData.Genfactlist genfactlist;
        ArrayList<ObservationData.Data> observationsData = new ArrayList<ObservationData.Data>();
    }

    /**
     * Fetches all observations and rebuilds the list. When there is no network it only stops the
     * refresh spinner: isRunning stays false, the loader is not shown, and no alert appears.
     */
    void getObservations()
    {
        // With no network the request is skipped and nothing tells the user beyond the spinner
        // stopping.
        if(!Utils.isNetworkAvailable())
        {
            refreshLayout.setRefreshing(false);
            return ;
        }
        // The request carries only the web key; the email, factory, type and date filters are sent
        // empty or zero.
        GetObservationsData data = new GetObservationsData();
        data.setWeb_key(Utils.getGlobalModel().getDefinitionData().getWeb_key());
        data.setEmail("");
        data.setFactory_ref("");
        data.setFromdate(0l);
        data.setTodate(0l);
        data.setObstype("");
        Utils.getGson().toJson(data);
        imageVw.setVisibility(View.VISIBLE);
        // Set before enqueueing so that a refresh or resume arriving while the call is pending is
        // ignored.
        isRunning = true;
        // The two string arguments are passed as the content type and accepted type of the
        // request.
        Call<ObservationData> call = APIClient.getAPIInterface().getObservations("application/json","*/*",data);
        call.enqueue(new Callback<ObservationData>()
        {
            @Override
            public void onResponse(Call<ObservationData> call, Response<ObservationData> response)
            {
                try
                {
                    // Any HTTP status other than 200 is a failure; the error body is read before
                    // showing the alert.
                    if(response.code() != HttpURLConnection.HTTP_OK)
                    {
                        isRunning = false;
                        response.errorBody().string();
                        if(!isAlertDisplayed)
                            showalert("Error in loading data. Please try after Again");
                    }
                    else
                    {
                        isRunning = false;
                        // A null body or status throws here and is handled by the catch block
                        // below, which shows the same alert.
                        if (response.body().getStatus().equals("OK"))
                        {
                            // The response must be stored before the rebuild, because
                            // PrepareObservationsList reads it from the global model.
                            Utils.getGlobalModel().setObservationData(response.body());
                            Utils.getGson().toJson(response.body());
                            PrepareObservationsList(true);
                            refreshLayout.setRefreshing(false);
                        }
                        else if(response.body().getStatus().equals("NONE"))
                        {
                            hideProgressBar();
                            refreshLayout.setRefreshing(false);
                            noOBS.setVisibility(View.VISIBLE);
                            noOBS.setText("No Records Found");
                            recyclerView.setVisibility(View.INVISIBLE);
                            sectionAdapter.removeAllSections();
                        }
                        else
                        {
                            if(!isAlertDisplayed)
                                showalert("Error in loading data. Please try after Again");
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    isRunning = false;
                    hideProgressBar();
                    if(!isAlertDisplayed)
                        showalert("Error in loading data. Please try after Again");
                }
                // Runs after both the try and the catch, so the loader and dialog are hidden on
                // every outcome of onResponse.
                hideProgressBar();
            }
            @Override
            public void onFailure(Call<ObservationData> call, Throwable t)
            {
                // A transport failure clears the flag and the dialog, and offers Retry as any
                // other failure does.
                isRunning = false;
                hideProgressBar();
                if(!isAlertDisplayed)
                    showalert("Error in loading data. Please try after Again");
            }
        });
    }

    /**
     * Stops the pull-to-refresh spinner and shows an alert whose Retry button fetches again,
     * unless a request is already running. The flag is cleared once Retry is pressed or the alert
     * is cancelled. A screen that is closing shows none.
     */
    public void showalert(String msg)
    {
        // Showing a dialog on a closing activity can fail, so the alert is skipped once the screen
        // is finishing.
        if(isFinishing())
            return;
        refreshLayout.setRefreshing(false);
        // The empty-state text is hidden so the alert is not shown over a stale no-records
        // message.
        noOBS.setVisibility(View.GONE);
        isAlertDisplayed =  true;
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Loading Failure")
                .setMessage(msg)
                .setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Retry only fetches when no request is running, keeping the
                                // single-request rule of isRunning.
                                if(!isRunning)
                                    getObservations();
                                isAlertDisplayed = false;
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        isAlertDisplayed = false;
                    }
                }).show();
    }

    /**
     * One collapsible factory header with its observations. Open and closed counts are taken once
     * when the section is built, so they describe the list as it was passed in.
     */
    private class ExpandableFactorySection extends StatelessSection
    {

        String title;
        List<ObservationData.Data> factList;
        int openlistno =0;
        int closelistno  =0;
        boolean expanded = false;

        ExpandableFactorySection(String title, List<ObservationData.Data> list, boolean expanded)
        {
            super(new SectionParameters.Builder(R.layout.observation_item)
                    .headerResourceId(R.layout.factory_header)
                    .build());
            this.title = title;
            for(int i=0;i<list.size();i++)
            {
                // Only a status equal to close, in any case, counts as closed; every other status,
                // including an unknown one, counts as open.
                if (list.get(i).getStatus().equalsIgnoreCase("close"))
                    closelistno++;
                else
                    openlistno++;
            }

            this.factList = list;
            this.expanded = expanded;
        }

        @Override
        public int getContentItemsTotal()
        {
            // A collapsed section reports zero items, so only its header is drawn.
            return expanded ? factList.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view)
        {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            final ObservationData.Data obs = factList.get(position);
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.tvItem.setText(obs.getSubject());
            boolean isResponsible = false;
            // The observation counts as the current user's when the signed-in account's
            // displayable id equals the responsible id, ignoring case.
            if(Utils.getGlobalModel().getTokenData().getInnerTokenData().getMUserInfo().getMDisplayableId().
                    equalsIgnoreCase(obs.getRespid().toString()))
                isResponsible = true;
            else
                isResponsible = false;
            // Closed observations always show a tick and a plain arrow; open ones show a red
            // cross, with an edit icon instead of the arrow when the current user is responsible.
            if(obs.getStatus().equalsIgnoreCase("close"))
            {
                itemHolder.imgItem.setImageResource(R.mipmap.tick);
                itemHolder.arrowimg.setImageResource(R.mipmap.arrow_right);
            }
            else
            {
                itemHolder.imgItem.setImageResource(R.mipmap.red_cross);
                if(isResponsible)
                    itemHolder.arrowimg.setImageResource(android.R.drawable.ic_menu_edit);
                else
                    itemHolder.arrowimg.setImageResource(R.mipmap.arrow_right);
            }
            itemHolder.rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tapped observation and its factory title are handed over through Utils
                    // and preferences rather than the intent, so WatchObservation reads them from
                    // there.
                    Utils.setSelectedObservation(obs);
                    Utils.writeStringPref("entityId", title);
                    Intent i = new Intent(ViewObservationsList.this, WatchObservation.class);
                    startActivity(i);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // The subtitle lists only non-zero counts: 3 open and 2 closed give "Observations : 3
            // open, 2 close", while 0 open and 2 closed give "Observations : 2 close".
            String subtext = "Observations : ";
            if(closelistno >0 && openlistno>0)
            {
                subtext = "Observations : "+openlistno+" open"+", "+closelistno+" close";
            }
            else if(closelistno >0)
                subtext = "Observations : "+closelistno+" close";
            else if(openlistno>0)
                subtext = "Observations : "+openlistno+" open";

            headerHolder.tvTitle.setText(title);
            headerHolder.subtext.setText(subtext);
            headerHolder.imgArrow.setImageResource(
                    expanded ? R.mipmap.ic_keyboard_arrow_up_black_18dp : R.mipmap.ic_keyboard_arrow_down_black_18dp);
            headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling changes what getContentItemsTotal reports, so the whole adapter is
                    // notified to redraw the section's rows and arrow.
                    expanded = !expanded;
                    headerHolder.imgArrow.setImageResource(
                            expanded ? R.mipmap.ic_keyboard_arrow_up_black_18dp : R.mipmap.ic_keyboard_arrow_down_black_18dp);
                    sectionAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final TextView tvTitle;
        private final TextView subtext;
        private final ImageView imgArrow;
        private final ImageView img;

        HeaderViewHolder(View view) {
            super(view);

            rootView = view;
            tvTitle = view.findViewById(R.id.tvTitle);
            subtext = view.findViewById(R.id.observationsubtext);
            imgArrow = view.findViewById(R.id.imgArrow);
            img = view.findViewById(R.id.observationstate);
            tvTitle.setTypeface(Utils.regTypeFace);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final ImageView imgItem;
        private final TextView tvItem;
        private final ImageView arrowimg;
        ItemViewHolder(View view) {
            super(view);
            rootView = view;
            imgItem = view.findViewById(R.id.observationstate);
            tvItem = view.findViewById(R.id.observationsub);
            arrowimg = view.findViewById(R.id.imgArrow);
            tvItem.setTypeface(Utils.regTypeFace);

        }
    }

    /**
     * Fetches again every time the screen comes back to the foreground, unless a request is still
     * pending.
     */
    public void onResume()
    {
        super.onResume();
        if(!isRunning)
            getObservations();
    }

    public void onPause()
    {
        super.onPause();

    }

    protected void onStart()
    {
        super.onStart();
    }
    protected void onStop()
    {
        super.onStop();
    }

    public void onDestroy()
    {
        // Detaching the callbacks stops the service from calling into this activity after it is
        // destroyed.
        if(obsUploadService!=null)
            obsUploadService.setCallbacks(null);
        super.onDestroy();
    }

    @Override
    public void uploadObsDone()
    {

    }
    @Override
    public void uploadObsFailed()
    {

    }
    @Override
    public void reloadOBSdone()
    {
        // Rebuilds from the global model only while the screen is active, so a reload reported in
        // the background does not touch its views.
        if(active)
            PrepareObservationsList(false);
    }

    @Override
    public void uploadAllOBSdone()
    {

    }
}
