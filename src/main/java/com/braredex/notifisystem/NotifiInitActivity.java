/*
 * Hosts a multi-step device setup flow in one activity, swapping a fixed set of fragment instances
 * into a single frame layout while the fragments call back through the callback interface.
 * Fragments save and read the values entered along the way through storageData and getData, which
 * keep them in fields of this activity for its lifetime. switchPage records the current page name
 * in MainActivity.StaticData.ScoketFragment, and onBackPressed reads that value to decide whether
 * back leaves the flow for MainActivity. A static reference to the running instance lets other
 * code reach it until onDestroy clears it.
 */
package com.braredex.notifisystem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.aries.ui.widget.progress.UIProgressView;
import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.Fragment.Callback.IinitDeviceActivityCallback;
import com.braredex.notifisystem.Fragment.WifiInfo;
import com.braredex.notifisystem.Fragment.initDeviceCTNFragment;
import com.braredex.notifisystem.Fragment.initDeviceNamedFragment;
import com.braredex.notifisystem.Fragment.initDeviceOverviewFragment;
import com.braredex.notifisystem.Fragment.initDevicePasswordFragment;
import com.braredex.notifisystem.Fragment.initDeviceResultFragment;
import com.braredex.notifisystem.Fragment.initDeviceUpdataFragment;
import com.braredex.notifisystem.Fragment.initDeviceWifilistFragment;
import com.braredex.notifisystem.NotifiSystemUtils.EncrypAES;

import java.util.ArrayList;

public class NotifiInitActivity extends Activity implements IinitDeviceActivityCallback {

    enum NotifiSystemType{
        NotifiVideo,
        NotifiAlert
    }

    public TextView initDevice_back;
    FragmentManager fragmentManager;
    TextView initDeviceTitle;

    /**
     * When true, onBackPressed does nothing at all, for both the hardware key and the header back
     * view.
     */
    public boolean disableBack = false;

    /**
     * Each page fragment is built once with the activity and reused on every switch, so any state
     * a fragment keeps is still there when its page is shown again.
     */
    initDeviceOverviewFragment overviewFragment = new initDeviceOverviewFragment();
    initDeviceCTNFragment deviceCTNFragment = new initDeviceCTNFragment();
    initDeviceWifilistFragment deviceWifilistFragment = new initDeviceWifilistFragment();
    initDeviceNamedFragment deviceNameFragment = new initDeviceNamedFragment();
    initDevicePasswordFragment devicePasswordFragment = new initDevicePasswordFragment();
    initDeviceResultFragment deviceResultFragment = new initDeviceResultFragment();
    initDeviceUpdataFragment DeviceUpdataFragment = new initDeviceUpdataFragment();

    /**
     * Assigned in onCreate and cleared in onDestroy, so it is null before creation and after
     * destruction.
     */
    @SuppressLint("StaticFieldLeak")
    public static NotifiInitActivity notifiInitActivity;

    ArrayList<WifiInfo> wifiInfoArrayList;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfigurationChanged","MainActivity isNull = "+(MainActivity.mainActivity!=null));
        if(MainActivity.mainActivity!=null){
            // Reapplies the stored localization settings whenever the configuration changes, but
            // only while MainActivity still has a live instance.
            MainActivity.mainActivity.switchLanguage(this,AllStaticData.localizationFileNmae,AllStaticData.localizationFileCountry);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        notifiInitActivity = null;
    }

