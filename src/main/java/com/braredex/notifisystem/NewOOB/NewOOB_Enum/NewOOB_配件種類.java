package com.braredex.notifisystem.NewOOB.NewOOB_Enum;

/**
 *  配件種類
 */
public enum NewOOB_u914du4ef6u7a2eu985e {
    Doorbell,
    PIR,
    Lock,
    Shake,
    /**
     * UnKnown is declared last here, so its ordinal is 4.
     */
    UnKnown
}
