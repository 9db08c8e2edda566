/*
 * Holds one device unit parsed from a cloud JSON object, together with the accessories listed
 * under it, and answers questions about it from the parsed values. The JSON constructor reads keys
 * in a fixed order because later steps use earlier results: RelationshipType gates DeviceKey, SSID
 * and MuteFlag, SipUsername feeds the MacAddress fallback, and DeviceKey, DeviceId and SipUsername
 * are handed to every Accessory. After parsing, the device icon is cached through
 * MainActivity.StaticData. The firmware test bigof361 gates the three TuyaIndicator predicates,
 * and checkSetWifi compares WiFiChangeLog and SSID with values the caller passes in.
 */
package com.braredex.notifisystem.NotifiCloud;

import android.util.Log;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NewOOB.NewOOB_Enum.NewOOB_與設備通訊;
import com.braredex.notifisystem.NotifiSystemUtils.EncrypAES;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 從雲端 JSON 解析出的單元裝置資料，含其附屬配件
 */
public class NotifiSystem {


    public String RelationshipType;
    public String DeviceKey;
    public String SSID;
    public String DeviceIconChecksum;
    public int DeviceId;
    /**
     * 2 = 勸導, 3 = 強制, 4 = 轉換中（見 isPersuade/isForce/isConverting）
     */
    public int TuyaIndicator;
    public String SipUsername;
    public String NotifiCutOff; // 停止供應日期
    /**
     * 來源為 SipSearchKey，沒有時取 SipUsername 的 @ 前段
     */
    public String MacAddress;
    public String DeviceType;
    public String SipSearchKey;
    public String ServiceType;
    public double StatusRenewal;
    public boolean FirmwareUpgrade;
    public boolean ResolutionFlag;
    public boolean FwUpAutoFlag;
    public boolean IsDefaultIcon;
    public String ServiceOption;
    public String DeviceDisplayName;

    public boolean MuteSetting;       // 靜音設定
    /**
     * 單元裝置的圖示
     */
    public String DeviceDisplayIcon;
    /**
     * 單元裝置的配件的集合
     */
    public ArrayList<Accessory> Accessories = new ArrayList<>();     // NotifiSystem 有 Array of Accessory
    public DeviceStatus DeviceStatu;
    public NewOOB_與設備通訊 CommunicationMethod = NewOOB_與設備通訊.unknown;
    /**
     * Defaults to false when neither a DeviceStatus nor a top-level canMotionDetection key is
     * present.
     */
    public boolean canMotionDetection = false;
    public DeviceProfile DeviceProfile = null;
    /**
     * Null means the cloud sent no WiFiChangeLog; checkSetWifi chooses between its two modes on
     * this.
     */
    public String WiFiChangeLog = null;

    /**
     * StatusRenewal 達 10 以上時視為待刪除
     */
    public boolean isDel() {
        // Both constructors start StatusRenewal at 10, so an object built without a StatusRenewal
        // key counts as deleted; a parsed 9.5 gives false and 10.0 gives true.
        return StatusRenewal >= 10;
    }

    /**
     * 此為節點單元裝置 的預設建構式
     */
    public NotifiSystem() {

        MuteSetting = false;
        StatusRenewal = 10;
        FirmwareUpgrade = false;
        ResolutionFlag = Boolean.valueOf(false);
        FwUpAutoFlag = false;
        IsDefaultIcon = false;
        DeviceProfile = null;
        WiFiChangeLog = null;
    }

