package com.braredex.notifisystem.NewOOB.NewOOB_Enum;

/**
 *  設備使用者的類型
 */
public enum NewOOB_u8a2du5099u6240u5c6cu4f7fu7528u8005u985eu578b {
    /**
     * UnKnown is declared first, so its ordinal is 0.
     */
    UnKnown,
    Master,    // 使用者(機器主人)
    Guest      // 訪客
}
