/*
 * Reports the outcome of several settings requests, each with a success flag and a message.
 */
package com.braredex.notifisystem.Fragment.Callback;

public interface NotifiSettingCallback {
    public  void onEnd(boolean result,String msg);
    public  void onAlertEnd(boolean result,String msg);
    public  void ontoAccessaryReName(boolean result,String msg);
    public  void ontoAccessaryReNameEnd(boolean result,String msg);

}
