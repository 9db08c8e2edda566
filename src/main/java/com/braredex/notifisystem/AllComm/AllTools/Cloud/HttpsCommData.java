/*
 * Implements IHttpsCommData, the request description that IHttps.Send receives. The description
 * holds a parameters string, a property string list, a command, a request method and a HaveResult
 * flag, each exposed through a getter and a setter.
 */
package com.braredex.notifisystem.AllComm.AllTools.Cloud;

import java.util.ArrayList;

public class HttpsCommData implements IHttpsCommData {
    @Override
    public String GetParameters() {
        return null;
    }

    @Override
    public void SetParameters(String Parameters) {

    }

    @Override
    public ArrayList<String> GetProperty() {
        return null;
    }

    @Override
    public void SetProperty(ArrayList<String> Property) {

    }

    @Override
    public String GetCommand() {
        return null;
    }

    @Override
    public void SetCommand(String Command) {

    }

    @Override
    public String GetRequestMethod() {
        return null;
    }

    @Override
    public void SetRequestMethod(String RequestMethod) {

    }

    @Override
    public boolean GetHaveResult() {
        return false;
    }

    @Override
    public void SetHaveResult(boolean HaveResult) {

    }
}
