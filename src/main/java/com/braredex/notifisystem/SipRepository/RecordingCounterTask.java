/*
 * Counts down a recording once per scheduled run, shows the minutes and seconds left in the
 * owner's counter label, and stops the recording when the count is spent. The count is an
 * AtomicReference shared with CallActivity.recodeVideo, and stopping puts the owner's
 * isStartRecording, record button and timer back to idle.
 */
package com.braredex.notifisystem.SipRepository;

import android.util.Log;
import android.widget.TextView;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

class RecordingCounterTask extends TimerTask {
    final CallActivity owner;
    final AtomicReference timeCount;
    final TextView counterLabel;
    final String tag;

    RecordingCounterTask(CallActivity owner, AtomicReference timeCount, TextView counterLabel, String tag)
    {
        this.owner = owner;
        this.timeCount = timeCount;
        this.counterLabel = counterLabel;
        this.tag = tag;
    }
    @Override
    public void run() {
        // For example 75 becomes 74, shown as 74 / 60 = 1 and 74 % 60 = 14, that is 1:14; the
        // label is set on the UI thread because the task runs on the timer's thread.
        if ((Integer) timeCount.get() > 0) {
            int count = (Integer) timeCount.get();
            count = count - 1;
            timeCount.set(count);
            String timeS = "";
            timeS = (Integer) timeCount.get() / 60 + ":" + String.format("%02d", (Integer) timeCount.get() % 60);
            final String timeSS = timeS;
            owner.runOnUiThread(()-> {
                counterLabel.setText(timeSS);
            });
        } else {
            // At zero the recording ends, the owner's controls go back to idle (0 is
            // enableRecord), and the timer is cancelled so the task does not run again.
            owner.endRecording();
            owner.isStartRecording = false;
            owner.runOnUiThread(()-> {
                owner.toggleRecording(false);
                owner.enableRecordingButton(0);
            });
            if (owner.recording_timer != null) {
                owner.recording_timer.cancel();
            } else {
                Log.d(tag, "未預期到的recording_timer == null.");
            }
        }
    }
}
