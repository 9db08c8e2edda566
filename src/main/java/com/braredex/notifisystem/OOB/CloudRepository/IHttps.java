/*
 * Completion callback that AddHttp calls; true means the response status was 200.
 */
package com.braredex.notifisystem.OOB.CloudRepository;

public interface IHttps {
    void OnResult(boolean b);
}
