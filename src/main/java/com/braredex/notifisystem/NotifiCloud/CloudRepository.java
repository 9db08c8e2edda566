/*
 * Wraps the app's HTTPS calls to its backend. Each public request method fills a CommData with a
 * path, an HTTP method, a flat list of header name/value pairs and an optional body, then passes
 * it to HttpsComm (or to HttpsLog for log uploads). Those methods check connectivity, run the
 * exchange and return a CommResult: the success flag, the parsed JSON object or array, the text
 * reply or error body, the exception message and the status code. A 403 on a request that carries
 * a Bearer header triggers one re-login with the stored email and password through
 * MainActivity.mCloudRepository, then one resend with the new token. Any reply text containing
 * "Invalid Token" sends the app to MainActivity.mainActivity.ToMain. addContext must be called
 * before any request, because the connectivity check and the offline message both need the
 * Context.
 */
package com.braredex.notifisystem.NotifiCloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.Fragment.Callback.LoginCallback;
import com.braredex.notifisystem.Fragment.DataFragment;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSystemUtils.EncrypAES;
import com.braredex.notifisystem.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds the Context used for the network check and string resources, plus fixed timing and server
 * settings. Each request method builds its own CommData, so the only state shared between calls is
 * this object's fields and the static fields of MainActivity.StaticData, AllStaticData and
 * DataFragment that some methods read or update.
 */
public class CloudRepository {
    //伺服器網址
    String LogServer="https://logs.example";

    /**
     * Evaluated on every HttpsComm call, so a change to SewerSelectionMode takes effect on the
     * next request. The value 1 selects the test host, and any other value selects the main host.
     */
    public String Server(){
        return MainActivity.StaticData.SewerSelectionMode==1? "https://api-test.example":"https://api.example";
    }
    /**
     * In this class it is only read, in Signup, where false leaves the push platform and handle
     * fields out of the registration body.
     */
    boolean CanGoogle =true;
    /**
     * Twenty seconds in milliseconds, cast to int for setReadTimeout on every connection made
     * here. No connect timeout is set, so connecting uses the platform default.
     */
    long OutTime=20*1000;

    /**
     * Set through addContext. While it is null, CanNetwork returns false.
     */
    Context context;
    //是否連接網路
    public boolean CanNetwork() {
        // getActiveNetworkInfo returns null when no default network exists, and that case counts
        // as offline. Availability is checked, but not whether the network actually reaches the
        // server.
        if (context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            return ((info != null) && info.isAvailable()) == true;
        } else {
            return false;
        }
    }

