package com.sellevel.Shift.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sellevel.Shift.R;

/**
 * A TextView that shows in gray the text after the first comma.
 */
public class TextViewBlackGrey extends TextView {
    public TextViewBlackGrey(Context context) {
        super(context);
    }

    public TextViewBlackGrey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewBlackGrey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TextViewBlackGrey(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every plain setText call on TextView ends up here, so the coloring always applies. The
        // text is converted with toString() before coloring; null shows empty, as on TextView.
        super.setText(getColoredString(text == null ? "" : text.toString()), type);
    }

    private SpannableStringBuilder getColoredString(String stringIn) {
        int indexOfComma = stringIn.indexOf(",");
        SpannableStringBuilder stringOut;
        if (indexOfComma == -1) {
            stringOut = new SpannableStringBuilder(stringIn);
        } else {
            String firstString = stringIn.substring(0, indexOfComma + 1);
            String secondString = stringIn.substring(indexOfComma + 1);
            stringOut = new SpannableStringBuilder(firstString + secondString);
            // For example, "Smith, John": the first part "Smith," has length 6, so the span covers
            // 6..11, " John", which is gray. A comma at the end gives an empty span.
            stringOut.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text)), firstString.length(), firstString.length() + secondString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        }
        return stringOut;
    }
}
