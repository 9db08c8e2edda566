/*
 * Loads an event's two pictures into image views when the view is built, and on a button tap
 * writes whichever pictures have arrived on a worker thread, then shows success or failure. A
 * fragment recreated through the empty constructor has a null event and a null back fragment, so
 * nothing loads and Back does nothing.
 */
package com.braredex.notifisystem.Fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.DownloadImageTask;
import com.braredex.notifisystem.NotifiCloud.NotifiEvent;
import com.braredex.notifisystem.R;

/**
 * Save screen for one event: shows its pictures and saves the shown ones to DCIM as
 * "Event_<DeviceID>_<DeviceEventId>_<n>.jpg". The back control returns to the fragment given to
 * newInstance. The event and the back fragment are kept as fields, not in the arguments.
 */
public class EventSaveFragment extends Fragment {
    private NotifiEvent notifiEvent;
    private Fragment backFragment;

    TextView event_save_back;
    ImageView event_save_image1;
    ImageView event_save_image2;
    Button event_save_btn;
    TextView event_save_result;

    public EventSaveFragment() {
    }

    /**
     * Safe to call off the UI thread: it only creates the fragment.
     */
    public static EventSaveFragment newInstance(NotifiEvent event, Fragment back) {
        EventSaveFragment fragment = new EventSaveFragment();
        fragment.notifiEvent = event;
        fragment.backFragment = back;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_save, container, false);
        event_save_back = view.findViewById(R.id.event_save_back);
        event_save_back.setOnClickListener(v -> Back());
        event_save_image1 = view.findViewById(R.id.event_save_image1);
        event_save_image2 = view.findViewById(R.id.event_save_image2);
        event_save_btn = view.findViewById(R.id.event_save_btn);
        event_save_btn.setOnClickListener(v -> Save());
        event_save_result = view.findViewById(R.id.event_save_result);

        // A null event skips loading and leaves both views empty, so a later Save reports failure.
        if (notifiEvent != null) {
            new DownloadImageTask(event_save_image1, getContext().getApplicationContext()).execute(notifiEvent.ImageFile1Url);
            new DownloadImageTask(event_save_image2, getContext().getApplicationContext()).execute(notifiEvent.ImageFile2Url);
        }
        return view;
    }

    void Back() {
        // Nothing happens when no back fragment was given or the fragment has no manager, as after
        // detaching.
        if (backFragment == null || getFragmentManager() == null)
            return;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.event_framelayout, backFragment);
        transaction.commit();
    }

    /**
     * Saves every picture shown so far on a worker thread. Fails when none is shown yet or any
     * write fails.
     */
    void Save() {
        // Bitmaps are read on the UI thread before the worker starts; a drawable that is not a
        // BitmapDrawable, such as in a view still empty, leaves a null slot.
        ImageView[] imageViews = {event_save_image1, event_save_image2};
        Bitmap[] pictures = new Bitmap[imageViews.length];
        for (int i = 0; i < imageViews.length; i++) {
            Drawable drawable = imageViews[i].getDrawable();
            if (drawable instanceof BitmapDrawable)
                pictures[i] = ((BitmapDrawable) drawable).getBitmap();
        }
        // Example: DeviceID 7 and DeviceEventId 42 give the names Event_7_42_1 and Event_7_42_2,
        // the suffix being the slot plus one.
        String key = "Event_" + (notifiEvent == null ? "" : notifiEvent.DeviceID + "_" + notifiEvent.DeviceEventId);
        // The button stays disabled until the worker posts its result, so a second tap cannot
        // start an overlapping save.
        event_save_btn.setEnabled(false);
        new Thread(() -> {
            boolean shown = false, saved = true;
            for (int i = 0; i < pictures.length; i++) {
                if (pictures[i] == null) continue;
                shown = true;
                // Once any write fails, saved stays false, yet the other picture is still tried;
                // null slots are skipped without counting as failures.
                saved &= MainActivity.StaticData.SavePictest(key + "_" + (i + 1), pictures[i]);
            }
            // With no picture shown, saved stays true, but the result is still failure.
            final boolean result = shown && saved;
            // If the fragment was detached meanwhile, no result is shown and the button stays
            // disabled on the old view.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                event_save_btn.setEnabled(true);
                event_save_result.setText(getString(result ? R.string.EventSave_Success_Msg_text : R.string.EventSave_Failure_Msg_text));
            });
        }).start();
    }
}
