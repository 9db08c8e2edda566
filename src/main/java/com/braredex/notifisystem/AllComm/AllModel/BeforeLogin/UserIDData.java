/*
 * Input type for ForgotPassword; its single field is package-private.
 */
package com.braredex.notifisystem.AllComm.AllModel.BeforeLogin;

public class UserIDData {
    String UserID;
}
