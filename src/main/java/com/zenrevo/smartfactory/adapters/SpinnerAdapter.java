package com.zenrevo.smartfactory.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Plain string adapter for the form spinners; the layout's root is the TextView.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }
}
