/*
 * Reports the outcome of a login, its status code and the token it produced.
 */
package com.braredex.notifisystem.Fragment.Callback;

import com.braredex.notifisystem.NotifiCloud.Token;

public interface LoginCallback {
    public void onEnd(boolean result,int statusCode,Token token);
}
