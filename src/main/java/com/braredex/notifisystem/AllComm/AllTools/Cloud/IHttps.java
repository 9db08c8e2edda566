/*
 * Declares Send, taking a Context, an IHttpsCommData request and an HttpsAction callback.
 */
package com.braredex.notifisystem.AllComm.AllTools.Cloud;

import android.content.Context;

public interface IHttps {

    public void Send(Context context, IHttpsCommData iHttpsCommData, HttpsAction httpsAction);
}
