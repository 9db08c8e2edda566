/*
 * Holds one device's push and email notification switches plus its time settings, with a default
 * constructor and a copying constructor.
 */
package com.braredex.notifisystem.NotifiCloud;

/**
 * 這此處是單元裝置 對應 在雲端爲是否應發送 Push Email 等通知的設定
 * 也包含這個單元的定時設定
 */
public class NotificationSetting {

    /**
     * 複製建構式
     */
    public NotificationSetting(NotificationSetting actJa) {

        // The arrays are copied element by element so edits to the copy never reach the source;
        // the source arrays must be non-null.
        SendPushFlag = actJa.SendPushFlag;
        SendEmailFlag = actJa.SendEmailFlag;
        TimeZone = actJa.TimeZone;
        AlwaysOnFlag = actJa.AlwaysOnFlag;
        DayByDayFlag = new boolean[actJa.DayByDayFlag.length];
        for (int i = 0; i < actJa.DayByDayFlag.length; i++)
            DayByDayFlag[i] = actJa.DayByDayFlag[i];
        DailySchedule = new int[actJa.DailySchedule.length];
        for (int i = 0; i < actJa.DailySchedule.length; i++)
            DailySchedule[i] = actJa.DailySchedule[i];

    }

    public NotificationSetting() {
        SendPushFlag = true;
        // SendEmailFlag is not set here and keeps Java's default of false.
        TimeZone = 8;
        AlwaysOnFlag = true;
        DayByDayFlag = new boolean[]{false, false, false, false, false, false, false};       // 嚴格說它不會為 null
        DailySchedule = new int[]{0, 0, 0, 0};
    }

    public boolean SendEmailFlag;

    public boolean SendPushFlag;

    public int TimeZone;

    public boolean AlwaysOnFlag;
    public boolean[] DayByDayFlag;
    public int[] DailySchedule;
}
