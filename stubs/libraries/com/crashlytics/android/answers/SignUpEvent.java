/*
 * Plain stand-in for Crashlytics Answers' SignUpEvent, which is not served by the registry; keeps
 * only the members this app calls.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class SignUpEvent {

    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public SignUpEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
