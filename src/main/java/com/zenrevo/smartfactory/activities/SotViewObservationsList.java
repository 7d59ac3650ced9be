/*
 * Fetches inspection observations for one month from a remote service and shows them in
 * collapsible sections, one for each pair of location type and entity. getObservations builds the
 * request from the spinner's month, stores an OK answer in the global model and calls
 * PrepareObservationsList, which groups the stored data, names each section through getUnitValue
 * and rebuilds the sectioned adapter. The isRunning flag is shared by onResume, the spinner, swipe
 * refresh and the Retry button, and keeps to one request in flight; monthValue carries any month
 * picked meanwhile. The upload service can also trigger a rebuild from the stored data through
 * reloadOBSdone.
 */
package com.zenrevo.smartfactory.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.smartfactory.Interfaces.UploadServiceInterface;
import com.zenrevo.smartfactory.R;
import com.zenrevo.smartfactory.adapters.SpinnerAdapter;
import com.zenrevo.smartfactory.api.APIClient;
import com.zenrevo.smartfactory.model.GetObservationsData;
import com.zenrevo.smartfactory.model.ObservationData;
import com.zenrevo.smartfactory.model.SOTDefinitionData;
import com.zenrevo.smartfactory.utilities.DividerItemDecoration;
import com.zenrevo.smartfactory.utilities.Utils;
import com.bumptech.glide.Glide;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.zenrevo.smartfactory.utilities.Utils.getGlobalModel;
import static com.zenrevo.smartfactory.utilities.Utils.getGson;
import static com.zenrevo.smartfactory.utilities.Utils.setSelectedObservation;
import static com.zenrevo.smartfactory.utilities.Utils.writeStringPref;

/**
 * Of the four upload service callbacks, only reloadOBSdone acts; the other three have empty
 * bodies.
 */
public class SotViewObservationsList extends AbbActivity implements UploadServiceInterface {
    /**
     * Fetched in onCreate and possibly null, so both uses are guarded, and onDestroy clears the
     * callback.
     */
    OBSUploadService obsUploadService;
    RecyclerView recyclerView;
    SectionedRecyclerViewAdapter sectionAdapter;
    ProgressDialog progressDialog;
    TextView monthText;
    AppCompatSpinner monthSpinner;
    SwipeRefreshLayout refreshLayout;
    /**
     * Filled in parallel from the definitions in onCreate, so one spinner position indexes both
     * the title list and the ref list.
     */
    ArrayList<String> monthStings = new ArrayList<String>();
    ArrayList<String> monthref = new ArrayList<String>();

    /**
     * Fallback titles and refs, used when the definitions hold no month list; they pair by index,
     * so "October 2018" at position 0 is requested as "2018_10".
     */
    String[] monthlistStings = {
            "October 2018",
            "November 2018",
            "December 2018",
            "September 2018"
    };
    String[] monthrefStings = {
            "2018_10",
            "2018_11",
            "2018_12",
            "2018_09"

    };
    /**
     * True from enqueuing a request until its answer or failure is handled; every caller of
     * getObservations shown here skips the call while it is set.
     */
    Boolean isRunning = false;
    /**
     * Maps location type id followed by entity id to location type id. Rebuilt from scratch on
     * each list preparation.
     */
    Map<String, String> factIdList = new HashMap<String, String>();
    /**
     * Spinner position of the month to load; read when the request is built and compared again
     * when the answer arrives.
     */
    int monthValue = 0;
    SpinnerAdapter monthAdapter;
    ImageView imageVw;
    Boolean isSpinner = false;
    TextView noOBS;
    /**
     * Keeps to one failure dialog at a time. It is cleared when Retry is pressed or the dialog is
     * cancelled.
     */
    boolean isAlertDisplayed;

    /**
     * Rebuilds the list from the observations already in the global model, without a new request,
     * and only when active is set.
     */
    @Override
    public void reloadOBSdone() {
        if (active) {
            PrepareObservationsList(false);
        }
    }

    @Override
    public void uploadObsDone() {

    }

    @Override
    public void uploadObsFailed() {

    }

