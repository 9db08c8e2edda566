/*
 * Checks Google Play services and asks a backend to delete a stored handle under a tag. The
 * constructor must run first, because it fills the static context and settings as well as this
 * instance's endpoint. Those static fields are shared by every instance, so the latest
 * construction wins.
 */
package com.braredex.notifisystem.Broadcast;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.braredex.notifisystem.MainActivity;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterClient {
    private static final String PREFS_NAME = "ANHSettings";
    private static final String REGID_SETTING_NAME = "ANHRegistrationId";
    private static final String REGID = "REGID";
    public static Context context;
    public static SharedPreferences settings;
    public static MainActivity mainActivity;
    private String Backend_Endpoint;
    private String authorizationHeader;

    public RegisterClient(Context pContext, String pBackend_Endpoint ){

        settings = pContext.getSharedPreferences(PREFS_NAME, 0);
        // The preferences file kept is the one named by REGID, and delete reads the REGID key from
        // it; mode 0 is MODE_PRIVATE.
        settings = pContext.getSharedPreferences(REGID, 0);
        context=pContext;
        Backend_Endpoint=pBackend_Endpoint;
        context=pContext;

    }


    public boolean checkPlayServices() {
        // Any result other than SUCCESS, such as services missing or outdated, yields false.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(NotificationSettings.TAG, "This device is not supported by Google Play Services.連線失敗");
            return false;
        }
        Log.i(NotificationSettings.TAG, "This device is  supported by Google Play Services.連線成功");
        return  true;
    }



    public String delete(String pTag) throws IOException, JSONException {
        // TAG here is ContentValues.TAG from the static import, not NotificationSettings.TAG.
        Log.i(TAG, String.valueOf(settings.getString(REGID, null)));

        JSONObject json = new JSONObject();
        // With no stored handle, getString returns null, and org.json's put with a null value
        // removes the key, so the request body then lacks Handle.
        json.put("Handle", settings.getString(REGID, null));
        json.put("Tag", pTag);
        json.put("Action","Delete");

        Log.i(TAG,"0");
        URL url = new URL(Backend_Endpoint+"RegisterNotification");

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // This limits connecting only; waiting for the response uses the default read timeout.
        // Network I/O like this must run off Android's main thread.
        urlConnection.setConnectTimeout(5000);
        urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("POST");

        OutputStreamWriter out = null;
        int statusCode;
        try {
            // The writer uses the platform default charset, which on Android is UTF-8 and matches
            // the Content-Type header.
            out = new OutputStreamWriter(urlConnection.getOutputStream());
            out.write(json.toString());
            out.flush();

            statusCode = urlConnection.getResponseCode();
        } finally {
            if (out != null)
                out.close();
            urlConnection.disconnect();
        }
        Log.i(TAG,String.valueOf(statusCode));
        // Only exactly 200 counts as success; a 201 or 204 returns the error message.
        if (statusCode == 200)
            return "Delete account is complete" ;

        return "Delete account is ERROR";
    }


}
