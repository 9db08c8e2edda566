/*
 * Base for the cloud requests. A subclass fills the shared commData in its HttpStart override and
 * passes it with commResult to the static AddHttp. AddHttp sends one HTTPS request on the calling
 * thread, stores the status, body or error text in commResult, and then calls IHttps.OnResult.
 * Callers read the outcome through ErrorResult, GetstatusCode or a subclass's GetData. The host
 * comes from Sever: app requests go to Server(), and Log requests go to LogServer.
 */
package com.braredex.notifisystem.OOB.CloudRepository;

import android.content.Context;
import android.util.Log;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpsBasis {
    public enum SeverType {
        app, Log
    }
    /**
     * Read by DoSignup to decide whether the push handle may be added to the sign-up body; nothing
     * in this class changes it.
     */
    protected boolean CanGoogle=true;
    static String LogServer="https://storage-services.example";




    /**
     * Resolved on each AddHttp call, so changing SewerSelectionMode affects later requests. Mode 1
     * selects the first host, and any other value selects the second.
     */
    public static String Server(){

        if(MainActivity.StaticData.SewerSelectionMode==1)
            return "https://api-dev.example";
        else
            return "https://api.example";
    }





    /**
     * Read timeout in milliseconds (20 s), cast to int when applied.
     */
    static long OutTime=20000;
    String server="";
    public void SetServer(String server){
        this.server=server;
    }

    /**
     * Filled in by AddHttp. statusCode stays 0 until a response code is read, so a failure before
     * that reports false. At most one of JResult, JArrayResult and MessageResult is set, depending
     * on the body's top-level JSON value.
     */
    public class CommResult{
        public String ErrorResult;
        public JSONObject JResult;
        public JSONArray JArrayResult;
        public String MessageResult;
        public int statusCode;
        CommResult(){
            statusCode=0;
        }
    }

    /**
     * Request description set by each subclass. Property holds header names and values
     * alternately, Parameters is the raw body or null for none, and HaveResult decides whether a
     * 200 body is read and parsed.
     */
    public class CommData{
        public boolean HaveResult;
        public String Command;
        public String Parameters;
        public String RequestMethod;
        public ArrayList<String> Property=new ArrayList<>();
        public SeverType Sever= SeverType.app;
    }

    protected CommResult commResult=new CommResult();
    protected CommData commData=new CommData();

    public String ErrorResult(){
        return commResult.ErrorResult;
    }

    public int GetstatusCode(){
        return commResult.statusCode;
    }

    /**
     * Empty hook that subclasses override to fill commData and call AddHttp, so their
     * super.HttpStart calls add nothing.
     */
    public void HttpStart(IHttps iHttps, Context context){

    }


    /**
     * Does blocking I/O on the calling thread and calls OnResult before returning, so results in
     * commResult are ready inside the callback.
     */
    public static  void AddHttp(CommData commData, CommResult commResult, IHttps iHttps, Context context){
        // When CanNetwork returns true, nothing is sent: ErrorResult gets the no-internet string
        // resource and OnResult(false) is reported.
        if(NetworkMethod.CanNetwork(context)){
            Log.d("AddHttp","沒有網路");
            commResult.ErrorResult=MainActivity.mainActivity.getString(R.string.SystemList_InternetCanNotUsed_Msg_text);
            iHttps.OnResult(false);
            return;
        }

        URL url = null;
        HttpsURLConnection conn = null;
        try {
            String svp="";
            if(commData.Sever==SeverType.app)
                svp=Server();
            else
                svp=LogServer;
            // Command is appended verbatim, so any query string must already be encoded by the
            // subclass.
            url = new URL(svp+ commData.Command);
            // The cast needs an https URL. For another scheme, the ClassCastException reaches the
            // generic catch while statusCode is still 0, which reports false.
            conn=(HttpsURLConnection)url.openConnection();
            conn.setReadTimeout((int)OutTime);
            conn.setRequestMethod(commData.RequestMethod);
            //Property holds header name/value pairs in sequence
            if(commData.Property!=null&&commData.Property.size()>0){
                // Pairs are read two at a time, so size 4 sets headers from entries (0,1) and
                // (2,3), and integer division skips an odd trailing entry.
                for (int a=0;a<(commData.Property.size()/2);a++){
                    conn.setRequestProperty(commData.Property.get(a*2), commData.Property.get(a*2+1));
                }
            }

            // Only non-GET requests enable output, so a GET must leave Parameters null; otherwise
            // getOutputStream throws ProtocolException.
            if(!commData.RequestMethod.equals("GET")) {
                conn.setDoOutput(true);
                if (commData.Parameters != null) {
                    conn.setDoInput(true);
                }
            }
            conn.connect();
            if(commData.Parameters!=null) {
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                // writeBytes sends one byte per char, keeping only its low eight bits, so the body
                // arrives intact only when it is ASCII.
                wr.writeBytes(commData.Parameters);
                wr.flush();
                wr.close();
            }

            int response = conn.getResponseCode();
            Log.d("AddHttp", MainActivity.StaticData.SewerSelectionMode+"="+commData.Command+".responseCode:" + response);
            commResult.statusCode=response;

            // Any status other than 200, including other 2xx codes, counts as failure: the error
            // stream is read into ErrorResult, and no body is parsed.
            if (HttpURLConnection.HTTP_OK != response) {
                StringBuilder sb = new StringBuilder();
                BufferedReader br2=new BufferedReader(new
                        InputStreamReader(conn.getErrorStream()));
                String line;
                while((line = br2.readLine()) != null){
                    sb.append(line).append("\n");
                }
                Log.d("AddHttp","MessageResult="+sb.toString());
                commResult.ErrorResult=sb.toString();
                br2.close();

            }else {
                Object jObj = null;
                // With HaveResult false a 200 body is never read, so all result fields stay null.
                if(commData.HaveResult){
                    StringBuilder sb = new StringBuilder();
                    BufferedReader br=new BufferedReader(new
                            InputStreamReader(conn.getInputStream()));
                    String line;
                    while((line = br.readLine()) != null){
                        sb.append(line).append("\n");
                    }
                    br.close();
                    Log.d("AddHttp","sb length="+sb.length());
                    // nextValue chooses the type from the first token: { gives JSONObject, [ gives
                    // JSONArray, and quoted text gives String. Numbers and booleans match no
                    // branch and set nothing, and an empty body throws JSONException.
                    jObj = new JSONTokener(sb.toString()).nextValue();
                    Log.d("AddHttp","JResult type="+jObj.getClass().getSimpleName());
                    if (jObj instanceof JSONObject) {
                        commResult.JResult = (JSONObject) jObj;
                    } else if (jObj instanceof JSONArray) {
                        commResult.JArrayResult = (JSONArray) jObj;
                    }else if(jObj instanceof String){
                        // MessageResult keeps the raw body, including its quotes and appended
                        // newlines, not the parsed string.
                        commResult.MessageResult =sb.toString();
                    }
                }
            }
            conn.disconnect();
            // Reports true for any 200, even when no body was read.
            iHttps.OnResult(commResult.statusCode==200);

        } catch (IOException e) {
            commResult.ErrorResult=e.getMessage();
            // If the IOException came after the status was read, for example while reading a 200
            // body, this still reports true with ErrorResult set. Before that point statusCode is
            // 0, so it reports false.
            iHttps.OnResult(commResult.statusCode==200);

        } catch (JSONException e){
            commResult.ErrorResult=e.getMessage();
            // A malformed 200 body reports false, even though statusCode stays 200.
            iHttps.OnResult(false);
        }catch (Exception e){
            commResult.ErrorResult=e.getMessage();
            // Any other exception also reports by status, so one thrown before a response code was
            // read reports false.
            iHttps.OnResult(commResult.statusCode==200);
        } finally {
            // Disconnects on every path, including the ones that threw before the disconnect in
            // the try block.
            if (conn != null) {
                conn.disconnect();
            }
        }

    }
}
