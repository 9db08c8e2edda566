/*
 * Hosts the main screen and serves as a process-wide hub: fragments and background code reach it
 * through static fields such as mainActivity, app, currentSetting, StaticData and
 * mCloudRepository. onCreate takes one of two start-up paths, chosen by NewOOB_Static.isObject.
 * The NewOOB path loads cloud and local static data, then local user data, and sends the user to
 * AuthActivity when no access token is stored. The other path loads phone data and starts version
 * checks on a worker thread. It then either goes to AuthActivity or builds the layout, sets up
 * Azure notification handling, registers NotifiApp with a sip: account and offers firmware
 * upgrades. Most UI-facing methods wrap their work in runOnUiThread, so callers on any thread can
 * show dialogs, toggle the loading view or restart MainActivity to refresh the device list.
 */
package com.braredex.notifisystem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.aries.ui.widget.progress.UIProgressView;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.braredex.notifisystem.Broadcast.MyHandler;
import com.braredex.notifisystem.Broadcast.NotificationSettings;
import com.braredex.notifisystem.Broadcast.RegisterClient;
import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.Fragment.Callback.MainCallback;
import com.braredex.notifisystem.Fragment.DataFragment;
import com.braredex.notifisystem.Fragment.PreferenceUtil;
import com.braredex.notifisystem.MQTT.LSMQTT;
import com.braredex.notifisystem.NewOOB.NewOOB_Static;
import com.braredex.notifisystem.NewOOB.NewOOB_Tools.NewOOB_Https_Tools;
import com.braredex.notifisystem.NewOOB.NewOOB_User;
import com.braredex.notifisystem.NotifiCloud.CloudRepository;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings.INotifiSystemSettings;
import com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings.NotifiSystemSettings;
import com.braredex.notifisystem.SipRepository.NotifiApp;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.paho.client.mqttv3.MqttException;

