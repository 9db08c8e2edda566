/*
 * Declares the per-device feature settings: doorbell mute schedules, notification time ranges and
 * modes, and video frame rate, quality, size, flip and motion detection, plus speaker volume and
 * Wi-Fi signal strength. Getters and setters come in pairs for most values, and the nested types
 * carry the enum choices and schedule entries those methods exchange. Mute and notification
 * schedules use TimeRange entries tagged by dayOfWeek, while getAllNotifiTimeRange and
 * getDayByDayFlag return plain arrays.
 */
package com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings;

import com.braredex.notifisystem.Fragment.WifiInfo;
import com.braredex.notifisystem.NotifiCloud.NotificationSetting;
import com.braredex.notifisystem.NotifiSystemUtils.DoorbellMute;

import java.util.ArrayList;
import java.util.Calendar;

public interface IFeatureSettings {
    DoorbellMute GetDoorbellMute();

    void SetDoorbellMute(DoorbellMute enabled);

    void SetNotificationSetting(NotificationSetting notificationSetting);

    NotificationSetting GetNotificationSetting();

    boolean getSendEmailFlag();

    void setDoorbellMuteWeekday(boolean enabled);

    void setDoorbellMuteWeekend(boolean enabled);

    void setDoorbellMute2Hour(boolean enabled);

    void setAllNotificationTimeMute();

    boolean getDoorbellMuteWeekday();

    boolean getDoorbellMuteWeekend();

    boolean getDoorbellMute2Hour();

    boolean getNotificationAlways();

    boolean getNotificationScheduled();

    ArrayList<TimeRange> getAllDoorbellTimeRange();

    boolean[] getDayByDayFlag();

    boolean getNotificationPushNotification();

    int[] getAllNotifiTimeRange();

    int getFrameRate();

    int getVideoQuality();

    int setSpeakerVolume(int speakerVolume);

    int getSpeakerVolume();

    void setFrameRate(int frameRate);

    void setVideoQuality(int videoQuality);

    /**
     * Disable is a fourth choice beside the three levels, so ordinal 3 turns detection off.
     */
    enum MotionDetection { Low, Medium, High, Disable}

    /**
     * Each name carries its width and height: videosize640x360 is 640 by 360.
     */
    enum VideoSize {videosize1280x720, videosize640x360, videosize320x180 }

    MotionDetection getMotionDetection();

    void setMotionDetection(MotionDetection motionDetection);

    boolean getAutojsust();

    void setAutoAdjust(boolean autoAdjust);

    VideoSize getVideoSize();

    void setVideoSize(VideoSize videoSize);

    enum WiFiSignalStrength {
        VeryLow,
        Low,
        Medium,
        High
    }
    WifiInfo.SignalStrength getWiFiSignalStrength();


    /**
     * One schedule entry: a weekday with start and end times. The class keeps the values exactly
     * as set, and each field stays null until its setter runs.
     */
    class TimeRange {
        dayOfWeek day;
        Calendar startTime;
        Calendar endTime;

        public TimeRange(){

        }

        public dayOfWeek getDay() {
            return day;
        }

        public void setDay(dayOfWeek _day) {
            this.day = _day;
        }

        public Calendar getStartTime() {
            return startTime;
        }

        public void setStartTime(Calendar _startTime) {
            this.startTime = _startTime;
        }

        public Calendar getEndTime() {
            return endTime;
        }

        public void setEndTime(Calendar _endTime) {
            this.endTime = _endTime;
        }

    }

    /**
     * Ordinals start at Monday = 0 and end at Sunday = 6, so the week begins on Monday.
     */
    enum dayOfWeek {
        Monday, Tuesday,Wednesday,
        Thursday,Friday,
        Saturday,Sunday
    }

}
