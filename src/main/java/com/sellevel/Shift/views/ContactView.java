package com.sellevel.Shift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevel.Shift.R;
import com.sellevel.Shift.interfaces.OnContactRemovedListener;
import com.sellevel.Shift.transports.Contact;

import timber.log.Timber;

/**
 * A chip showing a contact's name. Tapping it removes the chip from its parent and reports the
 * removed contact to the listener.
 */
public class ContactView extends RelativeLayout {

    public ContactView(Context context) {
        super(context);
        initializeView(context);
    }

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public ContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView(context);
    }

    public ContactView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeView(context);
    }

    public ContactView(Context context, Contact contact, OnContactRemovedListener onContactRemovedListener) {
        super(context);
        this.contact = contact;
        this.onContactRemovedListener = onContactRemovedListener;
        initializeView(context);
    }

    /**
     * The name is read from the contact field, so that field must already be set when this runs.
     * The three-argument constructor assigns both fields before calling it for this reason; the
     * standard constructors leave it null.
     */
    private void initializeView(final Context context) {
        inflate(context, R.layout.contact_view, this);
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
        final TextView textViewContact = (TextView) findViewById(R.id.textview_button_contact);
        // A view built by a standard constructor has no contact and keeps the layout's text.
        if (contact != null) {
            textViewContact.setText(contact.getName());
        }
        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AutoAlignLayout) getParent()).removeView(ContactView.this);
                // The chip is detached before the listener is told, so the listener already sees
                // the parent without this chip.
                if (onContactRemovedListener != null)
                    onContactRemovedListener.onContactRemoved(contact);
                else Timber.e("on contact removed listener was null");
            }
        });
    }

    /**
     * Field initializers run right after super() and before the constructor body, so the
     * assignments in the constructor body are not overwritten by these nulls.
     */
    private OnContactRemovedListener onContactRemovedListener = null;
    private Contact contact = null;
}
