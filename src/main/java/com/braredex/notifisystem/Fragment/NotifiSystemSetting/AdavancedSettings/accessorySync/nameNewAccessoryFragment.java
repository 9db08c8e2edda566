/*
 * Screen where the user names a newly synced accessory and sends that name to the server. When the
 * view is created, a background thread compares the accessory keys stored locally for the current
 * system with those the cloud repository returns for the same DeviceKey. Any accessory missing
 * locally gives its type, which is then shown in the prompt on the UI thread. Pressing continue
 * passes the typed name to currentSetting.syncAccessaryReName. On success the hosting
 * NotifiSettingsActivity moves to the success page; on failure an error dialog appears.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings.accessorySync;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.Fragment.Callback.NotifiSettingCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.Accessory;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.R;

import java.util.LinkedList;
import java.util.List;

public class nameNewAccessoryFragment extends Fragment {
    private static final String tag = "nameAccessoryContinue";
    Button nameAccessoryContinue;
    EditText nameAccessoryEdtTxt;
    TextView  textMsg;
    /**
     * Written by the background thread in onCreateView and read afterwards in its UI-thread
     * lambda. If no unknown accessory is found it keeps its initial value.
     */
    String AccessoryType = "";//find the new accessory when sync.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_name_new_accessory, container, false);
        nameAccessoryEdtTxt = view.findViewById(R.id.nameAccessoryEdtTxt);
        textMsg = view.findViewById(R.id.textMsg);

        //find the one owner not added when sync
        final nameNewAccessoryFragment fragment = this;
        new Thread(()->{
            //pull notificate system from network
            List<String> keys = new LinkedList<String>();
            // Keys already known locally, used to spot the accessory that the server has but this
            // device does not.
            for (Accessory a : MainActivity.currentSetting.getCurrentNotifiSystem().Accessories){
                keys.add(a.AccessoryKey);
            }
            // Runs off the UI thread inside the Thread started above, so this request does not
            // block the screen.
            for (NotifiSystem notifiSystem : MainActivity.mCloudRepository.requestNotifiSystems(MainActivity.StaticData.getAToken())) {
                // Only the server entry whose DeviceKey equals the current system's DeviceKey is
                // compared; the null checks skip entries or settings that have no key.
                if (notifiSystem.DeviceKey != null && MainActivity.currentSetting.getCurrentNotifiSystem() != null && MainActivity.currentSetting.getCurrentNotifiSystem().DeviceKey != null && notifiSystem.DeviceKey.equals(MainActivity.currentSetting.getCurrentNotifiSystem().DeviceKey)) {
                    //sync
                    for (Accessory accessory : notifiSystem.Accessories) {
                        if(!keys.contains(accessory.AccessoryKey)){
                            // If several accessories are unknown, the last one in the server list
                            // wins. Example: local keys {A, B} and server keys {A, B, C} gives C's
                            // type.
                            AccessoryType  = accessory.AccessoryType;//reset accessory type
                            //new device
                        }
                    }
                }

            }
            Activity activity = getActivity();
            // The fragment may have been detached while the request ran; with no activity the
            // prompt is simply not updated.
            if (activity == null) return;
            activity.runOnUiThread(()->{
                // Concatenating the Html.fromHtml results with strings turns them into plain text,
                // so any HTML styling is dropped and only the text remains.
                textMsg.setText(Html.fromHtml(getString(R.string.SettingAdvancedAddNotifiAccessoryReName_Prompt_Label_text)) + " \n" + AccessoryType + "\n\n" + Html.fromHtml(getString(R.string.SettingAdvancedAddNotifiAccessoryReName_Prompt2_Label_text)));
            });
        }).start();


        nameAccessoryContinue =view.findViewById(R.id.nameAccessoryContinue);
        // The listener goes through the captured fragment reference to call ContinuePressed.
        nameAccessoryContinue.setOnClickListener((View view1)->{fragment.ContinuePressed();});
        // The title text is only set when the host is NotifiSettingsActivity; any other host just
        // logs an error.
        if(this.getActivity() instanceof NotifiSettingsActivity){
            ((NotifiSettingsActivity)getActivity()).setTitleLeftText(NotifiSettingsActivity.Cancel);
        }else{
            Log.e("TitleLeftText","getActivity() instanceof NotifiSettingsActivity:" +this.getClass().getName() );
        }
        return view;
    }

    //when user press the sync accessary name button.
    void ContinuePressed(){
        // The name is read when the button is pressed and is sent without any check, empty text
        // included.
        String newname = this.nameAccessoryEdtTxt.getText().toString();
        // The context is captured now so the callback can build the error dialog later.
        Context context =this.getContext();
        //send the new accessory name to the server
        MainActivity.currentSetting.syncAccessaryReName(newname, new NotifiSettingCallback(){
            @Override
            public void onEnd(boolean isSuccess, String errMsg) {}
            @Override
            public void onAlertEnd(boolean isOk, String selectedMenuKey) {}
            @Override
            public void ontoAccessaryReName(boolean isSuccess, String errMsg) {}
            @Override
            public void ontoAccessaryReNameEnd(boolean isSuccess, String errMsg) {
                // Result handling is posted to MainActivity.mainActivity's UI thread because it
                // shows a dialog or switches pages.
                MainActivity.mainActivity.runOnUiThread(()->{
                    if(!isSuccess){
                        IHeathCoDialog dlg = new HeathCoDialogImpl(context);
                        dlg.setMessage(errMsg);
                        // The OK handler is empty, so after a failure the user stays on this page
                        // and can press continue again.
                        dlg.setOnClickListerner(IHeathCoDialog.ButtonType.OK,()->{
                        },false);
                        dlg.show();
                    }else{
                        gotoSuccessPage();
                    }
                });}
        });


    }

    /**
     * Does nothing unless the host is NotifiSettingsActivity, because page switching is only
     * available there.
     */
    void gotoSuccessPage(){
        if(this.getActivity() instanceof  NotifiSettingsActivity){
            ((NotifiSettingsActivity)this.getActivity()).switchPage(IMainActivityCallback.page.nameNewAccessorySuccess);
        }
    }



}
