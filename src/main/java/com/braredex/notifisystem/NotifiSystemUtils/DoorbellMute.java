package com.braredex.notifisystem.NotifiSystemUtils;

/**
 * Doorbell mute state. Doorbell1_5 holds Monday..Friday, Doorbell6_0 holds Saturday and Sunday;
 * each range is {startHour, startMinute, endHour, endMinute}.
 */
public class DoorbellMute {
    public boolean DoorbellMute2Hour;
    public boolean DoorbellMuteWeekday;
    public boolean DoorbellMuteWeekend;
    public boolean[] Doorbell1_5 = new boolean[5];
    public boolean[] Doorbell6_0 = new boolean[2];
    public int[] Doorbell1_5Range = new int[4];
    public int[] Doorbell6_0Range = new int[4];
}
