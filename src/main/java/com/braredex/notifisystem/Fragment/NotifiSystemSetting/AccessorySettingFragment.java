/*
 * Shows the settings screen for the accessory held by the shared static setting object, with rows
 * to rename it, upload its icon, pick its sound and delete it. Each row's click handler opens a
 * sheet, a dialog or the rename fragment. Device calls on the setting object run on new threads
 * after the loading bar is shown, and they report back through onEnd, which hides the bar and
 * shows the outcome. Icon upload starts a camera or gallery activity, records which one in a flag,
 * and hands the result to the matching helper in onActivityResult.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aries.ui.widget.action.sheet.UIActionSheetView;
import com.aries.ui.widget.progress.UIProgressView;
import com.braredex.notifisystem.AccessoryActivity;
import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.OpenCamera;
import com.braredex.notifisystem.NotifiCloud.UpImage;
import com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings.AccessorySetting;
import com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings.IAccessorySetting;
import com.braredex.notifisystem.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessorySettingFragment extends Fragment implements IAccessorySetting.ResultCallback {

    /**
     * Set in onAttach and cleared in onDestroy; passed to the icon upload helpers as their
     * context.
     */
    Context activityCallback;
    UIProgressView progressView;

    /**
     * One setting object shared by every instance of this fragment and reachable from other
     * classes, so the accessory it holds as current is what every screen here reads and acts on.
     */
    public final static IAccessorySetting curreentAccessorySetting = new AccessorySetting();

    TextView setting_accessory_rename;
    TextView setting_accessory_upload;
    TextView setting_Sounds;
    TextView setting_delete;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activityCallback = context;
        } catch (ClassCastException ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;
        v = inflater.inflate(R.layout.fragment_accessory, container, false);
        setting_accessory_rename = (TextView) v.findViewById(R.id.setting_accessory_rename);
        setting_accessory_rename.setOnClickListener(view -> RenameAccessory());
        setting_accessory_upload = (TextView) v.findViewById(R.id.setting_accessory_upload);
        setting_accessory_upload.setOnClickListener(view -> UploadImage());
        setting_Sounds = (TextView) v.findViewById(R.id.setting_Sounds);
        setting_Sounds.setOnClickListener(view -> setAccessorySound());
        setting_delete = (TextView) v.findViewById(R.id.setting_delete);
        setting_delete.setOnClickListener(view -> deleteAccessory());
        // The title is set only when hosted by AccessoryActivity; any other host just logs an
        // error and keeps its own title.
        if (getActivity() instanceof AccessoryActivity) {
            AccessoryActivity IActivity = (AccessoryActivity) getActivity();
            IActivity.setTitleLeftText(AccessoryActivity.Back);
            // Reads the current accessory's name, so that accessory must be chosen on the shared
            // setting object before this view is created.
            IActivity.setActivityTitle(curreentAccessorySetting.getCurrentAccessory().AccessoryName);
        } else {
            Log.e("TitleLeftText", "getActivity() instanceof NotifiSettingsActivity:" + getClass().getName());
        }


        return v;

    }

    /**
     * Remembers whether the last upload was started from the camera (true) or the gallery (false),
     * so onActivityResult knows which helper should read the returned data.
     */
    boolean isCamana = false;

    /**
     * Casts the host to AccessoryActivity without a check, shows its Save action and swaps the
     * rename fragment it owns into the settings frame, recording that fragment as the activity's
     * current one.
     */
    void RenameAccessory() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        AccessoryActivity IActivity = (AccessoryActivity) getActivity();
        IActivity.showSave(true);
        ft.replace(R.id.frame_layout_notifi_set, IActivity.renameAccessoryFragment);
        IActivity.currentFragment = IActivity.renameAccessoryFragment;
        ft.commit();
    }

    /**
     * Can be called from any thread: show and dismiss are posted to the UI thread.
     */
    void loadingBar(boolean b) {
        // Built once on first use and reused, so repeated calls toggle the same dialog; it is not
        // cancelable, so only loadingBar(false) closes it.
        if (progressView == null) {
            progressView = new UIProgressView(getActivity(), 2);
            progressView.setCancelable(false);
        }

        if (b) {
            getActivity().runOnUiThread(progressView::show);
        } else {
            getActivity().runOnUiThread(progressView::dismiss);
        }

    }

    void UploadImage() {
        UIActionSheetView sheet = new UIActionSheetView(getContext(), 1);
        final AccessorySettingFragment activity = this;
        // Sheet position 0 starts the camera with request code 0; position 1 opens the picker with
        // request code 1.
        sheet.setItems(new CharSequence[]{getString(R.string.TakePhoto_Msg_text), getString(R.string.ChooseExistingPhoto_Msg_text)}, position -> {
            switch (position) {
                case 0:
                    isCamana = true;
                    Intent intent = OpenCamera.OpenCamera_1();
                    activity.startActivityForResult(intent, 0);
                    break;
                case 1:
                    isCamana = false;
                    Intent intent2 = UpImage.OpenSelect();
                    activity.startActivityForResult(intent2, 1);
                    break;
            }
        });

        //改变颜色
        sheet.setItemTextColor(0, Color.RED);
        sheet.setItemTextColor(1, Color.BLUE);
        sheet.setCancelColor(Color.BLUE);
        sheet.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("NotifiSystem圖片上傳", "收到圖片");

        // The choice between helpers follows the flag set in UploadImage, not requestCode; the
        // helper gets requestCode and resultCode to check for itself.
        if (isCamana) {
            if (OpenCamera.AccessoryIconUp(AccessorySettingFragment.this, this.activityCallback, requestCode, resultCode, data, curreentAccessorySetting.getCurrentAccessory().DeviceId, curreentAccessorySetting.getCurrentAccessory().AccessoryId)) {
                // The bar is shown only when the helper reports that an upload started; onEnd's
                // "AccessoryIconUp" branch dismisses it.
                loadingBar(true);
            }
        } else {
            if (UpImage.AccessoryIconUp(AccessorySettingFragment.this, this.activityCallback, requestCode, resultCode, data, curreentAccessorySetting.getCurrentAccessory().DeviceId, curreentAccessorySetting.getCurrentAccessory().AccessoryId)) {
                loadingBar(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void setAccessorySound() {
        // The order of this array sets the order of the list rows.
        final String[] sounds = {getString(R.string.AuldLangSyne_Wheel_Music), getString(R.string.BeethovensFifth_Wheel_Music),
                getString(R.string.BirthdayCelebration_Wheel_Music), getString(R.string.DingDong_Wheel_Music), getString(R.string.Ding_Wheel_Music), getString(R.string.RelaxTriplet_Wheel_Music),
                getString(R.string.ShortWestminster_Wheel_Music), getString(R.string.Shorty_Wheel_Music), getString(R.string.WeWishYouAMerryChristmas_Wheel_Music),
                getString(R.string.Westminster_Wheel_Music), getString(R.string.Whittington_Wheel_Music)};

        // Maps each sound's display name to the tune index sent to the device; the indices follow
        // the array order, for example the fifth name maps to 4.
        Map<String, Integer> map = new HashMap<String, Integer>() {
            {
                put(getString(R.string.AuldLangSyne_Wheel_Music), 0);
                put(getString(R.string.BeethovensFifth_Wheel_Music), 1);
                put(getString(R.string.BirthdayCelebration_Wheel_Music), 2);
                put(getString(R.string.DingDong_Wheel_Music), 3);
                put(getString(R.string.Ding_Wheel_Music), 4);
                put(getString(R.string.RelaxTriplet_Wheel_Music), 5);
                put(getString(R.string.ShortWestminster_Wheel_Music), 6);
                put(getString(R.string.Shorty_Wheel_Music), 7);
                put(getString(R.string.WeWishYouAMerryChristmas_Wheel_Music), 8);
                put(getString(R.string.Westminster_Wheel_Music), 9);
                put(getString(R.string.Whittington_Wheel_Music), 10);
            }
        };

        // Wraps each name so CustomAdapter can render it.
        List<CustomData> customDataList = new ArrayList<>();
        for (int i = 0; i < sounds.length; i++) {
            CustomData mCustomData = new CustomData(sounds[i]);
            customDataList.add(mCustomData);
        }

        CustomAdapter mCustomAdapter = new CustomAdapter(getContext(), 0, customDataList);
        AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
        ab.setTitle(getString(R.string.AccessorySounds_Prompt_Wheel_text));//設置對話標題

        ListView listView = new ListView(getContext());
        // Tapping a row opens a confirm dialog whose two buttons either play the chosen tune once
        // or save it as the accessory's tune.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            IHeathCoDialog d = new HeathCoDialogImpl(getContext());
            d.setMessage(getString(R.string.AccessorySounds_CheckPrompt_Wheel_text));

            d.setOnClickListerner(getString(R.string.AccessorySounds_Play_Wheel_text), () -> {
                // The device call runs off the UI thread; the bar is posted to the UI thread
                // first, and onEnd on this fragment later hides it.
                new Thread(() -> {
                    Log.d("setAccessorySound", "play " + sounds[position] + " " + position);
                    getActivity().runOnUiThread(() -> loadingBar(true));
                    // DeviceKey is turned into a string by concatenation; the tune index is looked
                    // up by the tapped row's name.
                    curreentAccessorySetting.PlayTune("" + curreentAccessorySetting.getCurrentAccessory().DeviceKey, curreentAccessorySetting.getCurrentAccessory().AccessoryKey, map.get(sounds[position]), this);
                }).start();

            }, false);

            d.setOnClickListerner2(getString(R.string.AccessorySounds_Save_Wheel_text), () -> {
                new Thread(() -> {
                    Log.d("setAccessorySound", "SetTune" + sounds[position] + " " + position);
                    getActivity().runOnUiThread(() -> loadingBar(true));
                    curreentAccessorySetting.SetTune("" + curreentAccessorySetting.getCurrentAccessory().DeviceKey, curreentAccessorySetting.getCurrentAccessory().AccessoryKey, map.get(sounds[position]), this);
                }).start();

            }, false);

            d.show();
        });

        listView.setAdapter(mCustomAdapter);
        ab.setView(listView);
        ab.show();

    }

    void deleteAccessory() {
        IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());
        dialog.setMessage(getString(R.string.CheckDeleteAccessory_Msg_text));
        dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
            // Deletion runs on a new thread with the loading bar shown, and reports back through
            // onEnd.
            new Thread(() -> {
                getActivity().runOnUiThread(() -> loadingBar(true));
                curreentAccessorySetting.DeleteAccessory("" + curreentAccessorySetting.getCurrentAccessory().DeviceKey, curreentAccessorySetting.getCurrentAccessory().AccessoryKey, this);
            }).start();

        }, true);

        dialog.setOnClickListerner(IHeathCoDialog.ButtonType.Cancel, dialog::dismiss, false);
        dialog.show();
    }

    @Override
    public boolean onEnd(boolean b, String message) {
        final AccessorySettingFragment act = this;

        if (message.equals("AccessoryIconUp")) {
            if (b) {
                // On a successful icon upload MainActivity is started at once, from the thread
                // that called onEnd, before the toast is posted.
                Intent intent = new Intent();
                intent.setClass(getActivity(), MainActivity.class);
                startActivity(intent);
            }
            getActivity().runOnUiThread(() -> {
                loadingBar(false);
                Toast toast = Toast.makeText(act.getContext(), Html.fromHtml(act.getString(b ? R.string.Success_Text : R.string.Failure_Text)), Toast.LENGTH_LONG);
                toast.show();
            });
        } else {
            // For any other result the message goes into a dialog; pressing OK returns to
            // MainActivity only on success.
            getActivity().runOnUiThread(()-> {


                loadingBar(false);
                IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());
                dialog.setMessage(message);
                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, ()-> {
                    if (b) {
                        Intent intent = new Intent();
                        intent.setClass(act.getActivity(), MainActivity.class);
                        act.startActivity(intent);
                    }
                }, true);
                dialog.show();
            });
        }

        // Returns false for every message.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the context so it is not held past destroy.
        activityCallback = null;
    }

    /**
     * Holds the text of one sound row.
     */
    public class CustomData {
        private String mTextData;

        public CustomData(String mTextData) {
            this.mTextData = mTextData;
        }

        public void setTextData(String mTextData) {
            this.mTextData = mTextData;
        }

        public String getTextData() {
            return mTextData;
        }
    }

    /**
     * Renders sound names as simple one-line rows, marking the accessory's current tune.
     */
    public class CustomAdapter extends ArrayAdapter<CustomData> {
        private LayoutInflater mLayoutInflater;

        /**
         * getView inflates its own row layout, so the resource id passed here does not shape the
         * rows.
         */
        public CustomAdapter(Context context, int textViewResId, List<CustomData> objects) {
            super(context, textViewResId, objects);
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CustomData item = getItem(position);
            // Reuses a recycled row view when one is given and inflates one only when none is
            // given.
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(
                        android.R.layout.simple_list_item_1, null);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            // Rows are then coloured: the row whose position equals the accessory's AccessoryTune
            // index gets the selected colour and the rest the default one, which holds because the
            // row order matches the tune indices.
            textView.setText(item.getTextData());

            //顏色設定
            if(position == curreentAccessorySetting.getCurrentAccessory().AccessoryTune)
            {
                //已選顏色
                textView.setTextColor(getResources().getColor(R.color.tab_background_unselected));
            }
            else
            {
                //預設顏色
                textView.setTextColor(getResources().getColor(R.color.blunBtnDisable));
        }

            return convertView;
        }
    }

}
