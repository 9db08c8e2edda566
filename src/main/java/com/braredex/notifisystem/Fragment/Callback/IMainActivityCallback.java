/*
 * Lets main-screen fragments ask their host activity to show one of the listed pages or toggle the
 * loading indicator.
 */
package com.braredex.notifisystem.Fragment.Callback;

public interface IMainActivityCallback {
    /**
     * Each constant names a screen that the host can switch to with switchPage.
     */
    public enum page{
        DataPage,
        SettingPage,
        FeatureSettings,
        AccountSettings,
        AdavancedSettings,
        PremiumServices,
        Camera,
        Notifications,
        MuteSettings,
        MotionDetection,
        MotionDetectionZones,
        VideoSize,
        AccountSettings_updateEmail,
        AccountSettings_updatePassword,
        RenameSystemSettings,
        ManageMultipeUsers,
        AddUsers,
        AddNotifiAccessory,
        ChimeSelections,
        nameNewAccessory,
        nameNewAccessorySuccess,
        AccessorySettings,
        Disable_back

    }
    void switchPage(page page);

    void toggleLoading(boolean b);
}
