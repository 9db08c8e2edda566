/*
 * Holds one accessory attached to a cloud device. It is built from a server JSON object plus the
 * parent device found in NewOOB_User's device list. The constructor fills in whichever keys are
 * present. The image methods download or load the accessory icon under a file name built from the
 * device and accessory numbers, and the compare method tells whether a newer record would change
 * what is shown. The remaining methods pass delete and tune commands to the device channel, and
 * name or icon changes to the HTTPS layer.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braredex.notifisystem.NewOOB.NewOOB_Enum.NewOOB_配件種類;
import com.braredex.notifisystem.NewOOB.NewOOB_Error.NewOOB_DeviceError;
import com.braredex.notifisystem.NewOOB.NewOOB_Interface.NewOOB_Action;
import com.braredex.notifisystem.NewOOB.NewOOB_Methodes.NewOOB_DeviceCommunication_Methodes;
import com.braredex.notifisystem.NewOOB.NewOOB_Methodes.NewOOB_Https_Methodes;
import com.braredex.notifisystem.NewOOB.NewOOB_Tools.NewOOB_File_Tools;
import com.braredex.notifisystem.NewOOB.NewOOB_Tools.NewOOB_String;
import com.braredex.notifisystem.NewOOB.NewOOB_User;
import com.braredex.notifisystem.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * 配件資料
 */
public class NewOOB_Accessory {
    /**
     * 配件圖片資訊
     * "IsDefaultIcon"
     * "AccessoryChecksum"
     * "AccessoryIcon"
     */
    public NewOOB_ImageInfo 配件圖片資訊;
    /**
     * 配件音樂編號
     * "AccessoryTune"
     */
    public int 配件音樂編號;
    /**
     * 設備的sip帳號
     */
    public String 設備的sip帳號;
    /**
     * 配件隸屬的設備雲端編號
     */
    public int 配件在該帳號該設備的設備雲端編號;
    /**
     * 配件隸屬的設備唯一辨識碼
     */
    public String 配件的設備的唯一辨識碼;
    /**
     * 配件在該設備裡的配件編號
     * "AccessoryId"
     */
    public int 配件在該帳號該設備的配件雲端編號;
    /**
     * 配件名字
     * "AccessoryName"
     */
    public String 配件名稱;
    /**
     * 配件種類
     * "AccessoryType"
     */
    public NewOOB_配件種類 配件種類;
    /**
     * 配件唯一辨識碼
     * "AccessoryKey"
     */
    public String 配件唯一辨識碼;

