/*
 * Callback passed to INotifiSystemInit.SetWifi, receiving a ConnectResult and a message.
 */
package com.braredex.notifisystem.NotifiSystemUtils.Socket;

import com.braredex.notifisystem.NotifiSystemUtils.ConnectResult;

//回傳設定WIFI結果
public interface IsetWifi {
    void Result(ConnectResult connectResult,String Message);
}
