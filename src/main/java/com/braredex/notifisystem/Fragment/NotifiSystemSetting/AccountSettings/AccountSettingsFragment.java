/*
 * Shows the account settings screen, with two clickable rows and three version labels. The rows
 * send the host activity to the password or e-mail update page. The labels show the app's own
 * version name and the MCU and Wi-Fi firmware versions read from the current device status in
 * MainActivity.currentSetting. The host must implement IMainActivityCallback. The listener is set
 * in onAttach and cleared in onDetach, so clicks only reach it while the fragment is attached.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.AccountSettings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.R;

public class AccountSettingsFragment extends Fragment implements View.OnClickListener {

    private IMainActivityCallback mListener;


    public AccountSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account_settings, container, false);

        TextView PasswordUpdate = (TextView) view.findViewById(R.id.setting_password_update);
        PasswordUpdate.setOnClickListener(this);

        TextView EmailUpdate = (TextView) view.findViewById(R.id.setting_account_update);
        EmailUpdate.setOnClickListener(this);

        TextView mcu_version = (TextView) view.findViewById(R.id.mcu_version_text);
        TextView notifi_version = (TextView) view.findViewById(R.id.notifi_version_text);
        TextView wifi_version = (TextView) view.findViewById(R.id.wifi_version_text);
        Context context = getActivity();
        // Stays "Unknown" if the package lookup throws, so the label still shows something.
        String versionName = "Unknown";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The leading space is added only to the app version, e.g. versionName "1.2" shows as " v
        // 1.2".
        notifi_version.setText(" "+String.format("v %s",versionName));
        // Read once from shared static state when the view is inflated, so these labels do not
        // refresh on their own if the device status changes later.
        mcu_version.setText(String.format("v %s",MainActivity.currentSetting.getCurrentNotifiSystem().DeviceStatu.McuFwVersion));
        wifi_version.setText(String.format("v %s",MainActivity.currentSetting.getCurrentNotifiSystem().DeviceStatu.NotifiFwVersion));

        // Only a NotifiSettingsActivity host gets its title's left text set to Back; any other
        // host just logs.
        if (getActivity() instanceof NotifiSettingsActivity){
            ((NotifiSettingsActivity) getActivity()).setTitleLeftText(NotifiSettingsActivity.Back);
        }else{
            Log.e("TitleLeftText","getActivity() instanceof NotifiSettingsActivity:"+this.getClass().getName());
        }


        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the callback interface fails at once instead of failing
        // later on a click.
        if (context instanceof IMainActivityCallback) {
            mListener = (IMainActivityCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IMainActivityCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // A view id that matches neither case is ignored.
        switch (v.getId()){
            case R.id.setting_password_update://帳戶密碼更改
                mListener.switchPage(IMainActivityCallback.page.AccountSettings_updatePassword);
                break;
            case R.id.setting_account_update://帳戶Email更改
                mListener.switchPage(IMainActivityCallback.page.AccountSettings_updateEmail);
                break;
        }
    }
}