    @Override
    public void onBackPressed() {
        Log.e("onBackPressed",new String(EncrypAES.Encrytor(MainActivity.StaticData.ScoketFragment)));
        if(!disableBack){
            // On the connect-to-network page, back does not pop the fragment stack; it starts
            // MainActivity and clears the current listener, and this activity is not finished
            // here.
            if(MainActivity.StaticData.ScoketFragment.equals("connectToNetwork")){
                Intent intent = new Intent();
                intent.setClass(NotifiInitActivity.this,MainActivity.class);
                startActivity(intent);
                MainActivity.currentSetting.replaceListener(null);
            }else{
                // On any other page the default handling pops the previous page from the back
                // stack that switchPage fills, or finishes the activity once that stack is empty.
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_device);
        notifiInitActivity = this;
        initDeviceTitle = findViewById(R.id.initDevice_hdr_title);
        fragmentManager = getFragmentManager();
        initDevice_back = findViewById(R.id.initDevice_back);
        initDevice_back.setOnClickListener(view -> onBackPressed());

        // The first overview page is committed without addToBackStack, so back on it finishes the
        // activity; ScoketFragment is not set here, so it keeps whatever value it held before.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.initDeviceFramelayout,overviewFragment);
        transaction.commit();
    }

    String SSID=null;
    String Password=null;
    String NotifiSystemName=null;
    /**
     * Stays the alert type until a fragment stores a type.
     */
    NotifiSystemType notifiSystemType=NotifiSystemType.NotifiAlert;
    String IsLog="";

    @Override
    public void storageData(inputType type,String data) {
        switch (type){
            case Password:Password=data;break;
            case SSID:SSID=data;break;
            case IsLow: IsLog =data;break;
            case NotifiSystemType:{
                // Only the exact text "NotifiAlert" selects the alert type; any other string, such
                // as "NotifiVideo" or "", selects the video type, and a null value throws on
                // equals.
                if(data.equals("NotifiAlert")) notifiSystemType = NotifiSystemType.NotifiAlert;
                else notifiSystemType = NotifiSystemType.NotifiVideo;
                break;
            }
            case NotifiSystemName:NotifiSystemName=data;break;
        }
    }

    @Override
    public String getData(inputType type) {
        switch (type){
            case Password: return Password;
            case SSID: return SSID;
            case IsLow: return IsLog;
            // Returns the enum constant name, so a stored "NotifiAlert" reads back as
            // "NotifiAlert" and any other stored text reads back as "NotifiVideo".
            case NotifiSystemType:return notifiSystemType.toString();
            case NotifiSystemName:return NotifiSystemName;
            // Any type without a case returns null, as does a string field that was never written.
            default:return null;
        }
    }

    @Override
    public void switchPage(page p) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // On the UI thread runOnUiThread runs this at once, so the page-specific title set below
        // replaces it; only if p matched no case would this generic title remain.
        runOnUiThread(()->initDeviceTitle.setText(getString(R.string.SystemList_Title_Label_text)));
        // Stored before the transaction is committed, so onBackPressed sees the new page name.
        MainActivity.StaticData.ScoketFragment = p.toString();
        switch (p){
            case overview:{
                initDeviceTitle.setText(getString(R.string.AddDeviceOverview_Title_Label_text));
                transaction.replace(R.id.initDeviceFramelayout,overviewFragment);
            }break;
            case connectToNetwork:{
                initDeviceTitle.setText(getString(R.string.AddDeviceTypeShow_Title_Label_text));
                transaction.replace(R.id.initDeviceFramelayout,deviceCTNFragment);
            }break;
            case wifiList:{
                initDeviceTitle.setText(getString(R.string.AddDeviceSelectWifi_Title_Label_text));
                transaction.replace(R.id.initDeviceFramelayout,deviceWifilistFragment);
            }break;
            case password:{
                initDeviceTitle.setText(getString(R.string.AddDeviceSelectWifi_Title_Label_text));
                transaction.replace(R.id.initDeviceFramelayout,devicePasswordFragment);
            }break;
            case nameNotifiSystem:{
                initDeviceTitle.setText(getString(R.string.AddDeviceName_Title_Label_text));
                transaction.replace(R.id.initDeviceFramelayout,deviceNameFragment);
            }break;
            case Result:{
                initDeviceTitle.setText(getString(R.string.AddDeviceEnd_Title_Label_text));
                // The result and update pages hide the header back view so it cannot be tapped;
                // the hardware back key still goes through onBackPressed.
                initDevice_back.setVisibility(View.GONE);
                transaction.replace(R.id.initDeviceFramelayout,deviceResultFragment);
            }break;
            case Updata:{
                initDeviceTitle.setText(getString(R.string.to2032_Force_Title));
                initDevice_back.setVisibility(View.GONE);
                transaction.replace(R.id.initDeviceFramelayout,DeviceUpdataFragment);
            }break;
        }
        // Every switch is added to the back stack, so back returns to the previous page; a commit
        // that throws, for example after the activity state was saved, is only logged and the
        // shown page stays unchanged.
        try{
            transaction.addToBackStack(null);
            transaction.commit();
        }catch (Exception e){
            Log.e("NotifiInitActivity",e.getMessage());
        }
    }

    UIProgressView progressView;
    @Override
    public void toggleLoading(boolean status) {
        // The dialog is created on the first call and reused after that; since it is not
        // cancelable, only a later toggleLoading(false) closes it, and both show and dismiss are
        // run through runOnUiThread.
        if(progressView==null){
            progressView = new UIProgressView(NotifiInitActivity.this, 2);
            progressView.setCancelable(false);
        }
        if(status) runOnUiThread(()->progressView.show());
        else runOnUiThread(()->progressView.dismiss());
    }

    @Override
    public void setWiFiListFromNotifiSystem(ArrayList<WifiInfo> wifiInfos) {
        // Keeps the caller's list reference as given, and getWiFiListFromNotifiSystem returns that
        // same reference, or null if nothing was set.
        this.wifiInfoArrayList = wifiInfos;
    }

    @Override
    public ArrayList<WifiInfo> getWiFiListFromNotifiSystem() {
        return wifiInfoArrayList;
    }
}
