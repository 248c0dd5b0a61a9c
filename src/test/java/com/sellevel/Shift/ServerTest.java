/*
 * Exercises ServiceHelper requests against a stub Shift server started on a fixed port before each
 * test. Each request queues a service that ServiceRunner then runs synchronously. Both listeners
 * record every callback as "kind status" text in one shared list, so each test checks both the
 * order and the codes of the replies. The tests cover posting an event and renewing a revoked
 * token, the subscribe, check and unsubscribe cycle with its toasts, and the 503 path when nothing
 * is listening.
 */
package com.sellevel.Shift;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.sellevel.Shift.interfaces.OnEventDataSendListener;
import com.sellevel.Shift.interfaces.OnSubscribeListener;
import com.sellevel.Shift.services.ServiceHelper;
import com.sellevel.Shift.statics.Time;
import com.sellevel.Shift.statics.WrappedSharedPreferences;
import com.sellevel.Shift.transports.EventData;
import com.sellevel.Shift.transports.Subscription;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ServiceRunner;
import stubs.ShiftServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * Address with a plus tag; server.isSubscribed only matches if subscribe and unsubscribe carry
     * it unchanged.
     */
    private static final String EMAIL = "ana+news@example.com";

    private Context context;
    /**
     * Callback log shared by both listeners; entries appear in the order the services ran.
     */
    private final List<String> results = new ArrayList<String>();
    private ShiftServer server;

    private final OnEventDataSendListener eventListener = new OnEventDataSendListener() {
        @Override
        public void onEventSent(int statusCode) {
            results.add("sent " + statusCode);
        }
    };

    private final OnSubscribeListener subscribeListener = new OnSubscribeListener() {
        @Override
        public void onSubscribed(int statusCode) {
            results.add("subscribed " + statusCode);
        }

        @Override
        public void onUnsubscribed(int statusCode) {
            results.add("unsubscribed " + statusCode);
        }

        @Override
        public void onSubscriptionChecked(int statusCode, Bundle bundle) {
            // Records whether the reply bundle marks the address as subscribed; a missing key
            // reads as false.
            results.add("checked " + statusCode + " " + bundle.getBoolean("subscribed"));
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A new stub per test.
        server = ShiftServer.start(18092);
    }

    @After
    public void tearDown() {
        // The no-server test stops and nulls the stub itself, so only a running stub is stopped
        // here.
        if (server != null) {
            server.stop();
        }
        AppState.reset();
    }

    @Test
    public void sharingAnEventPostsItAndRenewsAStaleToken() {
        ServiceHelper.getInstance().requestSendEventData(meeting(), eventListener);
        // Runs the queued send, so both its callback and the server's stored event exist before
        // the checks.
        ServiceRunner.runStartedServices();

        assertEquals(Arrays.asList("sent 200"), results);
        JsonObject event = server.events().get(0).getAsJsonObject("event");
        assertEquals("Board meeting", event.get("name").getAsString());
        assertEquals("2024-03-10T14:00:00Z", event.get("starts_at").getAsString());
        assertEquals("2024-03-10T15:30:00Z", event.get("ends_at").getAsString());
        JsonObject place = event.getAsJsonArray("places").get(0).getAsJsonObject();
        assertEquals("Head office", place.get("name").getAsString());
        assertEquals("Paris", place.get("city").getAsString());
        assertEquals("Europe/Paris", place.get("timezone").getAsString());
        assertEquals(48.86, place.get("latitude").getAsDouble(), 1e-9);
        JsonObject invitee = event.getAsJsonArray("attendees").get(0).getAsJsonObject();
        // Attendees reach the server in the order they were added; only the second was set as
        // owner, and the first reports owner as false.
        JsonObject owner = event.getAsJsonArray("attendees").get(1).getAsJsonObject();
        assertEquals("bo@example.com", invitee.get("email").getAsString());
        assertFalse(invitee.get("owner").getAsBoolean());
        assertEquals("ana@example.com", owner.get("email").getAsString());
        assertTrue(owner.get("owner").getAsBoolean());

        // Token saved by the first send; revoking tokens on the server makes the next send present
        // a stale one.
        String staleToken = WrappedSharedPreferences.getPublicToken(context);
        server.revokeTokens();
        ServiceHelper.getInstance().requestSendEventData(meeting(), eventListener);
        ServiceRunner.runStartedServices();

        // The second send still succeeds, and a different non-empty token is stored. That shows
        // the rejected token was renewed and the event posted again within that one request.
        assertEquals(Arrays.asList("sent 200", "sent 200"), results);
        assertEquals(2, server.events().size());
        String freshToken = WrappedSharedPreferences.getPublicToken(context);
        assertFalse(freshToken.isEmpty());
        assertNotEquals(staleToken, freshToken);
    }

    @Test
    public void subscribingCheckingAndCancellingFollowTheServer() {
        Subscription subscription = new Subscription(EMAIL);
        // Expected log: check 200 false, subscribe 204, check 200 true, unsubscribe 204, check 200
        // false; the subscribe and the cancel each leave their own toast.
        run(subscription, "check");
        run(subscription, "subscribe");
        assertTrue(server.isSubscribed(EMAIL));
        assertEquals(context.getString(R.string.you_are_subscribed_to_mailing_list), ShadowToast.getTextOfLatestToast());
        run(subscription, "check");
        run(subscription, "unsubscribe");
        assertFalse(server.isSubscribed(EMAIL));
        assertEquals(context.getString(R.string.your_subscription_was_cancelled), ShadowToast.getTextOfLatestToast());
        run(subscription, "check");
        assertEquals(Arrays.asList("checked 200 false", "subscribed 204", "checked 200 true",
                "unsubscribed 204", "checked 200 false"), results);

        results.clear();
        // An empty address is rejected with 400, and each failure shows its own toast.
        run(new Subscription(""), "subscribe");
        assertEquals(context.getString(R.string.subscribtion_failed), ShadowToast.getTextOfLatestToast());
        run(new Subscription(""), "unsubscribe");
        assertEquals(context.getString(R.string.subscription_cancellation_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("subscribed 400", "unsubscribed 400"), results);
    }

    @Test
    public void withNoServerTheRequestFailsAsUnavailable() {
        // Stopping the stub and clearing the field leaves nothing listening on the port and makes
        // tearDown skip it.
        server.stop();
        server = null;

        ServiceHelper.getInstance().requestSendEventData(meeting(), eventListener);
        ServiceRunner.runStartedServices();

        // A request that finds no server reaches the listener as 503, together with the
        // unavailable toast.
        assertEquals(Arrays.asList("sent 503"), results);
        assertEquals(context.getString(R.string.server_is_temporarily_unavailable), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Maps a request name to a ServiceHelper call, where any name other than "check" or
     * "subscribe" unsubscribes. It then runs the started service so the callback has fired by the
     * time it returns.
     */
    private void run(Subscription subscription, String request) {
        ServiceHelper helper = ServiceHelper.getInstance();
        if (request.equals("check")) {
            helper.requestSubscriptionCheck(subscription, subscribeListener);
        } else if (request.equals("subscribe")) {
            helper.requestSubscribe(subscription, subscribeListener);
        } else {
            helper.requestUnsubscribe(subscription, subscribeListener);
        }
        ServiceRunner.runStartedServices();
    }

    /**
     * Builds one event with a UTC start and end ninety minutes apart, one place, and two attendees
     * of which only the second is owner; longitude is set but not asserted.
     */
    private static EventData meeting() {
        EventData.Event.Place place = new EventData.Event.Place();
        place.setName("Head office");
        place.setCity("Paris");
        place.setTimezone("Europe/Paris");
        place.setLatitude(48.86);
        place.setLongitude(2.33);
        EventData.Event.Attendee invitee = new EventData.Event.Attendee();
        invitee.setName("Bo");
        invitee.setEmail("bo@example.com");
        EventData.Event.Attendee owner = new EventData.Event.Attendee();
        owner.setName("Ana");
        owner.setEmail("ana@example.com");
        owner.setOwner(true);

        EventData.Event event = new EventData.Event();
        event.setName("Board meeting");
        event.setStarts_at(Time.getIsoString(new DateTime(2024, 3, 10, 14, 0, DateTimeZone.UTC)));
        event.setEnds_at(Time.getIsoString(new DateTime(2024, 3, 10, 15, 30, DateTimeZone.UTC)));
        event.setPlaces(new ArrayList<EventData.Event.Place>(Arrays.asList(place)));
        event.setAttendees(new ArrayList<EventData.Event.Attendee>(Arrays.asList(invitee, owner)));
        EventData eventData = new EventData();
        eventData.setEvent(event);
        return eventData;
    }
}
