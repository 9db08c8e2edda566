/*
 * Holds app-wide static settings: which cloud server to use, the log and debug switches, the
 * chosen language and the shared sip tool. The server, log and debug values are saved to and
 * restored from the "AllStaticData" preferences, the same store NewOOB_User uses. 設定登入按10秒資料
 * changes all three at once before they are saved. When logging is on, saveLogcatToFile runs a
 * logcat process that writes into the app's external cache folder.
 */
package com.braredex.notifisystem.NewOOB;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_VersionInfo;
import com.braredex.notifisystem.NewOOB.NewOOB_Enum.NewOOB_設備種類;
import com.braredex.notifisystem.NewOOB.NewOOB_Interface.NewOOB_Action;
import com.braredex.notifisystem.NewOOB.NewOOB_Tools.NewOOB_SipComm_Tools;

import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Locale;

public class NewOOB_Static {
    private static String[] CloudServerTable=new String[]{
        "https://api.example",//正式Server
        "https://api-dev.example"};//測試Server
    /**
     * 雲端Server編號
     */
    public static int 雲端伺服器=0;
    /**
     * 取得雲端Server網址
     */
    public static String get雲端伺服器網址(){
        // The index must be 0 or 1. Any other value stored in 雲端伺服器 throws
        // ArrayIndexOutOfBoundsException here.
        return CloudServerTable[雲端伺服器];
    }
    public static String log伺服器網址="https://log.example";
    /**
     * 是否開啟log
     */
    public static boolean isLog=false;
    /**
     * debug模式啟動
     */
    public static int DebugMode=0;
    /**
     * 設置語系設置
     */
    private static Locale[] 語系列表=new Locale[]{null,Locale.ENGLISH,Locale.TAIWAN};
    /**
     * 語系設置編號
     */
    private static int 語系選擇=0;
    public static boolean isObject=false;
    /**
     * sip通訊工具
     */
    public static NewOOB_SipComm_Tools NewOOB_SipComm;
    public static boolean OneInit=false;
    /**
     * 設備最新版本紀錄
     */
    public static Dictionary<NewOOB_設備種類, NewOOB_VersionInfo> 設備最新版本;
    /**
     * 目前寫入logcat.txt的logcat程序
     */
    private static Process logcatProcess;

    //Public functions======================================================
    /**
     * 將值存入本機
     * @param context Context
     */
    public static void setLocalData(Context context, NewOOB_Action action){
        // Each value gets its own edit and apply, and apply writes to disk asynchronously.
        SharedPreferences share=context.getSharedPreferences("AllStaticData",
                Context.MODE_PRIVATE);
        //輸入要存的資料
        share.edit().putInt("SewerSelectionMode",雲端伺服器).apply();
        share.edit().putInt("DebugMode",DebugMode).apply();
        share.edit().putBoolean("isLog",isLog).apply();
    }

    /**
     * 將值從本機取得
     * @param context Context
     */
    public static void getLocalData(Context context, NewOOB_Action action){
        SharedPreferences share=context.getSharedPreferences("AllStaticData",
                Context.MODE_PRIVATE);
        // When no key is stored, the server index and debug mode fall back to 0, while isLog keeps
        // its current in-memory value.
        雲端伺服器=share.getInt("SewerSelectionMode",0);
        isLog=share.getBoolean("isLog",isLog);
        DebugMode=share.getInt("DebugMode",0);
        action.result(null,null);
    }

    public static void get設備最新版本(Context context, NewOOB_Action action){
    }


    /**
     * 開啟app時做的事項
     * @param context Context
     */
    public static void 程式剛開啟(Context context, NewOOB_Action action){
        //設置語系設置
        設定語系選擇(context);
    }

    /**
     * 初始化sip工具
     */
    public static void 初始化sip工具(Context context, NewOOB_Action action){
        // Replaces any existing tool with a new instance, so state held by an earlier instance is
        // not carried over.
        NewOOB_SipComm=new NewOOB_SipComm_Tools();
    }


    /**
     * 設定語系
     */
    public static void 設定語系選擇(Context context){
        //取得系統中的語系資訊
        Resources res=context.getResources();
        Configuration config=res.getConfiguration();
        DisplayMetrics metrics=res.getDisplayMetrics();
        //設定本系統語系
        if(語系選擇<語系列表.length&&語系列表[語系選擇]!=null){
            config.locale=語系列表[語系選擇];
            res.updateConfiguration(config, metrics);
        }
    }

    /**
     * 設定雲端Server編號、是否開啟log與debug模式
     */
    public static void 設定登入按10秒資料(int 雲端伺服器,boolean isLog,int DebugMode){
        // Only updates memory. setLocalData must be called afterwards for the values to survive a
        // restart.
        NewOOB_Static.雲端伺服器=雲端伺服器;
        NewOOB_Static.isLog=isLog;
        NewOOB_Static.DebugMode=DebugMode;
    }

    /**
     * 開啟log時將logcat輸出寫入快取資料夾的logcat.txt
     */
    public static void saveLogcatToFile(Context context) {
        // Does nothing when logging is off.
        if(isLog){
            File systemLog=new File(context.getExternalCacheDir(),"logcat.txt");
            // Below the size limit, any earlier logcat process is stopped first so that only one
            // writer uses the file. At or above the limit the file is deleted instead, and a later
            // call starts a new one.
            if(systemLog.length()<28800000){//檔案未超過上限時繼續寫入,否則刪除
                try {
                    if(logcatProcess!=null){
                        logcatProcess.destroy();
                    }
                    logcatProcess=Runtime.getRuntime().exec("logcat -f "+systemLog.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                new File(context.getExternalCacheDir(),"logcat.txt").delete();
            }
        }
    }
}
