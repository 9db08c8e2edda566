/*
 * Plain holder for an HTTPS command: method, command, parameters, result flag, properties.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Tools;

import java.util.ArrayList;

public class NewOOB_HttpsComm {


    public String RequestMethod;
    public String Command;
    public String Parameters;
    public boolean HaveResult;

    public ArrayList<String> Property = new ArrayList<>();
}
