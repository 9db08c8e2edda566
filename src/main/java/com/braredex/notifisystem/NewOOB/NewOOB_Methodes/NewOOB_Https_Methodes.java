/*
 * Wraps each server endpoint of the app's HTTPS API in one static method, and each method fills in
 * a fresh NewOOB_HttpsComm with a path, an HTTP verb, header entries, an optional body and a
 * HaveResult flag. The filled command goes to NewOOB_Https_Tools.Send or HaveTokenSend together
 * with a callback. When a reply has to be parsed, a wrapper callback turns the raw JSONObject,
 * JSONArray or String into a data object and calls the caller's action with either (null, value)
 * or (error, null). Methods that add a Bearer header read NewOOB_User.getToken() while they build
 * the command, so a token must already be stored there. Two calls depend on their order:
 * GetAlertTokenID issues a command and returns an ID, and GetAlertResult takes that ID to fetch
 * the outcome.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Methodes;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_Account;
import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_Device;
import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_DeviceControl;
import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_Event;
import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_NotifiSetting;
import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_Setting;
import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_Token;
import com.braredex.notifisystem.NewOOB.NewOOB_Error.NewOOB_HttpError;
import com.braredex.notifisystem.NewOOB.NewOOB_Interface.NewOOB_Action;
import com.braredex.notifisystem.NewOOB.NewOOB_Static;
import com.braredex.notifisystem.NewOOB.NewOOB_Tools.NewOOB_HttpsComm;
import com.braredex.notifisystem.NewOOB.NewOOB_Tools.NewOOB_Https_Tools;
import com.braredex.notifisystem.NewOOB.NewOOB_User;
import com.braredex.notifisystem.OOB.CloudRepository.TimeWorkMethodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so every call builds its own NewOOB_HttpsComm and no command state is shared
 * between calls.
 */
public class NewOOB_Https_Methodes {

    /**
     * Logs in with a password grant and passes the reply to the caller as a NewOOB_Token. Nothing
     * in this method stores that token, so the caller has to make it reachable through NewOOB_User
     * before any method that reads getToken() runs.
     */
    public static void 登入(Context g, String Account, String password, final NewOOB_Action<NewOOB_Token> action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        // The Firebase registration token can be null when none has been generated yet, so the
        // body has to be built differently in that case.
        String instanceId = FirebaseInstanceId.getInstance().getToken();
        String parameters;
        // Only null is tested here, while SignUp also skips an empty token. With a token the body
        // gains Platform=1 and PnsHandle=<token>; without one it ends at the TimeZone value.
        if (instanceId != null)
            parameters = "grant_type=password&username=" + Uri.encode(Account) + "&Password=" + NewOOB_String_Methodes.URLCheck(password) + "&RememberMe=true&Platform=1&TimeZone=" + TimeWorkMethodes.GetTimeZoneInt() + "&PnsHandle=" + instanceId;
        else
            parameters = "grant_type=password&username=" + Uri.encode(Account) + "&Password=" + NewOOB_String_Methodes.URLCheck(password) + "&RememberMe=true&TimeZone=" + TimeWorkMethodes.GetTimeZoneInt();
        cmd.Command = "/api/AppUser/Login";
        cmd.RequestMethod = "POST";
        // Entries go into Property in pairs, each header name followed by its value, so the order
        // of these add calls matters.
        cmd.Property.add("Accept-Language");
        cmd.Property.add("en-US,en;q=0.5");
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/x-www-form-urlencoded");
        cmd.Parameters = parameters;
        // HaveResult is true because the login reply carries the token data that is parsed below.
        cmd.HaveResult = true;

        // Goes through Send and not HaveTokenSend because no access token exists before login. The
        // cast fixes the payload type to JSONObject, and that object goes straight into the
        // NewOOB_Token constructor.
        NewOOB_Https_Tools.Send(g, cmd, (NewOOB_Action<JSONObject>) (e, o) -> {
            if (e == null)
                action.result(null, new NewOOB_Token(o));
            else
                action.result(e, null);
        });
    }

