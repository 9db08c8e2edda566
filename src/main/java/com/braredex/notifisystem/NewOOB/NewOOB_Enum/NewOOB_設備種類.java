package com.braredex.notifisystem.NewOOB.NewOOB_Enum;

/**
 *  傳送設備種類
 */
public enum NewOOB_設備種類 {
    /**
     * When communication is unknown, send uses this type: Video goes to sip, Alert goes to https.
     */
    UnKnown,
    Alert,    // 設備警報器
    Video    // 設備攝影機
}
