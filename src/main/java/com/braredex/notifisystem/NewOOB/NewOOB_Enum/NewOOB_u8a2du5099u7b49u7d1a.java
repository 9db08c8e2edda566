package com.braredex.notifisystem.NewOOB.NewOOB_Enum;

/**
 *  設備 等級類型
 */
public enum NewOOB_u8a2du5099u7b49u7d1a {
    /**
     * Declaration order fixes the ordinals: FreeTrial is 0 and PremiumTrial is 3.
     */
    FreeTrial,
    Upgrade,
    Premium,
    PremiumTrial
}
