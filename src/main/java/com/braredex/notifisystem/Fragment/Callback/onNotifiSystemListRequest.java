/*
 * Delivers fetched systems with a status code; Success and failure are constants declared for it.
 */
package com.braredex.notifisystem.Fragment.Callback;

import com.braredex.notifisystem.NotifiCloud.NotifiListView.INotifiSystem;

import java.util.ArrayList;

public interface onNotifiSystemListRequest {
    int Success = 0;
    int failure = 1;
    public void onRequestEnd(ArrayList<INotifiSystem> Systems, int statusCode);
}
