/*
 * Keeps the signed-in user's session in static fields: the token, the remember-me flag, the
 * credentials and the device list. Login and token refresh go through NewOOB_Https_Methodes and
 * store a new token only on success. setLocalData and getLocalData save and restore the
 * credentials and token in the "AllStaticData" preferences, which NewOOB_Static also uses.
 * RefreshDevices replaces the device list and reports whether the shown content changed. The
 * getDevice lookups search that list, so they return null until a list has been loaded.
 */
package com.braredex.notifisystem.NewOOB;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_Device;
import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_SetUp;
import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_Token;
import com.braredex.notifisystem.NewOOB.NewOOB_Error.NewOOB_DeviceError;
import com.braredex.notifisystem.NewOOB.NewOOB_Interface.NewOOB_Action;
import com.braredex.notifisystem.NewOOB.NewOOB_Methodes.NewOOB_Https_Methodes;

import java.util.List;

public class NewOOB_User {
    public static NewOOB_SetUp DeviceSetUp=new NewOOB_SetUp();
    /**
     * 申請到的Token
     */
    private static NewOOB_Token Token;
    /**
     * 使用者記住密碼
     */
    public static boolean ReMe;
    /**
     * 使用者帳號與密碼
     */
    public static String Account;
    public static String Password;
    /**
     * 該帳號仍然有的設備
     */
    public static List<NewOOB_Device> Devices;
    /**
     * 被選中的雲端設備編號
     */
    public static List<Integer> CheckedID;

    /**
     * Never returns null. Without a stored token, each call creates a new empty NewOOB_Token that
     * is not kept.
     */
    public static NewOOB_Token getToken() {
        if (Token == null) {
            return new NewOOB_Token();
        }
        return Token;
    }

    public static void setToken(NewOOB_Token t) {
        Token = t;
    }

    /**
     * 將值存入本機
     *
     * @param context Context
     */
    public static void setLocalData(Context context, NewOOB_Action action) {
        SharedPreferences share = context.getSharedPreferences("AllStaticData",
                Context.MODE_PRIVATE);
        // With remember-me on, the token is saved as Gson JSON next to the account and password.
        // With it off, only the account and password are overwritten with null.
        if (ReMe) {
            share.edit().putString("Account", Account).apply();
            share.edit().putString("Password", Password).apply();
            String getToken = new Gson().toJson(Token, NewOOB_Token.class);
            share.edit().putString("Token", getToken).apply();
        } else {
            share.edit().putString("Account", null).apply();
            share.edit().putString("Password", null).apply();
        }
        share.edit().putBoolean("isReMe", ReMe).apply();
        action.result(null, null);
    }

    /**
     * 將值從本機取得
     *
     * @param context Context
     */
    public static void getLocalData(Context context, NewOOB_Action action) {
        SharedPreferences share = context.getSharedPreferences("AllStaticData",
                Context.MODE_PRIVATE);
        // Credentials and token are restored only when the saved remember-me flag is true.
        // Otherwise the fields keep their current values.
        ReMe = share.getBoolean("isReMe", false);
        Log.e("NewOOB", "getLocalData");
        if (ReMe) {
            Account = share.getString("Account", null);
            Password = share.getString("Password", null);
            // When no token string is stored, the in-memory Token is left as it is.
            if (share.getString("Token", null) != null) {
                String getToken = share.getString("Token", null);
                Log.e("NewOOB", "getToken");
                Token = new Gson().fromJson(getToken, NewOOB_Token.class);
            }
        }
        action.result(null, null);
    }

    /**
     * 檢查Token資料的可用性
     */
    public static void CheckToken(Context context, NewOOB_Action action) {
        //檢查Token
        NewOOB_Https_Methodes.檢查token是否可用(context, (erro, obj) -> {
            action.result(erro, null);
        });
    }

    /**
     * 如果Token無法使用拿取新的Token
     */
    public static void getNewToken(Context context, NewOOB_Action action) {
        //檢查Token
        NewOOB_Https_Methodes.檢查token是否可用(context, (erro, obj) -> {
            // A usable token ends the call here. Otherwise a new login with the stored Account and
            // Password is tried, and the token is replaced only if that login succeeds.
            if (erro == null) {
                //Token可以用
                action.result(erro, null);
            } else {
                //Token不能用新取得一組無誤則儲存
                NewOOB_Https_Methodes.登入(context, Account, Password, (error, token) -> {
                    if (error == null) {
                        setToken(token);
                    }
                    action.result(error, null);
                });
            }
        });
    }

    /**
     * 登入帳號
     */
    public static void Login(Context context, String account, String password, boolean remeber, NewOOB_Action action) {
        NewOOB_Https_Methodes.登入(context, account, password, (erro, token) -> {
            // The token, remember-me flag and credentials are set only on success, so a failed
            // login leaves the previous session in place. They reach storage only when
            // setLocalData is called.
            if (erro == null) {
                //登入成功
                setToken(token);
                ReMe = remeber;
                Account = account;
                Password = password;
            }
            action.result(erro, null);
        });
    }

