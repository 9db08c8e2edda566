/*
 * Lists whose device it is: unknown, owner (Master) or guest.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Enum;

/**
 *  設備使用者的類型
 */
public enum NewOOB_設備所屬使用者類型 {
    UnKnown,
    Master,    // 使用者(機器主人)
    Guest      // 訪客
}
