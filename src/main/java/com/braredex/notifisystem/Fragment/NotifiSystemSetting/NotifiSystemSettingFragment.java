/*
 * Shows the top-level settings menu and forwards menu taps to the hosting activity through
 * IMainActivityCallback, which switches to the chosen settings page. The callback is taken from
 * the context in onAttach and cleared in onDetach, so taps only reach it while the fragment is
 * attached.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.R;

public class NotifiSystemSettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Remains null if the host does not implement the interface, because the failed cast in
     * onAttach is caught.
     */
    IMainActivityCallback activityCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activityCallback = (IMainActivityCallback) context;
        }
        catch (ClassCastException ex) {}
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;
        v = inflater.inflate(R.layout.fragment_notifi_system_setting, container, false);
        init(v);
        return v;

    }

    /**
     * Registers this fragment as the click listener for four menu rows and, when hosted by
     * NotifiSettingsActivity, sets its left title text to Back.
     */
    void init(View view) {
        view.findViewById(R.id.setting_account).setOnClickListener(this);
        view.findViewById(R.id.setting_advance).setOnClickListener(this);
        view.findViewById(R.id.setting_feature).setOnClickListener(this);
        view.findViewById(R.id.setting_premium).setOnClickListener(this);
        if (getActivity() instanceof NotifiSettingsActivity) {
            NotifiSettingsActivity IActivity = (NotifiSettingsActivity) getActivity();
            IActivity.setTitleLeftText(NotifiSettingsActivity.Back);
        } else {
            Log.e("TitleLeftText", "getActivity() instanceof NotifiSettingsActivity:" + getClass().getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.setting_account:
                activityCallback.switchPage(IMainActivityCallback.page.AccountSettings);
                break;
            case R.id.setting_advance:
                activityCallback.switchPage(IMainActivityCallback.page.AdavancedSettings);
                break;
            case R.id.setting_feature:
                activityCallback.switchPage(IMainActivityCallback.page.FeatureSettings);
                break;
        }
    }
}
