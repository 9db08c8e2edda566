/*
 * Lets the user invite another user to the current notifi system by email. While its view exists,
 * the activity's title bar reads Cancel and Send. Send validates the address, calls
 * MainActivity.mCloudRepository.Invite on a background thread, and reports the result in a dialog
 * on the UI thread while a progress view is shown. When the view is destroyed or the fragment
 * detached, the title labels return to Back and Save.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aries.ui.widget.progress.UIProgressView;
import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.CheckString;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.R;

public class AddUsersFragment extends Fragment {

    EditText invite_email;
    EditText invite_content_column;
    /**
     * Created on first use and reused for every later show or dismiss.
     */
    UIProgressView progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_users, container, false);
        invite_email = view.findViewById(R.id.invite_email);
        invite_content_column = view.findViewById(R.id.invite_content_column);

        initSaveClick();

        if (getActivity() instanceof NotifiSettingsActivity) {
            NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
            activity.setTitleLeftText(NotifiSettingsActivity.Cancel);
        } else {
            Log.e("TitleLeftText", "getActivity() instanceof NotifiSettingsActivity:" + getClass().getName());
        }

        // Relabels the shared title buttons; onDestroyView and onDetach restore Back and Save.
        setNavigationItem(getString(R.string.Cancel_Text),getString(R.string.Send_Text));
        // Must run after initSaveClick, because it replaces that listener so that Send performs
        // the invite instead of committing settings.
        replaceSaveClickListener();

        return view;
    }

    /**
     * Needs an attached activity, which is used both to build the view and to post show and
     * dismiss. Posting through runOnUiThread lets it be called from any thread.
     */
    void privateToggleLoading(boolean show) {
        Activity activity = getActivity();
        if (progressView == null) {
            progressView = new UIProgressView(activity, 2);
            progressView.setCancelable(false);
        }
        if (show) {
            activity.runOnUiThread(progressView::show);
        } else {
            activity.runOnUiThread(progressView::dismiss);
        }
    }

    void initSaveClick(){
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

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the default labels here as well as in onDestroyView; setting the same text
        // twice has no further effect.
        setNavigationItem(getString(R.string.Back_Text), getString(R.string.Save_Text));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setNavigationItem(getString(R.string.Back_Text),getString(R.string.Save_Text));
    }

    void setNavigationItem(String back ,String save){
        // Only a NotifiSettingsActivity has these title views; any other host just logs and keeps
        // its labels.
        if (getActivity() instanceof NotifiSettingsActivity){
            NotifiSettingsActivity activity=(NotifiSettingsActivity)getActivity();
            activity.activity_title_back.setText(back);
            activity.activity_title_saveBtn_settings2.setText(save);
        }else{
            Log.d("AddUsers","getActivity() instanceof NotifiSettingsActivity error,設定back與save字樣失敗。");
        }
    }

    void replaceSaveClickListener(){
        if (getActivity() instanceof NotifiSettingsActivity){
            NotifiSettingsActivity activity=(NotifiSettingsActivity)getActivity();
            // Reads both fields at click time. A valid address shows the progress view and sends
            // the invite off the UI thread. An invalid one shows the format-error dialog at once
            // and makes no request.
            activity.activity_title_saveBtn_settings2.setOnClickListener(v -> {
                String email=invite_email.getText().toString();
                String content=invite_content_column.getText().toString();
                if (CheckString.isEmail(email)) {
                    privateToggleLoading(true);
                    new Thread(()->{
                        // Invite receives the access token, the current system's DeviceKey and the
                        // address. Its boolean result decides between the success dialog and the
                        // failure dialog.
                        if (MainActivity.mCloudRepository.Invite(
                                MainActivity.StaticData.getAToken(),
                                MainActivity.currentSetting.getCurrentNotifiSystem().DeviceKey,
                                email
                        )){
                            // getActivity() is null once the fragment is detached, and then no
                            // result is shown. Each result path hides the loading view after
                            // showing its dialog.
                            Activity attached = getActivity();
                            if (attached == null) return;
                            attached.runOnUiThread(()->{
                                IHeathCoDialog dialog=new HeathCoDialogImpl(getContext());
                                dialog.setMessage(getString(R.string.Success_Text));
                                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK,()->{},false);
                                dialog.show();
                                privateToggleLoading(false);
                            });
                        }else{
                            Activity attached = getActivity();
                            if (attached == null) return;
                            attached.runOnUiThread(()->{
                                IHeathCoDialog dialog=new HeathCoDialogImpl(getContext());
                                dialog.setMessage(getString(R.string.Failure_Text));
                                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK,()->{},false);
                                dialog.show();
                                privateToggleLoading(false);
                            });
                        }
                    }).start();
                }else{
                    getActivity().runOnUiThread(()->{
                        IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());
                        // The message resource is parsed as HTML before it is displayed.
                        dialog.setMessage(Html.fromHtml(getString(R.string.EmailFormatError_Msg_text)));
                        dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK,()->{},false);
                        dialog.show();
                        // The progress view was not shown on this path, so this call only makes
                        // sure it is hidden, creating it first if needed.
                        privateToggleLoading(false);
                    });
                }
                // Logs as soon as the click is handled, before the background invite has finished.
                Log.d("AddUsers", "Invite:\n" + email + "\nContent:" + content);
            });
        }else{
            Log.d("AddUsers","getActivity() instanceof NotifiSettingsActivity error。");
        }
    }
}
