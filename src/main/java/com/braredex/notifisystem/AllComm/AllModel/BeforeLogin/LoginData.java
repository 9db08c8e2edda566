/*
 * ILoginData subtype whose fields are package-private, so callers outside this package cannot set
 * them.
 */
package com.braredex.notifisystem.AllComm.AllModel.BeforeLogin;

public class LoginData extends ILoginData {
    String Account;
    String Password;
    boolean IsRemember;
}
