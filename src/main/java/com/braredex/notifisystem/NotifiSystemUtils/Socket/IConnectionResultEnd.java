/*
 * Single-method callback with the same ConnectResult and message signature as IConnectionEnd.
 */
package com.braredex.notifisystem.NotifiSystemUtils.Socket;

import com.braredex.notifisystem.NotifiSystemUtils.ConnectResult;

public interface IConnectionResultEnd {
    void Result(ConnectResult connectResult, String Message);



}