    /**
     * Runs one HTTPS request described by data against Server() + data.Command and always returns
     * a CommResult rather than throwing. IsOk becomes true only when the final status is exactly
     * 200 and any requested body parsed. Failures show up as MessageResult (error body or offline
     * text), ErrorResult (exception message) and ErrorCode (first status seen). The call blocks on
     * network I/O, so Android throws NetworkOnMainThreadException if it runs on the main thread.
     */
    public CommResult HttpsComm(CommData data) {
        // The match is a substring test over every entry, so only the "Bearer ..." value entry
        // triggers it. Requests without that header, Login included, leave CheckToken false. This
        // is what stops the nested Login inside the 403 branch from retrying again.
        for (int i=0;i<data.Property.size();i++){
            if(data.Property.get(i).contains("Bearer ")){
                data.CheckToken=true;
            }
        }
        CommResult commResult = new CommResult();
        //檢查網路

        if (!CanNetwork()) {
            Log.d("HttpsComm","沒有網路");
            commResult.MessageResult = context.getString(R.string.SystemList_InternetCanNotUsed_Msg_text);
            return commResult;
        }
        HttpsURLConnection conn = null;
        HttpsURLConnection conn2FixToken = null;
        try {
            // Command must begin with "/" and must already carry any encoded query string, because
            // it is appended to the host unchanged.
            String targetURL =Server() + data.Command;

            URL url = new URL(targetURL);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setReadTimeout((int) OutTime);
            conn.setRequestMethod(data.RequestMethod);
            // Property is read as alternating name and value entries: index 2i is the header name
            // and 2i+1 its value. Six entries give three headers. An odd trailing entry is dropped
            // by the size/2 bound. For example, Logout with a null token has three entries, so
            // only Content-Type is sent and the lone "Authorization" name is ignored.
            if (data.Property != null && data.Property.size() > 0) {
                for (int i = 0; i < data.Property.size() / 2; i++) {
                    conn.setRequestProperty(data.Property.get(i * 2), data.Property.get(i * 2 + 1));
                }
            }
            // Non-GET requests enable output so that a body can be written after connect.
            if (!data.RequestMethod.equals("GET")) {
                conn.setDoOutput(true);
                if (data.Parameters != null) {
                    conn.setDoInput(true);
                }
            }
            conn.connect();
            if (data.Parameters != null) {
                // DataOutputStream.writeBytes writes only the low eight bits of each char, so
                // Parameters is expected to be ASCII text. The form callers percent-encode values
                // for that reason.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(data.Parameters);
                wr.flush();
                wr.close();
            }
            // ErrorCode records this first status and is not updated by the retry below. A request
            // that got 403 and then succeeded after re-login still reports ErrorCode 403 with IsOk
            // true.
            int responseCode = conn.getResponseCode();
            commResult.ErrorCode=responseCode;
            // The command path is passed through EncrypAES.Encrytor before being written to the
            // log.
            Log.d("HttpsComm",MainActivity.StaticData.SewerSelectionMode+"="+new String(EncrypAES.Encrytor(data.Command))+".responseCode:"+responseCode);
            // Only one resend is attempted, and only for a 403 on a request that carried a Bearer
            // header.
            if ((responseCode==403)&&data.CheckToken){
                Log.d("HttpsComm","CheckToken");
                URL urlFixToken = new URL(targetURL);
                HttpsURLConnection conn1FixToken = (HttpsURLConnection) urlFixToken.openConnection();
                conn1FixToken.setReadTimeout((int) OutTime);
                conn1FixToken.setRequestMethod(data.RequestMethod);
                // conn2FixToken is the connection actually used for the resend. It is declared
                // outside the try so that the finally block can disconnect it.
                conn2FixToken = (HttpsURLConnection) urlFixToken.openConnection();
                conn2FixToken.setReadTimeout((int) OutTime);
                conn2FixToken.setRequestMethod(data.RequestMethod);
                if (!data.RequestMethod.equals("GET")) {
                    conn2FixToken.setDoOutput(true);
                }
                // The stored credentials come from MainActivity.StaticData, so a retry needs a
                // previously saved email and password there.
                String newemail=MainActivity.StaticData.getEmail();
                String newpass=MainActivity.StaticData.getPassword();

                // With a null callback, Login runs synchronously on this thread and returns null
                // on any failure. In that case this branch is skipped, and the original 403 is
                // reported from conn's error stream further down.
                Token token = MainActivity.mCloudRepository.Login(null, newemail, newpass);
                if (token!=null){
                    // The new token is stored globally so later requests built from StaticData use
                    // it.
                    MainActivity.StaticData.setAToken(token);
                    // This rewrites the Bearer entry inside the caller's CommData in place, so the
                    // caller's header list holds the new token afterwards.
                    for (int i=0;i<data.Property.size();i++){
                        if(data.Property.get(i).contains("Bearer ")){
                            data.Property.set(i,"Bearer "+token.access_token);
                        }
                    }
                    if (data.Property != null && data.Property.size() > 0) {
                        for (int i = 0; i < data.Property.size() / 2; i++) {
                            conn2FixToken.setRequestProperty(data.Property.get(i*2), data.Property.get(i*2 + 1));
                        }
                    }
                    conn2FixToken.connect();
                    if (data.Parameters != null) {
                        DataOutputStream wr = new DataOutputStream(conn2FixToken.getOutputStream());
                        wr.writeBytes(data.Parameters);
                        wr.flush();
                        wr.close();
                    }
                    Log.d("HttpsComm2",MainActivity.StaticData.SewerSelectionMode+"="+new String(EncrypAES.Encrytor(data.Command))+".responseCode:"+responseCode);
                    // Same reply handling as the main path below, but applied to the resent
                    // request.
                    if (HttpURLConnection.HTTP_OK != conn2FixToken.getResponseCode()) {
                        StringBuilder responseBuilder = new StringBuilder();
                        BufferedReader responseReader = new BufferedReader(new InputStreamReader(conn2FixToken.getErrorStream()));
                        String lineResponse = null;
                        while ((lineResponse = responseReader.readLine()) != null) {
                            responseBuilder.append(lineResponse).append("\n");
                        }
                        Log.d("HttpsComm", "MessageResult=" + EncrypAES.Encrytor(responseBuilder.toString()));
                        commResult.MessageResult = responseBuilder.toString();
                        responseReader.close();
                    } else {
                        if (data.HaveResult) {
                            StringBuilder responseBuilder = new StringBuilder();
                            BufferedReader responseReader = new BufferedReader(new InputStreamReader(conn2FixToken.getInputStream()));
                            String lineResponse = null;
                            while ((lineResponse = responseReader.readLine()) != null) {
                                responseBuilder.append(lineResponse).append("\n");
                            }
                            responseReader.close();
                            Object jsonTokenerJResult = new JSONTokener(responseBuilder.toString()).nextValue();
                            if (jsonTokenerJResult instanceof JSONObject) {
                                commResult.JResult = (JSONObject) jsonTokenerJResult;
                            } else if (jsonTokenerJResult instanceof JSONArray) {
                                commResult.JArrayResult = (JSONArray) jsonTokenerJResult;
                            } else if (jsonTokenerJResult instanceof String) {
                                commResult.MessageResult = responseBuilder.toString();
                            }
                        }
                        commResult.IsOk = true;
                    }
                    // The Invalid Token check is repeated here because the return below skips the
                    // check at the end of the method.
                    if (commResult.MessageResult != null && commResult.MessageResult.contains("Invalid Token")) {
                        if (MainActivity.mainActivity != null) {
                            Log.d("HttpsComm", "Invalid Token");
                            MainActivity.mainActivity.ToMain();
                        }
                    }
                    conn2FixToken.disconnect();
                    conn.disconnect();
                    // Returning from inside the try still runs finally, which calls disconnect on
                    // both connections once more.
                    return commResult;
                }
            }
            // Only exactly 200 counts as success. Any other code, including other 2xx codes,
            // stores the error stream text in MessageResult and leaves IsOk false.
            if (HttpURLConnection.HTTP_OK != responseCode) {
                StringBuilder responseBuilder = new StringBuilder();
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                String lineResponse = null;
                while ((lineResponse = responseReader.readLine()) != null) {
                    responseBuilder.append(lineResponse).append("\n");
                }
                Log.d("HttpsComm", "MessageResult=" + new String(EncrypAES.Encrytor(responseBuilder.toString())));
                commResult.MessageResult = responseBuilder.toString();
                responseReader.close();
            } else {
                // With HaveResult false, the body is never read, and IsOk is true with JResult,
                // JArrayResult and MessageResult all null.
                if (data.HaveResult) {
                    StringBuilder responseBuilder = new StringBuilder();
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String lineResponse = null;
                    while ((lineResponse = responseReader.readLine()) != null) {
                        responseBuilder.append(lineResponse).append("\n");
                    }
                    responseReader.close();
                    Object jsonTokenerJResult = new JSONTokener(responseBuilder.toString()).nextValue();
                    if (jsonTokenerJResult instanceof JSONObject) {
                        commResult.JResult = (JSONObject) jsonTokenerJResult;
                    } else if (jsonTokenerJResult instanceof JSONArray) {
                        commResult.JArrayResult = (JSONArray) jsonTokenerJResult;
                    } else if (jsonTokenerJResult instanceof String) {
                        commResult.MessageResult = responseBuilder.toString();
                    }
                }
                commResult.IsOk = true;
            }
            conn.disconnect();

        } catch (IOException   ex) {
            commResult.ErrorResult = ex.getMessage();
            ex.printStackTrace();
        } catch (JSONException ex) {
            commResult.ErrorResult = ex.getMessage();
            ex.printStackTrace();
        } catch (Exception   ex) {
            commResult.ErrorResult = ex.getMessage();
            ex.printStackTrace();
        } finally {
            // finally runs on every path, including the early return from the retry branch.
            if (conn2FixToken != null) conn2FixToken.disconnect();
            if (conn != null) conn.disconnect();
        }
        // MessageResult can hold an error body, a text reply or the offline message. Whichever it
        // holds, the substring test sends the app to its main screen when an activity instance is
        // registered.
        if (commResult.MessageResult != null && commResult.MessageResult.contains("Invalid Token")) {
            if (MainActivity.mainActivity != null) {
                Log.d("HttpsComm", "Invalid Token");
                MainActivity.mainActivity.ToMain();
            }
        }
        return commResult;
    }

