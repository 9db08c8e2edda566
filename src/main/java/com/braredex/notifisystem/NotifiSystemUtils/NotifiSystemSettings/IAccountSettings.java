/*
 * Declares the account email accessors and a password change that reports through a callback.
 */
package com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings;

import com.braredex.notifisystem.NotifiSystemUtils.ResultCallback;

public interface IAccountSettings {

    void setEmail(String email);

    String getEmail();

    void resetPassword(ResultCallback callback, String oldPassword, String newPassword);
}
