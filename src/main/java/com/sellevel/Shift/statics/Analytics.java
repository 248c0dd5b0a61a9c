/*
 * Static helpers that send Google Analytics hits: screen views, social actions, events and
 * ready-built ecommerce maps. They use either the default tracker of the ApplicationShift
 * application or a tracker looked up by id. Four of the six helpers catch any exception and only
 * log it, so a failed cast or send does not reach the caller. The two ecommerce helpers have no
 * catch, so their exceptions do reach the caller. The nested classes hold the names passed as
 * screen, network and action values.
 */
package com.sellevel.Shift.statics;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sellevel.Shift.ApplicationShift;

import java.util.Map;

import timber.log.Timber;

public class Analytics {

    private Analytics() {
    }


    public static void sendScreenToDefaultTracker(Activity activity, String screenname) {
        try {
            // The cast throws ClassCastException if the activity's application is not
            // ApplicationShift, and the catch turns that into a log line.
            Tracker tracker = ((ApplicationShift) activity
                    .getApplication()).getDefaultTracker();
            // The tracker keeps the screen name it is given, so later hits sent on this tracker
            // carry it too.
            tracker.setScreenName(screenname);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){
            Timber.e("cannot send google analytics screen");
        }
    }

    public static void sendSocialToDefaultTracker(Activity activity,String socialNetwork){
        try {
            Tracker tracker = ((ApplicationShift) activity
                    .getApplication()).getDefaultTracker();
            // The action is always "Open"; callers pass a network name such as Social.FACEBOOK.
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(socialNetwork)
                    .setAction("Open")
                    .build());
        }catch (Exception e){
            Timber.e("cannot send google analytics screen");
        }

    }

    public static void sendEvent(Activity activity, String action){
        try {
            Tracker tracker = ((ApplicationShift) activity
                    .getApplication()).getDefaultTracker();
            // Every event goes into the category "Action", with the caller's text, such as
            // Events.Create, as its action.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(action)
                    .build());
        } catch (Exception e){
            Timber.e("cannot send google analytics screen");
        }

    }

    /**
     * No catch here: a failed cast or send throws to the caller. The map is sent as given, so it
     * must already hold the hit parameters.
     */
    public static void sendEcommerceToDefaultTracker(Activity activity,Map<String,String> map){
        Tracker tracker = ((ApplicationShift) activity
                .getApplication()).getDefaultTracker();
        tracker.send(map);
    }

    public static void sendScreenWithTrackerId(Activity activity,String screenname,String gaAppTrackerId){
        try {
            // Hits go to the tracker for the given id rather than the default one.
            Tracker t = ((ApplicationShift) activity.getApplication()).getTracker(gaAppTrackerId);
            t.setScreenName(screenname);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){
            Timber.e("cannot send google analytics screen");
        }
    }


    public static void sendEcommerceWithTrackerId(Activity activity,Map<String,String> map, String gaAppTrackerId){
        Tracker t = ((ApplicationShift) activity.getApplication()).getTracker(gaAppTrackerId);
        t.send(map);
    }






    /**
     * Names passed to the helpers above as network, event action and screen values.
     */
    public static class Social{
        public static String FACEBOOK="Facebook";
        public static String TWITTER="Twitter";
    }
    public static class Events {
        public static String Create="Create event";
    }
    public static class Screens{
        public static String SHIFT="Shift";
        public static String ADD_PLACE="Add Place";
        public static String SETTINGS="Settings";
        public static String CALENDARS="Calendars";
        public static String LEAVE_FEEDBACK="Leave feedback";
        public static String PROFILE="Profile";
        public static String NEW_EVENT="New Event";
        public static String ADD_INVITEES="Add Invitees";
        public static String DIALOG="Dialog";
    }

}