    /**
     * Fetches the devices linked to the signed-in user and builds one NewOOB_Device for each
     * element of the returned JSON array. An empty array gives an empty list, not an error.
     */
    public static void 取得設備清單(Context g, final NewOOB_Action<List<NewOOB_Device>> action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();

        cmd.Command = "/api/Relationship/FindDevices";
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = true;

        // The reply is read as a JSONArray, so the callback's second argument is the top-level
        // array of the response.
        NewOOB_Https_Tools.HaveTokenSend(g, cmd, (NewOOB_Action<JSONArray>) (err, JsonArray) -> {
            if (err == null) {
                try {
                    List<NewOOB_Device> list = new ArrayList<>();
                    // If any element is not an object, the JSONException from this loop drops the
                    // partly built list and goes to the action as the error.
                    for (int i = 0; i < JsonArray.length(); i++) {
                        list.add(new NewOOB_Device(JsonArray.getJSONObject(i)));
                        // list.get(i) is the device just added, because exactly one item is
                        // appended per pass of i.
                        Log.e("NewOOB", list.get(i).toString());
                    }
                    // The list reaches the action only after every element has parsed.
                    action.result(null, list);
                } catch (JSONException r) {
                    action.result(r, null);
                }
            } else {
                action.result(err, null);
            }
        });
    }