    /**
     * Same exchange as HttpsComm, but against LogServer, with no Bearer detection or 403 retry,
     * and with the parsed success body also logged. It returns a CommResult filled by the same
     * rules.
     */
    public CommResult HttpsLog(CommData data) {
        CommResult commResult = new CommResult();
        //檢查網路

        if (!CanNetwork()) {
            Log.d("HttpsComm","沒有網路");
            commResult.MessageResult = context.getString(R.string.SystemList_InternetCanNotUsed_Msg_text);
            return commResult;
        }
        // The thread name is logged because this blocking call must run off the main thread.
        Log.d("Thread","="+Thread.currentThread().getName());
        HttpsURLConnection conn = null;
        try {
            String targetURL =LogServer + data.Command;
            URL url = new URL(targetURL);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setReadTimeout((int) OutTime);
            conn.setRequestMethod(data.RequestMethod);
            if (data.Property != null && data.Property.size() > 0) {
                for (int i = 0; i < data.Property.size()/2; i++) {
                    conn.setRequestProperty(data.Property.get(i*2), data.Property.get(i*2 + 1));
                }
            }
            if (!data.RequestMethod.equals("GET")) {
                conn.setDoOutput(true);
                if (data.Parameters != null) {
                    conn.setDoInput(true);
                }
            }
            conn.connect();
            if (data.Parameters != null) {
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(data.Parameters);
                wr.flush();
                wr.close();
            }
            int responseCode=conn.getResponseCode();

            Log.d("HttpsComm",MainActivity.StaticData.SewerSelectionMode+"=HttpsLog.responseCode:"+responseCode);
            // As in HttpsComm, anything other than 200 is treated as failure, and the error stream
            // text becomes MessageResult.
            if (HttpURLConnection.HTTP_OK != responseCode) {
                StringBuilder responseBuilder = new StringBuilder();
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                String lineResponse = null;
                while ((lineResponse = responseReader.readLine()) != null) {
                    responseBuilder.append(lineResponse).append("\n");
                }
                Log.d("HttpsComm", "MessageResult=" + EncrypAES.Encrytor(responseBuilder.toString()));
                commResult.MessageResult = responseBuilder.toString();
                responseReader.close();
            } else {
                if (data.HaveResult) {
                    StringBuilder responseBuilder = new StringBuilder();
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String lineResponse = null;
                    while ((lineResponse = responseReader.readLine()) != null) {
                        responseBuilder.append(lineResponse).append("\n");
                    }
                    responseReader.close();
                    Log.d("HttpsComm", "JResult=" + new String(EncrypAES.Encrytor(responseBuilder.toString())));
                    Object jsonTokenerJResult = new JSONTokener(responseBuilder.toString()).nextValue();
                    if (jsonTokenerJResult instanceof JSONObject) {
                        commResult.JResult = (JSONObject) jsonTokenerJResult;
                    } else if (jsonTokenerJResult instanceof JSONArray) {
                        commResult.JArrayResult = (JSONArray) jsonTokenerJResult;
                    } else if (jsonTokenerJResult instanceof String) {
                        commResult.MessageResult = responseBuilder.toString();
                    }
                }
                commResult.IsOk = true;

            }
            conn.disconnect();

        } catch (IOException   ex) {
            commResult.ErrorResult = ex.getMessage();
            ex.printStackTrace();
        } catch (JSONException ex) {
            commResult.ErrorResult = ex.getMessage();
            ex.printStackTrace();
        } catch (Exception   ex) {
            commResult.ErrorResult = ex.getMessage();
            ex.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (commResult.MessageResult != null && commResult.MessageResult.contains("Invalid Token")) {
            if (MainActivity.mainActivity != null) {
                Log.d("HttpsComm", "Invalid Token");
                MainActivity.mainActivity.ToMain();
            }
        }
        return commResult;
    }

    /**
     * Escapes a value for form or query use by chained replacements whose order matters. '+'
     * becomes a full-width plus first, so that the spaces turned into '+' next stay distinct. '%'
     * is doubled to "%25" before '#', '&' and '=' are escaped, so those escapes keep a single '%'.
     * The earlier "//" escape does get rewritten: "a//b" becomes "a%2Fb" and then "a%252Fb". A
     * single '/' passes unchanged, and '?' becomes a full-width question mark.
     */
    public static String URLCheck(String uri){
        return  uri     .replace('+','＋')
                        .replace(" ","+")
                        .replace("//","%2F")
                        .replace('?','？')
                        .replace("%","%25")
                        .replace("#","%23")
                        .replace("&","%26")
                        .replace("=","%3D");
    }
    /**
     * Must be called before any request. Without a Context, CanNetwork reports offline.
     */
    public void addContext(Context context) {
        this.context=context;
    }

    /**
     * Sends a JSON PUT with the device id, an optional name and the icon as Base64 PNG. It returns
     * HttpsComm's IsOk.
     */
    public boolean DeviceSetNameAndIcon(Token token, int deviceKey, String name, Bitmap icon) {
        CommData data = new CommData();
        data.Command = "/api/device/SetNameAndIcon";
        data.RequestMethod = "PUT";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add(  "Bearer " + token.access_token);
        data.Property.add("Accept");
        data.Property.add("application/json");
        try {
            ByteArrayOutputStream   outputByte  =   new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            icon.compress(Bitmap.CompressFormat.PNG, 100, outputByte);
            // NO_WRAP keeps the Base64 text on one line, so the JSON string value contains no line
            // breaks.
            String pngBase64    =   Base64.encodeToString(outputByte.toByteArray(),Base64.NO_WRAP);
            Map<String, Object> map = new HashMap<>();
            map.put("DeviceId", deviceKey);
            // The name goes into a JSON body but is still passed through URLCheck, so the server
            // receives the replaced characters. A null name omits the key.
            if (name != null) { map.put("DeviceName", URLCheck(name)); }
            map.put("DeviceIcon", pngBase64);
            data.Parameters=""+(new JSONObject(map));
        } catch (Exception ex) { return false; }
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }
    /**
     * Same pattern as DeviceSetNameAndIcon with an added accessory id. Exceptions while building
     * the body are caught and give false, and HttpsComm catches its own, so the declared throws
     * clause is not reached by the code shown.
     */
    public boolean AccessorySetNameAndIcon(Token token, int deviceKey, int accessoryId ,String name, Bitmap icon) throws  Exception {
        CommData data = new CommData();
        data.Command = "/api/accessory/ShowAccessory";
        data.RequestMethod = "PUT";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add(  "Bearer " + token.access_token);
        data.Property.add("Accept");
        data.Property.add("application/json");
        try {
            ByteArrayOutputStream   outputByte  =   new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, outputByte);
            String pngBase64    =   Base64.encodeToString(outputByte.toByteArray(),Base64.NO_WRAP);
            Map<String, Object> map = new HashMap<>();
            map.put("DeviceId", deviceKey);
            map.put("AccessoryId", accessoryId);
            if (name != null) { map.put("AccessoryName", URLCheck(name)); }
            map.put("AccessoryIcon", pngBase64);
            data.Parameters=""+(new JSONObject(map));
        } catch (Exception ex) { return false; }
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }
    /**
     * Returns the account email from the server, or "" when the request fails.
     */
    public String CurrentEmail(Token token) {
        CommData data = new CommData();
        data.Command = "/api/AppUser/CurrentEmail";
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        if (commResult.IsOk) {
            String email=""+commResult.MessageResult.substring(1, commResult.MessageResult.length()-2);
            return email;
        }
        return "";
    }



