/*
 * Implements IHttps by supplying Send, which takes a Context, request data and an HttpsAction
 * callback.
 */
package com.braredex.notifisystem.AllComm.AllTools.Cloud;

import android.content.Context;

public class Https implements IHttps {

    @Override
    public void Send(Context context, IHttpsCommData iHttpsCommData, HttpsAction httpsAction) {
    }
}
