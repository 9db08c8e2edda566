/*
 * Does not extend ISignUpData, and its three fields are package-private.
 */
package com.braredex.notifisystem.AllComm.AllModel.BeforeLogin;

public class SignUpData {
    String Account;
    String Password;
    boolean CheckEmail;
}
