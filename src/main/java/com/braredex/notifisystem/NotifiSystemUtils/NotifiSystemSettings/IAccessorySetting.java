/*
 * Declares how accessory commands are sent and how their results come back asynchronously, with
 * incoming device messages fed in through onNotifiSystemCallback.
 */
package com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings;

import com.braredex.notifisystem.NotifiCloud.Accessory;

public interface IAccessorySetting {
    void onNotifiSystemCallback(String sipAudioCall, String msg);

    void setCurrentAccessory(com.braredex.notifisystem.NotifiCloud.Accessory curAccessory);

    Accessory getCurrentAccessory();

    void PlayTune(String _EncryptedDeviceKey, String TuneSelector, int option, ResultCallback callback);

    void SetTune(String _EncryptedDeviceKey, String TuneSelector, int option, ResultCallback callback);

    void DeleteAccessory(String _EncryptedDeviceKey, String SceanData, ResultCallback callback);


    /**
     * The shown implementation ignores the boolean that onEnd returns.
     */
    interface ResultCallback {
        boolean onEnd(boolean result, String msg);
    }
}
