/*
 * Groups the device setup steps: checking for the device's AP mode, listing the Wi-Fi networks it
 * sees as NewOOB_WifiInfo, and starting it with a NewOOB_SetUpData. Each step reports through a
 * NewOOB_Action.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

import android.content.Context;

import com.braredex.notifisystem.NewOOB.NewOOB_Interface.NewOOB_Action;

import java.util.List;

public class NewOOB_SetUp {



    public void 檢查是否是設備ＡＰ模式(Context context,NewOOB_Action nowAction){

    }

    public void 取的設備搜尋到的wifi清單(Context context,NewOOB_Action<List<NewOOB_WifiInfo>>Action){

    }

    public void 啟動設備(Context context,NewOOB_SetUpData SetupData, NewOOB_Action nowAction){

    }


}
