/*
 * Lets auth screens ask their host activity to change page or toggle loading.
 */
package com.braredex.notifisystem.Fragment.Callback;

public interface IAuthActivityCallback {
    enum page{
        signupPage,
        loginPage,
        forgotPage
    }
    public void switchPage(page page);
    public void toggleLoading(boolean mode);
}
