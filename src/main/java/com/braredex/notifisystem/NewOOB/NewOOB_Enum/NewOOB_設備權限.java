package com.braredex.notifisystem.NewOOB.NewOOB_Enum;

/**
 *  設備 權限類型
 */
public enum NewOOB_設備權限 {
    /**
     * UnKnown is declared first, so its ordinal is 0.
     */
    UnKnown,
    Standard,    // 標準權限
    Premium      // 特權
}
