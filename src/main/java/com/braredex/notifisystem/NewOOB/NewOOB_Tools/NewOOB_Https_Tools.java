/*
 * Sends HTTPS requests described by a NewOOB_HttpsComm on a new background thread and reports the
 * result through a NewOOB_Action callback, either as an error or as a parsed JSON value. Each Send
 * builds the URL from a base address plus the command, applies paired header properties and
 * optionally writes a body. It then reads either the error stream or the success body.
 * HaveTokenSend wraps Send: when the failure message contains "403", it requests a new token and
 * resends once. Both Send methods call CanNetwork first, and callbacks run on the worker thread,
 * not the UI thread.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.braredex.notifisystem.NewOOB.NewOOB_Error.NewOOB_HttpError;
import com.braredex.notifisystem.NewOOB.NewOOB_Interface.NewOOB_Action;
import com.braredex.notifisystem.NewOOB.NewOOB_Static;
import com.braredex.notifisystem.NewOOB.NewOOB_User;
import com.braredex.notifisystem.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONTokener;

public class NewOOB_Https_Tools<T> {

    /**
     * Read timeout in milliseconds (20 * 1000 = 20000, so 20 seconds), applied to every request;
     * no connect timeout is set here.
     */
    static int OutTime = 20 * 1000;

    /**
     * Returns immediately, and the result arrives later through httponse on the spawned thread. On
     * a 200 response with HaveResult false, the callback is not invoked at all.
     */
    public static void Send(Context context, NewOOB_HttpsComm httpsComm, NewOOB_Action httponse) {
        Thread Https = new Thread(() -> {
            // The worker thread is not named "main", so CanNetwork performs its server probe here
            // instead of skipping it.
            if (!CanNetwork(context))
                httponse.result(new NewOOB_HttpError(context.getString(R.string.SystemList_InternetCanNotUsed_Msg_text)), null);
            else {
                HttpsURLConnection conn = null;
                try {
                    // The command is appended directly to the base address, so it must carry its
                    // own leading slash and any query string.
                    String loo = NewOOB_Static.get雲端伺服器網址() + httpsComm.Command;
                    URL url = new URL(loo);
                    conn = (HttpsURLConnection) url.openConnection();
                    conn.setReadTimeout(OutTime);
                    conn.setRequestMethod(httpsComm.RequestMethod);

                    // Property is a flat list of name/value pairs: element 2i is a header name and
                    // 2i+1 is its value. With five elements the loop runs twice (5 / 2 = 2), and
                    // the unpaired last element is ignored.
                    if (httpsComm.Property != null && httpsComm.Property.size() > 0)
                        for (int i = 0; i < httpsComm.Property.size() / 2; i++) {
                            conn.setRequestProperty(httpsComm.Property.get(i * 2), httpsComm.Property.get((i * 2) + 1));
                        }

                    // Any method other than GET enables output so that a body can be written.
                    if (!httpsComm.RequestMethod.equals("GET")) {
                        conn.setDoOutput(true);
                        if (httpsComm.Parameters != null) {
                            conn.setDoInput(true);
                        }
                    }
                    conn.connect();


                    // The body is written whenever Parameters is non-null. writeBytes sends only
                    // the low eight bits of each char, so text outside Latin-1 is not sent as-is.
                    if (httpsComm.Parameters != null) {
                        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                        dos.writeBytes(httpsComm.Parameters);
                        dos.flush();
                        dos.close();
                    }

                    int statuscode = conn.getResponseCode();
                    // Only exactly 200 counts as success. The error text is the status code
                    // followed directly by the error body, so a 403 with body "denied" gives
                    // "403denied\n", which HaveTokenSend inspects.
                    if (200 != statuscode) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));  // 取得網站回應訊息
                        String line;
                        StringBuilder stringBuilder = new StringBuilder();
                        while ((line = in.readLine()) != null) {
                            stringBuilder.append(line).append("\n");
                        }
                        in.close();
                        conn.disconnect();
                        httponse.result(new NewOOB_HttpError(statuscode + stringBuilder.toString()), null);
                    } else {   // 狀態為 200 即連線成功
                        if (httpsComm.HaveResult) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));  // 取得網站回應訊息
                            String line;
                            StringBuilder stringBuilder = new StringBuilder();
                            while ((line = in.readLine()) != null) {
                                stringBuilder.append(line).append("\n");
                            }
                            in.close();
                            // nextValue parses the first JSON value in the body and may return a
                            // JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL,
                            // so callers must check the type. Malformed JSON throws and is
                            // reported by the catch below.
                            JSONTokener jsonTokener = new JSONTokener(stringBuilder.toString());
                            Object object = jsonTokener.nextValue();
                            conn.disconnect();
                            httponse.result(null, object);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in building, sending, reading or parsing becomes an error
                    // result carrying e.getMessage(), which may be null.
                    httponse.result(new NewOOB_HttpError(e.getMessage()), null);
                } finally {
                    // Runs on every path, so the connection is released even after an exception.
                    if (conn != null)
                        conn.disconnect();
                }
            }
            return;
        });

        Https.start();
    }

    /**
     * Uses the same request flow as the other Send, but takes its base address from 網址. The
     * CanNetwork probe still contacts the configured cloud server, not 網址.
     */
    public static void Send(Context context, NewOOB_HttpsComm httpsComm, NewOOB_Action httponse, String 網址) {
        Thread Https = new Thread(() -> {
            if (!CanNetwork(context))
                httponse.result(new NewOOB_HttpError(context.getString(R.string.SystemList_InternetCanNotUsed_Msg_text)), null);
            else {
                HttpsURLConnection conn = null;
                try {
                    String loo = 網址 + httpsComm.Command;
                    URL url = new URL(loo);
                    conn = (HttpsURLConnection) url.openConnection();
                    conn.setReadTimeout(OutTime);
                    conn.setRequestMethod(httpsComm.RequestMethod);

                    if (httpsComm.Property != null && httpsComm.Property.size() > 0)
                        for (int i = 0; i < httpsComm.Property.size() / 2; i++) {
                            conn.setRequestProperty(httpsComm.Property.get(i * 2), httpsComm.Property.get((i * 2) + 1));
                        }

                    if (!httpsComm.RequestMethod.equals("GET")) {
                        conn.setDoOutput(true);
                        if (httpsComm.Parameters != null) {
                            conn.setDoInput(true);
                        }
                    }
                    conn.connect();


                    if (httpsComm.Parameters != null) {
                        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                        dos.writeBytes(httpsComm.Parameters);
                        dos.flush();
                        dos.close();
                    }

                    int statuscode = conn.getResponseCode();
                    if (200 != statuscode) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));  // 取得網站回應訊息
                        String line;
                        StringBuilder stringBuilder = new StringBuilder();
                        while ((line = in.readLine()) != null) {
                            stringBuilder.append(line).append("\n");
                        }
                        in.close();
                        conn.disconnect();
                        httponse.result(new NewOOB_HttpError(statuscode + stringBuilder.toString()), null);
                    } else {   // 狀態為 200 即連線成功
                        if (httpsComm.HaveResult) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));  // 取得網站回應訊息
                            String line;
                            StringBuilder stringBuilder = new StringBuilder();
                            while ((line = in.readLine()) != null) {
                                stringBuilder.append(line).append("\n");
                            }
                            in.close();
                            JSONTokener jsonTokener = new JSONTokener(stringBuilder.toString());
                            Object object = jsonTokener.nextValue();
                            conn.disconnect();
                            httponse.result(null, object);
                        }
                    }
                } catch (Exception e) {
                    httponse.result(new NewOOB_HttpError(e.getMessage()), null);
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
            return;
        });

        Https.start();
    }


    /**
     * Successes and failures whose message lacks "403" pass straight through. A message containing
     * "403", such as "403Forbidden\n", triggers NewOOB_User.getNewToken and then one plain Send
     * retry, so a second 403 is reported rather than retried. Any other message that contains the
     * digits 403 also triggers the refresh.
     */
    public static void HaveTokenSend(Context context, NewOOB_HttpsComm httpsComm, NewOOB_Action httponse) {
        Log.e("NewOOB", "HaveTokenSend");
        NewOOB_Https_Tools.Send(context, httpsComm, (ex, obj) -> {
            if (ex == null) {
                httponse.result(null, obj);
            } else {
                // getMessage() can be null, so it is checked before contains.
                if (ex.getMessage() != null && ex.getMessage().contains("403")) {
                    NewOOB_User.getNewToken(context, (ex2, obj2) -> {
                        if (ex2 == null) {
                            NewOOB_Https_Tools.Send(context, httpsComm, new NewOOB_Action() {
                                @Override
                                public void result(Exception ex3, Object obj3) {
                                    httponse.result(ex3, obj3);
                                }
                            });
                        } else
                            httponse.result(ex2, null);
                    });
                } else
                    httponse.result(ex, null);
            }
        });
    }


    /**
     * Returns false for a null context, no active network, or a network that is not available. On
     * the main thread it returns true without contacting the server, because Android disallows
     * network I/O there. On other threads it opens and immediately closes a stream to the cloud
     * base address, and any IOException from that makes the result false.
     */
    public static boolean CanNetwork(Context context) {
        if (context != null) {

            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                if (mNetworkInfo.isAvailable()) {
                    if (Thread.currentThread().getName().equals("main"))   // 是否是主執行緒
                        return true;
                    try {
                        URL url = new URL(NewOOB_Static.get雲端伺服器網址());
                        url.openStream().close();
                        return true;
                    } catch (MalformedURLException e) {
                        return false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                } else
                    return false;
            } else {
                return false;
            }
        } else
            return false;
    }
}
