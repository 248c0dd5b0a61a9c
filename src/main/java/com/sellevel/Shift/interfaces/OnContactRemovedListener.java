/*
 * Callback that receives the contact that was removed.
 */
package com.sellevel.Shift.interfaces;

import com.sellevel.Shift.transports.Contact;

public interface OnContactRemovedListener {
    void onContactRemoved(Contact contact);
}
