/*
 * Represents one notification event built from the cloud's event JSON and tagged with the owning
 * device's cloud number. The constructor collects up to nine images and one video clip, plus read
 * state, source, time, type and event id. 刪除事件 and 背景下載顯示的圖片 use DeviceId and EventId to address
 * the event on the server and to name locally queued images. NewOOB_Device.取得事件資料 receives lists
 * of these events.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.braredex.notifisystem.NewOOB.NewOOB_Interface.NewOOB_Action;
import com.braredex.notifisystem.NewOOB.NewOOB_Methodes.NewOOB_Https_Methodes;
import com.braredex.notifisystem.NewOOB.NewOOB_Tools.NewOOB_File_Tools;
import com.braredex.notifisystem.NewOOB.NewOOB_User;
import com.braredex.notifisystem.NotifiSystemUtils.EncrypAES;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOOB_Event {

    public int EventId;
    public int DeviceId;

    public List<NewOOB_ImageInfo> 圖片;
    public NewOOB_Mp4VideoInfo 影片;

    public String 該事件來源;
    public String 事件時間;
    public String 事件種類;

    public boolean 該事件是否已被讀取過 = false;

    public NewOOB_Event(int DeviceId,JSONObject jsonObjectEvent){
        this.DeviceId = DeviceId;


        // Logs the output of EncrypAES.Encrytor for the event JSON, turned into a String, before
        // any field is read.
        Log.d("從雲端取得資料","NotifiEvent->->->->->:"+new String(EncrypAES.Encrytor(jsonObjectEvent.toString())));

        try {

            if (!jsonObjectEvent.isNull("ReadState"))該事件是否已被讀取過 = jsonObjectEvent.getBoolean("ReadState");



            圖片 = new ArrayList<>();

            // Checks ImageFile1 to ImageFile9. A slot counts only when its Name, Data and Url keys
            // are all non-null, and Data itself is not kept. Slots are independent, so 1 and 3 can
            // be kept while 2 is skipped.
            for (int k = 1 ; k < 10 ; k++){
                if (!jsonObjectEvent.isNull("ImageFile"+k+"Name")&&!jsonObjectEvent.isNull("ImageFile"+k+"Data")&&!jsonObjectEvent.isNull("ImageFile"+k+"Url"))
                    圖片.add(new NewOOB_ImageInfo(jsonObjectEvent.getString("ImageFile"+k+"Url"),jsonObjectEvent.getString("ImageFile"+k+"Name"),false));
            }


            // Created whenever parsing reaches this point, even when both video keys are missing,
            // so its fields may stay null.
            影片 = new NewOOB_Mp4VideoInfo();
            if (!jsonObjectEvent.isNull("VideoClipName"))影片.影片名稱 = jsonObjectEvent.getString("VideoClipName");
            if (!jsonObjectEvent.isNull("VideoClipUrl"))影片.影片下載位置 = jsonObjectEvent.getString("VideoClipUrl");

            if (!jsonObjectEvent.isNull("EventSource"))該事件來源 = jsonObjectEvent.getString("EventSource");

            if (!jsonObjectEvent.isNull("EventTime"))事件時間 = jsonObjectEvent.getString("EventTime");

            if (!jsonObjectEvent.isNull("EventType"))事件種類 = jsonObjectEvent.getString("EventType");

            if (!jsonObjectEvent.isNull("DeviceEventId"))EventId = jsonObjectEvent.getInt("DeviceEventId");

        }catch (JSONException e){
            e.printStackTrace();
        }

    }


    /**
     * EventId is 0 when DeviceEventId was absent from the JSON.
     */
    public void 刪除事件(Context context,NewOOB_User nowUser, NewOOB_Action action){
        NewOOB_Https_Methodes.DeleteEvent(context,DeviceId,EventId,action);

    }

    /**
     * Queues each named, non-default image with NewOOB_File_Tools.AddHttp under
     * "_<DeviceId>_E_<EventId>_<name>", for example "_42_E_7_abc". The action argument is not
     * called here.
     */
    public void 背景下載顯示的圖片(Context context,NewOOB_User nowUser, NewOOB_Action action){
        for (int n = 0 ; n < 圖片.size() ; n++){
            if (圖片.get(n).圖片名稱!=null&&!圖片.get(n).是否使用預設圖片) NewOOB_File_Tools.AddHttp(context,"_"+DeviceId+"_E_"+EventId+"_"+圖片.get(n).圖片名稱,圖片.get(n).圖片下載位置);
        }
    }


    public void 下載圖片影片到手機(Context context,NewOOB_User nowUser, NewOOB_Action action){

    }

    public void 從手機拿沒有時則下載並顯示的圖片(Context context, NewOOB_ImageInfo Image, NewOOB_Action<Bitmap> Action){

    }



}
