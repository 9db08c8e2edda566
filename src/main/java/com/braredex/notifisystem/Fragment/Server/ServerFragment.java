/*
 * Lets the user pick one of three server entries (two fixed, one custom), toggle logging and live
 * feed, and apply the choice through the host activity's Send button. onCreateView maps the stored
 * MainActivity.StaticData.SewerSelectionMode to the local select index and marks the matching
 * entry, and onClick then updates select and the checkmark. SendClick writes the inverse of select
 * back to the mode on a worker thread, cancels the push registration when the server changes, and
 * shows a result dialog on the UI thread. The switch states are copied into AllStaticData only
 * when Send reports success.
 */
package com.braredex.notifisystem.Fragment.Server;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.LegalActivity;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.R;

public class ServerFragment extends Fragment implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener {
    TextView server_cn;
    TextView server_us;
    TextView server_defined;
    /**
     * Index of the marked entry: 0 for server_cn, 1 for server_us, 2 for server_defined. It stays
     * 0 when the stored mode is neither 0 nor 1.
     */
    int select = 0;
    LinearLayout custom_area;
    EditText develper_input;
    Switch log_switch;
    Switch livefeed_switch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view  = inflater.inflate(R.layout.fragment_server, container, false);
        custom_area = view.findViewById(R.id.custom_area);
        develper_input = view.findViewById(R.id.develper_input);

        server_cn = view.findViewById(R.id.server_cn);
        server_cn.setOnClickListener(this);
        server_us = view.findViewById(R.id.server_us);
        server_us.setOnClickListener(this);
        server_defined = view.findViewById(R.id.server_defined);
        server_defined.setOnClickListener(this);
        log_switch = view.findViewById(R.id.log_switch);
        log_switch.setOnCheckedChangeListener(this);
        // The listener is attached first, so this setChecked call also reaches onCheckedChanged,
        // which only logs.
        log_switch.setChecked(AllStaticData.isLog);
        livefeed_switch = view.findViewById(R.id.livefeed_switch);
        livefeed_switch.setOnCheckedChangeListener(this);

        // Only a LegalActivity host gets its right button wired to SendClick, and onDestroy undoes
        // this.
        if (getActivity() instanceof LegalActivity){
            LegalActivity activity = (LegalActivity) getActivity();
            activity.legal_activity_right.setText(getText(R.string.Send_Text));
            activity.legal_activity_right.setOnClickListener(view1 -> SendClick());
            activity.legal_activity_right.setVisibility(View.VISIBLE);
            activity.setActivityTitle("Settings");
        }

        // Server selection index is the inverse of the stored selection mode
        if (MainActivity.StaticData.SewerSelectionMode == 1) {
            select = 0;
        } else if (MainActivity.StaticData.SewerSelectionMode == 0) {
            select = 1;
        }

        // For example, mode 1 gives select 0 and a checkmark on server_cn. The custom entry is
        // never preselected here.
        if (select == 0) {
            checkDrawable(server_cn, true);
        }
        if (select == 1) {
            checkDrawable(server_us, true);
        }

        // Any non-zero DebugMode counts as on, while SendClick stores only 1 or 0.
        livefeed_switch.setChecked(AllStaticData.DebugMode != 0);

