/*
 * Its constructor accepts a Context and builds one LoginData through that class's no-argument
 * constructor.
 */
package com.braredex.notifisystem.AllComm.unit;

import android.content.Context;

import com.braredex.notifisystem.AllComm.AllModel.BeforeLogin.LoginData;

public class unit_User {

    public unit_User(Context context) {
        new LoginData();
    }
}
