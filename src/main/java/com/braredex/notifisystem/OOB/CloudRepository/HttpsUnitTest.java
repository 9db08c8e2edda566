/*
 * Runs a hand-driven chain of cloud API calls and writes each outcome to the Android debug log.
 * The constructor starts one background thread that calls the login, version-info, signup and
 * forgot-password checks. Each check builds a request object, calls HttpStart with an IHttps
 * callback, and in OnResult logs either success or the status code and error text. Later checks
 * start only from inside earlier callbacks: login, logout, a second login, then the device,
 * settings and event calls. Public boolean fields switch each check on or off, and the token and
 * the first device's key and id are kept in fields that later checks read.
 */
package com.braredex.notifisystem.OOB.CloudRepository;

import android.content.Context;
import android.util.Log;

import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.NotifiCloud.NotificationSetting;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.AfterLogin.GetAppSetting;
import com.braredex.notifisystem.OOB.CloudRepository.AfterLogin.SaveAppLog;
import com.braredex.notifisystem.OOB.CloudRepository.AfterLogin.SaveAppSetting;
import com.braredex.notifisystem.OOB.CloudRepository.BeforeLogin.DoForgotPassword;
import com.braredex.notifisystem.OOB.CloudRepository.BeforeLogin.DoSignup;
import com.braredex.notifisystem.OOB.CloudRepository.BeforeLogin.GetTokenLogin;
import com.braredex.notifisystem.OOB.CloudRepository.BeforeLogin.RecheckEmail;
import com.braredex.notifisystem.OOB.CloudRepository.BeforeLogin.VersionInfoAlert;
import com.braredex.notifisystem.OOB.CloudRepository.BeforeLogin.VersionInfoVideo;
import com.braredex.notifisystem.OOB.CloudRepository.DevicList.DoLogout;
import com.braredex.notifisystem.OOB.CloudRepository.DevicList.GetNotifiSystems;
import com.braredex.notifisystem.OOB.CloudRepository.DevicList.GetNotifiWelcome;
import com.braredex.notifisystem.OOB.CloudRepository.DevicSetting.CurrentEmail;
import com.braredex.notifisystem.OOB.CloudRepository.DevicSetting.DoInvite;
import com.braredex.notifisystem.OOB.CloudRepository.DevicSetting.GetListGuests;
import com.braredex.notifisystem.OOB.CloudRepository.DevicSetting.GetNotificationSetting;
import com.braredex.notifisystem.OOB.CloudRepository.DevicSetting.SaveNotificationSettings;
import com.braredex.notifisystem.OOB.CloudRepository.DevicSetting.SetDeviceName;
import com.braredex.notifisystem.OOB.CloudRepository.DevicSetting.SetDeviceNameAndIcon;
import com.braredex.notifisystem.OOB.CloudRepository.DevicSetting.SetEmail;
import com.braredex.notifisystem.OOB.CloudRepository.EventList.GetNotifiEvents;

import java.util.ArrayList;
import java.util.HashMap;

public class HttpsUnitTest {

    String testLogServer = "https://cloud-api.example";

    /**
     * Only the five entry checks are called here; every post-login check is reached through a
     * success callback. The context given here is captured by the lambda and handed to every
     * HttpStart call in the chain.
     */
    public HttpsUnitTest(Context context){
        // The constructor returns without waiting for this thread. The five calls run one after
        // another, but none waits for the previous call's result, so they are linked only through
        // their own callbacks.
        new Thread(() -> {
            loginTest_1(context);
            VersionInfoAlertTest(context);
            VersionInfoVideoTest(context);
            DoSignupTest(context);
            DoForgotPasswordTest(context);
        }).start();
    }

    /**
     * Both pre-login version checks run by default; each logs GetData().toString() on success.
     */
    public boolean 登入前測試VersionInfoAlert=true;
    public boolean 登入前測試VersionInfoVedio=true;

    /**
     * With this false, DoSignupTest does nothing, so RecheckEmailTest is never reached on a
     * default run.
     */
    public boolean 註冊 = false;
    /**
     * The signup address and password are reused by RecheckEmailTest, so the resend goes to the
     * account that signup just created.
     */
    String testDoSignupEmail = "rs232@r.r";
    String testDoSignupPassWord = "PASSWORD_PLACEHOLDER";

