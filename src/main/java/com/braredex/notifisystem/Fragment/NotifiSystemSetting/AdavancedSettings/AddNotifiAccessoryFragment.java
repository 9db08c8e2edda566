/*
 * Shows instructions for pairing a new accessory with the current notifi system. One button asks
 * currentSetting to synchronise an accessory, and another opens a help page in an external viewer.
 * The instruction texts are assembled as HTML from string resources. The activity's shared save
 * button is rebound to commit currentSetting's pending transactions. onAttach requires the host to
 * implement IMainActivityCallback and keeps it in mListener until onDetach.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.Fragment.Callback.NotifiSettingCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.R;

public class AddNotifiAccessoryFragment extends Fragment {

    Button setting_add_accessory_btn;
    TextView setting_add_accessory_txt_01;
    TextView setting_add_accessory_txt_02;
    Button setting_add_help_btn;

    /**
     * Host activity. Sync also casts it to NotifiSettingCallback, so the host must implement that
     * interface as well.
     */
    private IMainActivityCallback mListener;

    public AddNotifiAccessoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_notifi_accessory, container, false);
        setting_add_accessory_txt_01 = view.findViewById(R.id.setting_add_accessory_txt_01);
        // A heading plus two paragraphs. The newline characters are plain whitespace to
        // Html.fromHtml, so line breaks come only from the tags.
        setting_add_accessory_txt_01.setText(Html.fromHtml("<h4>"+getString(R.string.SettingAdvancedAddNotifiAccessory_Prompt_Label_text)+"</h4>\n\n" +
                "<p>"+getString(R.string.SettingAdvancedAddNotifiAccessory_Prompt1_Label_text)+"</p>"+
                "<p>"+getString(R.string.SettingAdvancedAddNotifiAccessory_Prompt2_Label_text)+"</p>"));
        setting_add_accessory_txt_02 = view.findViewById(R.id.setting_add_accessory_txt_02);
        // Four more paragraphs, one string resource each, in order Prompt3 to Prompt6.
        setting_add_accessory_txt_02.setText(Html.fromHtml(
                "<p>"+getString(R.string.SettingAdvancedAddNotifiAccessory_Prompt3_Label_text)+"</p>"+
                "<p>"+getString(R.string.SettingAdvancedAddNotifiAccessory_Prompt4_Label_text)+"</p>"+
                "<p>"+getString(R.string.SettingAdvancedAddNotifiAccessory_Prompt5_Label_text)+"</p>"+
                "<p>"+getString(R.string.SettingAdvancedAddNotifiAccessory_Prompt6_Label_text)+"</p>"
        ));
        setting_add_accessory_btn = view.findViewById(R.id.setting_add_accessory_btn);
        // A click starts synchronisation at once, without a confirmation dialog.
        setting_add_accessory_btn.setOnClickListener(view1 -> {
            Sync();
        });

        setting_add_help_btn = view.findViewById(R.id.setting_add_help_btn);
        setting_add_help_btn.setOnClickListener(view1 -> {
            help();
        });

        initSaveClick();

        // Only a NotifiSettingsActivity host gets the Cancel label; others log their class name.
        if (getActivity() instanceof NotifiSettingsActivity) {
            NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
            activity.setTitleLeftText(NotifiSettingsActivity.Cancel);
        } else {
            Log.e("TitleLeftText", "getActivity() instanceof NotifiSettingsActivity:" + getClass().getName());
        }
        return view;
    }

    void initSaveClick(){
        NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
        // Commits currentSetting's pending changes only when CheckSEtimeOK passes. Otherwise the
        // time-section failure dialog is shown and the changes stay uncommitted.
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

    void Sync(){
        // Asks currentSetting to synchronise an accessory under a fixed default name literal,
        // passing the host as NotifiSettingCallback.
        MainActivity.currentSetting.synchronizeNotifiAccessary("新配件名稱",(NotifiSettingCallback)mListener);
    }
    void help(){
        // Sends a view intent for a fixed help page, so whichever app handles web links opens it
        // outside this activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/t/categories/notifi-connected-products"));
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException when the host lacks the interface, so
        // mListener is non-null while the fragment is attached.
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
}
