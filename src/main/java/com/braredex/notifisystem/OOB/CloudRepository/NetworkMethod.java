/*
 * Forwards the network-availability check unchanged to NewOOB_Https_Tools.CanNetwork.
 */
package com.braredex.notifisystem.OOB.CloudRepository;

import android.content.Context;

import com.braredex.notifisystem.NewOOB.NewOOB_Tools.NewOOB_Https_Tools;

public class NetworkMethod {
    public static boolean CanNetwork(Context context){
        return NewOOB_Https_Tools.CanNetwork(context);
    }
}
