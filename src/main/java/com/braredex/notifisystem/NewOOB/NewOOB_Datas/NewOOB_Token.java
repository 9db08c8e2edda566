/*
 * Holds a login token and account details, either read from the token JSON or left empty by the
 * no-arg constructor. Each value is copied only when its key is present and non-null; otherwise it
 * stays null. Every value is stored as a string, including expires_in. The issue and expiry times
 * come from keys that begin with a dot, ".issued" and ".expires", and the lowercase key "username"
 * fills userName.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOOB_Token {

    public String userName;
    public String password;

    public String access_token;
    public String token_type;
    public String expires_in;

    public String account;
    public String acc_id;
    public String register;
    public String proxy;

    public String issued;
    public String expires;




    public NewOOB_Token(){}

    public NewOOB_Token(JSONObject jSONObject){

        // A JSONException stops the remaining reads, which leaves the later fields null.
        try {

            if (!jSONObject.isNull("access_token")) access_token = jSONObject.getString("access_token");
            if (!jSONObject.isNull("token_type")) token_type = jSONObject.getString("token_type");
            if (!jSONObject.isNull("expires_in")) expires_in = jSONObject.getString("expires_in");
            if (!jSONObject.isNull("account")) account = jSONObject.getString("account");
            if (!jSONObject.isNull("acc_id")) acc_id = jSONObject.getString("acc_id");
            if (!jSONObject.isNull("register")) register = jSONObject.getString("register");
            if (!jSONObject.isNull("proxy")) proxy = jSONObject.getString("proxy");

            if (!jSONObject.isNull("username")) userName = jSONObject.getString("username");
            if (!jSONObject.isNull("password")) password = jSONObject.getString("password");

            if (!jSONObject.isNull(".issued")) issued = jSONObject.getString(".issued");
            if (!jSONObject.isNull(".expires")) expires = jSONObject.getString(".expires");


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
