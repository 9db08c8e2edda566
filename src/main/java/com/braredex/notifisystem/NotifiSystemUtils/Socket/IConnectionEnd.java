/*
 * Callback type that INotifiSystemInit.SetUp takes, receiving a ConnectResult and a message
 * string.
 */
package com.braredex.notifisystem.NotifiSystemUtils.Socket;

import com.braredex.notifisystem.NotifiSystemUtils.ConnectResult;

public interface IConnectionEnd {
    void Result(ConnectResult connectResult, String Message);



}
