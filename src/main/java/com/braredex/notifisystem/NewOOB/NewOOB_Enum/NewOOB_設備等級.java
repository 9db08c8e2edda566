/*
 * Lists four device tiers: free trial, upgrade, premium, premium trial.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Enum;

/**
 *  設備 等級類型
 */
public enum NewOOB_設備等級 {
    FreeTrial,
    Upgrade,
    Premium,
    PremiumTrial
}