    /**
     * NewOOB_User.Devices must already hold a device with this cloud number, because its sip
     * account and unique ID are read straight from the lookup result. Each key is read only when
     * present and not JSON null. A JSONException stops parsing, so fields before the failing key
     * keep their values and later ones stay at their defaults.
     */
    public NewOOB_Accessory(int 雲端設備編號, JSONObject jsonObject) {
        NewOOB_Device device = NewOOB_User.getDevice(雲端設備編號);
        配件在該帳號該設備的設備雲端編號=雲端設備編號;
        設備的sip帳號=device.設備的sipAccount;
        配件的設備的唯一辨識碼=device.設備唯一辨識碼;
        try {
            if (!jsonObject.isNull("AccessoryTune")) {
                配件音樂編號 = jsonObject.getInt("AccessoryTune");
                // The raw cloud tune number is replaced by the local one, so a cloud value of 14
                // is stored as 0.
                配件音樂編號 = changAccessoryTune(配件音樂編號);
            }
            // Image info is created only when all three keys are present. If any one is missing
            // the field stays null, and the image method then treats the accessory as using a
            // default icon.
            if (!jsonObject.isNull("IsDefaultIcon") &&!jsonObject.isNull("AccessoryChecksum") &&
                    !jsonObject.isNull("AccessoryIcon")) {
                配件圖片資訊 = new NewOOB_ImageInfo(jsonObject.getString("AccessoryIcon"),
                        jsonObject.getString("AccessoryChecksum"),
                        jsonObject.getBoolean("IsDefaultIcon"));
            }
            if (!jsonObject.isNull("AccessoryId")) {
                配件在該帳號該設備的配件雲端編號 = jsonObject.getInt("AccessoryId");
            }
            if (!jsonObject.isNull("AccessoryName")) {
                配件名稱 = jsonObject.getString("AccessoryName");
            }
            if (!jsonObject.isNull("AccessoryType")) {
                String type=jsonObject.getString("AccessoryType");
                // Matching uses contains and checks the words in this order, so the first listed
                // word found in the string wins. A type string with none of the four words leaves
                // the kind null.
                if(type.contains("Doorbell")){
                    配件種類= NewOOB_配件種類.Doorbell;
                }else if(type.contains("PIR")){
                    配件種類= NewOOB_配件種類.PIR;
                }else if(type.contains("Lock")){
                    配件種類= NewOOB_配件種類.Lock;
                }else if(type.contains("Shake")){
                    配件種類= NewOOB_配件種類.Shake;
                }
            }
            if (!jsonObject.isNull("AccessoryKey")) {
                配件唯一辨識碼 = jsonObject.getString("AccessoryKey");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 開始下載配件圖片
     * 在app資料夾的檔名為 "_" + 設備雲端編號
     * + "_A_" + 配件雲端編號
     * + "_" + 圖片名稱
     */
    public void 下載該設備的圖片(Context context) {
        //不使用預設圖片時才下載
        if (配件圖片資訊!=null&&配件圖片資訊.圖片名稱!=null&&!配件圖片資訊.是否使用預設圖片){
            //下載檔案
            NewOOB_File_Tools.AddHttp(context,
                    "_" + 配件在該帳號該設備的設備雲端編號
                    +"_A_"
                    + 配件在該帳號該設備的配件雲端編號
                    +"_"
                    + 配件圖片資訊.圖片名稱,
                    配件圖片資訊.圖片下載位置);
        }
    }

    /**
     * 從手機拿沒有時則下載並顯示的圖片
     */
    public void 從手機拿沒有時則下載並顯示的圖片(Context context, NewOOB_Action<Bitmap> action) {
        //使用預設圖片時依配件種類回傳
        if (配件圖片資訊 == null || 配件圖片資訊.是否使用預設圖片) {
            // A null kind comes from a type string the constructor did not recognize, so it is
            // reported through the callback as an error with no bitmap.
            if (配件種類 == null) {
                action.result(new NewOOB_DeviceError("預設卻是未知的配件種類"),null);
                return;
            }
            // Each known kind decodes its bundled default drawable synchronously and hands it to
            // the callback with no error.
            switch (配件種類){
                case Doorbell:
                    action.result(null,
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.default_doorbell));
                    break;
                case PIR:
                    action.result(null,
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.default_pir_sensor));
                    break;
                case Lock:
                    action.result(null,
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.default_lock_sensor));
                    break;
                case Shake:
                    action.result(null,
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.default_shake_sensor));
                    break;
                default:
                    action.result(new NewOOB_DeviceError("預設卻是未知的配件種類"),null);
            }
        } else {
            // This name must match the one built when downloading. For example, device 3,
            // accessory 5 and image name a.png give _3_A_5_a.png.
            Bitmap bitmap = NewOOB_File_Tools.LoadPicInApp(context,
                    "_" + 配件在該帳號該設備的設備雲端編號
                            +"_A_"
                            + 配件在該帳號該設備的配件雲端編號
                            +"_"
                            + 配件圖片資訊.圖片名稱);
            // When no local file exists, the image is fetched from the download address instead.
            // Whatever that call returns, null included, is passed on without an error.
            if (bitmap == null) {
                //圖片不存在於本機,從網址下載
                action.result(null,
                        NewOOB_File_Tools.doInBackground(context, 配件圖片資訊.圖片下載位置));
            } else {
                //在本機的app裡拿到圖片了
                action.result(null, bitmap);
            }
        }
    }

    /**
     * 檢查畫面上是否有不同,有不同回傳true
     */
    public boolean 檢查畫面上是否有不同(NewOOB_Accessory 新訊息) {
        // Returns true at the first difference found, checking in this order: name, presence of
        // image info, image name, download address and default flag.
        if (!Objects.equals(配件名稱, 新訊息.配件名稱)) {
            //名字改變的話就回傳
            return true;
        }
        if (配件圖片資訊 == null || 新訊息.配件圖片資訊 == null) {
            // When either side has no image info, this is a reference comparison: both null counts
            // as unchanged, and exactly one null counts as changed.
            return 配件圖片資訊 != 新訊息.配件圖片資訊;
        }
        if (!Objects.equals(配件圖片資訊.圖片名稱, 新訊息.配件圖片資訊.圖片名稱)) {
            //圖片改變的話就回傳
            return true;
        }
        if (!Objects.equals(配件圖片資訊.圖片下載位置, 新訊息.配件圖片資訊.圖片下載位置)) {
            //圖片位置改變的話就回傳
            return true;
        }
        // Reaching this point means the name, image name and address all match, so only the
        // default-icon flag can still differ.
        if(配件圖片資訊.是否使用預設圖片==新訊息.配件圖片資訊.是否使用預設圖片){
            //是否使用預設圖片相同,沒有不同
            return false;
        }
        return true;
    }

    /**
     * 刪除設備Accessory
     */
    public void 刪除配件(Context context, int 雲端設備編號, String 設備配件編號, NewOOB_Action action) {
        // Sends the command text "de" followed by the accessory number to the device looked up by
        // its cloud number. The result arrives through the callback.
        NewOOB_DeviceCommunication_Methodes.send(context, NewOOB_User.getDevice(雲端設備編號), "de" + 設備配件編號, action);
    }

    /**
     * 修改設備Accessory的音樂
     */
    public void 修改音樂(Context context, int 雲端設備編號, String 設備配件編號, int 音樂代號, NewOOB_Action action) {
        // The command is "st", then the accessory number, a colon and the tune code formatted by
        // NewOOB_String.X10.
        NewOOB_DeviceCommunication_Methodes.send(context, NewOOB_User.getDevice(雲端設備編號), "st" + 設備配件編號 + ":" + NewOOB_String.X10(音樂代號), action);
    }

    /**
     * 播放設備Accessory設定之聲音
     */
    public void 播放音樂(Context context, int 雲端設備編號, String 設備配件編號, int 音樂代號, NewOOB_Action action) {
        // Same format as the tune change, but with the "pt" prefix.
        NewOOB_DeviceCommunication_Methodes.send(context, NewOOB_User.getDevice(雲端設備編號), "pt" + 設備配件編號 + ":" + NewOOB_String.X10(音樂代號), action);
    }

    /**
     * 修改配件在該設備名字
     */
    public void 修改名稱(Context context, int 雲端設備編號, String 名字及連結, int 該設備在該帳號的雲端編號, NewOOB_Action action) {
        // Passes the new text in the name slot with a null icon, so only the name is sent. The
        // device's account number goes before the cloud device number.
        NewOOB_Https_Methodes.AccessorySetNameAndIcon(context, 該設備在該帳號的雲端編號, 雲端設備編號, 名字及連結, null, action);
    }

    /**
     * 修改配件圖片連結
     */
    public void 修改圖片(Context context, int 雲端設備編號, String 名字及連結, int 該設備在該帳號的雲端編號, NewOOB_Action action) {
        // Same server call as the name change with the roles swapped: the text goes in the icon
        // slot and the name slot is null.
        NewOOB_Https_Methodes.AccessorySetNameAndIcon(context, 該設備在該帳號的雲端編號, 雲端設備編號, null, 名字及連結, action);
    }

    /**
     * 將雲端的音樂編號轉換為本機的音樂編號
     */
    int changAccessoryTune(int CloudAccessoryTune) {
        // Maps each listed cloud tune number to a local one. For example, 0 becomes 4 and 7
        // becomes 15. Any value not listed, such as 16 or -1, becomes 0, the same as 14.
        if (CloudAccessoryTune == 14) {
            return 0;
        } else if (CloudAccessoryTune == 15) {
            return 1;
        } else if (CloudAccessoryTune == 12) {
            return 2;
        } else if (CloudAccessoryTune == 1) {
            return 3;
        } else if (CloudAccessoryTune == 0) {
            return 4;
        } else if (CloudAccessoryTune == 10) {
            return 5;
        } else if (CloudAccessoryTune == 8) {
            return 6;
        } else if (CloudAccessoryTune == 11) {
            return 7;
        } else if (CloudAccessoryTune == 13) {
            return 8;
        } else if (CloudAccessoryTune == 5) {
            return 9;
        } else if (CloudAccessoryTune == 9) {
            return 10;
        } else if (CloudAccessoryTune == 2) {
            return 11;
        } else if (CloudAccessoryTune == 3) {
            return 12;
        } else if (CloudAccessoryTune == 4) {
            return 13;
        } else if (CloudAccessoryTune == 6) {
            return 14;
        } else if (CloudAccessoryTune == 7) {
            return 15;
        } else {
            return 0;
        }
    }
}
