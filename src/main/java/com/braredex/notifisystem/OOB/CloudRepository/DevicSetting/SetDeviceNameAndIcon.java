/*
 * Sends a device's name and icon to the cloud service as a JSON PUT body, authorised by the stored
 * bearer token. The constructor only stores its arguments. HttpStart fills the inherited commData
 * with endpoint, headers and body, hands commData, commResult and the callback to AddHttp, then
 * calls the base HttpStart. The icon is PNG-compressed and Base64-encoded into the body, and a
 * failure there reports false through the callback without sending.
 */
package com.braredex.notifisystem.OOB.CloudRepository.DevicSetting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;
import com.braredex.notifisystem.OOB.CloudRepository.StringWorkMethodes;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetDeviceNameAndIcon extends HttpsBasis {

    Token mToken;
    int DeviceId;
    String DeviceName;
    Bitmap DeviceIcon;
    public SetDeviceNameAndIcon(Token pToken,int pDeviceId,String pDeviceName,Bitmap pDeviceIcon){
        mToken=pToken;
        DeviceId=pDeviceId;
        DeviceName=pDeviceName;
        DeviceIcon=pDeviceIcon;
    }
    @Override
    public void HttpStart(final IHttps httpResult, final Context pContext) {
        commData.Command="/api/device/SetNameAndIcon";
        commData.RequestMethod="PUT";
        // Headers are added as consecutive name-then-value entries, so each pair must stay
        // adjacent and in this order.
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");
        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);
        commData.Property.add("Accept");
        commData.Property.add("application/json");
        try{
            Bitmap bmp = DeviceIcon;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();//建立串流
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);//將圖片壓縮到串流中
            byte[] bai= bos.toByteArray();
            // NO_WRAP keeps the Base64 text on one line so it fits in a single JSON string value.
            String IconText=Base64.encodeToString(bai,Base64.NO_WRAP);
            Map<String,Object> ad=new HashMap<>();
            ad.put("DeviceId",DeviceId);
            // A null name leaves the DeviceName key out of the body, so only the id and the icon
            // are sent.
            if(null!=DeviceName) {
                ad.put("DeviceName", StringWorkMethodes.URLCheck(DeviceName));
            }
            ad.put("DeviceIcon", IconText);
            JSONObject FinalResult=new JSONObject(ad);
            commData.Parameters=FinalResult+"";
        }catch (Exception ex){
            commResult.ErrorResult="圖片有錯誤";
            httpResult.OnResult(false);
            return;
        }
        commData.HaveResult=false;
        AddHttp(commData,commResult,httpResult,pContext);
        super.HttpStart(httpResult,pContext);
    }
}
