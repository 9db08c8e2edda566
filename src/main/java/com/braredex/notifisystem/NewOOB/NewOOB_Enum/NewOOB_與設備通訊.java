package com.braredex.notifisystem.NewOOB.NewOOB_Enum;

/**
 *  與設備通訊方式
 */
public enum NewOOB_與設備通訊 {
    sip,        // 視訊電話
    iothub,     // iot Https協議
    newIothub, // iot 新版Https協議
    /**
     * unknown makes send choose by device type: Video goes to sip, Alert goes to https.
     */
    unknown,    // 自動判斷
    /** 虛擬構造 */
    virtual;    // 測試用
}