    /**
     * The suppression covers the raw Map and the raw NewOOB_Action used to send a JSON body.
     */
    @SuppressWarnings("unchecked")
    public static void DeviceSetNameAndIcon(Context g, int deviceId, String DeviceName, String DeviceIcon, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/device/SetNameAndIcon";
        cmd.RequestMethod = "PUT";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Property.add("Accept");
        cmd.Property.add("application/json");
        // The body is built as a map and then turned into a JSON object. DeviceId is put as an
        // int, so it is written as a number and not as a quoted string.
        Map map = new HashMap();
        map.put("DeviceId", deviceId);
        // When DeviceName is null the key is never put, so only the icon is sent with the id. A
        // given name goes through URLCheck, the same helper used on form and query values
        // elsewhere in this class.
        if (DeviceName != null) {
            map.put("DeviceName", NewOOB_String_Methodes.URLCheck(DeviceName));
        }
        map.put("DeviceIcon", DeviceIcon);
        JSONObject js = new JSONObject(map);
        // Concatenating with "" calls JSONObject.toString(), which gives the compact JSON text
        // used as the request body.
        cmd.Parameters = js + "";
        // No reply body is parsed, so the action only learns whether the call succeeded.
        cmd.HaveResult = false;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Works like DeviceSetNameAndIcon but names an accessory, keyed by both DeviceId and
     * AccessoryId, and sends it to the ShowAccessory path.
     */
    @SuppressWarnings("unchecked")
    public static void AccessorySetNameAndIcon(Context g, int deviceId, int accessoryId, String accessoryName, String accessoryIcon, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/accessory/ShowAccessory";
        cmd.RequestMethod = "PUT";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Property.add("Accept");
        cmd.Property.add("application/json");
        Map map = new HashMap();
        map.put("DeviceId", deviceId);
        map.put("AccessoryId", accessoryId);
        // A null accessoryName leaves the AccessoryName key out, while AccessoryIcon is always
        // put.
        if (accessoryName != null) {
            map.put("AccessoryName", NewOOB_String_Methodes.URLCheck(accessoryName));
        }
        map.put("AccessoryIcon", accessoryIcon);
        JSONObject js = new JSONObject(map);
        cmd.Parameters = js + "";
        cmd.HaveResult = false;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Returns the email address of the signed-in account, read from the reply as a plain String.
     */
    public static void CurrentEmail(Context g, final NewOOB_Action<String> result) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/AppUser/CurrentEmail";
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = true;
        NewOOB_Https_Tools.HaveTokenSend(g, cmd, new NewOOB_Action<String>() {
            @Override
            public void result(Exception e, String o) {
                if (e == null) {
                    // The substring drops the first character and the last two. For a 10-character
                    // reply this keeps characters 1 through 7. The reply must be at least 3
                    // characters long, or substring throws StringIndexOutOfBoundsException.
                    result.result(null, "" + o.substring(1, o.length() - 2));
                } else {
                    result.result(e, null);
                }
            }
        });
    }

    /**
     * Checks whether the stored token is still accepted by calling a protected path. The only
     * outcome is whether the error passed to the action is null.
     */
    public static void 檢查token是否可用(Context g, NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/AppUser/Welcome";
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        // HaveResult is false because only success or failure matters here.
        cmd.HaveResult = false;
        // Uses Send rather than HaveTokenSend even though it adds a Bearer header.
        NewOOB_Https_Tools.Send(g, cmd, action);
    }

    /**
     * Registers a new account with a form-encoded body, and Ran1 is written into it as the text
     * true or false. The password is put in both Password and ConfirmPassword, so the two always
     * match.
     */
    public static void SignUp(Context g, final String Account, final String Password, boolean Ran1, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        String instanceId = FirebaseInstanceId.getInstance().getToken();
        String parameters;
        // The push handle is only sent when a non-empty token is available
        if (instanceId != null && !instanceId.equals("")) {
            // MobilePlatform and MobileHandle are added only in this branch, next to the Firebase
            // token.
            parameters =
                    "Email=" + Uri.encode(Account) + "&Password=" + NewOOB_String_Methodes.URLCheck(Password) + "&ConfirmPassword=" + NewOOB_String_Methodes.URLCheck(Password) + "&NewsInfoFlag=" + Ran1 + "&NewsInfoFlag=true" + "&MobilePlatform=1&MobileHandle=" + instanceId;
        } else {
            parameters =
                    "Email=" + Uri.encode(Account) + "&Password=" + NewOOB_String_Methodes.URLCheck(Password) + "&ConfirmPassword=" + NewOOB_String_Methodes.URLCheck(Password) + "&NewsInfoFlag=" + Ran1 + "&NewsInfoFlag=true";
        }

        cmd.Command = "/api/AppUser/Register";
        cmd.RequestMethod = "POST";
        // A charset entry is added as its own header pair, ahead of Content-Type.
        cmd.Property.add("charset");
        cmd.Property.add("utf-8");
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/x-www-form-urlencoded");
        cmd.Parameters = parameters;
        cmd.HaveResult = false;
        // Sent without a Bearer header because no account exists before registration.
        NewOOB_Https_Tools.Send(g, cmd, action);
    }

    /**
     * Posts the account and password for a check. The account is encoded twice into the body, once
     * as Email and once as Account.
     */
    public static void ReCheck(Context g, String Account, String Password, NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        //使用者密碼驗證
        cmd.Command = "/api/AppUser/Confirm";
        cmd.RequestMethod = "POST";
        cmd.Property.add("Accept-Language");
        cmd.Property.add("en-US,en;q=0.5");
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/x-www-form-urlencoded");
        // The account goes through Uri.encode and the password through URLCheck, matching how 登入
        // encodes the same two values.
        cmd.Parameters = "Email=" + Uri.encode(Account) + "&Account=" + Uri.encode(Account) + "&Password=" + NewOOB_String_Methodes.URLCheck(Password);
        cmd.HaveResult = false;
        NewOOB_Https_Tools.Send(g, cmd, action);
    }

    public static void ForgotPassword(Context g, String Account, NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        // The account is URL-encoded into the query string. No token is sent, since this is used
        // before login.
        cmd.Command = "/api/AppUser/ForgotPassword?Email=" + Uri.encode(Account);
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Parameters = null;
        // HaveResult is false, so the action receives only the outcome of the request.
        cmd.HaveResult = false;
        NewOOB_Https_Tools.Send(g, cmd, action);
    }

    /*
        取得裝置版本資訊
     */
    public static void VersionInfo_Alert(Context g, final NewOOB_Action<JSONObject> action) {
        // Asks for firmware version information of the alert type and hands the reply JSONObject
        // to the action unchanged. It sends no Authorization header and goes through Send.
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/firmware/VersionInfo?type=alert";
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Parameters = null;
        cmd.HaveResult = true;
        NewOOB_Https_Tools.Send(g, cmd, action);
    }

    /**
     * Matches VersionInfo_Alert except that the query asks for the video type.
     */
    public static void VersionInfo_Video(Context g, final NewOOB_Action<JSONObject> action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/firmware/VersionInfo?type=video";
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Parameters = null;
        cmd.HaveResult = true;
        NewOOB_Https_Tools.Send(g, cmd, action);
    }

    /**
     * Changes the password with a form body. The new password is sent again as ConfirmPassword, so
     * the two fields always agree.
     */
    public static void NewPassword(Context g, String OldPassword, String NewPassword, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/AppUser/NewPassword";
        cmd.RequestMethod = "POST";
        cmd.Property.add("Accept-Language");
        cmd.Property.add("en-US,en;q=0.5");
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/x-www-form-urlencoded");
        // Carries a Bearer header but is sent through Send, not HaveTokenSend.
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = "OldPassword=" + NewOOB_String_Methodes.URLCheck(OldPassword) +
                "&NewPassword=" + NewOOB_String_Methodes.URLCheck(NewPassword) +
                "&ConfirmPassword=" + NewOOB_String_Methodes.URLCheck(NewPassword);
        cmd.HaveResult = false;

        NewOOB_Https_Tools.Send(g, cmd, action);
    }

    /**
     * Sets which guest accounts may use a device, building the JSON body by hand from
     * NewOOB_Account entries.
     */
    public static void SetManageGuests(Context g, String deviceKey, ArrayList<NewOOB_Account> array, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/Relationship/ManageGuests";
        cmd.RequestMethod = "PUT";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Property.add("Accept");
        cmd.Property.add("application/json");

        String p2 = "";
        // Each account adds one object followed by a comma. For accounts A (checked) and B
        // (unchecked), p2 becomes
        // {"AccountName":"A","IsChecked":true},{"AccountName":"B","IsChecked":false}, with one
        // trailing comma.
        for (int i = 0; i < array.size(); i++) {
            p2 = p2 + "{\"AccountName\":\"" + array.get(i).AccountName + "\",\"IsChecked\":" + array.get(i).IsChecked + "},";
        }
        // The trailing comma is cut before the text goes into the array. An empty list leaves p2
        // empty, which gives "GuestSettings":[].
        cmd.Parameters = "{" + "\"DeviceKey\":" + "\"" + deviceKey + "\"" + "," + "\"GuestSettings\":" + "[" +
                (p2.length() != 0 ? p2.substring(0, p2.length() - 1) : p2) + "]"
                + "}";
        cmd.HaveResult = false;
        // Sent through Send even though the Bearer header is present.
        NewOOB_Https_Tools.Send(g, cmd, action);
    }

    /**
     * Asks the server to change the account email. The new address is URL-encoded into the query
     * because the verb is GET.
     */
    public static void NewMail(Context g, String newEmail, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/AppUser/AnotherEmail?newEmail=" + Uri.encode(newEmail);
        cmd.RequestMethod = "GET";
        cmd.Property.add("Accept-Language");
        cmd.Property.add("en-US,en;q=0.5");
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/x-www-form-urlencoded");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        // No Parameters value is set here.
        cmd.HaveResult = false;
        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Invites another account as a guest of a device. The account name is URL-encoded, and
     * deviceKey is appended as it stands.
     */
    public static void Invite(Context g, String deviceKey, String accountName, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/Relationship/InviteGuest?DeviceKey=" + deviceKey + "&AccountKey=" + Uri.encode(accountName);
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = false;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Lists the guest accounts of a device and parses each element into a NewOOB_Account.
     */
    public static void ListGuests(Context g, String deviceKey, final NewOOB_Action action) {
        // A null key is reported to the action right away on the calling thread, and no request is
        // built.
        if (deviceKey == null) {
            action.result(new NewOOB_HttpError("DeviceKey==null"), null);
            return;
        }

        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/Relationship/ListGuests?DeviceKey=" + deviceKey;
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = true;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, (NewOOB_Action<JSONArray>) (e, a) -> {
            if (e == null) {
                try {
                    ArrayList<NewOOB_Account> arrayAccount = new ArrayList<>();
                    for (int i = 0; i < a.length(); i++)
                        arrayAccount.add(new NewOOB_Account(a.getJSONObject(i)));
                    // The list goes to the action as an ArrayList of NewOOB_Account, since the
                    // action here is a raw type.
                    action.result(null, arrayAccount);
                } catch (JSONException r) {
                    action.result(r, null);
                }
            } else {
                action.result(e, null);
            }
        });
    }

    /**
     * Removes a device from the owner's account. A null key is rejected before any request is
     * made.
     */
    public static void PrimaryCancelDevice(Context g, String deviceKey, final NewOOB_Action action) {
        if (deviceKey == null) {
            action.result(new NewOOB_HttpError("DeviceKey==null"), null);
            return;
        }

        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/Device/Remove?DeviceKey=" + deviceKey;
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = false;
        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Ends a guest's access to a device. There is no null check here, so a null deviceKey becomes
     * the text null in the query.
     */
    public static void GuestCancelDevice(Context g, String deviceKey, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/Relationship/CancelGuest?DeviceKey=" + deviceKey;
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = false;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Deletes one event. Both ids are ints written into the query string in decimal.
     */
    public static void DeleteEvent(Context g, int deviceId, int EventID, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/event/DeleteEvent?DeviceId=" + deviceId + "&EventId=" + EventID;
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = false;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Renames a device through query parameters. The name goes through URLCheck before it is
     * appended.
     */
    public static void ModifyName(Context g, int deviceId, String deviceName, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/device/SetName?deviceId=" + deviceId
                + "&deviceName=" + NewOOB_String_Methodes.URLCheck(deviceName);
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = false;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Fetches the events of a device. The int deviceId is sent as the DeviceKey query value and is
     * also handed to each NewOOB_Event, so every event carries the id it was requested for.
     */
    public static void requestNotifiEvents(Context g, final int deviceId, final NewOOB_Action<ArrayList<NewOOB_Event>> action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/event/QueryEvent?DeviceKey=" + deviceId;
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = true;
        NewOOB_Https_Tools.HaveTokenSend(g, cmd, (NewOOB_Action<JSONArray>) (e, a) -> {
            if (e == null) {
                try {
                    ArrayList<NewOOB_Event> Event = new ArrayList<>();
                    for (int i = 0; i < a.length(); i++) {
                        // A JSONException on any element sends only that error to the action, and
                        // the events parsed so far are dropped.
                        Event.add(new NewOOB_Event(deviceId, a.getJSONObject(i)));
                    }
                    action.result(null, Event);
                } catch (JSONException r) {
                    action.result(r, null);
                }
            } else {
                action.result(e, null);
            }
        });
    }

    /**
     * Fetches device control data and wraps the JSONObject in a NewOOB_DeviceControl. A null key
     * is rejected before any request.
     */
    public static void requestDeviceControl(Context g, String deviceKey, NewOOB_Action<NewOOB_DeviceControl> action) {
        if (deviceKey == null) {
            action.result(new NewOOB_HttpError("DeviceKey==null"), null);
            return;
        }

        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/NotifiApp/DeviceControl?DeviceKey=" + deviceKey;
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = true;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, (NewOOB_Action<JSONObject>) (e, a) -> {
            if (e == null) {
                action.result(null, new NewOOB_DeviceControl(a));
            } else {
                action.result(e, null);
            }
        });
    }

    /**
     * Fetches device settings and wraps the reply in a NewOOB_Setting. A null key is reported at
     * once.
     */
    public static void requestDeviceSetting(Context g, String deviceKey, final NewOOB_Action<NewOOB_Setting> result) {
        if (deviceKey == null) {
            result.result(new NewOOB_HttpError("DeviceKey==null"), null);
            return;
        }

        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/NotifiApp/DeviceSetting?DeviceKey=" + deviceKey;
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = true;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, new NewOOB_Action<JSONObject>() {
            @Override
            public void result(Exception e, JSONObject o) {
                if (e == null) {
                    result.result(null, new NewOOB_Setting(o));
                } else {
                    result.result(e, null);
                }
            }
        });
    }

    /**
     * Renames an accessory through query parameters. showName goes through URLCheck, and the two
     * ids are appended as numbers.
     */
    public static void ModifyAccessoryName(Context g, int deviceId, int accessoryId, String showName, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/accessory/NameAccessory?deviceId=" + deviceId + "&accessoryId=" + accessoryId
                + "&showName=" + NewOOB_String_Methodes.URLCheck(showName);
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = false;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Removes an accessory, identified by device id and accessory id, through the MinusAccessory
     * path.
     */
    public static void CancelAccessory(Context g, int deviceId, int accessoryId, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/accessory/MinusAccessory?deviceId=" + deviceId + "&accessoryId=" + accessoryId;
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = false;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Logs out the account held in NewOOB_User.Account, which is URL-encoded into the query.
     */
    public static void Logout(Context g, NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/AppUser/Logout?username=" + Uri.encode(NewOOB_User.Account);
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        // getToken() is checked here so a logout without a stored token does not throw a
        // NullPointerException, as the other methods would.
        if (NewOOB_User.getToken() != null)
            cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = false;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Saves the notification settings of a device. The device id goes in the query, and the
     * settings go in a JSON body built from the fields of the NewOOB_NotifiSetting.
     */
    @SuppressWarnings("unchecked")
    public static void SaveNotificationSettings(Context g, int deviceId, NewOOB_NotifiSetting o, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/NotifiApp/SaveNotifiSetting?deviceId=" + deviceId;
        cmd.RequestMethod = "PUT";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Property.add("Accept");
        cmd.Property.add("application/json");
        // Each JSON key is filled from one field of o, so adding a setting means adding both the
        // field and a put here.
        Map map = new HashMap();
        map.put("SendPushFlag", o.推播是否開啟);
        map.put("SendEmailFlag", o.是否發送Email);
        map.put("TimeZone", o.使用者時區);
        map.put("AlwaysOnFlag", o.是否總是開啟);
        map.put("DayByDayFlag", o.星期幾開啟);
        map.put("DailySchedule", o.開啟與結束時間);
        JSONObject ja = new JSONObject(map);
        cmd.Parameters = ja + "";
        cmd.HaveResult = false;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Reads the notification settings of a device and builds a NewOOB_NotifiSetting from the reply
     * JSONObject.
     */
    public static void GetNotifiSetting(Context g, int deviceId, final NewOOB_Action<NewOOB_NotifiSetting> result) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/NotifiApp/GetNotifiSetting?deviceId=" + deviceId;
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = true;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, new NewOOB_Action<JSONObject>() {
            @Override
            public void result(Exception e, JSONObject o) {
                if (e == null) {
                    result.result(null, new NewOOB_NotifiSetting(o));
                } else {
                    result.result(e, null);
                }
            }
        });
    }

    /**
     * Saves app settings from a map supplied by the caller.
     */
    @SuppressWarnings("unchecked")
    public static void SaveAppSetting(Context g, HashMap map, final NewOOB_Action action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/NotifiApp/SaveAppSetting";
        cmd.RequestMethod = "PUT";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Property.add("Accept");
        cmd.Property.add("application/json");
        // These puts change the caller's own map and replace any Timestamp or AppVersion values it
        // already held, so the map keeps them after the call.
        map.put("Timestamp", "yyyy/MM/dd HH:mm:ss");
        map.put("AppVersion", "1.0.1");
        JSONObject ja = new JSONObject(map);
        cmd.Parameters = ja + "";
        cmd.HaveResult = false;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Returns the saved app settings as the raw JSONObject, with no wrapper type.
     */
    public static void GetAppSetting(Context g, final NewOOB_Action<JSONObject> action) {
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/NotifiApp/GetAppSetting";
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = true;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * 送出指令並取得其 ID
     *
     * @param g           the context
     * @param deviceKey   the key of device
     * @param commandLine the command to issue
     * @param action      receives the request ID
     */
    public static void GetAlertTokenID(Context g, String deviceKey, String commandLine, final NewOOB_Action<String> action) {
        // commandLine and deviceKey are appended to the query without encoding, so the caller must
        // pass text that is already valid in a URL. The reply string is the ID that GetAlertResult
        // expects.
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/NotifiApp/IssueCommand?DeviceKey=" + deviceKey + "&CommandLine=" + commandLine;
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = true;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * 透過指定ＩＤ來要求結果
     *
     * @param g            the context
     * @param deviceKey    the key of device
     * @param requestToken the ID returned by GetAlertTokenID
     * @param action       receives the result
     */
    public static void GetAlertResult(Context g, String deviceKey, String requestToken, final NewOOB_Action<String> action) {
        // Polls with the ID from GetAlertTokenID. requestToken is appended without encoding, and
        // the reply reaches the action as a String.
        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/api/NotifiApp/QuestResult?DeviceKey=" + deviceKey + "&RequestToken=" + requestToken;
        cmd.RequestMethod = "GET";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        cmd.Property.add("Authorization");
        cmd.Property.add("Bearer " + NewOOB_User.getToken().access_token);
        cmd.Parameters = null;
        cmd.HaveResult = true;

        NewOOB_Https_Tools.HaveTokenSend(g, cmd, action);
    }

    /**
     * Uploads the app's zipped log to a separate log server, tagged with the account and an
     * Android device code.
     */
    public static void sendLog(Context g, final NewOOB_Action result) {
        String Email = NewOOB_User.Account;
        // The literal text "null" is refused along with null and the empty string, so a stored
        // placeholder never reaches the server as an account.
        if (Email == null || Email.equals("") || Email.equals("null")) {
            result.result(new NewOOB_HttpError("Email==null"), null);
            return;
        }

        // An empty result from zipFile() means there is nothing to send, and it is reported as an
        // error before any request is made.
        String zipdata = MainActivity.StaticData.zipFile();
        if (zipdata.equals("")) {
            result.result(new NewOOB_HttpError("zipdata==null"), null);
            return;
        }


        NewOOB_HttpsComm cmd = new NewOOB_HttpsComm();
        cmd.Command = "/StorageManagement/api/UploadPhoneLog";
        cmd.RequestMethod = "POST";
        cmd.Property.add("Content-Type");
        cmd.Property.add("application/json");
        // The zip data is placed as a JSON string in Content. Code joins "Android-" with the
        // device's Settings.Secure.ANDROID_ID.
        cmd.Parameters = "{"
                + "\"Account\":\"" + Email + "\""
                + ",\"Code\":\"" + "Android-" + Settings.Secure.getString(g.getContentResolver(), Settings.Secure.ANDROID_ID) + "\""
                + ",\"Content\":\"" + zipdata + "\""
                + "}"
        ;
        cmd.HaveResult = false;
        // This overload of Send also takes NewOOB_Static.log伺服器網址 as the server address, so the
        // path is resolved against that address.
        NewOOB_Https_Tools.Send(g, cmd, new NewOOB_Action() {
            @Override
            public void result(Exception err, Object data) {
                // DelezipFile is called only when err is null, so the zip is cleared only after a
                // successful upload. The outcome is then forwarded unchanged.
                if (err == null) MainActivity.StaticData.DelezipFile();
                result.result(err, data);
            }
        }, NewOOB_Static.log伺服器網址);
    }

}
