package com.sellevel.Shift.services;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Response;
import com.sellevel.Shift.R;
import com.sellevel.Shift.statics.Networking;
import com.sellevel.Shift.statics.WrappedSharedPreferences;
import com.sellevel.Shift.transports.Token;

import timber.log.Timber;

/**
 * The public token the requests to the app's server are signed with. It blocks on the network, so
 * it is called only from the request services' worker threads (through Networking), never from the
 * main thread.
 */
public class PublicToken {

    private final static int SC_OK = 200;

    private PublicToken() {
    }

    /**
     * Returns the stored token, or asks the server for a new one with the client credentials and
     * stores it. Returns an empty string when no token could be had; the request it was asked for
     * then gets a 401.
     */
    public static String getPublicToken(Context context) {
        String publicToken = WrappedSharedPreferences.getPublicToken(context);
        // The empty string means no token is stored yet. Only then is the network used.
        if (publicToken.equals("")) {
            String url = context.getString(R.string.shift_server_url) + "/oauth/token";
            JsonObject json = new JsonObject();
            json.addProperty("grant_type", "client_credentials");
            // The request is signed with the basic client credentials, since the public token is
            // what it fetches.
            Response<JsonObject> response = Networking.useNetwork(context, Networking.TYPE_POST, url,
                    Networking.TOKEN_BASIC, json.toString());
            if (response != null && response.getHeaders() != null
                    && response.getHeaders().code() == SC_OK && response.getResult() != null) {
                Token token = new Gson().fromJson(response.getResult(), Token.class);
                // A 200 without a token stores nothing and returns the empty string, so the next
                // call asks the server again.
                if (token.getToken() != null) {
                    publicToken = token.getToken();
                    // Stored so later calls return it without a request.
                    WrappedSharedPreferences.setPublicToken(context, publicToken);
                    Timber.d("new public token stored");
                }
            } else {
                Timber.d("public token request failed");
            }
        }
        return publicToken;
    }

}