    /**
     * Checked only inside RecheckEmailTest, which is called only from a successful DoSignup. The
     * resend therefore needs both this flag and 註冊 to be true.
     */
    public boolean 重發確認信 = false;

    public boolean 忘記密碼 = false;
    /**
     * Used only by DoForgotPasswordTest and independent of the login credentials below.
     */
    String testFPEmail ="r@r.r";

    /**
     * Gates the request in both loginTest_1 and loginTest_2. When false, none of the post-login
     * checks can run, because they all hang off a login callback.
     */
    public boolean 登入 = true;
    /**
     * The same address is used for both logins and for DoLogout.
     */
    String testLoginEmail = "r@r.r";
    String testLoginPassWord = "PASSWORD_PLACEHOLDER";

    /**
     * Written by each successful login and read by every later request. After loginTest_2 succeeds
     * it holds the second login's token, and that token is the one the device and settings checks
     * use.
     */
    Token token;
    /**
     * A successful first login does not start the device checks directly. It goes through outTest,
     * so the device checks run only after a logout and a second login.
     */
    void loginTest_1(Context context){
        if(登入) {
            UnitLog("GetTokenLogin","開始");
            GetTokenLogin GetTokenLogin_Unit = new GetTokenLogin(testLoginEmail,testLoginPassWord);
            GetTokenLogin_Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("GetTokenLogin","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        // The token has to be stored before outTest, because DoLogout reads the
                        // field rather than receiving the value as an argument.
                        token = GetTokenLogin_Unit.GetData();
                        outTest(context);
                    }else{
                        UnitLog("GetTokenLogin","失敗原因"
                                + "statusCode:"+GetTokenLogin_Unit.GetstatusCode()
                                +" "+ GetTokenLogin_Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    /**
     * Reached only from a successful logout. Its success callback starts the four post-login
     * branches; each branch then continues on its own callbacks.
     */
    void loginTest_2(Context context){
        // This start line is logged even when 登入 is false and no request is sent.
        UnitLog("GetTokenLogin","開始");
        if(登入) {
            GetTokenLogin GetTokenLogin_Unit = new GetTokenLogin(testLoginEmail,testLoginPassWord);
            GetTokenLogin_Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("GetTokenLogin","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        // This overwrites the first login's token, so every request started below
                        // uses the token from this login.
                        token = GetTokenLogin_Unit.GetData();
                        // GetNotifiSystemsTest must succeed before any device check runs, because
                        // it is what fills DeviceKey and DeviceId.
                        GetNotifiSystemsTest(context);
                        GetNotifiWelcomeTest(context);

                        SaveAppLogTest(context);//發送log
                        SaveAppSettingTest(context);//發送自設資料
                    }else{
                        UnitLog("GetTokenLogin","失敗原因"
                                + "statusCode:"+ GetTokenLogin_Unit.GetstatusCode()
                                +" "+ GetTokenLogin_Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    /**
     * Needs no token, so it can run in parallel with the first login from the constructor thread.
     */
    void VersionInfoAlertTest(Context context){
        if(登入前測試VersionInfoAlert) {
            UnitLog("VersionInfoAlert","開始");
            VersionInfoAlert Unit = new VersionInfoAlert();
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("VersionInfoAlert","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        // GetData() is read only on success; on failure the status code and
                        // ErrorResult() are logged instead.
                        UnitLog("VersionInfoAlert","結果"+Unit.GetData().toString());
                    }else{
                        UnitLog("VersionInfoAlert","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    /**
     * Same pattern as VersionInfoAlertTest, for the video endpoint.
     */
    void VersionInfoVideoTest(Context context){
        if(登入前測試VersionInfoVedio) {
            UnitLog("VersionInfoVideo","開始");
            VersionInfoVideo Unit = new VersionInfoVideo();
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("VersionInfoVideo","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        UnitLog("VersionInfoVideo","結果"+Unit.GetData().toString());
                    }else{
                        UnitLog("VersionInfoVideo","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    /**
     * When false, the chain stops after the first login. loginTest_2 is never called, so no
     * post-login checks run.
     */
    public boolean 登出 = true;
    /**
     * Nothing is logged on logout failure beyond the result line, and the second login is skipped.
     */
    void outTest(Context context){
        if(登出) {
            UnitLog("DoLogout","開始");
            // Uses the token from the first login together with testLoginEmail.
            new DoLogout(token,testLoginEmail).HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("DoLogout","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        // The second login reuses the same email and password as the first.
                        loginTest_2(context);
                    }
                }
            },context);
        }
    }

    /**
     * The third constructor argument is passed as the literal true.
     */
    void DoSignupTest(Context context){
        if(註冊) {
            UnitLog("DoSignup","開始");
            // Unit is captured by the callback so that its status and error can be read after the
            // result arrives.
            DoSignup Unit = new DoSignup(testDoSignupEmail,testDoSignupPassWord,true);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("DoSignup","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        RecheckEmailTest(context);
                    }else{
                        UnitLog("DoSignup","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    /**
     * Sends both the email and the password from the signup fields.
     */
    void RecheckEmailTest(Context context){
        if(重發確認信) {
            UnitLog("RecheckEmail","開始");
            RecheckEmail Unit = new RecheckEmail(testDoSignupEmail,testDoSignupPassWord);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("RecheckEmail","結果"+(isSuc?"成功":"失敗"));
                    // Success logs only the result line; there is no payload to print.
                    if(!isSuc) {
                        UnitLog("RecheckEmail","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    /**
     * Needs only an email and no token, so it does not depend on any login.
     */
    void DoForgotPasswordTest(Context context){
        if(忘記密碼) {
            UnitLog("DoForgotPassword","開始");
            DoForgotPassword Unit = new DoForgotPassword(testFPEmail);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("DoForgotPassword","結果"+(isSuc?"成功":"失敗"));
                    if(!isSuc) {
                        UnitLog("DoForgotPassword","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }

    /**
     * When false, none of the eight device checks run, because they are started only from this
     * check's success callback.
     */
    public boolean 取得設備清單 = true;
    /**
     * These three fields are filled in the GetNotifiSystems callback and read by the device checks
     * it starts.
     */
    ArrayList<NotifiSystem> DeviceSystems;
    String DeviceKey;
    /**
     * Stays 0 until a non-empty device list arrives.
     */
    int DeviceId;
    void GetNotifiSystemsTest(Context context){
        if(取得設備清單) {
            UnitLog("GetNotifiSystems","開始");
            // Built with the token from the second login.
            GetNotifiSystems Unit = new GetNotifiSystems(token);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("GetNotifiSystems","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        DeviceSystems = Unit.GetData();
                        // Only element 0 is used. With three systems, DeviceKey and DeviceId come
                        // from the first and the other two are ignored. With an empty list,
                        // DeviceKey stays null, DeviceId stays 0, and the checks below are still
                        // started with those values.
                        if(DeviceSystems.size()>0) {
                            DeviceKey = DeviceSystems.get(0).DeviceKey;
                            DeviceId = DeviceSystems.get(0).DeviceId;
                        }

                        // All eight checks start one after another, with no waiting between them.
                        // GetNotificationSettingTest is not in this list; it runs from
                        // SaveNotificationSettingsTest's callback instead.
                        CurrentEmailTest(context);
                        SetEmailTest(context);
                        DoInviteTest(context);
                        GetListGuests(context);
                        SaveNotificationSettingsTest(context);
                        SetDeviceNameTest(context);
                        GetNotifiEventsTest(context);
                        SetDeviceNameAndIconTest(context);
                    }else{
                        UnitLog("GetNotifiSystems","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }

    public boolean 主帳號刪除設備 = false;

    public boolean 客帳號刪除設備 = false;

    public boolean 檢查是否在登入狀態 = true;
    /**
     * Uses the current token only and starts no follow-up check.
     */
    void GetNotifiWelcomeTest(Context context){
        if(檢查是否在登入狀態) {
            UnitLog("GetNotifiWelcome","開始");
            GetNotifiWelcome Unit = new GetNotifiWelcome(token);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("GetNotifiWelcome","結果"+(isSuc?"成功":"失敗"));
                    if(!isSuc) {
                        UnitLog("GetNotifiWelcome","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    public boolean 發送log = true;
    /**
     * The log entry is a fixed JSON string with Account, Code and Content keys, passed unchanged
     * to SaveAppLog.
     */
    String logString ="{\"Account\": \"test@t.t\",\"Code\": \"test\",\"Content\": \"Test\"}";
    void  SaveAppLogTest(Context context){
        if(發送log) {
            UnitLog("SaveAppLog","開始");
            // Unlike most post-login checks, SaveAppLog is built without the token.
            SaveAppLog Unit = new SaveAppLog(this.logString);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("SaveAppLog","結果"+(isSuc?"成功":"失敗"));
                    if(!isSuc) {
                        UnitLog("SaveAppLog","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }

    public boolean 發送自訂資料 = true;
    /**
     * Nothing in this class adds entries, so SaveAppSetting receives this map empty.
     */
    HashMap appString = new HashMap();
    /**
     * GetAppSettingTest runs only after this save succeeds, so the read always comes after the
     * write.
     */
    void SaveAppSettingTest(Context context){
        if(發送自訂資料) {
            UnitLog("SaveAppSetting","開始");
            //發自訂資料
            SaveAppSetting Unit = new SaveAppSetting(this.token,this.appString);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("SaveAppSetting","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        GetAppSettingTest(context);
                    }else{
                        UnitLog("SaveAppSetting","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    /**
     * Checked only inside GetAppSettingTest, which runs only after a successful SaveAppSetting.
     */
    public boolean 取的自訂資料 = true;
    void GetAppSettingTest(Context context){
        if(取的自訂資料) {
            UnitLog("GetAppSetting","開始");
            GetAppSetting Unit = new GetAppSetting(this.token);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("GetAppSetting","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        UnitLog("GetAppSetting","結果"+Unit.GetData().toString());
                    }else{
                        UnitLog("GetAppSetting","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }

    //取得目前mail
    public boolean 取的email = true;
    /**
     * Reads the account email with the current token and logs GetData().toString() on success.
     */
    void CurrentEmailTest(Context context){
        if(取的email) {
            UnitLog("CurrentEmail","開始");
            CurrentEmail Unit = new CurrentEmail(this.token);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("CurrentEmail","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        UnitLog("CurrentEmail","結果"+Unit.GetData().toString());
                    }else{
                        UnitLog("CurrentEmail","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    //更新新mail
    public boolean 修改email = true;
    /**
     * Sent by SetEmailTest. It is independent of the login and signup addresses.
     */
    String testNewEmail ="new-user@mail.example";
    /**
     * Sends testNewEmail as the new address with the current token. testLoginEmail is left as it
     * is.
     */
    void SetEmailTest(Context context){
        if(修改email) {
            UnitLog("SetEmail","開始");
            // This runs right after CurrentEmailTest is started, so the email the read reports may
            // be from before or after this change.
            SetEmail Unit = new SetEmail(this.token,this.testNewEmail);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("SetEmail","結果"+(isSuc?"成功":"失敗"));
                    if(!isSuc) {
                        UnitLog("SetEmail","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    //將客人加入設備
    public boolean 邀請客戶端 = true;
    /**
     * Invited to the device named by DeviceKey, which is the first device in the list.
     */
    String testInviteEmail = "e@e.e";
    /**
     * Needs DeviceKey, so it depends on the list that GetNotifiSystems filled.
     */
    void DoInviteTest(Context context){
        if(邀請客戶端) {
            UnitLog("DoInvite","開始");
            DoInvite Unit = new DoInvite(this.token
                    , this.DeviceKey,this.testInviteEmail);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("DoInvite","結果"+(isSuc?"成功":"失敗"));
                    if(!isSuc) {
                        UnitLog("DoInvite","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    //取得客戶清單

    public boolean 取得客戶端資料 = true;
    /**
     * The method name is the same as the GetListGuests request class; the local on the next line
     * refers to the class.
     */
    void GetListGuests(Context context){
        if(取得客戶端資料) {
            UnitLog("GetListGuests","開始");
            // Keyed by DeviceKey, while the notification, name and event checks use DeviceId.
            GetListGuests Unit = new GetListGuests(this.token, this.DeviceKey);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("GetListGuests","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        UnitLog("GetListGuests","結果"+Unit.GetData().toString());
                    }else{
                        UnitLog("GetListGuests","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    //取得推播設定資料

    public boolean 取得推播資料 = true;
    /**
     * Reached only from a successful SaveNotificationSettings, with the same token and DeviceId.
     */
    void GetNotificationSettingTest(Context context){
        if(取得推播資料) {
            UnitLog("GetNotificationSetting","開始");
            GetNotificationSetting Unit = new GetNotificationSetting(this.token,this.DeviceId);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("GetNotificationSetting","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        UnitLog("GetNotificationSetting","結果"+Unit.GetData().toString());
                    }else{
                        UnitLog("GetNotificationSetting","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    //修改推播設定資料

    public boolean 設定推播資料 = true;
    /**
     * A NotificationSetting built with its no-argument constructor. This class never changes it
     * before sending.
     */
    NotificationSetting testNotificationSettingdata = new NotificationSetting();
    void SaveNotificationSettingsTest(Context context){
        if(設定推播資料) {
            UnitLog("SaveNotificationSettings", "開始");
            // Sends the whole object for the device with DeviceId.
            SaveNotificationSettings Unit = new SaveNotificationSettings(this.token
                    , this.DeviceId, this.testNotificationSettingdata);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("SaveNotificationSettings","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        //修改完推播設定取單筆推播內容
                        GetNotificationSettingTest(context);
                    }else{
                        UnitLog("SaveNotificationSettings","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    //設定設備名稱

    public boolean 設定設備名稱 = true;
    /**
     * Used only by SetDeviceNameTest.
     */
    String testNewName = "testNewName";
    void SetDeviceNameTest(Context context){
        if(設定設備名稱) {
            UnitLog("SetDeviceName", "開始");
            // Renames the first device; DeviceId is 0 if the list came back empty.
            SetDeviceName Unit = new SetDeviceName(this.token
                    , this.DeviceId , this.testNewName);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("SetDeviceName","結果"+(isSuc?"成功":"失敗"));
                    if(!isSuc) {
                        UnitLog("SetDeviceName","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    //取得事件清單

    public boolean 取得事件資料 = true;
    /**
     * Lists events for DeviceId and logs GetData().toString() on success.
     */
    void GetNotifiEventsTest(Context context){
        if(取得事件資料) {
            UnitLog("GetNotifiEvents","開始");
            GetNotifiEvents Unit = new GetNotifiEvents(this.token, this.DeviceId);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("GetNotifiEvents","結果"+(isSuc?"成功":"失敗"));
                    if(isSuc) {
                        UnitLog("GetNotifiEvents","結果"+Unit.GetData().toString());
                    }else{
                        UnitLog("GetNotifiEvents","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    String Icon = "{}";

    public boolean 設定設備圖片 = true;
    /**
     * Started together with SetDeviceNameTest, so the two requests may finish in either order.
     */
    void SetDeviceNameAndIconTest(Context context){
        if(設定設備圖片) {
            UnitLog("SetDeviceNameAndIcon", "開始");
            // The two trailing arguments are passed as null, not as testNewName or any other
            // field.
            SetDeviceNameAndIcon Unit = new SetDeviceNameAndIcon(this.token, this.DeviceId
            ,null,null);
            Unit.HttpStart(new IHttps() {
                @Override
                public void OnResult(boolean isSuc) {
                    UnitLog("SetDeviceNameAndIcon","結果"+(isSuc?"成功":"失敗"));
                    if(!isSuc) {
                        UnitLog("SetDeviceNameAndIcon","失敗原因"
                                + "statusCode:"+ Unit.GetstatusCode()
                                +" "+ Unit.ErrorResult());
                    }
                }
            },context);
        }
    }
    /**
     * Every entry is logged at debug level under the tag "Unit". The two strings are joined with
     * no separator, so UnitLog("DoLogout", "x") writes "DoLogoutx".
     */
    public void UnitLog(String s1, String s2){
        Log.d("Unit",s1 + s2);
    }
}
