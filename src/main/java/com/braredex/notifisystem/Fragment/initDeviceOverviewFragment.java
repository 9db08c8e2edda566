/*
 * First page of device setup: it asks for fine location permission when that is missing, shows
 * HTML-formatted instructions, and checks the phone's current Wi-Fi on every resume. When the
 * unquoted SSID starts with NotifiAlert or NotifiVideo before its first underscore, a dialog
 * offers to continue. Yes stores that prefix as NotifiSystemType through the host callback and
 * switches to the connectToNetwork page; initDeviceNamedFragment later reads the prefix for its
 * name hint.
 */
package com.braredex.notifisystem.Fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IinitDeviceActivityCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSystemUtils.PermissionUtils;
import com.braredex.notifisystem.R;

public class initDeviceOverviewFragment extends Fragment {

    /**
     * Host activity, cast in onAttach and cleared in onDetach; unlike the field in
     * initDeviceNamedFragment, this one belongs to each instance.
     */
    IinitDeviceActivityCallback iinitDeviceActivityCallback;
    IHeathCoDialog dialog;

    WifiManager wifiManager;

    @Override
    public void onDetach() {
        super.onDetach();
        iinitDeviceActivityCallback = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            iinitDeviceActivityCallback = (IinitDeviceActivityCallback) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Yes button requests the permission; any exception from that request is logged rather
        // than passed on.
        if(!PermissionUtils.checkPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ){
            IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());
            dialog.setMessage(getContext().getString(R.string.Insufficient_location_prompt_text));
            dialog.setTitle(getContext().getString(R.string.Insufficient_Title_text));
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.Yes,()->{
                try {
                    ActivityCompat.
                            requestPermissions(getActivity(),new String[]{Manifest.permission.ACCESS_FINE_LOCATION},32432);
                }catch (Exception e){
                    Log.e("initDeviceOverview","迴避使用者主動去將座標權限關閉時，觸發的非預期Bug");
                }
            },false);
            dialog.show();
        }
        // Taken from the application context and read in onResume to get the current SSID.
        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_init_device_overview,container,false);
        TextView text = view.findViewById(R.id.overviewContent);

        text.setText(Html.fromHtml("<h3>"+getString(R.string.AddDeviceOverview_prompt_Label_text)+"</h3>" +
                "<h4>"+getString(R.string.AddDeviceOverview_prompt1_Label_text)+"</h4>" +
                "<p>"+
                getString(R.string.AddDeviceOverview_prompt1Text_Label_text)
                +"</p>" +
                "<h4>"+getString(R.string.AddDeviceOverview_prompt2_Label_text)+"</h4>" +
                "<p>"+getString(R.string.AddDeviceOverview_prompt2Text_Label_text)+"</p>" +
                "<h4>"+getString(R.string.AddDeviceOverview_prompt3_Label_text)+"</h4>" +
                "<p>"+getString(R.string.AddDeviceOverview_prompt3Text_Label_text)+"</p>" +
                ""));
        MainActivity.StaticData.SetUpInit();

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();

        //確認目前手機當前WIFI連接是不是NOTIFIVIDEO或NOTIFIALERT等
        String SSID = whetherToRemoveTheDoubleQuotationMarks(wifiManager.getConnectionInfo().getSSID());

        // Dismisses a dialog left from an earlier resume, so coming back to the page does not
        // stack dialogs.
        if(dialog!=null&&dialog.CheckalertView()){
            dialog.dismiss();
        }
        dialog = new HeathCoDialogImpl(getContext());
        // The type is the text before the first underscore, so NotifiVideo_1A2B gives NotifiVideo;
        // an SSID with no underscore is compared whole, and any other name shows no dialog.
        String type = SSID.split("_")[0];
        if(type.equals("NotifiAlert") || type.equals("NotifiVideo")){
            dialog.setMessage(getString(R.string.AddDeviceOverview_InnerText_Msg_text));
            dialog.setTitle(getString(R.string.AddDeviceOverview_Title_Msg_text));
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.Yes,() -> {
                iinitDeviceActivityCallback.storageData(IinitDeviceActivityCallback.inputType.NotifiSystemType,type);
                iinitDeviceActivityCallback.switchPage(IinitDeviceActivityCallback.page.connectToNetwork);
            },false);
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.Cancel,dialog::dismiss,false);
            if(!dialog.CheckalertView()){
                dialog.show();
            }
        }
    }

    /**
     * Since Android 4.2, getSSID wraps a name it can decode in double quotes; this strips one such
     * pair, so a quoted Home becomes Home, and an unquoted value comes back unchanged.
     */
    public String whetherToRemoveTheDoubleQuotationMarks(String SSID){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && SSID.startsWith("\"") && SSID.endsWith("\"") ){
            SSID = SSID.substring(1,SSID.length()-1);
        }
        return SSID;
    }


}
