package com.sellevel.Shift.statics;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class Keyboard {

    private Keyboard(){}

    /**
     * Hides the soft keyboard of the activity's window and moves the focus to viewToFocus, so no
     * text field keeps it. Callers pass getActivity(), so a null activity does nothing.
     */
    public static void hideSoftKeyboard(Activity activity, View viewToFocus) {
        if (activity == null)
            return;
        View focused = activity.getCurrentFocus();
        if (focused == null)
            focused = activity.getWindow().getDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        // Focus moves only after the keyboard is hidden, so the hide uses the previously focused
        // field's token.
        if (viewToFocus != null)
            viewToFocus.requestFocus();
    }

    /**
     * Gives the view the focus and opens the soft keyboard for it.
     */
    public static void showKeyboard(View view) {
        // The view takes the focus first, since the keyboard is shown for the focused view.
        // SHOW_IMPLICIT asks softly and the system may decline.
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