    /**
     * 此為節點單元裝置 的建構式，由雲端回傳的 JSON 解析
     */
    public NotifiSystem(JSONObject actJa) {

        MuteSetting = false;
        StatusRenewal = 10;
        FirmwareUpgrade = false;
        ResolutionFlag = Boolean.valueOf(false);
        FwUpAutoFlag = false;
        IsDefaultIcon = false;
        DeviceProfile = null;
        WiFiChangeLog = null;

        Log.d("從雲端取得資料", "NotifiSystem->->->->->:" + new String(EncrypAES.Encrytor(actJa.toString())));
        try {

            if (!actJa.isNull("DeviceProfile"))
                DeviceProfile = new DeviceProfile(actJa.getString("DeviceProfile"));

            // RelationshipType must be read before the Master test below; if the key is absent it
            // stays null and the else branch clears DeviceKey and SSID.
            if (!actJa.isNull("RelationshipType"))
                RelationshipType = actJa.getString("RelationshipType");
            if ("Master".equals(RelationshipType)) {                                                              // 只有 Master 會取得 DeviceKey、SSID 與靜音設定
                if (!actJa.isNull("DeviceKey"))
                    DeviceKey = actJa.getString("DeviceKey");
                if (!actJa.isNull("SSID"))
                    SSID = actJa.getString("SSID");
                if (!actJa.isNull("MuteFlag"))
                    MuteSetting = actJa.getBoolean("MuteFlag");
            } else {
                // Non-Master devices keep DeviceKey null, and that null is what each of their
                // accessories receives.
                DeviceKey = null;
                SSID = null;
            }

            if (!actJa.isNull("DeviceIconChecksum"))
                DeviceIconChecksum = actJa.getString("DeviceIconChecksum");                                 // 取得裝置現在上傳的圖標校驗碼
            if (!actJa.isNull("DeviceId"))
                DeviceId = actJa.getInt("DeviceId");
            if (!actJa.isNull("TuyaIndicator"))
                TuyaIndicator = actJa.getInt("TuyaIndicator");
            if (!actJa.isNull("SipUsername"))
                SipUsername = actJa.getString("SipUsername");
            if (!actJa.isNull("NotifiCutOff"))
                NotifiCutOff = actJa.getString("NotifiCutOff");
            // SipUsername is parsed just above so the fallback can use it: "abc123@host" gives
            // "abc123", and a name without @ is used whole. With neither key, MacAddress stays
            // null.
            if (!actJa.isNull("SipSearchKey"))
                MacAddress = actJa.getString("SipSearchKey");
            else if (SipUsername != null)
                MacAddress = SipUsername.split("@")[0];

            if (!actJa.isNull("DeviceType"))
                DeviceType = actJa.getString("DeviceType");

            if (!actJa.isNull("SipSearchKey"))
                SipSearchKey = actJa.getString("SipSearchKey");
            if (!actJa.isNull("ServiceType"))
                ServiceType = actJa.getString("ServiceType");
            if (!actJa.isNull("StatusRenewal"))
                StatusRenewal = actJa.getDouble("StatusRenewal");
            if (!actJa.isNull("FirmwareUpgrade"))
                FirmwareUpgrade = actJa.getBoolean("FirmwareUpgrade");
            if (!actJa.isNull("ResolutionFlag"))
                ResolutionFlag = actJa.getBoolean("ResolutionFlag");
            if (!actJa.isNull("FwUpAutoFlag"))
                FwUpAutoFlag = actJa.getBoolean("FwUpAutoFlag");
            if (!actJa.isNull("IsDefaultIcon"))
                IsDefaultIcon = actJa.getBoolean("IsDefaultIcon");
            if (!actJa.isNull("ServiceOption"))
                ServiceOption = actJa.getString("ServiceOption");
            if (!actJa.isNull("DeviceDisplayName"))
                DeviceDisplayName = actJa.getString("DeviceDisplayName");
            if (!actJa.isNull("DeviceDisplayIcon"))
                DeviceDisplayIcon = actJa.getString("DeviceDisplayIcon");

            if (actJa.isNull("DeviceStatus"))
                DeviceStatu = null;
            else {
                DeviceStatu = new DeviceStatus(actJa.getJSONObject("DeviceStatus"));

                // CommunicationMethod is only ever raised to iothub here; without the flag it
                // keeps its unknown default.
                if (DeviceStatu.IotMessageFlag)
                    CommunicationMethod = NewOOB_與設備通訊.iothub;

                canMotionDetection = DeviceStatu.MdzSettingFlag;
            }

            // Runs after the DeviceStatus block so an explicit top-level value overrides
            // MdzSettingFlag.
            if (!actJa.isNull("canMotionDetection"))
                canMotionDetection = actJa.getBoolean("canMotionDetection");

            if (!actJa.isNull("WiFiChangeLog"))
                WiFiChangeLog = actJa.getString("WiFiChangeLog");

            // The list is rebuilt on both branches, and the accessories get DeviceKey, DeviceId
            // and SipUsername as they stand after the parsing above.
            if (actJa.isNull("Accessories"))
                Accessories = new ArrayList<>();
            else {

                Accessories = new ArrayList<>();
                JSONArray Ja = actJa.getJSONArray("Accessories");
                for (int i = 0; i < Ja.length(); i++) {
                    Accessories.add(new Accessory(Ja.getJSONObject(i), DeviceKey, DeviceId, SipUsername));
                }
            }

            // 將裝置圖示快取到記憶體
            MainActivity.StaticData.SetPicInbackToRam("_" + DeviceId + "_S_" + DeviceIconChecksum, DeviceDisplayIcon);
        } catch (JSONException e) {
            // On a JSONException the remaining keys and the icon caching are skipped; fields read
            // before the failing key keep their parsed values and the rest keep the constructor
            // defaults.
            e.printStackTrace();
        }
    }

