/*
 * Holds login token data parsed from a cloud JSON object, or left empty by the no-argument
 * constructor; any key that is missing or null leaves its field null.
 */
package com.braredex.notifisystem.NotifiCloud;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {
    public String access_token;
    public String token_type;
    public String expires_in;
    public String userName;
    public String password;
    public String issued;
    public String expires;

    public String account;
    public String register;
    public String acc_id;
    public String proxy;

    public Token() {
    }

    public Token(JSONObject actJa) {
        try {
            if (!actJa.isNull("access_token"))
                access_token = actJa.getString("access_token");
            if (!actJa.isNull("token_type"))
                token_type = actJa.getString("token_type");
            // getString also accepts a numeric value and returns its text, so 3600 becomes "3600".
            if (!actJa.isNull("expires_in"))
                expires_in = actJa.getString("expires_in");
            if (!actJa.isNull("account"))
                account = actJa.getString("account");
            if (!actJa.isNull("acc_id"))
                acc_id = actJa.getString("acc_id");
            if (!actJa.isNull("register"))
                register = actJa.getString("register");
            if (!actJa.isNull("proxy"))
                proxy = actJa.getString("proxy");
            // The JSON key is lowercase "username", unlike the userName field.
            if (!actJa.isNull("username"))
                userName = actJa.getString("username");
            if (!actJa.isNull("password"))
                password = actJa.getString("password");
            // These two keys carry a leading dot, ".issued" and ".expires".
            if (!actJa.isNull(".issued"))
                issued = actJa.getString(".issued");
            if (!actJa.isNull(".expires"))
                expires = actJa.getString(".expires");
        } catch (JSONException e) {
            // A JSONException stops parsing, leaving later keys unread.
            e.printStackTrace();
        }
    }
}
