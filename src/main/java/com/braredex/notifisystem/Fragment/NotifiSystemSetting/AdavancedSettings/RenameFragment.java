/*
 * Lets the user edit the notifi system's display name and upload a device image. Each text change
 * is pushed into the shared current setting. Text over 30 characters instead shows a dialog that
 * trims the text. The upload button requires camera and storage permissions, then offers camera or
 * gallery through an action sheet. isCamana records which one was chosen, so onActivityResult can
 * send the confirmed result to OpenCamera or UpImage with the current device id. The title save
 * button commits the setting when CheckSEtimeOK passes.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aries.ui.widget.action.sheet.UIActionSheetView;
import com.aries.ui.widget.progress.UIProgressView;
import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.OpenCamera;
import com.braredex.notifisystem.NotifiCloud.UpImage;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.NotifiSystemUtils.PermissionUtils;
import com.braredex.notifisystem.R;

public class RenameFragment extends Fragment implements View.OnClickListener {
    public EditText notifiSystemNameEdt;
    /**
     * Set in onAttach only when the host is a NotifiSettingsActivity, because a failed cast is
     * swallowed and leaves it null. Cleared in onDetach. It is passed to both upload handlers.
     */
    NotifiSettingsActivity activityCallback;
    UIProgressView progressView;
    TextView rename_upload_image_txt;
    Button rename_upload_image_btn;
    /**
     * Set by the action sheet before the picker or camera starts, and read in onActivityResult. It
     * defaults to false, which routes results to UpImage.
     */
    boolean isCamana = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activityCallback = (NotifiSettingsActivity) context;
        } catch (ClassCastException e) {
        }
    }

    /**
     * The progress view is created once and reused. Show and dismiss are posted to the UI thread,
     * so this can be called from any thread while an activity is attached.
     */
    public void loadingBar(boolean show) {
        if (progressView == null) {
            progressView = new UIProgressView(getActivity(), 2);
            progressView.setCancelable(false);
        }
        if (show) getActivity().runOnUiThread(progressView::show);
        else getActivity().runOnUiThread(progressView::dismiss);
    }

    public void refresh() {
        // Does nothing before onCreateView has bound the field.
        if (notifiSystemNameEdt != null) {
            try {

                notifiSystemNameEdt.setText(MainActivity.currentSetting.getNotifiSystemDisplayName());
            } catch (NullPointerException e) {

            }
        }

    }

    TextWatcher renameChangeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // names longer than 30 characters are cut back once the dialog is confirmed
            if (s.toString().length() > 30) {
                // The dialog appears on every change while the text is over 30 characters.
                // Confirming sets the text again, which re-enters this method. For example,
                // pasting 35 characters shows the dialog; OK keeps the first 30; the second call
                // then has length 30 and takes the else branch.
                Context context = RenameFragment.this.getContext();
                IHeathCoDialog dialog = new HeathCoDialogImpl(context);
                dialog.setMessage(getString(R.string.SettingAdvancedAddNotifiAccessory_NameMustBeBetween_Msg_text));
                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {

                    EditText editText = RenameFragment.this.notifiSystemNameEdt;
                    editText.setText(editText.getText().toString().substring(0, 30));
                }, false);
                dialog.show();
            } else {
                // The name is stored only when the setting already has a non-null display name and
                // the text differs from it, so unchanged text is never written back.
                if (MainActivity.currentSetting.getNotifiSystemDisplayName() != null) {
                    if (!s.toString().equals(MainActivity.currentSetting.getNotifiSystemDisplayName())) {
                        MainActivity.currentSetting.setNotifiSystemDisplayName(s.toString());
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rename, container, false);
        notifiSystemNameEdt = view.findViewById(R.id.reNameEdt);
        // Filling the field before the watcher is attached keeps the initial text from being
        // treated as a user edit.
        refresh();
        notifiSystemNameEdt.addTextChangedListener(renameChangeWatcher);
        rename_upload_image_txt = (TextView) view.findViewById(R.id.rename_upload_image_txt);
        rename_upload_image_btn = (Button) view.findViewById(R.id.rename_upload_image_btn);
        rename_upload_image_btn.setOnClickListener(this);

        initSaveClick();
        if (getActivity() instanceof NotifiSettingsActivity) {
            ((NotifiSettingsActivity) getActivity()).setTitleLeftText(NotifiSettingsActivity.Cancel);
        } else {
            Log.e("TitleLeftText", "getActivity() instanceof NotifiSettingsActivity:" + this.getClass().getName());
        }
        return view;
    }

    void initSaveClick() {
        // Same unconditional cast as in the other settings fragments, so the host must be
        // NotifiSettingsActivity.
        NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
        View.OnClickListener onClickListener = v -> {

            if (MainActivity.currentSetting.CheckSEtimeOK() == true) {
                MainActivity.currentSetting.commitTransactions(activity);
            } else {
                activity.runOnUiThread(() -> {
                    Context context = activity;
                    IHeathCoDialog dialog = new HeathCoDialogImpl(context);
                    dialog.setMessage(getString(R.string.TimeSectionFailure_Msg_text));
                    dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                    }, false);
                    dialog.show();

                });

            }

        };
        activity.activity_title_saveBtn_settings2.setOnClickListener(onClickListener);
    }

    void ImageUpload() {
        Log.d("NotifiSystem圖片上傳", "------------------------------------------------");
        Intent intent = UpImage.OpenSelect();
        // Request code 1 is the gallery picker and 0 is the camera. onActivityResult does not
        // branch on these codes but passes them on, and uses isCamana to choose the handler.
        startActivityForResult(intent, 1);
    }

    void ImageUploadByCam() {
        Log.d("NotifiSystem圖片上傳", "------------------------------------------------");
        Intent intentCam = OpenCamera.OpenCamera_1();
        startActivityForResult(intentCam, 0);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("NotifiSystem圖片上傳", "收到圖片requestCode=" + requestCode + " resultCode=" + resultCode);

        // Results other than RESULT_OK are ignored. A successful result is first confirmed with
        // the user before anything is handed off.
        if (resultCode == Activity.RESULT_OK) {
            Context context = this.getContext();
            IHeathCoDialog dialog = new HeathCoDialogImpl(context);
            dialog.setMessage(getString(R.string.CheckUpPicture_Msg_text));
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                if (isCamana) {
                    // The image is tied to the DeviceId of the current notifi system, read when OK
                    // is pressed, not when the result arrived.
                    OpenCamera.onActivityResult_1(activityCallback, requestCode, resultCode, data, MainActivity.currentSetting.getCurrentNotifiSystem().DeviceId);
                } else {
                    UpImage.DeviceIconUp(this, activityCallback, requestCode, resultCode, data, MainActivity.currentSetting.getCurrentNotifiSystem().DeviceId);
                }

            }, true);

            // Cancel only dismisses, so the picked or captured image is not passed to either
            // handler.
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.Cancel, dialog::dismiss, false);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rename_upload_image_btn:
                // Camera permission is checked before storage. Each missing permission shows its
                // own prompt and returns, so the action sheet only appears once both are granted.
                // After granting, the user has to tap the button again.
                if (!PermissionUtils.checkPermission(this.getActivity(), Manifest.permission.CAMERA)) {
                    Context context = this.getContext();
                    IHeathCoDialog dialog = new HeathCoDialogImpl(context);
                    dialog.setMessage(context.getString(R.string.Insufficient_camera_prompt_text));
                    dialog.setTitle(context.getString(R.string.Insufficient_Title_text));
                    dialog.setOnClickListerner(IHeathCoDialog.ButtonType.Yes, () -> {
                        PermissionUtils.requestPermission(RenameFragment.this.getActivity(), Manifest.permission.CAMERA);
                    }, false);
                    dialog.show();
                    return;
                }

                if (!PermissionUtils.checkPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Context context = this.getContext();
                    IHeathCoDialog dialog = new HeathCoDialogImpl(context);
                    dialog.setMessage(context.getString(R.string.Insufficient_storage_prompt_text));
                    dialog.setTitle(context.getString(R.string.Insufficient_Title_text));
                    dialog.setOnClickListerner(IHeathCoDialog.ButtonType.Yes, () -> {
                        PermissionUtils.requestPermission(RenameFragment.this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }, false);
                    dialog.show();
                    return;
                }

                UIActionSheetView actionSheetView = new UIActionSheetView(getContext(), 1);
                actionSheetView.setItems(new String[]
                                {getString(R.string.TakePhoto_Msg_text),
                                 getString(R.string.ChooseExistingPhoto_Msg_text)
                                }, index -> {
                    // Index 0 is the take-photo item and 1 is choose-existing, matching the order
                    // of the items array. The flag is set before launching so the later result
                    // goes to the matching handler.
                    switch (index) {
                        case 0:
                            isCamana = true;
                            ImageUploadByCam();
                            break;
                        case 1:
                            isCamana = false;
                            ImageUpload();
                            break;
                    }
                });
                actionSheetView.setItemTextColor(0, Color.RED);
                actionSheetView.setItemTextColor(1, Color.BLUE);
                actionSheetView.setCancelColor(Color.BLUE);
                actionSheetView.show();
                break;
        }

    }

}
