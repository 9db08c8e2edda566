package com.braredex.notifisystem.OOB.CloudRepository;

import java.util.TimeZone;

public class TimeWorkMethodes {

    //UTC offset in whole hours
    public static int GetTimeZoneInt(){
        // getRawOffset is in milliseconds and excludes daylight saving. Integer division
        // truncates, so +5:30 (19800000 ms) gives 5.
        return TimeZone.getDefault().getRawOffset()/60/60/1000;
    }



}
