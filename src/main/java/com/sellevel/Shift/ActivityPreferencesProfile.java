/*
 * Edits the profile name and email kept in shared preferences and drives the mailing-list
 * subscription of that email through ServiceHelper. On creation the stored email, if any, is
 * checked with the server, and the answer sets the checkbox. A user tick first saves the profile,
 * then asks the server to subscribe or unsubscribe. A failed answer flips the box back.
 * setSubscribeChecked and listenerDisabled tell programmatic changes from user taps, so server
 * answers never trigger new requests.
 */
package com.sellevel.Shift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.sellevel.Shift.interfaces.OnSubscribeListener;
import com.sellevel.Shift.services.ServiceHelper;
import com.sellevel.Shift.statics.Analytics;
import com.sellevel.Shift.statics.Methods;
import com.sellevel.Shift.statics.WrappedSharedPreferences;
import com.sellevel.Shift.transports.Subscription;

import timber.log.Timber;

/**
 * Profile screen: the name and email used as the owner of new events, and the mailing-list
 * subscription of that email.
 */
public class ActivityPreferencesProfile extends AppCompatActivity {

    /**
     * HTTP 200 OK: the only code whose bundle the subscription check trusts.
     */
    private final static int SC_OK = 200;
    /**
     * HTTP 204 No Content: the only code counted as success for subscribe and unsubscribe; any
     * other code, 200 included, undoes the tick.
     */
    private final static int SC_NO_CONTENT = 204;

    private EditText editTextName;
    private EditText editTextEmail;
    private CheckBox checkBoxSubscribe;
    /**
     * True only while setSubscribeChecked runs, so the checkbox listener skips changes made by
     * code.
     */
    private boolean listenerDisabled;

    /**
     * A failed subscribe or unsubscribe puts the checkbox back; ServiceHelper shows the toasts.
     */
    private final OnSubscribeListener onSubscribeListener = new OnSubscribeListener() {
        @Override
        public void onSubscribed(int statusCode) {
            Timber.d("subscribed " + statusCode);
            if (statusCode != SC_NO_CONTENT) {
                setSubscribeChecked(false);
            }
        }

        @Override
        public void onUnsubscribed(int statusCode) {
            Timber.d("unsubscribed " + statusCode);
            if (statusCode != SC_NO_CONTENT) {
                setSubscribeChecked(true);
            }
        }

        @Override
        public void onSubscriptionChecked(int statusCode, Bundle bundle) {
            Timber.d("subscription checked " + statusCode);
            if (statusCode == SC_OK && bundle != null) {
                // A check answered with any other code, or with no bundle, leaves the box as it
                // is.
                setSubscribeChecked(bundle.getBoolean("subscribed"));
            }
        }
    };

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ActivityPreferencesProfile.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Methods.showToolbarTitle(this, R.string.preferences_profile);
        Methods.setUpButtonIcon(this);
        Methods.showUpButton(this, true);

        editTextName = (EditText) findViewById(R.id.edittext_name);
        editTextEmail = (EditText) findViewById(R.id.edittext_email);
        checkBoxSubscribe = (CheckBox) findViewById(R.id.checkbox_subscribe);

        editTextName.setText(WrappedSharedPreferences.getName(this));
        editTextEmail.setText(WrappedSharedPreferences.getEmail(this));

        editTextEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Saves on the keyboard's Done action; returning false lets the default Done
                // handling go on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveProfile();
                }
                return false;
            }
        });

        // The checkbox does not save its state (saveEnabled false in the layout), so restoring the
        // screen never fires this listener; its state comes from the server check below.
        checkBoxSubscribe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls the listener synchronously, so the flag is still set when a
                // programmatic change arrives here.
                if (listenerDisabled) {
                    return;
                }
                String email = editTextEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    // Undoes the tap without a request, e.g. ticking with an empty email leaves
                    // the box unticked and marks the email field.
                    setSubscribeChecked(!isChecked);
                    editTextEmail.setError(getString(R.string.preferences_enter_email_to_subscribe));
                    editTextEmail.requestFocus();
                    return;
                }
                // Saved first, so the stored email matches the one just sent to the server.
                saveProfile();
                if (isChecked) {
                    ServiceHelper.getInstance().requestSubscribe(new Subscription(email), onSubscribeListener);
                } else {
                    ServiceHelper.getInstance().requestUnsubscribe(new Subscription(email), onSubscribeListener);
                }
            }
        });

        // Without a stored email the box keeps its layout default, because there is nothing to
        // check.
        String storedEmail = WrappedSharedPreferences.getEmail(this);
        if (!TextUtils.isEmpty(storedEmail)) {
            ServiceHelper.getInstance().requestSubscriptionCheck(new Subscription(storedEmail), onSubscribeListener);
        }
    }

    /**
     * Sets the checkbox without reporting it as a user change.
     */
    private void setSubscribeChecked(boolean checked) {
        listenerDisabled = true;
        checkBoxSubscribe.setChecked(checked);
        listenerDisabled = false;
    }

    private void saveProfile() {
        WrappedSharedPreferences.setName(this, editTextName.getText().toString().trim());
        WrappedSharedPreferences.setEmail(this, editTextEmail.getText().toString().trim());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.sendScreenToDefaultTracker(this, Analytics.Screens.PROFILE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps typed edits even when Done was never pressed.
        saveProfile();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