    /**
     * A GET whose body is not read. The result is only whether the server answered 200.
     */
    public boolean RequestNotifiWelcome(Token token) {
        CommData data = new CommData();
        data.Command = "/api/AppUser/Welcome";
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * Registers an account with a form-encoded POST. It returns the whole CommResult so callers
     * can inspect ErrorCode and the server's message.
     */
    public CommResult Signup(String email, String password, boolean readState) {
        CommData data = new CommData();
        // The Firebase token can be null before one has been issued. In that case the push handle
        // fields are left out.
        String token= FirebaseInstanceId.getInstance().getToken();
        String parameter;
        if(CanGoogle){
            if(token!=null){
                // The body carries NewsInfoFlag twice, first as readState and then as the literal
                // true. The email is Uri-encoded and the password is passed through URLCheck.
                parameter="Email=" + Uri.encode(email) + "&Password=" + URLCheck(password)
                        +"&ConfirmPassword="+URLCheck(password)+"&NewsInfoFlag="+readState
                        +"&"+"NewsInfoFlag=true"
                        +"&MobilePlatform=1"
                        +"&MobileHandle="+token;
            }else{
                parameter="Email=" + Uri.encode(email) + "&Password=" + URLCheck(password)
                    +"&ConfirmPassword="+URLCheck(password)+"&NewsInfoFlag="+readState
                    +"&"+"NewsInfoFlag=true";
            }
        }else{
            parameter="Email=" + Uri.encode(email) + "&Password=" + URLCheck(password)
                    +"&ConfirmPassword="+URLCheck(password)+"&NewsInfoFlag="+readState
                    +"&"+"NewsInfoFlag=true";
        }
        data.Command = "/api/AppUser/Register";
        data.RequestMethod = "POST";
        // "charset" is sent as a header of its own, with the value utf-8.
        data.Property.add("charset");
        data.Property.add("utf-8");
        data.Property.add("Content-Type");
        data.Property.add("application/x-www-form-urlencoded");
        data.Parameters = parameter;
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult;
    }

    /**
     * Posts the email under both Email and Account, with the password escaped through URLCheck,
     * and reports whether the server answered 200.
     */
    public boolean ReCheck(String email, String password) {
        CommData data = new CommData();
        data.Command = "/api/AppUser/Confirm";
        data.RequestMethod = "POST";
        data.Property.add("Accept-Language");
        data.Property.add("en-US,en;q=0.5");
        data.Property.add("Content-Type");
        data.Property.add("application/x-www-form-urlencoded");
        data.Parameters = "Email=" + Uri.encode(email) + "&Account=" + Uri.encode(email) + "&Password=" + URLCheck(password);
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }
    /**
     * Uploads the zipped phone log to the log server as JSON. It returns false without sending
     * when there is no usable email or no log.
     */
    public boolean sendLog() {
        String email=null;
        // A NullPointerException from getEmail is swallowed, which leaves email null so the guard
        // below rejects it.
        try {
            email=MainActivity.StaticData.getEmail();
        }catch (NullPointerException e){
            ;
        }
        String  zipLog=MainActivity.StaticData.zipFile();
        // The literal text "null" is rejected as well as null and the empty string.
        if ((email == null)||(email.equals(""))||(email.equals("null"))||(zipLog.equals(""))) return false;
        CommData data = new CommData();
        data.Command = "/StorageManagement/api/UploadPhoneLog";
        data.RequestMethod = "POST";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        // The JSON is built by string concatenation with no escaping. The email and zip text must
        // not contain quotes or backslashes. Code is "Android-" followed by the device's
        // ANDROID_ID setting.
        data.Parameters = "{"
                            + "\"Account\":" + "\""+email+"\"" + ","
                            + "\"Code\":" + "\""+"Android-"+Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)+"\"" + ","
                            + "\"Content\":" + "\""+zipLog+"\""
                    + "}";
        data.HaveResult = false;
        CommResult commResult = HttpsLog(data);
        // The zip is deleted only after a 200. On failure it stays for a later upload.
        if ( commResult.IsOk) {
            //刪除錯誤日誌
            MainActivity.StaticData.DelezipFile();
        }
        return commResult.IsOk;
    }

