/*
 * Holds one device's settings as public fields. These cover mute options, video size, quality and
 * frame rate, doorbell volume, type and ring length, motion-detection area, level and auto-adjust,
 * update and mirroring flags, a list of push settings and a list of accounts. NewOOB_Device.取得設定資料
 * stores an instance in its Setting field. The methods share one shape: a Context, often the
 * current NewOOB_User and the device's cloud number, the new value where one applies, and a
 * NewOOB_Action for the outcome.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

import android.content.Context;

import com.braredex.notifisystem.NewOOB.NewOOB_Interface.NewOOB_Action;
import com.braredex.notifisystem.NewOOB.NewOOB_User;

import java.util.List;

import org.json.JSONObject;

public class NewOOB_Setting {

    public String 靜音資料;
    public boolean 靜音狀態;
    public boolean 靜音兩小時;
    public boolean 靜音平日;
    public boolean 靜音週末;



    public int 影像尺寸;
    public int 影像品質;
    public int ＦＰＳ;
    public int 設備門鈴音量;
    public int 門鈴種類;
    public int 響鈴秒數;

    public String 移動偵測範圍;
    public int 移動偵測等級;
    public boolean 是否開啟自動調整;





    public boolean 是否開啟自動更新;
    public boolean 鏡頭是否左右相反;
    public boolean 是否更新中;


    public List<NewOOB_NotifiSetting> 推播;
    public List<NewOOB_Account> 客戶;



    public NewOOB_Setting(JSONObject jsonObjectSetting){

    }




    public void 修改圖片(Context context, NewOOB_User nowUser, int 設備在該Accout的雲端編號,String 圖片名稱, NewOOB_Action nowAction){

    }



    public void 修改設備資料(Context context, NewOOB_User nowUser, int 設備在該Accout的雲端編號,String 設備名稱, NewOOB_Action nowAction){

    }

    public void 修改名稱(final Context context, NewOOB_User nowUser, final int 設備在該Accout的雲端編號,final String objectName, final NewOOB_Action mAction){

    }



    public void 修改推播資料(Context context, NewOOB_NotifiSetting 推播設定, NewOOB_Action nowAction){

    }



    public void 邀請更多使用者(final Context mContext,NewOOB_User 神,String 被邀請者信箱, NewOOB_Action nowAction){

    }



    public void 設備版本資訊顯示(NewOOB_User 神,int 設備在該Accout的雲端編號,NewOOB_Action<NewOOB_VersionInfo> mAction){


    }




    public void 新增配件(Context context,NewOOB_User nowUser ,int 設備在該Accout的雲端編號,NewOOB_Action nowAction){

    }



    public void 新增配件修改名稱(Context context,NewOOB_User nowUser ,int 設備在該Accout的雲端編號,String 配件名稱,NewOOB_Action nowAction){

    }

}
