/*
 * Lists accessory kinds: doorbell, PIR, lock, shake, or unknown.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Enum;

/**
 *  配件種類
 */
public enum NewOOB_配件種類 {
    Doorbell,
    PIR,
    Lock,
    Shake,
    UnKnown
}