    /**
     * Exchanges email and password for a Token with a form POST. With a callback, the result goes
     * to callback.onEnd and the method always returns null. Without one, it returns the Token or
     * null. HttpsComm calls it the second way during a 403 retry.
     */
    public Token Login(final LoginCallback callback, String email, String password) {
        MainActivity.StaticData.TimeStamp("登入開始");
        final CommData data = new CommData();
        String token = FirebaseInstanceId.getInstance().getToken();
        String parameters;
        // When a Firebase token exists, the platform code 1 and the token are sent as PnsHandle.
        // TimeZone is always sent, as whole hours from GetTimeZoneInt.
        if (token != null) {
            parameters = "grant_type=password&username=" + Uri.encode(email)+ "&Password=" + URLCheck(password)
                            +"&RememberMe=true" + "&"
                            +"Platform=1"+"&TimeZone="+GetTimeZoneInt()+"&PnsHandle=" + token;
        } else {
            parameters = "grant_type=password&username=" + Uri.encode(email)+ "&Password=" + URLCheck(password)
                            +"&RememberMe=true&TimeZone="+GetTimeZoneInt();
        }
        data.Command = "/api/AppUser/Login";
        data.RequestMethod = "POST";
        data.Property.add("Accept-Language");
        data.Property.add("en-US,en;q=0.5");
        data.Property.add("Content-Type");
        data.Property.add("application/x-www-form-urlencoded");
        data.Parameters = parameters;
        data.HaveResult = true;

        CommResult commResult = HttpsComm(data);
        MainActivity.StaticData.TimeStamp("登入結束");
        if (callback != null) {
            // ErrorResult is null whenever no exception occurred. A non-200 reply then reaches the
            // callback with IsOk false, its status code and a null token.
            if (commResult.ErrorResult == null) {
                if (commResult.JResult == null) {
                    callback.onEnd(commResult.IsOk,commResult.ErrorCode, null);
                } else {
                    callback.onEnd(commResult.IsOk,commResult.ErrorCode, new Token(commResult.JResult));
                }
            } else {;//登入時發生例外事件
                // An exception is reported as failure with status 0, whatever status was read
                // before it.
                callback.onEnd(false,0, null);
            }
            return null;
        } else {
            if (commResult.ErrorResult == null) {
                // A Token is built only from a JSON object reply. Failure, an exception, or a
                // non-object reply all give null.
                return (commResult.JResult == null) ? null : new Token(commResult.JResult);
            } else {;//登入時發生例外事件
                return null;
            }
        }
    }

