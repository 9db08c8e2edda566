/*
 * Shows the advanced-settings page for the current notifi system. Its buttons either open other
 * settings pages through the host's IMainActivityCallback or act on the shared
 * MainActivity.currentSetting. The two switches write straight into currentSetting, pending
 * transactions are cleared when the view is built, and the title bar's save button is rebound so
 * it commits only when currentSetting.CheckSEtimeOK() passes. Factory reset needs a confirmation
 * dialog first. The callback is set in onAttach and cleared in onDetach, so page switching depends
 * on the fragment being attached.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.Fragment.Callback.NotifiSettingCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings.INotifiSystemSettings;
import com.braredex.notifisystem.R;

public class AdavanceSettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity as IMainActivityCallback. The auto-update listener and the reset also cast it
     * to NotifiSettingCallback, so the host must implement both interfaces or that cast throws
     * ClassCastException.
     */
    IMainActivityCallback activityCallback;
    Button button;
    Switch remeberSwitch;
    Switch autoUpdateSwitch;

    public AdavanceSettingFragment() {

    }

    /**
     * Each toggle of the auto-update switch goes to currentSetting at once, together with the host
     * cast to NotifiSettingCallback.
     */
    CompoundButton.OnCheckedChangeListener autoUpdateOnChange = (i, value) -> MainActivity.currentSetting.setAutoFirmwareUpgrade(((NotifiSettingCallback) activityCallback),value);
    /**
     * Writes the remember-login choice to currentSetting on every change, with no save step.
     */
    CompoundButton.OnCheckedChangeListener remeberOnChange = (i, value) -> MainActivity.currentSetting.setRememberLogin(value);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activityCallback = (IMainActivityCallback) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_adavance_setting, container, false);
        init(v);
        return v;
    }

    //region Initialze
    void init(View v) {
        v.findViewById(R.id.SystemNameBtn).setOnClickListener(this);
        v.findViewById(R.id.manageUsersBtn).setOnClickListener(this);

        button = v.findViewById(R.id.setting_adavanced_factory_reset);
        button.setOnClickListener(this);

        autoUpdateSwitch = v.findViewById(R.id.setting_adavanced_autoupdate_switch);
        // The stored value is applied before the listener is attached, so restoring the switch
        // state does not call setAutoFirmwareUpgrade.
        autoUpdateSwitch.setChecked(MainActivity.currentSetting.getAutoFirmwareUpgrade());
        autoUpdateSwitch.setOnCheckedChangeListener(autoUpdateOnChange);

        remeberSwitch = v.findViewById(R.id.setting_adavanced_remeber_switch);
        // Here the listener is attached first. The setChecked below therefore calls
        // setRememberLogin with StaticData.isReMe whenever that value differs from the switch's
        // current state.
        remeberSwitch.setOnCheckedChangeListener(remeberOnChange);
        remeberSwitch.setChecked(MainActivity.StaticData.isReMe);

        // Video systems get the chime-selection page and a disabled accessory button; every other
        // device type gets the reverse. Only the enabled button receives a click listener.
        if (MainActivity.currentSetting.getCurrentNotifiSystem().DeviceType.equals("Notifi Video")) {
            v.findViewById(R.id.ChimeSelectionBtn).setOnClickListener(this);
            v.findViewById(R.id.addNotifiAccessaoryBtn).setEnabled(false);
            v.findViewById(R.id.ChimeSelectionBtn).setEnabled(true);
        } else {
            v.findViewById(R.id.addNotifiAccessaoryBtn).setOnClickListener(this);
            v.findViewById(R.id.addNotifiAccessaoryBtn).setEnabled(true);
            v.findViewById(R.id.ChimeSelectionBtn).setEnabled(false);
        }

        // Clears pending transactions before this page's edits begin, so the save button starts
        // from an empty set.
        MainActivity.currentSetting.resetTransactions();

        initSaveClick();

        // The title's left text becomes Cancel only under NotifiSettingsActivity; any other host
        // just logs the mismatch.
        if (getActivity() instanceof NotifiSettingsActivity) {
            NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
            activity.setTitleLeftText(NotifiSettingsActivity.Cancel);
        } else {
            Log.e("TitleLeftText", "getActivity() instanceof NotifiSettingsActivity:" + getClass().getName());
        }
    }
    //endregion

    //region Activity Method
    void initSaveClick(){
        // The save button belongs to the activity and is shared by the settings pages, so each
        // page rebinds it when its view is created and the last binding wins. A commit runs only
        // if CheckSEtimeOK passes. Otherwise a single-OK dialog shows the time-section failure
        // message and nothing is committed.
        NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
        activity.activity_title_saveBtn_settings2.setOnClickListener((v) -> {
            if (MainActivity.currentSetting.CheckSEtimeOK()) {
                MainActivity.currentSetting.commitTransactions(activity);
            } else {
                activity.runOnUiThread(() -> {
                    IHeathCoDialog dialog = new HeathCoDialogImpl(activity);
                    dialog.setMessage(getString(R.string.TimeSectionFailure_Msg_text));
                    dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                    }, false);
                    dialog.show();
                });
            }
        });
    }
    //endregion

    //region Fragment's LifeCycle
    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, onClick has no callback to route page switches through.
        activityCallback = null;
    }

    @Override
    public void onClick(View view) {
        // Each button except factory reset maps to a page in the host; the reset is handled here
        // directly.
        switch (view.getId()) {

            case R.id.SystemNameBtn:
                activityCallback.switchPage(IMainActivityCallback.page.RenameSystemSettings);
                break;
            case R.id.manageUsersBtn:
                activityCallback.switchPage(IMainActivityCallback.page.ManageMultipeUsers);
                break;
            case R.id.setting_adavanced_factory_reset:
                IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());
                dialog.setMessage(getString(R.string.CheckFactoryConfirm_Msg_text));
                // On OK, shows the main activity's loading view, asks currentSetting for a factory
                // reset, and then raises StaticData.Waiting_for_delete_notification.
                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK,()->{
                    final INotifiSystemSettings setting = MainActivity.currentSetting;
                    MainActivity.mainActivity.toggleLoading(true);
                    setting.factoryReset((NotifiSettingCallback) activityCallback);
                    MainActivity.StaticData.Waiting_for_delete_notification = true;
                },true);
                // Cancel only closes the dialog; nothing is reset.
                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.Cancel,dialog::dismiss,false);
                dialog.show();
                break;
            case R.id.addNotifiAccessaoryBtn:
                activityCallback.switchPage(IMainActivityCallback.page.AddNotifiAccessory);
                break;
            case R.id.ChimeSelectionBtn:
                activityCallback.switchPage(IMainActivityCallback.page.ChimeSelections);
                break;
        }
    }
    //endregion
}
