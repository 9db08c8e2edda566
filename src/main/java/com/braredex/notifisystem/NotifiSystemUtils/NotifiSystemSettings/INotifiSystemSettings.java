/*
 * Joins the feature, account and advanced settings into one interface for a single selected
 * device, adding device selection, a batch of pending changes that can be checked, committed or
 * reset, debug, firmware and flip-view options, and a UI listener. The caller picks the device
 * with setCurrentNotifiSystem, and results come back through callbacks or through the listener set
 * with replaceListener.
 */
package com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings;

import com.braredex.notifisystem.Fragment.Callback.HelloDeviceCallBack;
import com.braredex.notifisystem.Fragment.Callback.NotifiSettingCallback;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.NotifiCloud.NotifiSystemDataCloudRepository;

public interface INotifiSystemSettings extends IFeatureSettings,IAccountSettings,IAdavancedSettimgs{
    /**
     * Two fixed label strings shared by every implementation through the interface.
     */
    String NotifiAlert = "Notifi Alert";
    String NotifiVideo = "Notifi Video";

    void setCurrentNotifiSystem(NotifiSystem notifiSystem);

    NotifiSystem getCurrentNotifiSystem();

    /**
     * hasTransactions, commitTransactions and resetTransactions act on the same pending set, and
     * only the commit reports back through a callback.
     */
    void commitTransactions(NotifiSettingCallback callback);

    boolean hasTransactions();

    void resetTransactions();

    //target 是 notifiSystem
    void setNotifiSystemDatasCallback(NotifiSystemDataCloudRepository.NotifiSystemDatasCallback callback, NotifiSystem notifiSystem);

    void setCurrentNotifiSystem();

    void HelloDevice(HelloDeviceCallBack callback);

    void ShowLoad();

    void CleanCallback();

    void UpPic(boolean _Test);

    void CheckLocalhost();

    void ManualUpdate(String url);

    boolean CheckSEtimeOK();

    void setDebugMode(NotifiSystemDataCloudRepository.NotifiSystemDatasCallback callback, String mode);

    String getMotionDetectionZone();

    boolean getFlipView();

    void setFlipView(boolean _FlipView);

    boolean getAutoFirmwareUpgrade();

    void onNotifiSystemCallback(String from, String msg);

    void setAutoFirmwareUpgrade(NotifiSettingCallback callback, boolean autoFirmwareUpgrade);

    void setCurrentNotifiSystemDisplayName(String newDisplayName);

    void setRememberLogin(boolean b);


    /**
     * Three hooks an implementation calls to reach the screen: a short message, an alert dialog,
     * and showing or hiding the loading indicator.
     */
    public interface INotifiSystemSettingListener {
        void toMaingMessage(final String msg);

        void responseAlertDialogMessage(final String msg);

        void toggleLoading(final boolean loading);
    }

    void replaceListener(INotifiSystemSettingListener listener);
}
