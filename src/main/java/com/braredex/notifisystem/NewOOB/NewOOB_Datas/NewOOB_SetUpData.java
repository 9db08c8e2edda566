/*
 * Holds the values passed to NewOOB_SetUp.啟動設備: network SSID and password, user account, device
 * name and time zone text.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

public class NewOOB_SetUpData {

    public String ssid;
    public String password;
    public String 使用者帳號;
    public String 設備名稱;
    public String 時區資料;

}