        return view;
    }

    /**
     * Shows a half-size checkmark on the right of the given entry, or removes all its compound
     * drawables when isCrrent is false.
     */
    void checkDrawable(@NonNull final TextView view, boolean isCrrent) {
        Drawable img = getResources().getDrawable(R.drawable.notifi_checkmark);
        if (isCrrent) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleImage(img, 0.5f), null);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Null and non-bitmap drawables come back unchanged. Bitmaps are resized by rounding each
     * scaled intrinsic side without filtering, so a 48x36 image at 0.5 becomes 24x18.
     */
    Drawable scaleImage(@Nullable Drawable image, float scaleFactor) {

        if ((image == null) || !(image instanceof BitmapDrawable)) {
            return image;
        }

        @NonNull Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
        @NonNull Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap,
                Math.round(image.getIntrinsicWidth() * scaleFactor),
                Math.round(image.getIntrinsicHeight() * scaleFactor), false);

        return new BitmapDrawable(getResources(), bitmapResized);
    }

    /**
     * Applies the selection: the mode becomes 1 for select 0 and 0 for select 1, and stays as it
     * is for select 2.
     */
    void SendClick() {
        // select == mode means the chosen server differs from the current one
        if (select == MainActivity.StaticData.SewerSelectionMode) {
            // Changing server first drops the push registration for the stored email, and clears
            // the email only if CancelPush reports success. For example, select 0 with mode 0
            // cancels, then sets mode 1.
            new Thread(() -> {
                String email = MainActivity.StaticData.GetPushEmail();
                if (email != null)
                    if (MainActivity.mCloudRepository.CancelPush(email)) {
                        MainActivity.StaticData.SetPushEmail(null);
                    }
                if (select == 0)
                    MainActivity.StaticData.SewerSelectionMode = 1;
                if (select == 1)
                    MainActivity.StaticData.SewerSelectionMode = 0;
                // The fragment may have been detached while the network call ran, in which case no
                // dialog is shown.
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    @NonNull IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());

                    // Failure is reported only for the custom entry with both switches unchanged.
                    // Every other case counts as success and saves both switches before
                    // SetPhoneSewerSelectionMode runs.
                    if ((select > 1) &&
                            (AllStaticData.isLog == log_switch.isChecked()) &&
                            (livefeed_switch.isChecked() == (AllStaticData.DebugMode == 1))) {
                        dialog.setMessage(getString(R.string.Failure_Text));
                    } else {
                        dialog.setMessage(getString(R.string.Success_Text));
                        AllStaticData.isLog = log_switch.isChecked();
                        AllStaticData.DebugMode = livefeed_switch.isChecked() ? 1 : 0;
                        MainActivity.StaticData.SetPhoneSewerSelectionMode();
                    }

                    dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, dialog::dismiss, false);
                    dialog.show();
                });
            }).start();
        } else {
            // Reached when select differs from the mode, which includes the custom entry. There is
            // no push cancellation; the mode write and dialog match the branch above.
            new Thread(() -> {
                if (select == 0)
                    MainActivity.StaticData.SewerSelectionMode = 1;
                if (select == 1)
                    MainActivity.StaticData.SewerSelectionMode = 0;
                getActivity().runOnUiThread(() -> {
                    @NonNull IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());

                    if ((select > 1) &&
                            (AllStaticData.isLog == log_switch.isChecked()) &&
                            (livefeed_switch.isChecked() == (AllStaticData.DebugMode == 1))) {
                        dialog.setMessage(getString(R.string.Failure_Text));
                    } else {
                        dialog.setMessage(getString(R.string.Success_Text));
                        AllStaticData.isLog = log_switch.isChecked();
                        AllStaticData.DebugMode = livefeed_switch.isChecked() ? 1 : 0;
                        MainActivity.StaticData.SetPhoneSewerSelectionMode();
                    }

                    dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, dialog::dismiss, false);
                    dialog.show();
                });
            }).start();
        }
    }

    /**
     * Hides the shared Send button and drops its listener, so it stops calling into this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() instanceof LegalActivity){
            LegalActivity activity = (LegalActivity) getActivity();
            activity.legal_activity_right.setOnClickListener(null);
            activity.legal_activity_right.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears all three checkmarks first so that only the tapped entry ends up marked.
     */
    @Override
    public void onClick(@NonNull View v) {
        checkDrawable(server_cn, false);
        checkDrawable(server_us, false);
        checkDrawable(server_defined, false);

        switch (v.getId()) {
            case R.id.server_cn:
                select = 0;
                checkDrawable(server_cn, true);
                break;
            case R.id.server_us:
                select = 1;
                checkDrawable(server_us, true);
                break;
            case R.id.server_defined:

                select = 2;
                checkDrawable(server_defined, true);
                break;
        }
    }

    /**
     * Only logs the change; the switch values are read and stored in SendClick.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.log_switch:
                Log.d("onCheckedChanged", String.format("log_switch :%s", isChecked));
                break;

            case R.id.livefeed_switch:
                Log.d("onCheckedChanged", String.format("livefeed_switch :%s", isChecked));
                break;
        }
    }
}
