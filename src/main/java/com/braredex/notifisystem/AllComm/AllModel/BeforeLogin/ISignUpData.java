/*
 * Holds a single public Account string and is the input type that SignUp takes.
 */
package com.braredex.notifisystem.AllComm.AllModel.BeforeLogin;

public class ISignUpData {
    public String Account;

}
