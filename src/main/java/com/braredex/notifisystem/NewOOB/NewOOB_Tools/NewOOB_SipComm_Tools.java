/*
 * Declares methods that take a method name and a JSON string, alongside an action field and a
 * message string.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Tools;

import com.braredex.notifisystem.NewOOB.NewOOB_Interface.NewOOB_Action;

public class NewOOB_SipComm_Tools {
    NewOOB_Action Action;
    String messaage;

    public void onNotifiSystemCallback(String Method, String JsonString) {

    }

    public void Send(String Method, String JsonString) {

    }
}
