/*
 * Fetches the event list of one device with an authorised GET and turns the returned JSON array
 * into NotifiEvent objects. HttpStart sets HaveResult so a response is expected, registers
 * commData with AddHttp and runs the base HttpStart. GetData then reads commResult.JArrayResult.
 * While parsing, it collects each event's DeviceEventId and passes them to
 * MainActivity.StaticData.ClearNotifiEventIcon for that device.
 */
package com.braredex.notifisystem.OOB.CloudRepository.EventList;

import android.content.Context;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotifiEvent;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.HttpsBasis;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetNotifiEvents extends HttpsBasis {
    Token mToken;
    int DeviceID;
    public GetNotifiEvents(Token pToken, int pDeviceID){
        mToken=pToken;
        DeviceID=pDeviceID;
    }
    @Override
    public void HttpStart(IHttps httpResult,Context pContext) {
        // The numeric device id is sent under the DeviceKey query name.
        commData.Command="/api/event/QueryEvent?DeviceKey="+DeviceID;
        commData.RequestMethod="GET";
        commData.Property.add("Content-Type");
        commData.Property.add("application/json");
        commData.Property.add("Authorization");
        commData.Property.add("Bearer "+mToken.access_token);
        commData.Parameters=null;
        commData.HaveResult=true;
        AddHttp(commData,commResult,httpResult,pContext);
        super.HttpStart(httpResult,pContext);
    }
    public ArrayList<NotifiEvent> GetData(){
        try{
            JSONArray EResult=commResult.JArrayResult;
            ArrayList<NotifiEvent> TResult=new ArrayList<>();
            ArrayList<String> EKeys=new ArrayList<>();
            // Events keep the array's order, and EKeys holds their ids as strings in that same
            // order.
            for(int i=0;i<EResult.length();i++){
                NotifiEvent aEvent=new NotifiEvent(DeviceID,EResult.getJSONObject(i));
                TResult.add(aEvent);
                EKeys.add(aEvent.DeviceEventId+"");
            }
            MainActivity.StaticData.ClearNotifiEventIcon(DeviceID+"",EKeys);
            return TResult;
        }catch (JSONException ex){
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }
}
