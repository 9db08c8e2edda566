/*
 * Shows three video sizes as tappable rows and ticks the active one with a half-size checkmark at
 * the row's right edge. On creation it reads the size from the shared MainActivity.currentSetting
 * and marks the matching row. It calls resetTransactions and then wires the host's save button.
 * Each tap goes through onClick to checkItem, which stores the size in currentSetting and redraws
 * the marks. Saving commits only when CheckSEtimeOK passes; otherwise it shows a one-button
 * message dialog.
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

public class VideoSizeFragment extends Fragment implements View.OnClickListener {
    /**
     * Non-null only between onAttach and onDetach.
     */
    private IMainActivityCallback mListener;
    /**
     * Bound in onCreateView; checkItem and checkDrawable need the view to exist first.
     */
    TextView video1280,video640,video320;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_video_size, container, false);
        video1280 = (TextView)view.findViewById(R.id.camera_video_item_01);
        video1280.setOnClickListener(this);
        video640 = (TextView)view.findViewById(R.id.camera_video_item_02);
        video640.setOnClickListener(this);
        video320 = (TextView)view.findViewById(R.id.camera_video_item_03);
        video320.setOnClickListener(this);
        // A null stored size would throw NullPointerException at the enum switch.
        IFeatureSettings.VideoSize videoSize = MainActivity.currentSetting.getVideoSize();
        // Each of the three cases ticks exactly one row and clears the other two. A size with no
        // case leaves every row unmarked.
        switch (videoSize){
            case videosize1280x720:
                checkDrawable(video1280,true);
                checkDrawable(video640,false);
                checkDrawable(video320,false);
                break;
            case videosize640x360:
                checkDrawable(video640,true);
                checkDrawable(video1280,false);
                checkDrawable(video320,false);
                break;
            case videosize320x180:
                checkDrawable(video320,true);
                checkDrawable(video640,false);
                checkDrawable(video1280,false);
                break;
        }
        // Runs after the initial read and before the save button is wired.
        MainActivity.currentSetting.resetTransactions();
        // initSaveClick casts the host to NotifiSettingsActivity without a check. A different host
        // fails here, before the logged check below.
        initSaveClick();

        if(getActivity() instanceof NotifiSettingsActivity)
            ((NotifiSettingsActivity) getActivity()).setTitleLeftText(NotifiSettingsActivity.Cancel);
        else
            Log.e("TitleLeftText","getActivity() instanceof NotifiSettingsActivity:"+this.getClass().getName());
        return view;
    }

    /**
     * Overwrites the host save button's listener, so the last created settings fragment decides
     * what saving does.
     */
    void initSaveClick(){
        // These references are captured once and kept by the listener for as long as the button
        // holds it.
        NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
        VideoSizeFragment fragment = this;
        View.OnClickListener listener =
                v -> {
                    // A false CheckSEtimeOK skips the commit entirely and only informs the user.
                    if(MainActivity.currentSetting.CheckSEtimeOK()) {
                        MainActivity.currentSetting.commitTransactions(activity);
                    }
                    else{
                        // Called from a click handler, which is already on the UI thread, so the
                        // dialog code runs at once.
                        activity.runOnUiThread(() -> {
                            final IHeathCoDialog dialog = new HeathCoDialogImpl(activity);
                            dialog.setMessage(fragment.getString(R.string.TimeSectionFailure_Msg_text));
                            // The OK action is empty, so dismissing the dialog commits nothing.
                            dialog.setOnClickListerner(
                                    IHeathCoDialog.ButtonType.OK,
                                    ()->{},
                                    false);
                            dialog.show();
                        });
                    }
                };
        activity.activity_title_saveBtn_settings2.setOnClickListener(listener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IMainActivityCallback) {
            mListener = (IMainActivityCallback) context;
        } else {
            // A host without IMainActivityCallback fails at attach time, before any view is built.
            throw new RuntimeException(context.toString()
                    + " must implement IMainActivityCallback");
        }
    }

    void checkItem(IFeatureSettings.VideoSize item){
        // Every tap reaches setVideoSize, so tapping the stored size again clears a size chosen
        // before it. The checkmarks are redrawn.
        MainActivity.currentSetting.setVideoSize(item);
        switch (item){
            case videosize1280x720:
                checkDrawable(video1280,true);
                checkDrawable(video640,false);
                checkDrawable(video320,false);
                break;
            case videosize640x360:
                checkDrawable(video640,true);
                checkDrawable(video1280,false);
                checkDrawable(video320,false);
                break;
            case videosize320x180:
                checkDrawable(video320,true);
                checkDrawable(video640,false);
                checkDrawable(video1280,false);
                break;
        }
    }

    /**
     * The checkmark is loaded and scaled anew on every call that sets it.
     */
    void checkDrawable(TextView item,boolean bChecked){
        Drawable checked = getResources().getDrawable(R.drawable.notifi_checkmark);
        if(bChecked) {
            item.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleImage(checked,0.5f), null);
        }
        else {
            item.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Scales by intrinsic size, so at 0.5 a 48-pixel-wide image becomes 24 pixels wide. Null and
     * non-bitmap drawables return as given.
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

            // Math.round rounds half up, so a 25-pixel side at 0.5 becomes 13.
            int scaledWidth = Math.round(width * scaleFactor);
            int scaledHeight = Math.round(height * scaleFactor);

            // With filtering off, the nearest pixel is sampled and the scaled mark keeps hard
            // edges.
            Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmapOrig, scaledWidth, scaledHeight, false);

            drawable = new BitmapDrawable(getResources(), bitmapScaled);
        }

        return drawable;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Only the three row ids are handled; any other view id is ignored.
        switch (v.getId()){
            case R.id.camera_video_item_01:
                checkItem(IFeatureSettings.VideoSize.videosize1280x720);
                break;
            case R.id.camera_video_item_02:
                checkItem(IFeatureSettings.VideoSize.videosize640x360);
                break;
            case R.id.camera_video_item_03:
                checkItem(IFeatureSettings.VideoSize.videosize320x180);
                break;
        }
    }
}
