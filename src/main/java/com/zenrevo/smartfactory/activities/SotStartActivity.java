/*
 * Entry list for the tour part of the app. A RecyclerView shows one row per entry in mainItems,
 * and tapping the row whose title contains the first entry opens SotHomeActivity. Each onStart
 * binds OBSUploadService, which creates the service if it is not running, and SotHomeActivity
 * looks up the same service through getServiceInstance. onDestroy unbinds the service and then
 * stops it.
 */
package com.zenrevo.smartfactory.activities;

import android.content.ComponentName;
import android.content.Context;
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
import com.zenrevo.smartfactory.utilities.DividerItemDecoration;
import com.zenrevo.smartfactory.utilities.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class SotStartActivity extends AbbActivity {

    /**
     * This text is also the click match in MainItemViewHolder. Changing it changes both the label
     * and the routing.
     */
    String[] mainItems = {
            "Safety Observation Tour"
    };

    RecyclerView itemsView;
    MainItemsAdapter mainItemsAdapter;
    TextView mainText;
    /**
     * Set when the binding connects.
     */
    OBSUploadService obsUploadService = null;
    /**
     * True only from onServiceConnected until onServiceDisconnected or the unbind in onDestroy, so
     * unbindService is called only while a binding is known.
     */
    boolean bound = false;

    @Override
    public void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);

        setContentView(R.layout.activity_sotstart);
        mainItemsAdapter = new MainItemsAdapter(getApplicationContext());

        setActionBarStuff(false, true, true, "My Factory");

        itemsView = findViewById(R.id.sotmainitems);
        itemsView.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that changes to its items do not change its own size.
        itemsView.setHasFixedSize(true);
        itemsView.addItemDecoration(new DividerItemDecoration(this, R.drawable.offers_divider));

        setUpMainList();
    }

    public void startOBSService() {
        Intent intent = new Intent(SotStartActivity.this, OBSUploadService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running. Each onStart binds
        // again; onDestroy unbinds.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopOBSService() {
        Intent intent = new Intent(getApplicationContext(), OBSUploadService.class);
        stopService(intent);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            OBSUploadService.LocalBinder binder = (OBSUploadService.LocalBinder) iBinder;
            obsUploadService = binder.getService();
            // The binder's instance is replaced by the static one, so the field ends up holding
            // whatever getServiceInstance returns.
            obsUploadService = OBSUploadService.getServiceInstance();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bound = false;
        }
    };

    void setUpMainList() {
        // The adapter receives a copy of the array's entries, so later changes to the adapter's
        // list do not touch mainItems.
        mainItemsAdapter.setItems(new ArrayList<>(Arrays.asList(mainItems)));
        itemsView.setAdapter(mainItemsAdapter);
        mainItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over its own list of titles. setItems replaces the whole list, and the caller then
     * calls notifyDataSetChanged.
     */
    public class MainItemsAdapter extends RecyclerView.Adapter<MainItemsAdapter.MainItemViewHolder> {

        private Context mContext;
        private ArrayList<String> optionItems;

        public MainItemsAdapter(Context context) {
            optionItems = new ArrayList<>();
            mContext = context;
            optionItems.clear();
        }

        public MainItemsAdapter(Context context, ArrayList<String> items) {
            optionItems = new ArrayList<>();
            mContext = context;
            optionItems.clear();
            optionItems.addAll(items);
        }

        public void setItems(ArrayList<String> items) {
            optionItems.clear();
            optionItems.addAll(items);
        }

        @Override
        public MainItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.main_item, viewGroup, false);
            return new MainItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MainItemViewHolder viewHolder, int position) {
            if (optionItems != null) {
                viewHolder.mTitleTextView.setText(optionItems.get(position));
                viewHolder.mTitleTextView.setTypeface(Utils.regTypeFace);
            }
        }

        @Override
        public int getItemCount() {
            if (optionItems != null) {
                return optionItems.size();
            }
            return 0;
        }

        class MainItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView mItemImageView;
            private TextView mTitleTextView;

            public MainItemViewHolder(View itemView) {
                super(itemView);
                mItemImageView = itemView.findViewById(R.id.offerlistimage);
                mTitleTextView = itemView.findViewById(R.id.offerlisttitle);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The match uses contains, so any title that includes the first entry's
                        // text opens SotHomeActivity. Taps on other titles do nothing.
                        if (mTitleTextView.getText().toString().contains(mainItems[0])) {
                            Intent i = new Intent(getApplicationContext(), SotHomeActivity.class);
                            startActivity(i);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startOBSService();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding comes first because a service that still has bound clients keeps running after
        // stopService.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        stopOBSService();
    }
}
