/*
 * Account contract. Init, login, sign-up, password reset and logout each take an Android Context
 * and report through an Action callback. Three getters return the device list, device setting and
 * event list objects directly.
 */
package com.braredex.notifisystem.AllComm.AllModel;

import android.content.Context;

import com.braredex.notifisystem.AllComm.AllModel.BeforeLogin.ILoginData;
import com.braredex.notifisystem.AllComm.AllModel.BeforeLogin.ISignUpData;
import com.braredex.notifisystem.AllComm.AllModel.BeforeLogin.UserIDData;
import com.braredex.notifisystem.AllComm.AllModel.DevicsList.DeviceSetting.IDeviceSetting;
import com.braredex.notifisystem.AllComm.AllModel.DevicsList.IDeviceList;
import com.braredex.notifisystem.AllComm.AllModel.EventList.IEventList;

public  interface IUser {

    void Init();
    /**
     * Takes the ILoginData base type, so a LoginData instance can be passed in.
     */
    void Login(Context context, ILoginData loginData, Action action);
    void SignUp (Context context, ISignUpData signUpData, Action action);
    void ForgotPassword (Context context, UserIDData userData, Action action);

    void Logout (Context context,Action action);

    /**
     * These getters return their object directly instead of through a callback.
     */
    IDeviceList GetDeviceList ();
    IDeviceSetting GetDeviceSetting();
    IEventList GetEventList();
}
