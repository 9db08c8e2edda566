/*
 * Declares the device setup operations. SetUp, GetWifi and SetWifi each report back through their
 * own callback interface, while CheckResult takes no callback. Attribution is the role value
 * delivered with Wi-Fi scan results.
 */
package com.braredex.notifisystem.NotifiSystemUtils.Socket;

import java.util.List;

public interface INotifiSystemInit {


    //裝置身份
    public enum Attribution{
        NoUser, //已被刪除
        UnKnown, //未知使用者
        Master, //裝置管理者
        Guest //來賓
    }

    //連線Sever
    void SetUp(String MAC, String SN, String iccid, String PnsHandle, IConnectionEnd End);


    //取得周圍WIFI訊號
    void GetWifi(String MAC,List<String> Model, IgetWifis getWifis);


    //設定WIFI連線方式
    void SetWifi(String SSID, String Password,
                 String Email, IsetWifi setWifi);


    //查詢結果
    void CheckResult();

}
