/*
 * Immutable holder for a contact's id, name, email and photo id, all set once in the constructor.
 */
package com.sellevel.Shift.transports;

import java.io.Serializable;

/**
 * A device contact with an email address; it travels in intents and saved state.
 */
public class Contact implements Serializable {

    /**
     * An explicit version, so Java serialization does not work one out from the shape of the
     * class.
     */
    private static final long serialVersionUID = 4212398771345230271L;

    private final String id;
    private final String name;
    private final String email;
    private final String photoId;

    public Contact(String id, String name, String email, String photoId) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.photoId = photoId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoId() {
        return photoId;
    }
}
