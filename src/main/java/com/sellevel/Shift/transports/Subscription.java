package com.sellevel.Shift.transports;

import java.io.Serializable;

/**
 * What a mailing-list request carries: the email address to check, subscribe or unsubscribe.
 */
public class Subscription implements Serializable {

    private static final long serialVersionUID = -2093512458717733104L;

    /**
     * The address is fixed at construction. A null one makes the subscription check broadcast 503.
     */
    private final String email;

    public Subscription(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