public class MainActivity extends FragmentActivity implements
        View.OnClickListener,
        INotifiSystemSettings.INotifiSystemSettingListener,
        IMainActivityCallback,
        MainCallback{
    /////////
    @SuppressLint("StaticFieldLeak")
    public static final AllStaticData StaticData=new AllStaticData();
    /**
     * Shared NotifiApp, created by NotifiAppInit. onResume calls forceHangup on it, and onDestroy
     * releases it only when the destroyed activity is still the registered mainActivity.
     */
    @SuppressLint("StaticFieldLeak")
    public static NotifiApp app;
    /**
     * Instance that most recently finished setup, static so fragments and callbacks can reach it.
     * It is set in onCreate and cleared in onDestroy only by the instance that holds it, so a
     * newer instance started by ToList or ToMain is not wiped by the old one's teardown.
     */
    public static MainActivity mainActivity;
    /**
     * Created only on the logged-in, non-NewOOB path of onCreate, so every use here is
     * null-guarded.
     */
    public static NotifiSystemSettings currentSetting;
    /**
     * Shared across instances; it receives this activity's context in onCreate before its version
     * checks start on a worker thread.
     */
    public static CloudRepository mCloudRepository=new CloudRepository();
    /////////
    public static final String MobileMessage = "BuildConfig";
    /**
     * Created lazily by privateToggleLoading and reused for every later show or dismiss.
     */
    UIProgressView progressView;

    /**
     * Created on demand by publishTestMessage and set back to null once its publish result
     * arrives, so each call builds a fresh LSMQTT.
     */
    LSMQTT lsmqtt;

    public MainActivity(){
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfigurationChanged","MainActivity isNull = "+(mainActivity!=null));
        // Reapplies the saved language and country from AllStaticData after any configuration
        // change. It is skipped until some instance has been registered in mainActivity, and it
        // updates this activity's context through that registered instance.
        if(mainActivity!=null) {
            mainActivity.switchLanguage(MainActivity.this, AllStaticData.localizationFileNmae, AllStaticData.localizationFileCountry);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaches this activity as the settings listener on every resume; currentSetting stays
        // null on the NewOOB path and before login.
        if(currentSetting!=null){
            currentSetting.replaceListener(MainActivity.this);
        }
        // Hides the loading view on every resume, so a spinner left showing by an earlier
        // operation does not persist.
        privateToggleLoading(false);
        if (app != null) {
            app.forceHangup();
        }
    }

    /**
     * Posts to the UI thread so worker threads can send; it needs app to exist, and only
     * NotifiAppInit creates it. CheckNewFw uses it with message type "mu".
     */
    public void Send(String SipName,String MessageType){
        runOnUiThread(()->{
            app.send(SipName,MessageType);
        });
    }
    /**
     * Applies the locale to the given context's resources and saves the language code under the
     * "language" preference. It then repeats the update on this activity's own resources through
     * the two-argument overload. A null or empty languageName changes nothing, and a null Country
     * gives a language-only locale: "zh" with "TW" gives zh_TW, while "zh" with null gives zh.
     */
    public void switchLanguage(Context context, String languageName, String Country) {
        // 語言判斷
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (languageName == null){
            return;
        }

        if (languageName.equals("")) {
            return;
        }
        if(Country==null){
            configuration.locale = new Locale(languageName);
        }else {
            configuration.locale = new Locale(languageName,Country);
        }
        resources.updateConfiguration(configuration, dm);
        PreferenceUtil.commitString("language", languageName);
        switchLanguage(languageName,Country);
    }
    /**
     * Updates only this activity's resources and saves the language. onCreate calls it before
     * super.onCreate and setContentView, so the layout inflated later uses the chosen locale.
     */
    public void switchLanguage(String languageName,String Country) {
        Log.e("switchLanguage","language="+languageName);
        // 語言判斷
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (languageName == null){
            return;
        }

        if (languageName.equals("")) {
            return;
        }
        if(Country==null){
            configuration.locale = new Locale(languageName);
        }else {
            configuration.locale = new Locale(languageName,Country);
        }
        resources.updateConfiguration(configuration, dm);
        PreferenceUtil.commitString("language", languageName);
    }
    /**
     * Logs the build type and CPU ABI; on the NewOOB path this runs once per process, guarded by
     * OneInit.
     */
    void MobileMessage() {
        Log.d(MobileMessage, "Build_TYPE:" + BuildConfig.BUILD_TYPE);
        Log.d(MobileMessage, "Build.CPU_ABI:" + Build.CPU_ABI);
        Log.d(MobileMessage, "BuildConfig.BUILD_TYPE:" + BuildConfig.BUILD_TYPE);
    }
    /**
     * Requests the latest device version; the empty callback discards the result.
     */
    void 從雲端取出靜態資料() {
        NewOOB_Static.get設備最新版本(MainActivity.this, (e, o) -> {});
    }
    /**
     * Starts the local chain: static data, then user data, then the login check, with each step
     * running in the previous step's callback.
     */
    void 從手機取出靜態資料() {
        NewOOB_Static.getLocalData(MainActivity.this, (e, o) -> 從手機取出user資料());
    }
    void 從手機取出user資料() {
        NewOOB_User.getLocalData(MainActivity.this, (e, o) -> 前往登入頁或登入設備頁());
    }
    void 啟動log() {

        NewOOB_Static.saveLogcatToFile(MainActivity.this);
    }
    /**
     * Sends the user to AuthActivity and finishes this activity when the stored access token is
     * null; otherwise the main screen stays. The work is posted to the UI thread so it works from
     * whichever thread runs the loading callback.
     */
    void 前往登入頁或登入設備頁() {
        String token = NewOOB_User.getToken().access_token;
        if (token == null) {
            runOnUiThread(() -> {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AuthActivity.class);
                startActivity(intent);
                Log.e("finish","1");
                finish();
            });
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is called inside each branch, so on the NewOOB path the network check and
        // data loading run before it.
        if (NewOOB_Static.isObject==true){
            // Without network, the activity is created without a layout, and NoNet shows a dialog
            // whose OK kills the process.
            if (NewOOB_Https_Tools.CanNetwork(MainActivity.this) == false) {
                super.onCreate(savedInstanceState);
                NoNet();

            }else {
                // OneInit is static, so build-info logging and logcat capture start once per
                // process even when MainActivity is recreated.
                if (NewOOB_Static.OneInit==false) {
                    MobileMessage();
                    啟動log();
                    NewOOB_Static.OneInit=true;
                }
                // Both loads start before the layout is set; only the local chain can redirect to
                // login.
                從雲端取出靜態資料();
                從手機取出靜態資料();
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_main);

                findViewById(R.id.activity_title_saveBtn).setOnClickListener(this);
                mainActivity=this;
            }
        }
        else {
            // Must run before switchLanguage, which stores the language through PreferenceUtil.
            PreferenceUtil.init(this);
            switchLanguage(AllStaticData.localizationFileNmae,AllStaticData.localizationFileCountry);
            Log.d(MobileMessage, "Build_TYPE:" + BuildConfig.BUILD_TYPE);
            Log.d(MobileMessage, "Build.CPU_ABI:" + Build.CPU_ABI);
            Log.d(MobileMessage, "BuildConfig.BUILD_TYPE:" + BuildConfig.BUILD_TYPE);
            StaticData.SipLog(null);
            super.onCreate(savedInstanceState);

            StaticData.GetPhoneData(MainActivity.this);
            StaticData.GetPhoneSewerSelectionMode();
            mCloudRepository.addContext(MainActivity.this);
            StaticData.SavaThead();
            // Captured in a local so the worker saves logcat against this instance. The thread
            // runs the two version checks in sequence and is not joined, so the login check below
            // does not wait for it.
            MainActivity m = this;
            Thread thread=new Thread(() -> {
                AllStaticData.saveLogcatToFile(m);

                mCloudRepository.VersionInfo_Alert();
                mCloudRepository.VersionInfo_Video();
            });
            thread.start();
            // Login is judged only by whether StaticData holds a token. Without one, the user goes
            // to AuthActivity and this activity finishes without a layout.
            if (!isLogin()) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AuthActivity.class);
                startActivity(intent);
                Log.e("finish","2");
                finish();
            } else {
                setContentView(R.layout.activity_main);
                // A missing network still builds the layout and lets setup continue behind the
                // NoNet dialog.
                if (mCloudRepository.CanNetwork() == false) {
                    NoNet();
                }
                mainActivity = this;
                currentSetting = new NotifiSystemSettings(getApplicationContext());
                currentSetting.replaceListener(this);
                // azure Communication
                NotificationsManager.handleNotifications(this, NotificationSettings.SenderId, MyHandler.class);
                // 跟Azure註冊gcm
                NotificationSettings.registerClient = new RegisterClient(MainActivity.this, "http://push-registry.example/NotificationManagement/api/");// 與雲端註冊
                // checkPlayServices runs on the client assigned just above, so that assignment
                // must come first.
                NotificationSettings.registerClient.checkPlayServices();
                // NotifiAppInit must run before CheckNewFw, whose OK button sends through the
                // NotifiApp it creates.
                NotifiAppInit();
                CheckNewFw();

            // The listener is attached only when the layout was set; onClick itself does nothing.
            findViewById(R.id.activity_title_saveBtn).setOnClickListener(this);
            }
        }
    }


    /**
     * Publishes one fixed message to "/test" through LSMQTT, creating the client when none exists.
     * Any exception raised here, including one after a failed construction leaves lsmqtt null, is
     * logged by the outer catch.
     */
    private void publishTestMessage(View view) {
        try {
            if (lsmqtt == null) {
                try {
                    lsmqtt = new LSMQTT(LSMQTT.MqttBroker);
                } catch (MqttException e) {
                    Log.d(LSMQTT.tag, "初始化失敗\t：" + e.getMessage());
                }
            }
            switch (1) {
                case 1:
                    lsmqtt.publishMessageToDevice("/test", "/test", "hello world", "hello world", (isSuccess, errMsg) -> {
                        if (isSuccess) {
                            Log.d(LSMQTT.tag, "publish success!!" + errMsg);
                        } else {
                            Log.d(LSMQTT.tag, "publish failure ... " + errMsg);
                        }
                        try {
                            // Tears the client down after each publish, so the next call builds a
                            // new one.
                            lsmqtt.onDestory();
                            lsmqtt = null;
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            Log.d(LSMQTT.tag, "發送訊息失敗\t：" + e.getMessage());
        }
    }


    @Override
    public void onClick(View v) {
    }
    @Override
    public void onBackPressed() {
        // Back never leaves the activity: it switches DataFragment to the device list tab instead,
        // relying on DataFragment.dataFragment being set.
        DataFragment.dataFragment.switchTablayout(DataFragment.NotifiSystemListPage);
    }

    @Override
    //關閉app
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance stored in mainActivity releases the shared NotifiApp and clears the
        // static reference. An older instance destroyed after a restart leaves both to the newer
        // one.
        if (mainActivity == this) {
            if (app != null) {
                app.onDestory();
            }
            mainActivity = null;
        }
    }

    /**
     * Shows a no-network dialog whose OK kills the whole process. It returns at once, so its
     * caller keeps running until the user confirms.
     */
    public void NoNet(){
        Log.d("MyDebug","沒有網路 所以結束");
        runOnUiThread(()->{
            String massage = getString(R.string.NoNetwork_Msg_text);// 沒有網路
            IHeathCoDialog statu = new HeathCoDialogImpl(MainActivity.this);
            statu.setMessage(massage);
            statu.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () ->
            {
                android.os.Process.killProcess(android.os.Process.myPid()); // 結束程式
            }, false);
            statu.show();
        });
    }
    /**
     * Shows one upgrade dialog per id in StaticData.Check_NotifiSystems, all created in a single
     * UI-thread pass. Returns early on a null or empty list. Each OK or Cancel removes one entry,
     * so the list is empty once every dialog has been answered.
     */
    public void CheckNewFw(){
        if(StaticData.Check_NotifiSystems==null ||StaticData.Check_NotifiSystems.size()==0){
            return;
        }
        runOnUiThread(()->{
            for(int i=0;i<StaticData.Check_NotifiSystems.size();i++) {
                IHeathCoDialog statu = new HeathCoDialogImpl(MainActivity.this);
                statu.setMessage(getString(R.string.UpgradeAvailableFor_Msg_text)+StaticData.Get_NotifiSystem(StaticData.Check_NotifiSystems.get(i)).DeviceDisplayName);
                // Built from the device's SipUsername with a "sip:" prefix; for example "dev01"
                // gives "sip:dev01". It is captured per iteration so each dialog keeps its own
                // address.
                final String sipName = "sip:" + StaticData.Get_NotifiSystem(StaticData.Check_NotifiSystems.get(i)).SipUsername;
                statu.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () ->
                {
                    // Uses the device named in this dialog.
                    mainActivity.Send(sipName, "mu");
                    StaticData.Check_NotifiSystems.remove(0);
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, FirmwareUpdateActivity.class);
                    startActivity(intent);
                }, false);
                statu.setOnClickListerner(IHeathCoDialog.ButtonType.Cancel, () ->
                {
                    StaticData.Check_NotifiSystems.remove(0);
                }, false);
                statu.show();
            }
        });
    }
    /**
     * Shows whether the default time zone is in daylight time now, followed directly by its long
     * US-English standard name, for example "falseCentral European Time".
     */
    public void ShowZT(){
        runOnUiThread(()->{
            IHeathCoDialog statu = new HeathCoDialogImpl(MainActivity.this);
            statu.setMessage(TimeZone.getDefault().inDaylightTime(new Date())+TimeZone.getDefault().getDisplayName(false, TimeZone.LONG, Locale.US));
            statu.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () ->
            {
            }, false);
            statu.show();
        });
    }
    /**
     * Shows a success dialog; ToListDele calls it once the list refresh has completed.
     */
    public void DeleOK(){
        Log.e("delect","DeleOK");
        runOnUiThread(()->{
            Log.e("delect","DeleOK1");
            IHeathCoDialog statu = new HeathCoDialogImpl(MainActivity.this);
            statu.setMessage(getString(R.string.Success_Text));
            statu.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () ->
            {
            }, false);
            statu.show();
        });
    }

    /**
     * Login is inferred solely from StaticData holding a non-null token.
     */
    boolean isLogin(){
        return StaticData.getAToken()!= null;
    }
    /**
     * Creates the shared NotifiApp on the calling thread, then reads the token on a worker thread
     * and posts registration back to the UI thread. The address is "sip:" plus acc_id, so acc_id
     * 1001 gives "sip:1001". With no token, no registration happens.
     */
    void NotifiAppInit(){
        app= new NotifiApp(this);
        Thread t=new Thread(() -> {

            Token t1=StaticData.getAToken();
            if(t1 != null) {
                String AccId="sip:"+t1.acc_id;
                runOnUiThread(()->
                app.register(AccId, t1.register, "", t1.userName, t1.password));
            }
        });
        t.start();
    }

    @Override
    public void toggleLoading(boolean isLoading) {
        privateToggleLoading(isLoading);
    }

    /**
     * Builds the progress view once on the caller's thread and reuses it. Show and dismiss are
     * posted to the UI thread, so toggleLoading can be called from any thread.
     */
    void privateToggleLoading(boolean isLoading) {
        if (progressView == null) {
            progressView = new UIProgressView(MainActivity.this, 2);
            progressView.setCancelable(false);
        }
        if (isLoading) {
            runOnUiThread(progressView::show);
        } else {
            runOnUiThread(progressView::dismiss);
        }
    }

    @Override
    public void switchPage(IMainActivityCallback.page page) {

    }
    /**
     * Shows the message in a dialog whose OK only dismisses it.
     */
    @Override
    public void responseAlertDialogMessage(String message){
        runOnUiThread(()-> {
                    IHeathCoDialog dialog = new HeathCoDialogImpl(MainActivity.this);
                    dialog.setMessage(message);
                    dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, dialog::dismiss, false);
                    dialog.show();
                }
        );
    }
    /**
     * OK starts a new MainActivity, whose onCreate runs setup again; this instance is not
     * finished.
     */
    @Override
    public void toMaingMessage(String message) {
        runOnUiThread(()-> {
            IHeathCoDialog dialog = new HeathCoDialogImpl(MainActivity.this);
            dialog.setMessage(message);
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, MainActivity.class);
                startActivity(intent);
            }, false);
            dialog.show();
        });
    }
    /**
     * OK logs out through StaticData and then starts a new MainActivity, whose onCreate repeats
     * the login check.
     */
    @Override
    public void ToMain() {
        runOnUiThread(()-> {
            IHeathCoDialog dialog = new HeathCoDialogImpl(MainActivity.this);
            dialog.setMessage(getString(R.string.InvalidToken_text));
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                StaticData.LogOut();
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, MainActivity.class);
                startActivity(intent);
            }, false);
            dialog.show();
        });
    }
    /**
     * message is ignored; unlike most methods here, this one does not post to the UI thread.
     */
    public void ToEventList(String message){
        DataFragment.dataFragment.switchToAlertEventList();//跳轉
    }
    /**
     * With a message, it shows that message and restarts MainActivity on OK. With null, it
     * restarts at once and refreshes the device list on a worker thread, then selects the list tab
     * once the refresh callback fires.
     */
    public void ToList(String messager) {
        runOnUiThread(() -> {

        if (messager != null) {
            IHeathCoDialog dialog = new HeathCoDialogImpl(MainActivity.this);
            dialog.setMessage(messager);
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, MainActivity.class);
                startActivity(intent);
            }, false);
            dialog.show();
        }else{
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, MainActivity.class);
            startActivity(intent);
            new Thread(() ->{
                if (DataFragment.dataFragment != null && DataFragment.dataFragment != null) {
                    DataFragment.refreshNotifiSystemList((a, b) -> {
                        // Goes through the static mainActivity, so the result lands on whichever
                        // instance is registered when the refresh completes.
                        mainActivity.runOnUiThread(() -> {
                            DataFragment.dataFragment.switchTablayout(DataFragment.NotifiSystemListPage);
                            Log.d("ToList", "刷新畫面");
                        });
                    });
                }
            }).start();
        }
        });
    }
    /**
     * Does the same restart and refresh as ToList with a null message, then shows the success
     * dialog once the list tab is selected.
     */
    public void ToListDele(){
        runOnUiThread(() -> {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, MainActivity.class);
            startActivity(intent);
            new Thread(() ->{
                if (DataFragment.dataFragment != null && DataFragment.dataFragment != null) {
                    DataFragment.refreshNotifiSystemList((a, b) -> {
                        mainActivity.runOnUiThread(() -> {
                            DataFragment.dataFragment.switchTablayout(DataFragment.NotifiSystemListPage);
                            Log.d("ToList", "刷新畫面");
                            mainActivity.DeleOK();
                        });
                    });
                }
            }).start();
        });
    }
}