    /**
     * Requests a password reset email, with the address Uri-encoded in the query. The callback
     * argument is not used here.
     */
    public boolean Forgot(final LoginCallback callback, String email) {
        final CommData data = new CommData();
        data.Command = "/api/AppUser/ForgotPassword?Email="   +Uri.encode(email) ;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Parameters =null;
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * Fetches version info and copies the current versions for two file titles into static fields
     * of AllStaticData. It returns the CommResult either way.
     */
    public   CommResult  VersionInfo_Alert() {
        CommData data = new CommData();
        data.Command="/api/firmware/VersionInfo?type=alert";
        data.RequestMethod="GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Parameters=null;
        data.HaveResult=true;
        CommResult commResult = HttpsComm(data);
        if(commResult.IsOk){
            JSONObject jsonobject = commResult.JResult;
            try{
                // Expects a JSON object with an Items array. A later item with the same title
                // overwrites an earlier one. A JSONException stops the loop but keeps the
                // assignments already made.
                JSONArray jsonarray = jsonobject.getJSONArray("Items");
                for(int i = 0; i < jsonarray.length(); i++){
                    if(((JSONObject) jsonarray.get(i)).getString("FileTitle").equals("mcu_fw")){
                        AllStaticData.alert_mcu_version = ((JSONObject) jsonarray.get(i)).getString("CurrentVer");
                    }
                    if(((JSONObject) jsonarray.get(i)).getString("FileTitle").equals("wifi_fw")){
                        AllStaticData.alert_version = ((JSONObject) jsonarray.get(i)).getString("CurrentVer");
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        return commResult;
    }
    /**
     * Same as VersionInfo_Alert for type=video, which maps "mcu_fw" and "notifi" titles onto the
     * video fields.
     */
    public   CommResult  VersionInfo_Video() {
        CommData data = new CommData();
        data.Command="/api/firmware/VersionInfo?type=video";
        data.RequestMethod="GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Parameters=null;
        data.HaveResult=true;
        CommResult commResult = HttpsComm(data);
        if(commResult.IsOk){
            JSONObject jsonobject = commResult.JResult;
            try{
                JSONArray jsonarray = jsonobject.getJSONArray("Items");
                for(int i = 0; i < jsonarray.length(); i++){
                    if(((JSONObject) jsonarray.get(i)).getString("FileTitle").equals("mcu_fw")){
                        AllStaticData.video_mcu_version = ((JSONObject) jsonarray.get(i)).getString("CurrentVer");
                    }
                    if(((JSONObject) jsonarray.get(i)).getString("FileTitle").equals("notifi")){
                        AllStaticData.video_version = ((JSONObject) jsonarray.get(i)).getString("CurrentVer");
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        return commResult;
    }

    /**
     * Sends the old password, the new password and the new password again as confirmation, each
     * escaped with URLCheck.
     */
    public boolean NewPassword(Token token, String oldPassword, String newPassword) {
        CommData data = new CommData();
        data.Command = "/api/AppUser/NewPassword";
        data.RequestMethod = "POST";
        data.Property.add("Accept-Language");
        data.Property.add("en-US,en;q=0.5");
        data.Property.add("Content-Type");
        data.Property.add("application/x-www-form-urlencoded");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = "OldPassword=" + URLCheck(oldPassword)+ "&NewPassword=" + URLCheck(newPassword)
                + "&ConfirmPassword=" + URLCheck(newPassword);
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * Replaces the guest settings of a device with a hand-built JSON body listing each account
     * name and its check state.
     */
    public boolean SetManageGuests(Token token, String deviceKey, ArrayList<GuestAccount> guestAccount) {
        CommData data = new CommData();
        data.Command = "/api/Relationship/ManageGuests";
        data.RequestMethod = "PUT";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add(  "Bearer " + token.access_token);
        data.Property.add("Accept");
        data.Property.add("application/json");
        String time="";
        // Each guest adds an object followed by a comma. With two guests the text is {..},{..},
        // and the last comma is cut below. AccountName is inserted unescaped, and IsChecked in its
        // Java string form.
        for(int   i=0;i<guestAccount.size();i++){
            time=time
                    +"{"
                    +"\"AccountName\""+":"+"\""+guestAccount.get(i).AccountName+"\""
                    +","
                    +"\"IsChecked\""+":"+guestAccount.get(i).IsChecked
                    +"},";
        }
        // The trailing comma is cut only when at least one guest was added. An empty list yields
        // "GuestSettings":[].
        time=(time.length()==0)?time:time.substring(0,time.length()-1);
        data.Parameters="{"
                +"\"DeviceKey\":"+"\""+deviceKey+"\""+","
                +"\"GuestSettings\":["+time+"]"
                +"}";
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * A GET with the new address Uri-encoded in the query. Parameters stays at its default null,
     * so no body is written.
     */
    public boolean NewMail(Token token, String newEmail) {
        CommData data = new CommData();
        data.Command = "/api/AppUser/AnotherEmail?newEmail=" + Uri.encode(newEmail);
        data.RequestMethod = "GET";
        data.Property.add("Accept-Language");
        data.Property.add("en-US,en;q=0.5");
        data.Property.add("Content-Type");
        data.Property.add("application/x-www-form-urlencoded");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * DeviceKey goes into the query as given, and only AccountKey is Uri-encoded.
     */
    public boolean Invite(Token token, String deviceKey, String accountKey) {
        CommData data = new CommData();
        data.Command = "/api/Relationship/InviteGuest?DeviceKey=" + deviceKey + "&AccountKey=" + Uri.encode(accountKey);
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * Returns null only for a null deviceKey. A failed request or a malformed reply returns an
     * empty list instead.
     */
    public ArrayList<GuestAccount> ListGuests(Token token, String deviceKey) {
        if (deviceKey == null) {
            return null;
        }
        CommData data = new CommData();
        data.Command = "/api/Relationship/ListGuests?DeviceKey=" + deviceKey;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        if (commResult.IsOk) {
            try {
                JSONArray arryData = commResult.JArrayResult;
                ArrayList<GuestAccount> GuestAccounts=new ArrayList<>();
                // Expects a JSON array reply. Each element becomes one GuestAccount in server
                // order.
                for (int i = 0; i < arryData.length(); i++) {
                    GuestAccounts.add(new GuestAccount(arryData.getJSONObject(i)));

                }
                return GuestAccounts;
            } catch (JSONException ex) {
                ex.printStackTrace();
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * A null deviceKey returns false without sending anything.
     */
    public boolean PrimaryCancelDevice(Token token, String deviceKey) {
        if (deviceKey == null) {
            return false;
        }
        CommData data = new CommData();
        data.Command = "/api/Device/Remove?DeviceKey=" + deviceKey;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * Removes the guest relationship for the device. Unlike PrimaryCancelDevice, there is no null
     * check on deviceKey.
     */
    public boolean GuestCancelDevice(Token token, String deviceKey) {
        CommData data = new CommData();
        data.Command = "/api/Relationship/CancelGuest?DeviceKey=" + deviceKey;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * Both ids are ints, so they go into the query without encoding.
     */
    public boolean DeleteEvent(Token token, int deviceKey, int eventKey) {
        CommData data = new CommData();
        data.Command = "/api/event/DeleteEvent?DeviceId=" + deviceKey + "&EventId=" + eventKey;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * The name is escaped with URLCheck for the query. A space arrives as '+', which form decoding
     * reads back as a space.
     */
    public boolean ModifyName(Token token, int deviceKey, String name) {
        CommData data = new CommData();
        data.Command = "/api/device/SetName?deviceId=" + deviceKey + "&deviceName=" + URLCheck(name);
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * Loads the account's devices from a JSON array reply. Along the way it sets
     * StaticData.isUpdata, refreshes the toolbar icon when no upgrade is pending, and prunes
     * stored device icons to the ids returned.
     */
    public ArrayList<NotifiSystem> requestNotifiSystems(Token token) {
        CommData data = new CommData();
        data.Command = "/api/Relationship/FindDevices";
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        if (commResult.IsOk) {
            try {
                JSONArray arryData = commResult.JArrayResult;
                ArrayList<NotifiSystem> NotifiSystems=new ArrayList<>();
                ArrayList<String> NotifiSystemsIntegers=new ArrayList<>();
                boolean   isUpdata=false;
                for (int i = 0; i < arryData.length(); i++) {
                    NotifiSystem     notifiSystem=new NotifiSystem(arryData.getJSONObject(i));
                    //判斷是否更新
                    if(!MainActivity.StaticData.isOutTimeDeviceID.contains(notifiSystem.DeviceId)){
                        // Once isUpdata is true, the else branch keeps it true. While it is false,
                        // it turns true only for a device with FirmwareUpgrade set and
                        // StatusRenewal below 10. For example, StatusRenewal 3 with
                        // FirmwareUpgrade sets it, but 10 does not.
                        if((!isUpdata)&&(!notifiSystem.FirmwareUpgrade||!(notifiSystem.StatusRenewal<10))){
                            isUpdata=false;
                        }else{
                            isUpdata=true;
                        }
                    }
                    NotifiSystems.add(notifiSystem);
                    // get(i) is the device just added, because both lists grow in step.
                    NotifiSystemsIntegers.add(""+NotifiSystems.get(i).DeviceId);
                }
                //是否更新  控制選單內升級Icon
                MainActivity.StaticData.isUpdata=isUpdata;
                //更新   工具列  升級Icon
                if((!isUpdata)&&(DataFragment.dataFragment!=null)){
                    // EndshowNoDo runs only when no device needs an upgrade and the fragment
                    // instance exists.
                    DataFragment.dataFragment.EndshowNoDo();
                }
                // The id list passed here covers every returned device, including those excluded
                // from the upgrade check.
                if(MainActivity.StaticData!=null)	MainActivity.StaticData.ClearNotifiSystemIcon(NotifiSystemsIntegers);
                return NotifiSystems;
            } catch (JSONException ex) {
                ex.printStackTrace();
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }



    /**
     * Loads the events of one device from a JSON array. Each NotifiEvent is built with the
     * requested deviceKey, and the event ids are handed to ClearNotifiEventIcon for that device.
     */
    public ArrayList<NotifiEvent> requestNotifiEvents(Token token, int deviceKey) {
        CommData data = new CommData();
        data.Command = "/api/event/QueryEvent?DeviceKey=" + deviceKey;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        if (commResult.IsOk) {
            try {
                JSONArray      arryData = commResult.JArrayResult;
                ArrayList<NotifiEvent> notifiEvents = new ArrayList<>();
                ArrayList<String>      NotifiSystemsIntegers=new ArrayList<>();
                for (int i = 0; i < arryData.length(); i++) {
                    NotifiEvent           notifiEvent=new NotifiEvent(deviceKey,arryData.getJSONObject(i));
                    notifiEvents.add(notifiEvent);
                    NotifiSystemsIntegers.add("" + notifiEvent.DeviceEventId);
                }
                //更新  某一台設備   記事項目 RedIcon
                MainActivity.StaticData.ClearNotifiEventIcon(""+deviceKey,NotifiSystemsIntegers);
                // The icon cleanup runs before this return only when the whole array parsed. A
                // JSONException skips it and gives an empty list.
                return notifiEvents;
            } catch (JSONException ex) {
                ex.printStackTrace();
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * A null token or deviceKey returns null without any request. A non-200 reply also returns
     * null.
     */
    public DeviceControl requestDeviceControl(Token token, String deviceKey) {
        if ((token == null) || (deviceKey == null)) {
            return null;
        }
        CommData data = new CommData();
        data.Command = "/api/NotifiApp/DeviceControl?DeviceKey=" + deviceKey;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        if (commResult.IsOk) {
            // The JSON object reply is handed to the DeviceControl constructor as is.
            return new DeviceControl(commResult.JResult);
        } else {
            return null;
        }
    }

    /**
     * Same pattern as requestDeviceControl, building a DeviceSetting from the JSON object reply.
     */
    public DeviceSetting requestDeviceSetting(Token token, String deviceKey) {
        if ((token == null) || (deviceKey == null)) {
            return null;
        }
        CommData data = new CommData();
        data.Command = "/api/NotifiApp/DeviceSetting?DeviceKey=" + deviceKey;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        if (commResult.IsOk) {
            return new DeviceSetting(commResult.JResult);
        } else {
            return null;
        }
    }

    /**
     * The display name is escaped with URLCheck, and the numeric ids are inserted as is.
     */
    public boolean ModifyAccessoryName(Token token, int deviceKey, int accessoryId, String name) {
        CommData data = new CommData();
        data.Command = "/api/accessory/NameAccessory?deviceId=" + deviceKey + "&accessoryId=" + accessoryId + "&showName=" + URLCheck(name);
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * Removes an accessory from a device with a GET and reports whether the server answered 200.
     */
    public boolean CancelAccessory(Token token, int deviceKey, int accessoryId) {
        CommData data = new CommData();
        data.Command = "/api/accessory/MinusAccessory?deviceId=" + deviceKey + "&accessoryId=" + accessoryId;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * Returns a NewAccessory built from the JSON object reply, or null on a non-200 reply.
     */
    public NewAccessory NewAccessory(Token token, int deviceKey) {
        CommData data = new CommData();
        data.Command = "/api/accessory/NewAccessory?deviceId=" + deviceKey;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        if (commResult.IsOk) {
            return new NewAccessory(commResult.JResult);
        } else {
            return null;
        }
    }

    /**
     * The username is Uri-encoded in the query.
     */
    public boolean Logout(Token token, String username) {
        CommData data = new CommData();
        data.Command = "/api/AppUser/Logout?username=" + Uri.encode(username);
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        // With a null token, only the "Authorization" name is added, and HttpsComm's pairing drops
        // that unpaired entry. The request then goes out without an Authorization header.
        if (token != null) {
            data.Property.add("Bearer " + token.access_token);
        }
        data.Parameters = null;
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * Copies the six NotificationSetting fields into a map and sends it as a JSON PUT for the
     * given device.
     */
    public boolean SaveNotificationSettings(Token token, int deviceID, NotificationSetting notificationSettings) {
        CommData data = new CommData();
        data.Command = "/api/NotifiApp/SaveNotifiSetting?deviceId=" + deviceID;
        data.RequestMethod = "PUT";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add(  "Bearer " + token.access_token);
        data.Property.add("Accept");
        data.Property.add("application/json");
        Map<String, Object> params = new HashMap<>();
        params.put("SendPushFlag", notificationSettings.SendPushFlag);
        params.put("SendEmailFlag", notificationSettings.SendEmailFlag);
        params.put("TimeZone", notificationSettings.TimeZone);
        params.put("AlwaysOnFlag", notificationSettings.AlwaysOnFlag);
        params.put("DayByDayFlag", notificationSettings.DayByDayFlag);
        params.put("DailySchedule", notificationSettings.DailySchedule);
        data.Parameters=""+(new JSONObject(params));
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * A null token returns null without a request.
     */
    public NotificationSetting GetNotifiSetting(Token token, int deviceID) {
        if (token == null) {
            return null;
        }
        CommData data = new CommData();
        data.Command = "/api/NotifiApp/GetNotifiSetting?deviceId=" + deviceID;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        if (commResult.IsOk) {
            // Gson maps the reply's keys onto NotificationSetting fields by name.
            return new Gson().fromJson(commResult.JResult.toString(), NotificationSetting.class);
        }
        return null;
    }

    /**
     * Adds Timestamp and AppVersion to the caller's map before sending, so the passed map is
     * modified.
     */
    public boolean SaveAppSetting(Token token, HashMap info) {
        CommData data = new CommData();
        data.Command = "/api/NotifiApp/SaveAppSetting";
        data.RequestMethod = "PUT";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add(  "Bearer " + token.access_token);
        data.Property.add("Accept");
        data.Property.add("application/json");
        // Local time in a fixed pattern. Locale.US keeps the digits ASCII for the writeBytes body.
        info.put("Timestamp",new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()));
        info.put("AppVersion","1.0.1");//版本號
        data.Parameters=""+(new JSONObject(info));
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }

    /**
     * Returns the JSON object reply, or null on any non-200 reply.
     */
    public JSONObject GetAppSetting(Token token) {
        CommData data = new CommData();
        data.Command = "/api/NotifiApp/GetAppSetting";
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        if (commResult.IsOk) {
            return commResult.JResult;
        } else {
            return null;
        }
    }

    /**
     * Issues a device command. deviceKey and commandLine go into the query unencoded, so they must
     * already be safe for a URL.
     */
    public String[]     GetAlertTokenID(Token token, String deviceKey, String commandLine, boolean retryFlag) {
        CommData data = new CommData();
        data.Command = "/api/NotifiApp/IssueCommand?DeviceKey="+deviceKey+"&CommandLine="+commandLine  +"&RetryFlag="+retryFlag+"";
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        // A one-element array means a text reply arrived, and that element is the text. Any other
        // outcome returns two elements, the message and the exception text, both possibly null. An
        // object reply, for example, gives two nulls.
        if (commResult.IsOk) {
            if(commResult.MessageResult!=null){
                return new String[]{commResult.MessageResult};
            }else{
                return new String[]{commResult.MessageResult,commResult.ErrorResult};
            }
        } else {
            return new String[]{commResult.MessageResult,commResult.ErrorResult};
        }
    }

    /**
     * Polls for the outcome of an issued command by its request token and returns the raw
     * CommResult.
     */
    public CommResult GetAlertResult(Token token, String deviceKey, String guidToken) {
        CommData data = new CommData();
        data.Command = "/api/NotifiApp/QuestResult?DeviceKey="+deviceKey+"&RequestToken="+guidToken;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        return commResult;
    }

    /**
     * Marks events as read, with the ids joined into the query string.
     */
    public CommResult SetEventRead(Token token, int deviceId, int[] EventList) {
        String  NewStr="";
        // Each id is followed by a comma, so {5, 9} gives "5,9," and an empty array gives an empty
        // EventList.
        for(int  i=0;i<EventList.length;i++){
            NewStr=NewStr+ EventList[i]+",";
        }
        CommData data = new CommData();
        data.Command = "/api/Event/SetReadEvent?DeviceId="+deviceId+"&EventList="+NewStr;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        return commResult;
    }

    /**
     * Returns the text reply as read, including any quotes and the "\n" added after each line. It
     * returns null for a failed request or a non-string reply.
     */
    public String GetPaymentToken(Token token, int DeviceId) {
        CommData data = new CommData();
        data.Command = "/api/service/PaymentToken?DeviceId="+DeviceId;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        if (commResult.IsOk) {
            if(commResult.MessageResult!=null){
                return  commResult.MessageResult.toString();
            }else{
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The MAC address goes into the query unencoded. A 200 reply builds an Ownership from JResult.
     */
    public Ownership GetOwnership(Token token, String Mac) {
        CommData data = new CommData();
        data.Command = "/api/Device/GetOwnership?MacAddress="+Mac;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        if (commResult.IsOk) {
            JSONObject jsonData = commResult.JResult;
            return new Ownership(jsonData);
        } else {
            return null;
        }
    }


    public  void GetTimeZone(){
        int        time   =   Integer.valueOf((TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, new Locale(""))).substring(3,6));
    }
    /**
     * getRawOffset is in milliseconds and ignores daylight saving. Integer division truncates
     * toward zero, so UTC+5:30 (19800000) gives 5 and UTC-3:30 gives -3.
     */
    public  int    GetTimeZoneInt(){
        return      TimeZone.getDefault().getRawOffset()/60/60/1000;
    }

    /**
     * Sends the user name and the current Firebase token as JSON, with no Authorization header. An
     * exception while building the body returns false.
     */
    public boolean CancelPush(String USN) {
        CommData data = new CommData();
        data.Command = "/api/AppUser/CancelPush";
        data.RequestMethod = "POST";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("UserName", USN);
            map.put("PnsHandle", FirebaseInstanceId.getInstance().getToken());
            data.Parameters=""+(new JSONObject(map));
        } catch (Exception ex) { return false; }
        data.HaveResult = false;
        CommResult commResult = HttpsComm(data);
        return commResult.IsOk;
    }
    /**
     * Returns JResult even when the request failed, in which case it is null.
     */
    public JSONObject TuyaMigrationProgress(Token token, String mac) {
        CommData data = new CommData();
        data.Command = "/api/Migration/TuyaProgress?DeviceMac=" + mac;
        data.RequestMethod = "GET";
        data.Property.add("Content-Type");
        data.Property.add("application/json");
        data.Property.add("Authorization");
        data.Property.add("Bearer " + token.access_token);
        data.Parameters = null;
        data.HaveResult = true;
        CommResult commResult = HttpsComm(data);
        return commResult.JResult;
    }

    /**
     * Request description passed to HttpsComm or HttpsLog. It is an inner class, so instances
     * belong to a CloudRepository.
     */
    public class  CommData{
        public String Command;
        public String RequestMethod;
        /**
         * Flat list of alternating header names and values. HttpsComm pairs them by index and may
         * rewrite the Bearer value in place.
         */
        public ArrayList<String> Property=new ArrayList<>();
        /**
         * Request body text, or null for no body. It is written with writeBytes, so it should be
         * ASCII.
         */
        public String Parameters;
        /**
         * When true, a 200 body is read and parsed into the result. When false, it is left unread.
         */
        public boolean HaveResult;
        /**
         * Set by HttpsComm when a Bearer header is present. It enables the single re-login and
         * resend on 403.
         */
        public boolean CheckToken=false;
    }

    /**
     * Outcome of one exchange. At most one of JResult, JArrayResult or a text MessageResult is
     * filled on success. Failures leave IsOk false and fill MessageResult, ErrorResult or both.
     */
    public class  CommResult{
        /**
         * True only after a 200 reply whose requested body was fully read and parsed.
         */
        public boolean IsOk=false;
        public JSONObject JResult;
        public JSONArray JArrayResult;
        public String MessageResult;
        public String ErrorResult;
        /**
         * Status of the first response. It stays 0 when no response was read, for example when
         * offline or when an exception happened before the status arrived.
         */
        public int    ErrorCode;
    }
}
