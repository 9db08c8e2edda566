/*
 * Callback for INotifiSystemInit.GetWifi, delivering the outcome, a message, an Attribution value,
 * the list of WifiInfo entries and an account string.
 */
package com.braredex.notifisystem.NotifiSystemUtils.Socket;

import com.braredex.notifisystem.Fragment.WifiInfo;
import com.braredex.notifisystem.NotifiSystemUtils.ConnectResult;

import java.util.ArrayList;

//回傳搜尋到wifi結果
public interface IgetWifis {
    void Result(ConnectResult connectResult,
                String Message,
                INotifiSystemInit.Attribution Attribution,
                ArrayList<WifiInfo> SystemWifi,
                String account);



}