    @Override
    public void uploadAllOBSdone() {

    }

    /**
     * One section's data: its display heading and its observations, built by
     * PrepareObservationsList.
     */
    class FactoryObservations {
        String header = "";
        ArrayList<ObservationData.Data> observationsData = new ArrayList<ObservationData.Data>();
        SOTDefinitionData.Defs defs;

    }

    /**
     * Cleared and rebuilt by PrepareObservationsList; each entry becomes one
     * ExpandableFactorySection.
     */
    ArrayList<FactoryObservations> factoryObservations = new ArrayList<FactoryObservations>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for service callbacks so reloadOBSdone can refresh this list.
        obsUploadService = OBSUploadService.getServiceInstance();
        if (obsUploadService != null) {
            obsUploadService.setCallbacks(this);
        }
        isAlertDisplayed = false;
        setContentView(R.layout.observations_sotlist);
        setActionBarStuff(true, false, true, "Inspection List");
        progressDialog = new ProgressDialog(this);
        monthText = findViewById(R.id.sotmonthtext);
        monthSpinner = findViewById(R.id.sotmonthspinner);
        monthText.setTypeface(Utils.regTypeFace);

        // The loader image is shown when a request starts and hidden by hideProgressBar.
        imageVw = findViewById(R.id.sotobserveimage);
        Glide.with(this)
                .load(R.mipmap.loader)

                .into(imageVw);

