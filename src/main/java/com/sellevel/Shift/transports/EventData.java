/*
 * A mutable, serializable tree for an event to send: the wrapper holds one Event, which holds a
 * name, start and end strings, and lists of places and attendees. Values go in only through
 * setters, and apart from an attendee's email nothing reads them back. Gson, as IntentServiceShare
 * uses it, reads the fields directly, so the field names, snake_case included, become the JSON
 * keys.
 */
package com.sellevel.Shift.transports;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The event sent to the server; the field names are the JSON names.
 */
public class EventData implements Serializable {

    private static final long serialVersionUID = 2871039947283675410L;

    /**
     * Wrapping the event here gives the JSON an outer "event" object.
     */
    private Event event;

    public void setEvent(Event event) {
        this.event = event;
    }

    public static class Event implements Serializable {

        private static final long serialVersionUID = -6634218745319902316L;

        private String name;
        /**
         * Start and end are stored as ready-made strings; nothing here checks their format or
         * their order.
         */
        private String starts_at;
        private String ends_at;
        /**
         * When left null, a list is omitted from the JSON under Gson's default settings.
         */
        private ArrayList<Place> places;
        private ArrayList<Attendee> attendees;

        public void setName(String name) {
            this.name = name;
        }

        public void setStarts_at(String starts_at) {
            this.starts_at = starts_at;
        }

        public void setEnds_at(String ends_at) {
            this.ends_at = ends_at;
        }

        public void setPlaces(ArrayList<Place> places) {
            this.places = places;
        }

        public void setAttendees(ArrayList<Attendee> attendees) {
            this.attendees = attendees;
        }

        public static class Place implements Serializable {

            private static final long serialVersionUID = 5520983164920938117L;

            private String name;
            private String city;
            private String timezone;
            /**
             * A double defaults to 0.0, so an unset coordinate is sent as 0 instead of being left
             * out.
             */
            private double latitude;
            private double longitude;

            public void setName(String name) {
                this.name = name;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public void setTimezone(String timezone) {
                this.timezone = timezone;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }
        }

        public static class Attendee implements Serializable {

            private static final long serialVersionUID = -1203947728301984561L;

            private String name;
            private String email;
            /**
             * When unset, owner is false and is still written to the JSON.
             */
            private boolean owner;

            public String getEmail() {
                return email;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public void setOwner(boolean owner) {
                this.owner = owner;
            }
        }
    }
}
