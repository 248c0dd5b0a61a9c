package com.sellevel.Shift.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that filters only after typing has paused, so a search is not started
 * for every key.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int AUTOCOMPLETE_DELAY_MILLIS = 500;

    /**
     * Bound to the main looper, so the delayed filtering always starts on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Calls the superclass directly: calling this class's override would only schedule the
            // filtering again and never run it.
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Each change replaces the pending filtering, so only the text after the last pause is
        // filtered.
        handler.removeMessages(MESSAGE_TEXT_CHANGED);
        // The key code rides in arg1 and the text in obj. Each new change restarts the 500 ms
        // wait.
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text),
                AUTOCOMPLETE_DELAY_MILLIS);
    }
}
