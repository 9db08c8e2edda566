/*
 * Deletes one event of a device through a GET whose query carries DeviceId and EventId, authorised
 * by the bearer token. HttpStart sets commData, registers it with AddHttp, then runs the base
 * HttpStart, with HaveResult false.
 */
package com.braredex.notifisystem.OOB.CloudRepository.EventList;

import android.content.Context;

import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

public class DeleteEvente extends HttpsBasis {

    Token mToken;
    int DeviceId,EventId;
    public DeleteEvente(Token pToken,int pDeviceId,int pEventId){
        mToken=pToken;
        DeviceId=pDeviceId;
        EventId=pEventId;
    }

    @Override
    public void HttpStart(IHttps httpResult, Context pContext) {
        commData.Command="/api/event/DeleteEvent?DeviceId="+DeviceId+"&EventId="+EventId;
        commData.RequestMethod="GET";
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");
        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);
        // No body is sent, because both ids travel in the query string as plain integers.
        commData.Parameters=null;
        commData.HaveResult=false;
        AddHttp(commData,commResult,httpResult,pContext);
        super.HttpStart(httpResult,pContext);
    }
    /**
     * Package-private, and wraps whatever JSON commResult.JResult holds in a new Token.
     */
    Token GetData(){
        return new Token(commResult.JResult);
    }
}
