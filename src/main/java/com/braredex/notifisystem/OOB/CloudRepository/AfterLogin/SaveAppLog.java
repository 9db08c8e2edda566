/*
 * Uploads a log payload, passed in as a ready string, by POST to the log host instead of the app
 * host. No Authorization header is sent, and no reply body is read.
 */
package com.braredex.notifisystem.OOB.CloudRepository.AfterLogin;

import android.content.Context;

import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

public class SaveAppLog extends HttpsBasis {
    String mdata;
    public SaveAppLog(String mdata){
        this.mdata=mdata;
    }

    @Override
    public void HttpStart(IHttps iHttps, Context context) {

        commData.Command="/StorageManagement/api/UploadPhoneLog";
        commData.RequestMethod="POST";
        commData.Property.add("Content-Type");commData.Property.add("application/json");
        commData.Parameters=mdata;
        commData.HaveResult=false;
        // Sever set to Log makes AddHttp use LogServer instead of Server().
        commData.Sever= SeverType.Log;
        AddHttp(commData,commResult,iHttps,context);
        super.HttpStart(iHttps,context);
    }
}