    /**
     * 忘記密碼
     */
    public static void ForgotPassword(Context context, String account,NewOOB_Action action) {
        NewOOB_Https_Methodes.ForgotPassword(context, account,action);
    }

    /**
     * Logout
     */
    public static void Logout(Context context, NewOOB_Action action) {
        // Local state is cleared right after the server logout is started, without waiting for its
        // result. The callback is handed to the server call, so it reports only the server's
        // answer.
        NewOOB_Https_Methodes.Logout(context, action);
        Token = null;
        Devices = null;
        Account = null;
        Password = null;
        SharedPreferences share = context.getSharedPreferences("AllStaticData",
                Context.MODE_PRIVATE);
        //輸入要存的資料
        share.edit().putString("Token", null).apply();
    }

    /**
     * 註冊
     */
    public static void SignUp(Context context, String account, String password, boolean member, NewOOB_Action action) {
        NewOOB_Https_Methodes.SignUp(context, account, password, member, action);
    }

    /**
     * 取得使用者的目前信箱
     */
    public static void getEmail(Context context, NewOOB_Action action) {
        NewOOB_Https_Methodes.CurrentEmail(context, action);
    }

    /**
     * 修改使用者的信箱
     */
    public static void setNewEmail(Context context, String mail, NewOOB_Action action) {
        NewOOB_Https_Methodes.NewMail(context, mail, action);
    }

    /**
     * 修改使用者的密碼
     */
    public static void setNewPassword(Context context, String newPass, NewOOB_Action action) {
        // The current password comes from the stored Password field, so Login or getLocalData must
        // have set it first.
        NewOOB_Https_Methodes.NewPassword(context, Password, newPass, action);
    }

    /**
     * 刷新使用者的帳號內設備狀態
     */
    public static void RefreshDevices(Context context, NewOOB_Action<List<NewOOB_Device>> action) {
        //開始取得該帳號內設備資料清單
        NewOOB_Https_Methodes.取得設備清單(context, (erro, value) -> {
            if (erro == null) {
                //可以取得資料
                if (檢查畫面上是否ㄧ致(Devices, value)) {
                    //沒有改變
                    Devices = value;
                    // An unchanged list is signalled through an error object with the text 沒有改變
                    // and a null value, though the stored list is still replaced.
                    action.result(new NewOOB_DeviceError("沒有改變"), null);
                } else {
                    //有改變
                    Devices = value;
                    action.result(null, value);
                }
            } else {
                action.result(erro, null);
            }
        });
    }

    /**
     * 檢查畫面上是否一致,一致回傳true,不一致回傳false
     */
    private static boolean 檢查畫面上是否ㄧ致(List<NewOOB_Device> list1, List<NewOOB_Device> list2) {
        // A null new list counts as unchanged, while a missing old list with a non-null new one
        // counts as changed.
        if (list2 == null) {
            return true;
        }
        if (list1 == null) {
            return false;
        }
        // Lists are compared by position, so the same devices in a new order can count as
        // different. For example, old [A, B] and new [B, A] compare A with B.
        if (list2.size() == list1.size()) {
            for (int i = 0; i < list1.size(); i++) {
                if (list1.get(i).檢查畫面上是否有不同(list2.get(i))) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 清除掉所有設備的設定資料及事件資料
     */
    public static void clearEventsAndSetting() {
        // Devices must be non-null here, since the loop iterates it directly.
        for (NewOOB_Device device : Devices) {
            device.Events = null;
            device.Setting = null;
        }
    }

    /**
     * 以設備唯一辨識碼取得設備
     */
    public static NewOOB_Device getDevice(String sip帳號) {
        if (Devices == null || Devices.size() == 0) {
            return null;
        }
        for (int i = 0; i < Devices.size(); i++) {
            // Although the parameter is named for a sip account, it is matched against each
            // device's unique ID, and the first match is returned.
            if (Devices.get(i).設備唯一辨識碼 != null && Devices.get(i).設備唯一辨識碼.equals(sip帳號)) {
                //設備唯一辨識碼相同
                return Devices.get(i);
            }
        }
        return null;
    }

    /**
     * 以雲端設備編號取得設備
     */
    public static NewOOB_Device getDevice(int 雲端設備編號) {
        if (Devices == null || Devices.size() == 0) {
            return null;
        }
        for (int i = 0; i < Devices.size(); i++) {
            // Matches on the device's cloud number within this account. The accessory constructor
            // relies on this lookup to find its parent device.
            if (Devices.get(i).設備在該Account的雲端編號 == 雲端設備編號) {
                //自己在該帳號的編號相同
                return Devices.get(i);
            }
        }
        return null;
    }

    /**
     * 以設備的sip帳號取得設備
     */
    public static NewOOB_Device getDeviceBySipAccount(String 設備的sip帳號) {
        if (Devices == null || Devices.size() == 0) {
            return null;
        }
        for (int i = 0; i < Devices.size(); i++) {
            // Devices without a sip account are skipped, and the first equal one is returned.
            if (Devices.get(i).設備的sipAccount != null && Devices.get(i).設備的sipAccount.equals(設備的sip帳號)) {
                //sip帳號相同
                return Devices.get(i);
            }
        }
        return null;
    }
}
