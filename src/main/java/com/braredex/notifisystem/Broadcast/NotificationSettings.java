/*
 * Static settings shared across the app: a push sender id, a hub name and listen connection
 * string, a request code, a log tag, a slot for a shared RegisterClient, and the backend base URL.
 */
package com.braredex.notifisystem.Broadcast;

public class NotificationSettings {
    public static Boolean isVisible=false;
    public static String SenderId= "<SENDER_ID>";
    public static String HubName= "notifi-push";
    public static String HubListenConnectionString = "Endpoint=sb://notifi-push.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=<SHARED_ACCESS_KEY>";

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String TAG = "MainActivity";
    public static RegisterClient registerClient ;
    public static final String BACKEND_ENDPOINT =   "http://notifi-services.example/NotificationManagement/api/";

}
