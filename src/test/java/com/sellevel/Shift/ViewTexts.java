package com.sellevel.Shift;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * What a screen shows: the texts of the visible text views under a view, each followed by '|'.
 */
public final class ViewTexts {

    private ViewTexts() {
    }

    public static String of(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(of(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
