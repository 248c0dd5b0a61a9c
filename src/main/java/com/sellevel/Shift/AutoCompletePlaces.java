/*
 * Looks up places and timezones through the app's own places web service. The autocomplete method
 * blocks and returns PlaceResult objects. TimezoneFromLocationTask does its look-up in the
 * background and reports to a listener. Both build a URL from R.string.places_service_url and
 * fetch it through readUrl, which returns the body only for HTTP 200. The callers parse the JSON
 * body and treat any exception as a failure.
 */
package com.sellevel.Shift;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.sellevel.Shift.interfaces.OnTimezoneOffsetListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Place search and zone-at-a-point look-ups against the places web service at
 * R.string.places_service_url: GET /autocomplete?input=TEXT answers
 * {"places":[{"place","zone","country_code","latitude","longitude"}]}, and
 * GET /timezone?lat=LAT&lng=LNG answers {"zone","place"}.
 */
public class AutoCompletePlaces {

    /**
     * Only static members and nested classes are used; there are no instances.
     */
    private AutoCompletePlaces() {
    }

    /**
     * Runs synchronously, so it must be called off the main thread. Never returns null: on any
     * failure the list is empty.
     *
     * @param unusedFlag the only caller passes false and nothing gives it a meaning; it is ignored
     */
    public static ArrayList<PlaceResult> autocomplete(Context context, String input, boolean unusedFlag) {
        ArrayList<PlaceResult> resultList = new ArrayList<PlaceResult>();
        try {
            // The input is form-encoded, so spaces and non-ASCII letters are safe in the query;
            // e.g. "San José" becomes "San+Jos%C3%A9".
            String url = context.getString(R.string.places_service_url)
                    + "/autocomplete?input=" + URLEncoder.encode(input, "UTF-8");
            // A missing "places" key, or a body that is not JSON, throws and ends in the catch
            // below.
            JSONArray places = new JSONObject(readUrl(url)).getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                resultList.add(new PlaceResult(
                        place.getString("place"),
                        place.getString("zone"),
                        place.getString("country_code"),
                        place.getDouble("latitude"),
                        place.getDouble("longitude")));
            }
        } catch (Exception e) {
            Timber.e(e, "places autocomplete failed for %s", input);
            // Partial results are discarded: if the third place lacks "zone", the first two are
            // not returned either.
            resultList.clear();
        }
        return resultList;
    }

    private static String readUrl(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any non-200 answer, even a redirect or a 204, becomes an exception, so callers
                // never parse an error body.
                throw new Exception("places service answered " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies the body in 4 KB chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Disconnects on success and on failure, including the non-200 throw above.
            connection.disconnect();
        }
    }

    public static class PlaceResult {
        private String place;
        private String timeZoneId;
        private String countryCode;
        private double latitude;
        private double longitude;

        public PlaceResult(String place, String timeZoneId, String countryCode, double latitude, double longitude) {
            this.place = place;
            this.timeZoneId = timeZoneId;
            this.countryCode = countryCode;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * The text shown in the list, "City, Country".
         */
        public String getPlace() {
            return place;
        }

        public String getTimeZoneId() {
            return timeZoneId;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    /**
     * Asks the service for the zone at a point and hands Pair(zone id, place name) to the
     * listener on the main thread; on failure the listener is not called.
     */
    public static class TimezoneFromLocationTask extends AsyncTask<LatLng, Void, Pair<String, String>> {
        /**
         * Read on the constructing thread, so doInBackground needs no Context.
         */
        private String serviceUrl;
        private OnTimezoneOffsetListener listener;

        public TimezoneFromLocationTask(Context context, OnTimezoneOffsetListener listener) {
            this.serviceUrl = context.getString(R.string.places_service_url);
            this.listener = listener;
        }

        @Override
        protected Pair<String, String> doInBackground(LatLng... latLngs) {
            // Only the first point is looked up; any further arguments to execute are ignored.
            LatLng latLng = latLngs[0];
            try {
                // The coordinates are joined in with Double's decimal text, e.g. 40.7 and -74.0
                // give "lat=40.7&lng=-74.0".
                String url = serviceUrl + "/timezone?lat=" + latLng.latitude + "&lng=" + latLng.longitude;
                JSONObject answer = new JSONObject(readUrl(url));
                return new Pair<String, String>(answer.getString("zone"), answer.getString("place"));
            } catch (Exception e) {
                Timber.e(e, "timezone look-up failed for %s", latLng);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Pair<String, String> result) {
            // A null result means the look-up failed, so the listener is only called with a zone
            // and a place.
            if (result != null) {
                listener.onOffsetReturned(result);
            }
        }
    }
}
