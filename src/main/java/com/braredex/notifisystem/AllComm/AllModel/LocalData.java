/*
 * Holds static flags and numbers shared across the process, plus per-instance token and credential
 * fields.
 */
package com.braredex.notifisystem.AllComm.AllModel;

import com.braredex.notifisystem.AllComm.AllError.ErrorEnum;
import com.braredex.notifisystem.NotifiCloud.Token;

public class LocalData {

    public static boolean isUpdata = false;
    public static boolean isLog = true;
    public static int SeverGroup ;
    public static int DebugMode;

    public Token token;
    public String email;
    public String account;
    public String passord;
    public boolean isRemember;

    /**
     * Starts the three strings as empty instead of null, while token stays null and isRemember
     * stays false.
     */
    public LocalData () {
        this.email = "";
        this.account = "";
        this.passord = "";
    }

    /**
     * Each of the three static methods returns ErrorEnum.unKnown and reads no state.
     */
    public static ErrorEnum getLocalData() {
        return ErrorEnum.unKnown;
    }
    public static ErrorEnum setReMe () {
        return ErrorEnum.unKnown;
    }
    public static ErrorEnum setLocalData () {
        return ErrorEnum.unKnown;
    }

}
