/*
 * Carries what HttpsAction receives: an org.json object or array result, an IsOk flag, and error
 * and message strings, each through a getter and setter pair.
 */
package com.braredex.notifisystem.AllComm.AllTools.Cloud;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IHttpsResultData {
    public JSONObject GetJResult();
    public void SetJResult( JSONObject JResult);
    public JSONArray GetJArrayResult();
    public void SetJArrayResult( JSONArray JArrayResult);
    public boolean GetIsOk();
    public void SetIsOk( boolean  IsOk);
    public String GetErrorResult();
    public void SetErrorResult( String ErrorResult);
    public String GetMessageResult();
    public void SetMessageResult( String MessageResult);

}
