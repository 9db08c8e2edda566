/*
 * Shows the guest viewer accounts from the shared current setting as a column of tappable text
 * rows, with a checkmark on each checked row. onCreateView reads the viewers on a worker thread.
 * ReGuestViewer copies them into the local list and posts the row building to the UI thread.
 * Tapping a row flips that entry, redraws its checkmark and writes the whole list back to the
 * current setting. The host activity's save button commits the setting only when CheckSEtimeOK
 * passes.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.GuestAccount;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.R;

import java.util.ArrayList;

public class ManageMultiUsersFragment extends Fragment implements View.OnClickListener {

    /**
     * One row's state. Tag is the entry's index in list and is also set as the row's view tag,
     * which is how onClick finds the entry again.
     */
    class GuestViewer
    {
        public String Name;
        int Tag;
        GuestViewer(int tag, String name,Boolean isChecked)
        {
            this.isChecked=isChecked;
            this.Name=name;

            Tag=tag;
        }

        Boolean isChecked;


    }

    LinearLayout viewers_frame_layout;
    /**
     * Replaced by each ReGuestViewer call rather than cleared, so indices always match the tags of
     * the rows built from it.
     */
    ArrayList<GuestViewer> list = new ArrayList<>();

    public void ReGuestViewer(ArrayList<GuestAccount> viewers) {
        // Tag is the loop index i, not any id carried by the account, so position in viewers
        // decides which row maps to which entry.
        list = new ArrayList<>();

        for (int i = 0; i < viewers.size(); i++) {

            list.add(new GuestViewer(i, viewers.get(i).AccountName, viewers.get(i).IsChecked));
        }

        // This method is called from the worker thread in onCreateView, so adding views has to be
        // posted to the UI thread.
        MainActivity.mainActivity.runOnUiThread(() ->
        {

            addViewers(viewers_frame_layout, list);

        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_multi_users, container, false);
        viewers_frame_layout = view.findViewById(R.id.viewers_frame_layout);

        // Reading the viewers runs off the UI thread, so the rows appear some time after
        // onCreateView has returned the view.
        new Thread(() ->
        {

            ReGuestViewer(MainActivity.currentSetting.getViewers());
        }).start();

        ((Button) view.findViewById(R.id.add_viewers)).setOnClickListener((View.OnClickListener) v -> {

            OnAddViewerClick();

        });

        initSaveClick();
        if (getActivity() instanceof NotifiSettingsActivity) {
            ((NotifiSettingsActivity) getActivity()).setTitleLeftText(NotifiSettingsActivity.Cancel);
        } else {
            Log.e("TitleLeftText", "getActivity() instanceof NotifiSettingsActivity:" + this.getClass().getName());
        }
        return view;
    }

    void initSaveClick() {
        // The cast is unconditional, so any host other than NotifiSettingsActivity throws
        // ClassCastException here.
        NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
        View.OnClickListener onClickListener = v -> {
            // When the time check fails, nothing is committed and a dialog is shown whose OK
            // button only closes it.
            if (MainActivity.currentSetting.CheckSEtimeOK() == true) {
                MainActivity.currentSetting.commitTransactions(activity);
            } else {
                activity.runOnUiThread(() -> {
                    Context context = activity;
                    IHeathCoDialog dialog = new HeathCoDialogImpl(context);
                    dialog.setMessage(getString(R.string.TimeSectionFailure_Msg_text));
                    dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                    }, false);
                    dialog.show();

                });

            }


        };

        activity.activity_title_saveBtn_settings2.setOnClickListener(onClickListener);
    }


    @Override
    public void onClick(View v) {
        // The tag was set in addViewers as an int index, so it unboxes directly to a position in
        // list.
        int value = (int) v.getTag();
        list.get(value).isChecked = !list.get(value).isChecked;
        checkDrawable((TextView) v, list.get(value).isChecked);
        Log.d("Guest", String.format("You click :%s", value));

        // Every tap rebuilds the full account list, passing each Tag as the first argument, and
        // replaces the setting's viewers with it.
        ArrayList<GuestAccount> guestAccounts = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {

            guestAccounts.add(new GuestAccount(list.get(i).Tag, list.get(i).Name, list.get(i).isChecked));
        }

        MainActivity.currentSetting.setViewers(guestAccounts);

    }

    private void addViewers(LinearLayout root, ArrayList<GuestViewer> viewers) {
        for (GuestViewer view : viewers) {
            // The row is inflated with no parent and gets its layout from addView.
            TextView item = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.guest_view, null);
            item.setTag(view.Tag);
            checkDrawable(item, view.isChecked);
            item.setText(view.Name);
            item.setOnClickListener(this);

            root.addView(item);
        }
    }

    void OnAddViewerClick() {
        if (getActivity() instanceof NotifiSettingsActivity) {
            ((NotifiSettingsActivity) getActivity()).switchPage(IMainActivityCallback.page.AddUsers);
        }
    }


    /**
     * A checked row gets the checkmark at half size on its right side. An unchecked row has all
     * four compound drawables cleared.
     */
    private void checkDrawable(TextView view, boolean isChecked) {
        Drawable d = getResources().getDrawable(R.drawable.notifi_checkmark);
        if (isChecked)
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleImage(d, 0.5f), null);
        else
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private Drawable scaleImage(Drawable image, float scaleFactor) {
        // Null or non-bitmap drawables, such as vector drawables, are returned unscaled.
        if ((image == null) || !(image instanceof BitmapDrawable)) {
            return image;
        }

        Bitmap b = ((BitmapDrawable) image).getBitmap();
        // The size is rounded per side. For example, an intrinsic size of 25x40 at 0.5 gives 12.5
        // and 20, which become 13x20. Scaling uses no filtering.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, Math.round(image.getIntrinsicWidth() * scaleFactor), Math.round(image.getIntrinsicHeight() * scaleFactor), false);
        return new BitmapDrawable(getResources(), bitmapResized);
    }
}