    public enum SetWifiResult {
        Success, Failure, unknown
    }

    /**
     * With no WiFiChangeLog, success is judged only by the stored SSID matching Inputssid. With
     * one, LastSsid must differ from WiFiChangeLog and contain '=', and the text after the first
     * '=' decides: "log=1" gives Success, "log=0" Failure, and "log=2" or "log=" unknown (split
     * drops the trailing empty part of "log=", leaving length 1).
     */
    public SetWifiResult checkSetWifi(String LastSsid, String Inputssid) {
        if (WiFiChangeLog == null) {                        // 沒有提供的狀況
            if (SSID != null && SSID.equals(Inputssid)) return SetWifiResult.Success;   // SSID
            else return SetWifiResult.unknown;
        } else {                                            // 有提供的狀況
            if (WiFiChangeLog.equals(LastSsid) || LastSsid == null ||
                    LastSsid.split("=").length <= 1)
                return SetWifiResult.unknown;               // 與以前一樣或接到的是 null

            String info = LastSsid.split("=")[1];
            if (info.equals("1")) return SetWifiResult.Success;
            if (info.equals("0")) return SetWifiResult.Failure;

            return SetWifiResult.unknown;                   // 接到的不是正常值
        }
    }

    /**
     * Null or empty input returns false even when this object's MacAddress is also null or empty;
     * matching is case-sensitive.
     */
    public boolean equalsMacAddress(String MacAddress) {
        if (MacAddress == null || MacAddress.equals(""))
            return false;
        return (this.MacAddress != null && this.MacAddress.equals(MacAddress));
    }

    /**
     * True when NotifiFwVersion is at least 3.6.1, compared part by part over the first three
     * dot-separated numbers: "3.6.1" and "3.7.0" pass, "3.6.0" and "2.9.9" fail, extra parts are
     * ignored, and a version with fewer than three parts such as "4.0" returns false. A missing
     * status or version also returns false.
     */
    public boolean bigof361() {
        if (DeviceStatu == null || DeviceStatu.NotifiFwVersion == null) return false;
        String[] FwValue = DeviceStatu.NotifiFwVersion.split("\\.");

        if (FwValue.length < 3) return false;   // 長度不符
        if (Integer.parseInt(FwValue[0]) > 3) return true;
        if (Integer.parseInt(FwValue[0]) < 3) return false;

        if (Integer.parseInt(FwValue[1]) > 6) return true;
        if (Integer.parseInt(FwValue[1]) < 6) return false;

        if (Integer.parseInt(FwValue[2]) >= 1) return true;

        return false;
    }

    /**
     * 勸導
     */
    public boolean isPersuade() {                           // 勸導
        // TuyaIndicator 2 only counts when bigof361() holds; on older firmware all three
        // predicates return false whatever the indicator value.
        return (bigof361() && TuyaIndicator == 2);
    }

    /**
     * 強制
     */
    public boolean isForce() {                              // 強制
        return (bigof361() && TuyaIndicator == 3);
    }

    public boolean isConverting() {                              // 轉換中
        return (bigof361() && TuyaIndicator == 4);
    }

    public String ForceDate() {                             // 強制的到期日
        // Returns the NotifiCutOff text exactly as received, or null when the cloud omitted it.
        return NotifiCutOff;
    }
}
