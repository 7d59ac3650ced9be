/*
 * Base activity that tracks whether it is in the foreground and installs a shared custom action
 * bar. The active flag is true between onResume and onPause. setActionBarStuff inflates the
 * action_bar layout into the support action bar and shows or hides its back control, redBar view
 * and logo. Tapping the back area hides the soft keyboard first and then calls onBackPressed.
 */
package com.zenrevo.smartfactory.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrevo.smartfactory.R;
import com.zenrevo.smartfactory.utilities.Utils;

public class AbbActivity extends AppCompatActivity {

    ImageView abbBar, actionBarBack, actionLogo;
    LinearLayout gobacklayout;
    TextView actionBarTitle;
    /**
     * True only while the activity is resumed. It is set before super.onResume and cleared before
     * super.onPause.
     */
    boolean active=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        active=true;
        super.onResume();
    }

    @Override
    public void onPause() {
        active=false;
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
        super.onDestroy();
    }

    /**
     * Needs a theme that supplies a support action bar, because getSupportActionBar returns null
     * without one. Each call inflates a fresh layout and rebinds the view fields to it, so
     * references kept from an earlier call point at the replaced bar. Each flag picks VISIBLE or
     * GONE, so a hidden view takes no space in the bar.
     */
    public void setActionBarStuff(boolean backbtn, boolean abbbar, boolean logo, String title) {
        ActionBar actionBar = getSupportActionBar();
        View myView = getLayoutInflater().inflate(R.layout.action_bar, null);
        actionBar.setCustomView(myView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBarTitle = myView.findViewById(R.id.titletext);
        actionBarTitle.setText(title);
        actionBarBack = myView.findViewById(R.id.goback);
        actionLogo = myView.findViewById(R.id.action_logo);
        abbBar = myView.findViewById(R.id.redBar);
        gobacklayout = myView.findViewById(R.id.gobacklayout);
        actionBarTitle.setTypeface(Utils.medTypeFace);
        if (backbtn) actionBarBack.setVisibility(View.VISIBLE);
        else actionBarBack.setVisibility(View.GONE);
        if (abbbar) abbBar.setVisibility(View.VISIBLE);
        else abbBar.setVisibility(View.GONE);
        if (logo) actionLogo.setVisibility(View.VISIBLE);
        else actionLogo.setVisibility(View.GONE);
        gobacklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                onBackPressed();
            }
        });

    }


    /**
     * Takes the window token from the content root, so the keyboard closes whichever view holds
     * focus. Flag 0 asks for no special hiding conditions.
     */
    void hideKeyBoard() {
        View view = findViewById(android.R.id.content).getRootView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


}
