/*
 * Declares the time picker contract, whose listener receives the chosen hour and minute.
 */
package com.braredex.notifisystem.Component.Timepicker;

public interface IHeathCoTimepicker {
    interface OnTimeChangeListener{
        void OnTimeChange(int hour,int minute);
    }
    void setTimeChangeListener(OnTimeChangeListener listener);
    void show();
}
