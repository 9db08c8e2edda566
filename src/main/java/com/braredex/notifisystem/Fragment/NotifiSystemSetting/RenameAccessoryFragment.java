/*
 * Shows the current accessory's name in an edit box and sends a changed name to the cloud. The
 * accessory is read from AccessorySettingFragment.curreentAccessorySetting twice: once when the
 * view is built and again at save time. OnSaveClick checks the trimmed name, shows a blocking
 * progress dialog, and calls MainActivity.mCloudRepository on a new thread. It then goes back to
 * the UI thread to show the result dialog.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aries.ui.widget.progress.UIProgressView;
import com.braredex.notifisystem.AccessoryActivity;
import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.Accessory;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.R;

/**
 * Edits the name of the current accessory. The host's save button calls OnSaveClick, which sends
 * the name to the cloud on a worker thread; on success the name is updated and the host goes back
 * to the accessory settings.
 */
public class RenameAccessoryFragment extends Fragment {
    EditText accessoryNameEdt;
    UIProgressView progressView;

    /**
     * Builds the progress dialog on first use and reuses it after that. Both show and dismiss are
     * posted to the UI thread, so the worker thread can call this too, but getActivity() must not
     * be null when it runs.
     */
    public void loadingBar(boolean show) {
        if (progressView == null) {
            progressView = new UIProgressView(getActivity(), 2);
            // The user cannot close the dialog with back; only loadingBar(false) closes it.
            progressView.setCancelable(false);
        }
        if (show) getActivity().runOnUiThread(progressView::show);
        else getActivity().runOnUiThread(progressView::dismiss);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rename_accessory, container, false);
        accessoryNameEdt = view.findViewById(R.id.accessoryNameEdt);
        // Filled before the watcher is attached, so the current name is never checked as an edit.
        Accessory accessory = AccessorySettingFragment.curreentAccessorySetting.getCurrentAccessory();
        // If the accessory has no name, the box stays empty, and saving is refused until the user
        // types something.
        if (accessory != null && accessory.AccessoryName != null) {
            accessoryNameEdt.setText(accessory.AccessoryName);
        }
        accessoryNameEdt.addTextChangedListener(new RenameAccessoryNameWatcher(this));
        // Only an AccessoryActivity host gets the Cancel title on the left; any other host just
        // logs the mismatch.
        if (getActivity() instanceof AccessoryActivity) {
            ((AccessoryActivity) getActivity()).setTitleLeftText(AccessoryActivity.Cancel);
        } else {
            Log.e("TitleLeftText", "getActivity() instanceof AccessoryActivity:" + this.getClass().getName());
        }
        return view;
    }

    public void OnSaveClick() {
        Accessory accessory = AccessorySettingFragment.curreentAccessorySetting.getCurrentAccessory();
        // The name is trimmed first, so "  Porch " becomes "Porch" (5 characters). If the view was
        // never created, the name is "", which leads to the error dialog.
        String name = accessoryNameEdt == null ? "" : accessoryNameEdt.getText().toString().trim();
        // After trimming, the name must be 1 to 30 characters; 31 characters is refused. The same
        // dialog also covers a missing accessory.
        if (accessory == null || name.isEmpty() || name.length() > 30) {
            IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());
            dialog.setMessage(getString(R.string.SettingAdvancedNameAndPoto_NameMustBeBetween_Msg_text));
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
            }, false);
            dialog.show();
            return;
        }
        loadingBar(true);
        new Thread(() -> {
            // Without a token the cloud is never called and the result is false, so the failure
            // dialog is shown.
            Token token = MainActivity.StaticData.getAToken();
            boolean result = token != null && MainActivity.mCloudRepository.ModifyAccessoryName(token, accessory.DeviceId, accessory.AccessoryId, name);
            if (result) {
                // On success the shared Accessory object is changed here on the worker thread. On
                // failure the old name stays.
                accessory.AccessoryName = name;
            }
            // If the fragment was detached during the request, no dialog appears, but a successful
            // rename has already been applied.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                loadingBar(false);
                IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());
                dialog.setMessage(getString(result ? R.string.SettingSuccess_Msg_text : R.string.Failure_Text));
                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                    // Only a success leaves the screen; after a failure the user stays here and
                    // can save again.
                    if (result && getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }, false);
                dialog.show();
            });
        }).start();
    }
}
