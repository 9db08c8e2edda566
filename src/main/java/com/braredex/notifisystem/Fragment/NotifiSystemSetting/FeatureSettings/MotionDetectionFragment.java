/*
 * Shows four motion-detection levels as tappable rows and marks the active one with a half-size
 * checkmark at the row's right edge. On creation it reads the level from the shared
 * MainActivity.currentSetting and ticks the matching row. It then points the host activity's save
 * button at its own handler and calls resetTransactions. Each tap goes through onClick to
 * checkItem, which writes the new level back to currentSetting and redraws the marks. Saving calls
 * commitTransactions only when CheckSEtimeOK passes; otherwise it shows a one-button message
 * dialog.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.FeatureSettings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings.IFeatureSettings;
import com.braredex.notifisystem.R;

public class MotionDetectionFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private IMainActivityCallback mListener;
    /**
     * Bound in onCreateView; checkItem and checkDrawable rely on them, so they must run only after
     * the view exists.
     */
    TextView highBtn,mediumBtn,lowBtn,DisableBtn;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_motion_detection, container, false);
        highBtn = (TextView)view.findViewById(R.id.camera_motion_detection_high);
        mediumBtn = (TextView)view.findViewById(R.id.camera_motion_detection_medium);
        lowBtn = (TextView)view.findViewById(R.id.camera_motion_detection_low);
        DisableBtn = (TextView)view.findViewById(R.id.camera_motion_detection_Dissable);
        highBtn.setOnClickListener(this);
        mediumBtn.setOnClickListener(this);
        lowBtn.setOnClickListener(this);
        DisableBtn.setOnClickListener(this);

        // The stored level decides the initial tick. A null value would throw NullPointerException
        // at the enum switch.
        IFeatureSettings.MotionDetection detection = MainActivity.currentSetting.getMotionDetection();
        // Each of the four cases marks exactly one row and clears the other three. A value with no
        // case leaves every row unmarked.
        switch (detection){
            case Low:
                checkDrawable(lowBtn,true);
                checkDrawable(mediumBtn,false);
                checkDrawable(highBtn,false);
                checkDrawable(DisableBtn,false);
                break;
            case Medium:
                checkDrawable(mediumBtn,true);
                checkDrawable(lowBtn,false);
                checkDrawable(highBtn,false);
                checkDrawable(DisableBtn,false);
                break;
            case High:
                checkDrawable(highBtn,true);
                checkDrawable(mediumBtn,false);
                checkDrawable(lowBtn,false);
                checkDrawable(DisableBtn,false);
                break;
            case Disable:
                checkDrawable(highBtn,false);
                checkDrawable(mediumBtn,false);
                checkDrawable(lowBtn,false);
                checkDrawable(DisableBtn,true);
                break;
        }

        // initSaveClick casts the host to NotifiSettingsActivity without a check. A different host
        // therefore fails here, before the instanceof test below can log.
        initSaveClick();

        if(getActivity() instanceof NotifiSettingsActivity)
            ((NotifiSettingsActivity) getActivity()).setTitleLeftText(NotifiSettingsActivity.Cancel);
        else
            Log.e("TitleLeftText","getActivity() instanceof NotifiSettingsActivity:"+this.getClass().getName());
        // Runs after the initial read and after the save button is wired, so the read above comes
        // from the setting as it stood before this call.
        MainActivity.currentSetting.resetTransactions();
        return view;
    }

    /**
     * Replaces whatever listener the host's save button had, so the most recently created settings
     * fragment owns the button.
     */
    void initSaveClick(){
        // The activity and fragment are captured once here. The listener keeps using these
        // references even if the host is later replaced.
        NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
        MotionDetectionFragment fragment = this;
        View.OnClickListener listener =
                v -> {
                    // CheckSEtimeOK alone chooses the path. A true result commits the pending
                    // changes through the activity; a false one only shows the message.
                    if(MainActivity.currentSetting.CheckSEtimeOK()) {
                        MainActivity.currentSetting.commitTransactions(activity);
                    }
                    else{
                        // A click listener already runs on the UI thread, so runOnUiThread
                        // executes the dialog code immediately.
                        activity.runOnUiThread(() -> {
                            final IHeathCoDialog dialog = new HeathCoDialogImpl(activity);
                            dialog.setMessage(fragment.getString(R.string.TimeSectionFailure_Msg_text));
                            // The OK button's action is empty, so closing the dialog leaves the
                            // pending setting uncommitted.
                            dialog.setOnClickListerner(
                                    IHeathCoDialog.ButtonType.OK,
                                    ()->{},
                                    false);
                            dialog.show();
                        });
                    }
                };
        // The button is a public field of the host activity. A null field fails here with
        // NullPointerException.
        activity.activity_title_saveBtn_settings2.setOnClickListener(listener);
    }

    /**
     * Called from onClick for each tap, including a tap on the level that is already selected.
     */
    void checkItem(IFeatureSettings.MotionDetection item){
        // The setting is written before the marks are redrawn, so currentSetting already holds the
        // new level even if drawing fails.
        MainActivity.currentSetting.setMotionDetection(item);
        switch (item){
            case Low:
                checkDrawable(lowBtn,true);
                checkDrawable(mediumBtn,false);
                checkDrawable(highBtn,false);
                checkDrawable(DisableBtn,false);
                break;
            case Medium:
                checkDrawable(mediumBtn,true);
                checkDrawable(lowBtn,false);
                checkDrawable(highBtn,false);
                checkDrawable(DisableBtn,false);
                break;
            case High:
                checkDrawable(highBtn,true);
                checkDrawable(mediumBtn,false);
                checkDrawable(lowBtn,false);
                checkDrawable(DisableBtn,false);
                break;
            case Disable:
                checkDrawable(highBtn,false);
                checkDrawable(mediumBtn,false);
                checkDrawable(lowBtn,false);
                checkDrawable(DisableBtn,true);
                break;
        }
    }

    /**
     * Loads the checkmark resource on every call, including calls that only clear the mark.
     */
    void checkDrawable(TextView item,boolean bChecked){
        // Resources.getDrawable without a theme is deprecated on newer API levels but still
        // returns the drawable.
        Drawable checked = getResources().getDrawable(R.drawable.notifi_checkmark);
        if(bChecked) {
            item.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleImage(checked,0.5f), null);
        }
        else {
            item.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Works from the intrinsic size rather than the bitmap's pixel size. Null and non-bitmap
     * drawables come back unchanged and unscaled.
     */
    public Drawable scaleImage (Drawable image, float scaleFactor) {
        Drawable drawable = null;
        if ((image == null) || !(image instanceof BitmapDrawable)) {
            drawable = image;
        }
        else {
            BitmapDrawable b;
            b = (BitmapDrawable) image;
            Bitmap bitmapOrig = b.getBitmap();

            int width = image.getIntrinsicWidth();
            int height = image.getIntrinsicHeight();

            // Math.round rounds half up. For example, a 48x48 image at 0.5 gives 24x24, and a
            // 25-pixel side gives 12.5, which rounds to 13.
            int scaledWidth = Math.round(width * scaleFactor);
            int scaledHeight = Math.round(height * scaleFactor);

            // Passing false for filter samples the nearest pixel, so edges stay hard rather than
            // smoothed.
            Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmapOrig, scaledWidth, scaledHeight, false);

            drawable = new BitmapDrawable(getResources(), bitmapScaled);
        }

        return drawable;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IMainActivityCallback) {
            mListener = (IMainActivityCallback) context;
        } else {
            // Any host without IMainActivityCallback fails at attach time, before onCreateView
            // runs.
            throw new RuntimeException(context.toString()
                    + " must implement IMainActivityCallback");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four rows fall through and change nothing.
        switch (v.getId()){
            case R.id.camera_motion_detection_Dissable:
                checkItem(IFeatureSettings.MotionDetection.Disable);
                break;
            case R.id.camera_motion_detection_high:
                checkItem(IFeatureSettings.MotionDetection.High);
                break;
            case R.id.camera_motion_detection_low:
                checkItem(IFeatureSettings.MotionDetection.Low);
                break;
            case R.id.camera_motion_detection_medium:
                checkItem(IFeatureSettings.MotionDetection.Medium);
                break;
        }
    }
}