        sectionAdapter = new SectionedRecyclerViewAdapter();
        recyclerView = findViewById(R.id.sotobservations_list);
        refreshLayout = findViewById(R.id.sotobsrefresh);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));
        noOBS = findViewById(R.id.sotnoobs);
        noOBS.setTypeface(Utils.medTypeFace);
        noOBS.setVisibility(View.GONE);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // A swipe reloads the first month: the position is reset and the spinner moved
                // back to 0 before the request is sent.
                isSpinner = false;
                monthValue = 0;
                monthSpinner.setSelection(0);
                if (!isRunning) {
                    getObservations();
                }


            }
        });

        // Each month entry gives a title for the spinner and a ref that getObservations splits on
        // "_" into year and month.
        SOTDefinitionData.Defs defs = getGlobalModel().getSotDefinitionData().getDefs();
        if (defs.getMonthList() != null) {
            for (int i = 0; i < defs.getMonthList().length; i++) {
                monthStings.add(defs.getMonthList()[i].getTitle());
                monthref.add(defs.getMonthList()[i].getRef());
            }
        }


        monthAdapter = new SpinnerAdapter(this.getApplicationContext(), R.layout.spinner_list_item);
        // getObservations makes the same check, so spinner titles and request refs come from the
        // same source.
        if (monthStings.size() != 0 && monthref.size() != 0) {
            monthAdapter.addAll(monthStings);
        } else {
            monthAdapter.addAll(monthlistStings);
        }
        monthAdapter.setDropDownViewResource(R.layout.spinner_item);
        monthSpinner.setAdapter(monthAdapter);
        String monthRefer = monthAdapter.getItem(monthSpinner.getSelectedItemPosition());
        // The spinner can fire this for its initial selection as well as for user picks, alongside
        // the request from onResume. isRunning prevents duplicate requests; a month picked
        // meanwhile is requested when the running request answers.
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                isSpinner = true;
                monthValue = position;
                if (!isRunning) {
                    getObservations();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Shows a modal dialog that neither touches outside it nor the back key can cancel;
     * hideProgressBar dismisses it.
     */
    public void showProgressBar() {
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Loading Observations");
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Also hides the loader image; the dialog is dismissed only if it is showing, so this can be
     * called when nothing is on screen.
     */
    public void hideProgressBar() {
        imageVw.setVisibility(View.GONE);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Groups the stored observations into sections and replaces the adapter's content. When no
     * observation data is stored it returns early and the current list stays as it is.
     */
    void PrepareObservationsList(boolean pagination) {

        // Both collections are cleared first so a rebuild keeps no sections from an earlier month.
        factoryObservations.clear();

        factIdList.clear();

        getGlobalModel().getSotDefinitionData().getDefs();
        if (getGlobalModel().getObservationData() == null) {
            return;
        }
        ObservationData.Data data[] = getGlobalModel().getObservationData().getData();
        getGlobalModel().getTokenData();
        // Null data shows the empty message. An empty array instead yields zero sections, and the
        // message view is shown with whatever text it last held.
        if (data == null) {
            recyclerView.setVisibility(View.INVISIBLE);
            sectionAdapter.removeAllSections();
            noOBS.setVisibility(View.VISIBLE);
            noOBS.setText("No Observstions Found");
        } else {

            // Groups observations by type id and entity id, so one entity id under two type ids
            // gives two sections.
            for (int i = 0; i < data.length; i++) {

                ObservationData.Data obsData = data[i];
                String key = obsData.getLocationtypeid() + obsData.getLocationEntityId();
                factIdList.put(key, obsData.getLocationtypeid());
            }
            // HashMap iteration order is not defined, so section order does not follow the order
            // of the data.
            Iterator<Map.Entry<String, String>> it = factIdList.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                System.out.println(pair.getKey() + "=" + pair.getValue());
                FactoryObservations factoryObservationsList = new FactoryObservations();
                String value = pair.getValue();
                // Strips the type id off the key to recover the entity id: type "fact" with entity
                // "F12" makes the key "factF12", which gives back "F12".
                String pairValueKey = pair.getKey().substring(value.length());

                // The heading is the unit's name from the definitions, or the type id itself when
                // no unit matches.
                factoryObservationsList.header = getUnitValue(pairValueKey, pair.getValue());
                // Second pass over the data collects this pair's observations, matching both ids
                // ignoring case.
                for (int i = 0; i < data.length; i++) {
                    if (data[i].getLocationtypeid().equalsIgnoreCase(pair.getValue())) {
                        if (data[i].getLocationEntityId().equalsIgnoreCase(pairValueKey)) {
                            factoryObservationsList.observationsData.add(data[i]);
                        }

                    }

                }
                factoryObservations.add(factoryObservationsList);


            }
            // Old sections are removed in both branches before new ones are added below.
            if (factoryObservations.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                sectionAdapter.removeAllSections();
                noOBS.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.INVISIBLE);
                sectionAdapter.removeAllSections();
                noOBS.setVisibility(View.VISIBLE);
            }
            // len counts sections added, so only the first section built starts expanded.
            int len = 0;
            for (int k = 0; k < factoryObservations.size(); k++) {
                if (len == 0) {
                    String heading = factoryObservations.get(k).header;
                    sectionAdapter.addSection(new ExpandableFactorySection(heading, factoryObservations.get(k).observationsData, true));
                } else {
                    String heading = factoryObservations.get(k).header;
                    sectionAdapter.addSection(new ExpandableFactorySection(heading, factoryObservations.get(k).observationsData, false));
                }
                len++;
            }
            // A new layout manager is set and the adapter reattached on every rebuild.
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setAdapter(sectionAdapter);
        }

    }

    /**
     * Resolves a unit's display name from its type id ("fact", "serv", "ware", "offc" or
     * "custsite") and entity id, scanning the matching definition array and comparing ids ignoring
     * case. For example, ("F12", "FACT") returns the name of the factory whose id is "f12".
     */
    String getUnitValue(String unitId, String unittype) {

        SOTDefinitionData.Defs defs = getGlobalModel().getSotDefinitionData().getDefs();

        // Each pass over the location types repeats the same lookup, so their count only decides
        // whether the lookup runs: with an empty location type array the type id comes back
        // unchanged.
        for (int y = 0; y < defs.getLocationTypes().length; y++) {
            if (unittype.equalsIgnoreCase("fact")) {
                for (int z = 0; z < defs.getFactories().length; z++) {
                    if (unitId.equalsIgnoreCase(defs.getFactories()[z].getFacId())) {
                        return defs.getFactories()[z].getFacName();
                    }
                }
            } else if (unittype.equalsIgnoreCase("serv")) {
                for (int z = 0; z < defs.getServstations().length; z++) {
                    if (unitId.equalsIgnoreCase(defs.getServstations()[z].getSsId())) {
                        return defs.getServstations()[z].getSsName();
                    }
                }
            } else if (unittype.equalsIgnoreCase("ware")) {
                for (int z = 0; z < defs.getWarehouses().length; z++) {
                    if (unitId.equalsIgnoreCase(defs.getWarehouses()[z].getWhId())) {
                        return defs.getWarehouses()[z].getWhName();
                    }
                }
            } else if (unittype.equalsIgnoreCase("offc")) {
                for (int z = 0; z < defs.getOffices().length; z++) {
                    if (unitId.equalsIgnoreCase(defs.getOffices()[z].getOffId())) {
                        return defs.getOffices()[z].getOffName();
                    }
                }
            } else if (unittype.equalsIgnoreCase("custsite")) {
                for (int z = 0; z < defs.getCustsites().length; z++) {
                    if (unitId.equalsIgnoreCase(defs.getCustsites()[z].getcSiteId())) {
                        return defs.getCustsites()[z].getcSiteName();
                    }
                }
            }

        }

        // An unknown type id or an unmatched entity id falls back to the type id, which then
        // becomes the section heading.
        return unittype;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests observations for the month selected in the spinner. Nothing is sent and no
     * indicator is shown when the network is unavailable; the refresh spinner is stopped.
     */
    void getObservations() {
        // Offline, the refresh animation is stopped and isRunning is left untouched.
        if (!Utils.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // Request body: the web key comes from the stored definitions, and the other filters are
        // sent empty or fixed.
        GetObservationsData data = new GetObservationsData();
        data.setWeb_key(Utils.getGlobalModel().getSotDefinitionData().getWeb_key());
        data.setEmail("");
        data.setFactory_ref("");
        data.setObstype("");
        data.setZone("inabb");
        SimpleDateFormat simp = new SimpleDateFormat("MM/dd/yyyy");
        String finalmonthRef = "";
        // monthValue indexes the same list the spinner was filled from in onCreate.
        if (monthStings.size() != 0 && monthref.size() != 0) {
            finalmonthRef = monthref.get(monthValue);
        } else {
            finalmonthRef = monthrefStings[monthValue];
        }
        String finalDate = "";


        // A ref "2018_10" splits into year "2018" and month "10", giving "10/01/2018" for the
        // MM/dd/yyyy parser. A ref without "_" throws here, outside the try.
        String[] arr = finalmonthRef.split("_");
        finalDate = arr[1] + "/01/" + arr[0];


        try {
            // The range runs from midnight on the first of the month to midnight on the first of
            // the next month, in the device's time zone.
            Date mDate = simp.parse(finalDate);


            Calendar cal = Calendar.getInstance();

            cal.setTime(mDate);

            data.setFromdate(cal.getTimeInMillis());
            // Calendar carries the year over: "2018_12" gives a range from 1 December 2018 to 1
            // January 2019. Adding zero days leaves that date as it is. If parsing throws, the
            // catch below swallows it and neither date is set.
            cal.add(Calendar.MONTH, +1);
            cal.add(Calendar.DAY_OF_MONTH, 0);
            simp.format(cal.getTime());
            data.setTodate(cal.getTimeInMillis());


        } catch (Exception e) {
        }


        Utils.getGson().toJson(data);

        imageVw.setVisibility(View.VISIBLE);
        // Set before enqueueing; every path through both callbacks clears it again.
        isRunning = true;
        // Captures the month this request is for, so the answer can be checked against a later
        // pick.
        final int requestedMonth = monthValue;
        Call<ObservationData> call = APIClient.getSotAPIInterface().getObservations("application/json", "*/*", data);
        call.enqueue(new Callback<ObservationData>() {
            @Override
            public void onResponse(Call<ObservationData> call, Response<ObservationData> response) {
                // A month picked while this request ran is requested now, in place of this answer.
                if (requestedMonth != monthValue) {
                    isRunning = false;
                    getObservations();
                    return;
                }
                try {

                    // Non-200 codes, and status values other than "OK" and "NONE", end in the
                    // failure dialog.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        isRunning = false;


                        // A null body throws here and is handled by the catch below, which shows
                        // the dialog.
                        if (response.body().getStatus().equals("OK")) {

                            // Stored before the rebuild, because PrepareObservationsList reads
                            // from the global model, not from the response.
                            getGlobalModel().setObservationData(response.body());

                            getGson().toJson(response.body());

                            PrepareObservationsList(true);

                            refreshLayout.setRefreshing(false);



                        } else if (response.body().getStatus().equals("NONE")) {
                            // "NONE" clears the list and shows a no-records message without a
                            // failure dialog.
                            hideProgressBar();
                            refreshLayout.setRefreshing(false);
                            noOBS.setVisibility(View.VISIBLE);
                            noOBS.setText("No Records Found");
                            recyclerView.setVisibility(View.INVISIBLE);
                            sectionAdapter.removeAllSections();

                        } else {
                            // isAlertDisplayed stops repeated failures from stacking dialogs.
                            if (!isAlertDisplayed) {
                                showalert("Error in loading data. Please try after Again");
                            }
                        }
                    } else {

                        isRunning = false;
                        response.errorBody().string();
                        if (!isAlertDisplayed) {
                            showalert("Error in loading data. Please try after Again");
                        }
                    }
                } catch (Exception e) {
                    // Parsing or rendering errors reset the flag and hide the loader here as well.
                    e.printStackTrace();
                    isRunning = false;
                    hideProgressBar();
                    if (!isAlertDisplayed) {
                        showalert("Error in loading data. Please try after Again");
                    }
                }

                // Reached on every path except the early re-request above; on the OK path this is
                // where the loader is hidden.
                hideProgressBar();

            }

            @Override
            public void onFailure(Call<ObservationData> call, Throwable t) {
                isRunning = false;
                hideProgressBar();
                if (!isAlertDisplayed) {
                    showalert("Error in loading data. Please try after Again");
                }

            }
        });

    }

    public void showalert(String alert) {
        // A screen that is closing shows no dialog.
        if (isFinishing()) {
            return;
        }
        // Stops the refresh animation and hides the empty message, leaving the dialog as the only
        // feedback.
        refreshLayout.setRefreshing(false);
        noOBS.setVisibility(View.GONE);
        isAlertDisplayed = true;
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Loading Failure")
                .setMessage(alert)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Retry sends nothing while a request is running; the dialog flag is
                        // cleared either way.
                        if (!isRunning) {
                            getObservations(); //retry loading the observations
                        }
                        isAlertDisplayed = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isAlertDisplayed = false;
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads the selected month unless a request is already
        // running.
        if (!isRunning) {
            getObservations();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Unregistering stops the service from calling back into a destroyed screen.
        if (obsUploadService != null) {
            obsUploadService.setCallbacks(null); // unregister
        }
        super.onDestroy();
    }


    /**
     * One collapsible section for a single location. Its open and closed counts are computed once
     * in the constructor, and expanded is toggled by taps on the header.
     */
    private class ExpandableFactorySection extends StatelessSection {
        String title;
        List<ObservationData.Data> factList;
        boolean expanded = false;
        int openlistno = 0;
        int closelistno = 0;

        ExpandableFactorySection(String title, List<ObservationData.Data> list, boolean isExpanded) {
            super(new SectionParameters.Builder(R.layout.observation_item)
                    .headerResourceId(R.layout.factory_header)
                    .build());

            this.title = title;
            // Status "close" in any case counts as closed and any other status as open; for
            // example, statuses close, open and pending give 1 closed and 2 open.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getStatus().equalsIgnoreCase("close")) {
                    closelistno++;
                } else {
                    openlistno++;
                }


            }
            factList = list;
            expanded = isExpanded;
        }

        /**
         * A collapsed section reports no items, so the adapter shows just its header.
         */
        @Override
        public int getContentItemsTotal() {
            return expanded ? factList.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            final ObservationData.Data observation = factList.get(position);

            itemHolder.tvItem.setText(observation.getSubject());
            // The logged-in user's displayable id is compared ignoring case with the responsible,
            // coordinator and manager ids; a missing coordinator or manager id becomes an empty
            // string.
            String logInuser = getGlobalModel().getTokenData().getInnerTokenData().getMUserInfo().getMDisplayableId();
            String coordinator = observation.getSafetyCoordinatorId() != null ? observation.getSafetyCoordinatorId().toString() : "";
            String manager = observation.getLineManagerId() != null ? observation.getLineManagerId().toString() : "";
            // the logged-in user may edit if responsible, safety coordinator or line manager
            boolean canEdit = (logInuser.equalsIgnoreCase(observation.getRespid().toString()) || logInuser.equalsIgnoreCase(coordinator) || logInuser.equalsIgnoreCase(manager));

            // Closed observations show a tick and a plain arrow; open ones show a cross, with the
            // edit icon when canEdit holds.
            if (observation.getStatus().equalsIgnoreCase("close")) {
                itemHolder.imgItem.setImageResource(R.mipmap.tick);
                itemHolder.arrowimg.setImageResource(R.mipmap.arrow_right);

            } else {
                itemHolder.imgItem.setImageResource(R.mipmap.red_cross);
                if (canEdit) {
                    itemHolder.arrowimg.setImageResource(android.R.drawable.ic_menu_edit);
                } else {
                    itemHolder.arrowimg.setImageResource(R.mipmap.arrow_right);
                }

            }
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The chosen observation is handed over through a shared setter, not through
                    // the intent.
                    setSelectedObservation(observation);

                    // Stores the section heading, which is the resolved unit name or the type id,
                    // under the key "entityId" before opening the detail screen.
                    writeStringPref("entityId", title);

                    Intent updateObservationIntent = new Intent(SotViewObservationsList.this, SotWatchObservation.class);
                    startActivity(updateObservationIntent);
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
            // For example, 3 open and 2 closed give "Inspections : 3 open, 2 close", and an empty
            // section shows just "Inspections : ".
            String openClose = "Inspections : ";
            if (closelistno > 0 && openlistno > 0) {

                openClose = "Inspections : " + openlistno + " open, " + closelistno + " close";

            } else if (closelistno > 0) {
                openClose = "Inspections : " + closelistno + " close";

            } else if (openlistno > 0) {
                openClose = "Inspections : " + openlistno + " open";
            } else {
                openClose = "Inspections : ";
            }

            headerHolder.tvTitle.setText(title);
            headerHolder.subtext.setText(openClose);

            // The arrow points up while expanded and down while collapsed, and is set again on
            // each bind.
            headerHolder.imgArrow.setImageResource(expanded ? R.mipmap.ic_keyboard_arrow_up_black_18dp : R.mipmap.ic_keyboard_arrow_down_black_18dp);


            headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flipping expanded changes what getContentItemsTotal returns, so the rebind
                    // makes the items appear or disappear.
                    expanded = !expanded;
                    headerHolder.imgArrow.setImageResource(expanded ? R.mipmap.ic_keyboard_arrow_up_black_18dp : R.mipmap.ic_keyboard_arrow_down_black_18dp);
                    sectionAdapter.notifyDataSetChanged();  //This will trigger the bind method of current section
                }
            });
        }


    }

    /**
     * Header views are looked up once for each recycled view, and the title gets the regular
     * typeface here.
     */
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

    /**
     * Item row views; arrowimg shows either a plain arrow or the edit icon, set in
     * onBindItemViewHolder.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final TextView tvItem;
        private final ImageView arrowimg;
        private final ImageView imgItem;

        ItemViewHolder(View view) {
            super(view);

            rootView = view;
            imgItem = view.findViewById(R.id.observationstate);
            tvItem = view.findViewById(R.id.observationsub);
            arrowimg = view.findViewById(R.id.imgArrow);
            tvItem.setTypeface(Utils.regTypeFace);
        }
    }

}
