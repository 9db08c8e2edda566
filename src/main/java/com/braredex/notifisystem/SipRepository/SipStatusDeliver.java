/*
 * Singleton built lazily through a holder class whose static field starts on the first getInstance
 * call, and it forwards SIP status Messages to one listener at a time. Setting a listener replaces
 * the previous one, and messages that arrive with no listener are logged and dropped.
 */
package com.braredex.notifisystem.SipRepository;

import android.os.Message;
import android.util.Log;

public class SipStatusDeliver {
    public static SipStatusDeliver getInstance() {
        return StatuusDeliver.instance;
    }

    private SipStatusDeliver() {
    }

    private IStatusDeliver statusDeliver;
    public static final String tag = "SipStatusDeliver";

    public interface IStatusDeliver {
        void OnSipStatusChanged(Message message);
    }

    public void setStatusListener(IStatusDeliver statusDeliver) {
        this.statusDeliver = statusDeliver;
    }

    public void removeStatusListener() {
        this.statusDeliver = null;
    }

    public void notifyStatusChange(Message message) {
        if (statusDeliver != null) {
            statusDeliver.OnSipStatusChanged(message);
        } else {
            Log.d(tag, "statusDeliver is null but has message.");
        }
    }

    private static class StatuusDeliver {
        final private static SipStatusDeliver instance = new SipStatusDeliver();

    }

}
