/*
 * Lets the user pick the doorbell chime type for the current notifi system: mechanical, or
 * electronic with a tune duration of 1 to 20 seconds chosen on a wheel picker. When the view is
 * built, the type from currentSetting.getDoorbellType() colours the two buttons, and an electronic
 * type opens the picker straight away. Each choice is sent through
 * currentSetting.setChimeSelection with the host as NotifiSettingCallback, and the button colours
 * are repainted to match.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bigkoo.pickerview.OptionsPickerView;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.Fragment.Callback.NotifiSettingCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.R;

import java.util.ArrayList;
import java.util.List;

public class ChimeSelectionsFragment extends Fragment implements View.OnClickListener {
    private Button setting_chime_mechanical;
    private Button setting_chime_Electronic;
    /**
     * Type codes passed to setChimeSelection and compared with getDoorbellType().
     */
    private final static int Mechanical = 0;
    private final static int Electronic = 1;
    /**
     * Host activity. The picker uses it as its Context and setChimeSelection uses it as
     * NotifiSettingCallback, so it must be both.
     */
    private IMainActivityCallback mListener;

    public ChimeSelectionsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chime_selections, container, false);
        setting_chime_mechanical = view.findViewById(R.id.setting_chime_mechanical);
        setting_chime_mechanical.setOnClickListener(this);
        setting_chime_Electronic = view.findViewById(R.id.setting_chime_Electronic);
        setting_chime_Electronic.setOnClickListener(this);

        if (getActivity() instanceof NotifiSettingsActivity) {
            NotifiSettingsActivity activity = (NotifiSettingsActivity) getActivity();
            activity.setTitleLeftText(NotifiSettingsActivity.Cancel);
        } else {
            Log.e("TitleLeftText", "getActivity() instanceof NotifiSettingsActivity:" + getClass().getName());
        }

        initButton();
        // Runs after initButton may have opened the picker. Selections are only sent when the user
        // saves a value, so they always come after this reset.
        MainActivity.currentSetting.resetTransactions();
        return view;
    }

    void initButton() {
        MainActivity.currentSetting.getCurrentNotifiSystem();
        // 0 selects Mechanical and 1 Electronic; any other value leaves both buttons with their
        // layout backgrounds.
        int type = MainActivity.currentSetting.getDoorbellType();
        setChimeSelectionUI(type);

        if (type == Electronic) {
            onclickStartNotification2();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IMainActivityCallback) {
            mListener = (IMainActivityCallback) context;
        } else {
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_chime_Electronic:
                ElectronicDialog();
                break;
            case R.id.setting_chime_mechanical:
                setMechanical();
                break;
        }
    }

    /**
     * Last duration saved in the picker, from 1 to 20; it stays 0 until a value is picked.
     */
    int ElectronicCheck = 0;

    void setMechanical() {
        EditText editText = new EditText(getContext());
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Mechanical is sent with a fixed second argument of 6, and the buttons are repainted
        // straight after the call.
        MainActivity.currentSetting.setChimeSelection(((NotifiSettingCallback) mListener), Mechanical, 6);
        setChimeSelectionUI(Mechanical);
    }

    void setChimeSelectionUI(int check) {
        // Colour resources loaded as drawables. The selected type's button gets the enable colour
        // and the other button the disable colour.
        Drawable disable = getContext().getResources().getDrawable(R.color.blunBtnDisable);
        Drawable enable = getContext().getResources().getDrawable(R.color.blunBtnEnable);
        switch (check) {
            case Mechanical:
                setting_chime_mechanical.setBackground(enable);
                setting_chime_Electronic.setBackground(disable);
                break;
            case Electronic:
                setting_chime_mechanical.setBackground(disable);
                setting_chime_Electronic.setBackground(enable);
                break;
        }
    }


    void onclickStartNotification2() {//自訂選單
        //選項1
        List<String> options1Items = new ArrayList<String>();
        // The options are the strings "1" through "20", so list index i holds the value i + 1.
        for (int i = 1; i < 21; i++) {
            options1Items.add(i + "");
        }

        //返回的分別是三個級別的選中位置
        OptionsPickerView pvNoLinkOptions = new OptionsPickerView.Builder((Context) mListener, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Converts the index to seconds: index 4, shown as "5", gives ElectronicCheck 5,
                // which is sent with the Electronic type. The type becomes Electronic only through
                // this save.
                ElectronicCheck = options1 + 1;
                Log.d("ElectronicCheck", ElectronicCheck + "");
                MainActivity.currentSetting.setChimeSelection(((NotifiSettingCallback) mListener), Electronic, ElectronicCheck);
                setChimeSelectionUI(Electronic);
            }
        })
                .setOutSideCancelable(true)//點擊外部退出關閉Picker
                .isCenterLabel(false) //是否只顯示中間選中項的label文字，false則每項item全部都帶有label。
                .setSubmitText(getString(R.string.Save_Wheel_text))//儲存文字
                .setCancelText(" ")//取消文字
                .setTitleText(getString(R.string.SettingAdvancedChimeSelection_TuneDuration_Wheel_text))
                .setLabels(" " + getString(R.string.Seconds_Wheel_text), " ", " ")
                .isCenterLabel(false)
                .setCyclic(false, false, false)//循環否，true,false，false左右循環與否
                .setSelectOptions(MainActivity.currentSetting.getChimeSelection() - 1)
                .isDialog(false)
                .build();
        // The preselected index is getChimeSelection() - 1, the inverse of the +1 on save, so a
        // stored 5 opens at "5". Tapping outside closes the picker without sending anything.
        pvNoLinkOptions.setPicker(options1Items);//添加數據
        pvNoLinkOptions.show();
    }

    void ElectronicDialog() {
        EditText editText = new EditText(getContext());
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Tapping Electronic only opens the picker; the type and colours change once a duration is
        // saved.
        onclickStartNotification2();
    }
}
