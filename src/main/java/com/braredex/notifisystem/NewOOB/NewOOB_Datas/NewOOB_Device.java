/*
 * Models one device from the cloud's device JSON and acts on it through NewOOB_Https_Methodes. The
 * constructor maps the JSON into public fields and hands the nested DeviceStatus and Accessories
 * blocks to NewOOB_DeviceStatus and NewOOB_Accessory. The Master or Guest role decides which
 * identifier later calls use. Settings and events are fetched on request into the Setting and
 * Events fields, and the clear methods reset these to null. 檢查畫面上是否有不同 compares two instances to
 * tell whether any shown value changed, and results go back through
 * NewOOB_Action.result(exception, value).
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braredex.notifisystem.NewOOB.NewOOB_Enum.NewOOB_與設備通訊;
import com.braredex.notifisystem.NewOOB.NewOOB_Enum.NewOOB_設備所屬使用者類型;
import com.braredex.notifisystem.NewOOB.NewOOB_Enum.NewOOB_設備權限;
import com.braredex.notifisystem.NewOOB.NewOOB_Enum.NewOOB_設備種類;
import com.braredex.notifisystem.NewOOB.NewOOB_Enum.NewOOB_設備等級;
import com.braredex.notifisystem.NewOOB.NewOOB_Error.NewOOB_DeviceError;
import com.braredex.notifisystem.NewOOB.NewOOB_Error.NewOOB_unKnown;
import com.braredex.notifisystem.NewOOB.NewOOB_Interface.NewOOB_Action;
import com.braredex.notifisystem.NewOOB.NewOOB_Methodes.NewOOB_Https_Methodes;
import com.braredex.notifisystem.NewOOB.NewOOB_Tools.NewOOB_File_Tools;
import com.braredex.notifisystem.NewOOB.NewOOB_User;
import com.braredex.notifisystem.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOOB_Device {
    /*--來源1--*/

    public String 設備唯一辨識碼;

    public String 設備的sipAccount;

    public int 設備在該Account的雲端編號;  //(其它與雲端溝通(事件)時，所需的編號)

    public String 設備名稱;  //外觀名稱

    public NewOOB_設備所屬使用者類型 設備所屬使用者類型;  //master,guest->歸屬於某人

    public NewOOB_ImageInfo 設備圖片資訊;

    public NewOOB_設備等級 設備等級;



    /*--來源2--*/

    public boolean 設備是否失聯;

    public boolean 設備是否正在更新中;

    public boolean 設備是否開啟自動更新;

    public String 設備上網網路ssid;

    public NewOOB_設備種類 設備種類;

    public NewOOB_設備權限 設備權限;

    /**
     * Stays unknown unless the DeviceStatus block reports IotMessageFlag true, in which case it
     * becomes iothub.
     */
    public NewOOB_與設備通訊 設備通訊 = NewOOB_與設備通訊.unknown;

    public boolean 設備是否開啟移動偵測;

    public boolean 設備靜音狀態;

    public NewOOB_DeviceStatus 設備硬體資訊;




    /*---來源3--*/
    public List<NewOOB_Accessory> Accessorys;




    public NewOOB_Device(JSONObject jsonObject){

        // One try wraps every read, so the first JSONException skips all later fields, for example
        // getBoolean on a missing MuteFlag for a Master device. Those fields then keep their
        // defaults and Accessorys stays null.
        try {

            if (!jsonObject.isNull("RelationshipType")) {
                String temp = jsonObject.getString("RelationshipType");
                if(temp.equals("Master")) {

                    設備所屬使用者類型 = NewOOB_設備所屬使用者類型.Master;

                    if (!jsonObject.isNull("DeviceKey")) {設備唯一辨識碼 = jsonObject.getString("DeviceKey");}

                    if (!jsonObject.isNull("SSID")) {設備上網網路ssid = jsonObject.getString("SSID");}

                    設備靜音狀態 = jsonObject.getBoolean("MuteFlag");

                }else if (temp.equals("Guest")){

                    設備所屬使用者類型 = NewOOB_設備所屬使用者類型.Guest;

                    // Guest records carry no device key or SSID, which makes 取得設定資料 and 取得事件資料
                    // answer NewOOB_unKnown for them.
                    設備唯一辨識碼 = null;
                    設備上網網路ssid = null;

                }
            }

            // The icon info is built only when all three keys are present. The download location
            // comes from DeviceDisplayIcon, and the checksum serves as the image name, which
            // becomes part of the cached file name.
            if (!jsonObject.isNull("DeviceDisplayIcon")&&!jsonObject.isNull("DeviceIconChecksum")&&!jsonObject.isNull("IsDefaultIcon"))
                設備圖片資訊 = new NewOOB_ImageInfo(
                        jsonObject.getString("DeviceDisplayIcon"),
                        jsonObject.getString("DeviceIconChecksum"),
                        jsonObject.getBoolean("IsDefaultIcon"));




            if (!jsonObject.isNull("DeviceId"))設備在該Account的雲端編號 = jsonObject.getInt("DeviceId");

            if (!jsonObject.isNull("SipUsername"))設備的sipAccount = jsonObject.getString("SipUsername");

            // Any other DeviceType text leaves 設備種類 null, which the image method reports as a
            // NewOOB_DeviceError for default icons.
            if (!jsonObject.isNull("DeviceType")){
                String temp = jsonObject.getString("DeviceType");
                if (temp.equals("Notifi Video")){
                    設備種類 = NewOOB_設備種類.Video;
                }else if (temp.equals("Notifi Alert")){
                    設備種類 = NewOOB_設備種類.Alert;
                }
            }

            // Unmatched ServiceType text leaves 設備權限 null.
            if (!jsonObject.isNull("ServiceType")){
                String temp = jsonObject.getString("ServiceType");
                if (temp.equals("Premium")){
                    設備權限 = NewOOB_設備權限.Premium;
                }else if (temp.equals("Standard")){
                    設備權限 = NewOOB_設備權限.Standard;
                }
            }

            // A StatusRenewal of 10 or more marks the device as lost: 12.5 gives true and 9.9
            // gives false.
            if (!jsonObject.isNull("StatusRenewal")) 設備是否失聯 = jsonObject.getDouble("StatusRenewal")>=10;

            if (!jsonObject.isNull("FirmwareUpgrade"))設備是否正在更新中 = jsonObject.getBoolean("FirmwareUpgrade");

            if (!jsonObject.isNull("FwUpAutoFlag"))設備是否開啟自動更新 = jsonObject.getBoolean("FwUpAutoFlag");

            // Unmatched ServiceOption text leaves 設備等級 null.
            if (!jsonObject.isNull("ServiceOption")){
                String temp = jsonObject.getString("ServiceOption");
                if (temp.equals("Free Trial")){
                    設備等級 = NewOOB_設備等級.FreeTrial;
                }else if (temp.equals("Upgrade")){
                    設備等級 = NewOOB_設備等級.Upgrade;
                }else if (temp.equals("Premium")){
                    設備等級 = NewOOB_設備等級.Premium;
                }else if (temp.equals("Premium Trial")){
                    設備等級 = NewOOB_設備等級.PremiumTrial;
                }
            }


            if (!jsonObject.isNull("DeviceStatus")) {
                設備硬體資訊 = new NewOOB_DeviceStatus(jsonObject.getJSONObject("DeviceStatus"));

                if (設備硬體資訊.IotMessageFlag) 設備通訊 = NewOOB_與設備通訊.iothub;

                設備是否開啟移動偵測 = 設備硬體資訊.MdzSettingFlag;

            }else 設備硬體資訊 = null;


            // Runs after DeviceId is read, so each accessory receives the device's cloud number.
            // An absent key still yields an empty list.
            if (!jsonObject.isNull("Accessories")){

                Accessorys = new ArrayList<>();
                JSONArray jSONArray_temp = jsonObject.getJSONArray("Accessories");
                for (int n = 0 ; n < jSONArray_temp.length() ;n++)  Accessorys.add(new NewOOB_Accessory(設備在該Account的雲端編號,jSONArray_temp.getJSONObject(n)));

            }else {Accessorys = new ArrayList<>();}

        } catch (JSONException e) {
            e.printStackTrace();
        }




    }



    /**
     * Returns true as soon as any field shown on screen differs. A null 設備名稱 or 設備圖片資訊 equals
     * only null. Accessories are compared by index, so a reordered list counts as different.
     */
    public boolean 檢查畫面上是否有不同(NewOOB_Device ButtomUiDevoce){
        if (!Objects.equals(設備名稱, ButtomUiDevoce.設備名稱))return true;

        // Differs when only one side has image info. Past this check both sides are null or both
        // are non-null, so the field reads below run only when both exist.
        if ((設備圖片資訊==null)!=(ButtomUiDevoce.設備圖片資訊==null))return true;

        if (設備圖片資訊!=null&&!設備圖片資訊.圖片名稱.equals(ButtomUiDevoce.設備圖片資訊.圖片名稱))return true;

        if (設備圖片資訊!=null&&!設備圖片資訊.圖片下載位置.equals(ButtomUiDevoce.設備圖片資訊.圖片下載位置))return true;

        if (設備圖片資訊!=null&&!設備圖片資訊.是否使用預設圖片==ButtomUiDevoce.設備圖片資訊.是否使用預設圖片)return true;

        // The expression !a==b parses as (!a)==b, which is true exactly when the two flags differ;
        // the same form is used for the image flag, update and mute checks.
        if (!設備是否失聯==ButtomUiDevoce.設備是否失聯)return true;

        if (!設備是否正在更新中==ButtomUiDevoce.設備是否正在更新中)return true;

        if (!設備靜音狀態==ButtomUiDevoce.設備靜音狀態)return true;

        // A null list here against a non-null one counts as different. When both lists exist,
        // their sizes must match before the per-index accessory checks run.
        if (Accessorys==null&&ButtomUiDevoce.Accessorys!=null)return true;

        if (Accessorys!=null&&ButtomUiDevoce.Accessorys!=null){

            if (Accessorys.size()!=ButtomUiDevoce.Accessorys.size()) return true;

            for (int n = 0 ; n < Accessorys.size() ; n++)
                if (Accessorys.get(n).檢查畫面上是否有不同(ButtomUiDevoce.Accessorys.get(n))) return true;

        }

        return false;
    }






    public void 設備靜音簡易設定(Context context,boolean 想設定成的模式,NewOOB_Action Action){
    }


    /**
     * Master devices are cancelled by their device key and Guest devices by their cloud number
     * sent as a decimal string, so 42 becomes "42". A missing role yields NewOOB_unKnown and sends
     * no request.
     */
    public void 刪除設備(Context context,NewOOB_User nowUser ,NewOOB_Action action){

        if (設備所屬使用者類型==null){action.result(new NewOOB_unKnown(),null); return;}

        switch (設備所屬使用者類型){

            case Master:
                NewOOB_Https_Methodes.PrimaryCancelDevice(context,設備唯一辨識碼,action);
                break;

            case Guest:
                NewOOB_Https_Methodes.GuestCancelDevice(context,"" + 設備在該Account的雲端編號 ,action);
                break;

            default:  action.result(new NewOOB_unKnown(),null); break;
        }

    }






    /**
     * Needs a non-empty device key. On success the result is stored in Setting, and the callback
     * only gets the exception, which is null on success, so callers read Setting afterwards. On
     * failure Setting keeps its previous value.
     */
    public void 取得設定資料(Context context, NewOOB_Action Action){
        if (設備唯一辨識碼==null||設備唯一辨識碼.equals(""))Action.result(new NewOOB_unKnown(),null);
        else {
            NewOOB_Https_Methodes.requestDeviceSetting(context, 設備唯一辨識碼, new NewOOB_Action<NewOOB_Setting>() {
                public void result(Exception exception, NewOOB_Setting Something){
                    if (exception==null)Setting = Something;
                    Action.result(exception,null);
                }
            });
        }
    }

    public NewOOB_Setting Setting ;
    public void 清除設定資料(){
        Setting = null;
    }

    public List<NewOOB_Event> Events;
    /**
     * Checks the device key but requests events by cloud number. As with 取得設定資料, success replaces
     * Events and the callback carries no list.
     */
    public void 取得事件資料(Context context, NewOOB_Action Action){
        if (設備唯一辨識碼==null||設備唯一辨識碼.equals(""))Action.result(new NewOOB_unKnown(),null);
        else {
            NewOOB_Https_Methodes.requestNotifiEvents(context, 設備在該Account的雲端編號, new NewOOB_Action<ArrayList<NewOOB_Event>>() {
                public void result(Exception exception, ArrayList<NewOOB_Event> Something) {
                    if (exception == null) Events = Something;
                    Action.result(exception, null);
                }
            });
        }
    }

    public void 清除事件資料(){
        Events = null;
    }





    /**
     * Every branch calls Action exactly once before returning. Default icons come from bundled
     * drawables chosen by device kind. Otherwise the app-stored file "_<cloud number>_S_<image
     * name>" is tried first, for example "_42_S_abc" for number 42 and name abc.
     */
    public void 從手機拿沒有時則下載並顯示的圖片(final Context context, final NewOOB_Action<Bitmap> Action){
        if (設備圖片資訊==null){Action.result(new NewOOB_unKnown(),null); return;}
        if (設備圖片資訊.是否使用預設圖片){

            if (設備種類==null){Action.result(new NewOOB_DeviceError("預設卻是未知的設備種類"),null); return;}
            switch (設備種類){
                case Alert: Action.result(null,BitmapFactory.decodeResource(context.getResources(),R.drawable.default_alert)); break;
                case Video: Action.result(null,BitmapFactory.decodeResource(context.getResources(),R.drawable.default_video)); break;
                default: Action.result(new NewOOB_DeviceError("預設卻是未知的設備種類"),null); break;
            }

        }else {

            Bitmap tempBitmap = NewOOB_File_Tools.LoadPicInApp(context,"_"+設備在該Account的雲端編號+"_"+"S_"+設備圖片資訊.圖片名稱);
            if (tempBitmap==null){
                // With no stored copy, forwards whatever NewOOB_File_Tools.doInBackground returns
                // for the download location, always with a null exception.
                Action.result(null,NewOOB_File_Tools.doInBackground(context,設備圖片資訊.圖片下載位置));

            }else Action.result(null,tempBitmap);
        }
    }

}
