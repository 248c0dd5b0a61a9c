/*
 * Runs blocking JSON HTTP requests with Ion. useNetwork picks GET, POST or DELETE by request type.
 * Each method builds a request with JSON Accept and Content-type headers, the app user agent and
 * an Authorization value from getToken, then waits in get() for the parsed JSON response. Because
 * get() blocks, these calls must run off the main thread. Any exception while building, sending or
 * parsing is printed and gives a null response.
 */
package com.sellevel.Shift.statics;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.sellevel.Shift.services.PublicToken;

public class Networking {
    private Networking(){}

    /**
     * Token and request-type codes, the cases of getToken and useNetworkInternal.
     */
    public final static int TOKEN_BASIC=0;
    public final static int TOKEN_PUBLIC=1;

    /**
     * Request types; any other value makes useNetworkInternal return null without sending
     * anything.
     */
    public static final int TYPE_GET=0;
    public static final int TYPE_POST=1;
    public static final int TYPE_DELETE=2;

    /**
     * Perform a request with ion
     * @param requestType could be Networking.TYPE_GET, Networking.TYPE_POST or Networking.TYPE_DELETE
     * @param url requested url
     * @param tokenType Networking.TOKEN_BASIC for basic or Networking.TOKEN_PUBLIC for public token
     * @param json a Json String, null for getMethod
     * @return ion response
     */

    public static Response<JsonObject> useNetwork(
		    Context context, int requestType, String url,
		    int tokenType, String json) {
        Response<JsonObject> response = useNetworkInternal(context, requestType, url, tokenType, json);
        // on 401 clear the stored public token and retry once
        if ((response != null) && (response.getHeaders().code() == 401)) {
            WrappedSharedPreferences.setPublicToken(context, "");
            // The second attempt's result is returned as is, even another 401 or null, so one call
            // makes at most two requests. A null first response is not retried.
            return useNetworkInternal(context, requestType, url, tokenType, json);
        } else {
            return response;
        }
    }

    private static Response<JsonObject> useNetworkInternal(
		    Context context, int requestType,
		    String url, int tokenType, String json) {
        // Any other request type returns null.
        Response<JsonObject> response = null;
        switch (requestType) {
            case TYPE_GET:
                // GET carries no body, so a non-null json throws here instead of being silently
                // dropped.
                if (json!=null){
                    throw new RuntimeException("get method cannot post json");
                }
                response = useGetMethod(context, url, tokenType);
                break;
            case TYPE_POST:
                response = usePostMethod(context, url, tokenType, json);
                break;
            case TYPE_DELETE:
                response = useDeleteMethod(context, url, tokenType, json);
                break;
        }
        return response;
    }

    /**
     * With json null the DELETE carries no body. Otherwise json is parsed with Gson and must be a
     * JSON object, or parse or getAsJsonObject throws inside the try and the response stays null.
     */
    private static Response<JsonObject> useDeleteMethod(Context context, String url, int tokenType, String json) {
        String token = getToken(context, tokenType);
        Response<JsonObject> response = null;
        String method = "DELETE";
        if (json==null) {
            try {
                // get() blocks until the request completes; a network error, a non-JSON body or an
                // interrupt is caught and leaves response null.
                response = Ion.with(context)
                        .load(method, url)
                        .setHeader("Accept", "application/json")
                        .setHeader("Content-type", "application/json")
                        .setHeader("User-Agent", Methods.getFullUserAgent(context))
                        .setHeader("Authorization", token)
                        .asJsonObject()
                        .withResponse()
                        .get();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            try {
                response = Ion.with(context)
                        .load(method, url)
                        .setHeader("Accept", "application/json")
                        .setHeader("Content-type", "application/json")
                        .setHeader("User-Agent", Methods
                                .getFullUserAgent(context))
                        .setHeader("Authorization", token)
                        .setJsonObjectBody(
                                new JsonParser().parse(json)
                                        .getAsJsonObject())
                        .asJsonObject().withResponse().get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    private static Response<JsonObject> useGetMethod(Context context, String url, int tokenType) {
        String token = getToken(context, tokenType);
        Response<JsonObject> response = null;
        try {
            response = Ion.with(context)
                    .load("GET", url)
                    .setHeader("Accept", "application/json")
                    .setHeader("Content-type", "application/json")
                    .setHeader("User-Agent", Methods.getFullUserAgent(context))
                    .setHeader("Authorization", token)
                    .asJsonObject()
                    .withResponse()
                    .get();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Builds the Authorization value. Basic is "Basic " plus Base64 of a fixed client credential
     * string, with NO_WRAP keeping it on one header line. Public is "Bearer " plus the token from
     * PublicToken. An unknown type leaves it null.
     */
    private static String getToken(Context context, int tokenType) {
        String token = null;
        switch (tokenType){
            case TOKEN_BASIC:
                token = "Basic " + Base64.encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(),Base64.NO_WRAP);
                break;
            case TOKEN_PUBLIC:
                token = "Bearer "+ PublicToken.getPublicToken(context);
                break;
        }
        return token;
    }

    /**
     * Same as useDeleteMethod but with the POST verb: the same headers and error handling, and a
     * null json sends no body.
     */
    private static Response<JsonObject> usePostMethod(Context context, String url, int tokenType, String json) {
        String token = getToken(context, tokenType);
        Response<JsonObject> response = null;
        String method = "POST";
        if (json==null) {
            try {
                response = Ion.with(context)
                        .load(method, url)
                        .setHeader("Accept", "application/json")
                        .setHeader("Content-type", "application/json")
                        .setHeader("User-Agent", Methods.getFullUserAgent(context))
                        .setHeader("Authorization", token)
                        .asJsonObject()
                        .withResponse()
                        .get();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            try {
                response = Ion.with(context)
                        .load(method, url)
                        .setHeader("Accept", "application/json")
                        .setHeader("Content-type", "application/json")
                        .setHeader("User-Agent", Methods
                                .getFullUserAgent(context))
                        .setHeader("Authorization", token)
                        .setJsonObjectBody(
                                new JsonParser().parse(json)
                                        .getAsJsonObject())
                        .asJsonObject().withResponse().get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }


}
