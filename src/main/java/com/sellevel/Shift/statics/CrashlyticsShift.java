/*
 * Logs two fixed Crashlytics Answers events: an email share of an event invite and a successful
 * sign-up from settings. Each method catches and prints any exception, so a failure to log never
 * reaches the caller.
 */
package com.sellevel.Shift.statics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;

public class CrashlyticsShift {

    private CrashlyticsShift(){}

    public static void sendShareEvent() {
        try {
            Answers answers = Answers.getInstance();
            answers.logShare(new ShareEvent()
                    .putMethod("Email")
                    .putContentName("Event invite")
                    .putContentType("email")
                    .putContentId(""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendSignUp() {


        try {
            Answers answers = Answers.getInstance();
            answers.logSignUp(new SignUpEvent()
                    .putMethod("Settings")
                    .putSuccess(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
