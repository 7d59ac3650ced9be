/*
 * Debounces autocomplete filtering. Each call to performFiltering drops any pending message on a
 * main-thread Handler and posts a new one, so only the last keystroke inside the delay runs the
 * real filter. The optional progress bar shows from the first keystroke until completion is
 * reported.
 */
package com.zenrevo.smartfactory.cusomtviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Filters only after typing has paused for FILTER_DELAY ms, showing the loading indicator until
 * the filter completes.
 */
public class DelayAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int FILTER_DELAY = 750;
    private ProgressBar loadingIndicator;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Calls the parent's filtering directly; going through the override would only queue
            // the request again.
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        loadingIndicator = progressBar;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null)
            loadingIndicator.setVisibility(View.VISIBLE);
        handler.removeMessages(MESSAGE_TEXT_CHANGED);
        // The text and keyCode travel in the message for the delayed call. For example, keys at 0,
        // 300 and 600 ms produce one filter run, at 1350 ms.
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), FILTER_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        // The progress bar is hidden before the parent handles the results.
        if (loadingIndicator != null)
            loadingIndicator.setVisibility(View.GONE);
        super.onFilterComplete(count);
    }
}
