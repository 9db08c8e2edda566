/*
 * Callback passed to IHttps.Send; Result hands over one IHttpsResultData.
 */
package com.braredex.notifisystem.AllComm.AllTools.Cloud;

public interface HttpsAction {
    public void Result(IHttpsResultData iHttpsResultData);
}
