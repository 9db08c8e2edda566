/*
 * Describes one request for IHttps.Send as getter and setter pairs: a parameters string, a
 * property string list, a command, a request method and a HaveResult flag.
 */
package com.braredex.notifisystem.AllComm.AllTools.Cloud;

import java.util.ArrayList;

public interface IHttpsCommData {

    public String GetParameters();
    public void SetParameters( String Parameters);

    public ArrayList<String> GetProperty();
    public void SetProperty( ArrayList<String> Property);
    public String GetCommand();
    public void SetCommand( String Command);
    public String GetRequestMethod();
    public void SetRequestMethod( String RequestMethod);
    public boolean GetHaveResult();
    public void SetHaveResult( boolean HaveResult);

}
