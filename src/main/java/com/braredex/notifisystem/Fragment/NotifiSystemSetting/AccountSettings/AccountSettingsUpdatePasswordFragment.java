/*
 * Runs a password-change screen with three text fields that are checked as the user types. The
 * current-password entry must equal the password held in MainActivity.StaticData. The new password
 * must pass CheckString.isPWD with bounds 6 and 30, and the confirmation must pass the same check
 * and match the new one. Each watcher records its verdict in a flag and calls setEditTextValidate,
 * which swaps the field's trailing icon. When all three flags are true it stages resetPassword on
 * MainActivity.currentSetting; otherwise it resets the pending transactions. The outcome is
 * handled in CBonEnd, which shows a dialog and, on success, signs the user out and restarts
 * MainActivity.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.AccountSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.Fragment.Callback.NotifiSettingCallback;
import com.braredex.notifisystem.Fragment.CheckString;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.NotifiSystemUtils.ResultCallback;
import com.braredex.notifisystem.R;

/**
 * Implements ResultCallback through CBonStart and CBonEnd, and the fragment itself is passed as
 * the first argument to resetPassword.
 */
public class AccountSettingsUpdatePasswordFragment extends Fragment
                                                    implements View.OnClickListener ,ResultCallback{
    /**
     * Assigned in onAttach and cleared in onDetach.
     */
    private IMainActivityCallback mListener;
    /**
     * The three fields are assigned in onCreateView, which is also where the watchers that read
     * them are attached.
     */
    EditText currentPwd;
    EditText newPwd;
    EditText cfmPwd;

    Button reset_password_continue;

    public AccountSettingsUpdatePasswordFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * There is one flag per field, and all three must be true before a password reset is staged or
     * committed.
     */
    boolean CheckverifyPwdEdt = false;
    boolean CheckverifyNewPwdEdt = false;
    boolean CheckverifyNewPwdEdt2 = false;
    /**
     * Compares the whole field text with the stored password on every change. For a stored "abc"
     * typed one character at a time, the flag goes false, false, then true.
     */
    TextWatcher currentEdtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (CheckString.isEquals(currentPwd.getText().toString(),MainActivity.StaticData.getPassword())){
                CheckverifyPwdEdt = true;
                setEditTextValidate(currentPwd,true);
            }else{
                CheckverifyPwdEdt = false;
                setEditTextValidate(currentPwd,false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };




    /**
     * Validates the new password and also rechecks the confirmation. Editing the new password can
     * break or restore an existing match: with both fields at "secret1", typing a "2" into the new
     * field clears the confirmation flag.
     */
    TextWatcher newEdtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (CheckString.isPWD(newPwd,6,30)){
                CheckverifyNewPwdEdt = true;
                setEditTextValidate(newPwd,true);
            }else{
                CheckverifyNewPwdEdt = false;
                setEditTextValidate(newPwd,false);
            }
            if (CheckString.isPWD(cfmPwd,6,30) && CheckString.isEquals(newPwd,cfmPwd)){
                CheckverifyNewPwdEdt2 = true;
                setEditTextValidate(cfmPwd,true);
            }else{
                CheckverifyNewPwdEdt2 = false;
                setEditTextValidate(cfmPwd,false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };


    /**
     * Rechecks only the confirmation field against the new one.
     */
    TextWatcher confirmEdtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (CheckString.isPWD(cfmPwd,6,30) && CheckString.isEquals(newPwd,cfmPwd)){
                CheckverifyNewPwdEdt2 = true;
                setEditTextValidate(cfmPwd,true);
            }else{
                CheckverifyNewPwdEdt2 = false;
                setEditTextValidate(cfmPwd,false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Once every field is valid, toggles the soft keyboard with HIDE_NOT_ALWAYS.
            if (CheckverifyPwdEdt && CheckverifyNewPwdEdt && CheckverifyNewPwdEdt2 ){
                InputMethodManager imm = (InputMethodManager)getContext().getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_account_settings_update_password, container, false);
        currentPwd =  (EditText)view.findViewById(R.id.reset_password_edt_current);
        newPwd  =  (EditText)view.findViewById(R.id.reset_password_edt_new);
        cfmPwd  =  (EditText)view.findViewById(R.id.reset_password_edt_confirm);
        currentPwd.setOnClickListener(this);
        currentPwd.addTextChangedListener(currentEdtWatcher);
        // Disabling long click on each password field turns off the long-press text menu.
        currentPwd.setLongClickable(false);
        newPwd.setOnClickListener(this);
        newPwd.addTextChangedListener(newEdtWatcher);
        newPwd.setLongClickable(false);
        cfmPwd.setOnClickListener(this);
        cfmPwd.addTextChangedListener(confirmEdtWatcher);
        cfmPwd.setLongClickable(false);
        reset_password_continue = (Button)view.findViewById(R.id.reset_password_continue);
        // The continue button starts with the blunBtnDisable colour. The click handler below is
        // what enforces the validity gate.
        reset_password_continue.setBackgroundColor(getResources().getColor(R.color.blunBtnDisable));
        // Holds this fragment so it can be handed to resetPassword as the callback from inside the
        // click lambda.
        AccountSettingsUpdatePasswordFragment obj = this;
        reset_password_continue.setOnClickListener( v -> {
            // Stages the reset again with the current field values and then commits it. The
            // NotifiSettingCallback given to commitTransactions has empty methods. Result handling
            // in this class lives in CBonStart and CBonEnd.
            if (CheckverifyPwdEdt && CheckverifyNewPwdEdt && CheckverifyNewPwdEdt2 ){
                MainActivity.currentSetting.resetPassword(obj,currentPwd.getText().toString(),newPwd.getText().toString());
                MainActivity.currentSetting.commitTransactions(new NotifiSettingCallback() {
                    @Override
                    public void ontoAccessaryReName(boolean isPass, String msg) {

                    }

                    @Override
                    public void ontoAccessaryReNameEnd(boolean isPass, String msg) {

                    }

                    @Override
                    public void onAlertEnd(boolean isPass, String msg) {

                    }

                    @Override
                    public void onEnd(boolean isPass, String msg) {

                    }
                });
            }else {
                // When any field is invalid, pending setting transactions are cleared instead of
                // committed.
                MainActivity.currentSetting.resetTransactions();
            }

        });


        // Only a NotifiSettingsActivity host gets its left title text set to Cancel. Any other
        // host just logs the class name.
        if (getActivity() instanceof NotifiSettingsActivity){
            ((NotifiSettingsActivity)getActivity()).setTitleLeftText(NotifiSettingsActivity.Cancel);
        }else{
            Log.e("TitleLeftText","getActivity() instanceof NotifiSettingsActivity:"+getClass().getName());
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement IMainActivityCallback, otherwise attaching throws a
        // RuntimeException.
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reset_password_edt_current:
                break;
        }
    }


    /**
     * The boolean parameter is named CheckString, so inside this method that name means the flag,
     * not the helper class. Because every watcher calls this method, a reset is restaged on every
     * keystroke once all three flags hold. Any keystroke that breaks validity resets the
     * transactions.
     */
    void setEditTextValidate(EditText edt,boolean CheckString){
        if (CheckString){
            // The valid icon is drawn at half its intrinsic size, and the invalid icon at one
            // fifth.
            edt.setCompoundDrawablesWithIntrinsicBounds(null,null,
                    scaleImage(getResources().getDrawable(R.drawable.notifi_checkmark),0.5f),null);
        }else{
            edt.setCompoundDrawablesWithIntrinsicBounds(null,null,
                    scaleImage(getResources().getDrawable(R.drawable.notifi_uncheckmark),0.2f),null);
        }
        if (CheckverifyPwdEdt && CheckverifyNewPwdEdt && CheckverifyNewPwdEdt2 ){
            MainActivity.currentSetting.resetPassword(this,currentPwd.getText().toString(),newPwd.getText().toString());
        }else{
            MainActivity.currentSetting.resetTransactions();
        }
    }

    /**
     * Returns null or non-bitmap drawables unchanged. Otherwise it builds a new BitmapDrawable
     * whose size is the intrinsic size times scaleFactor, rounded. For example, a 48 by 48 icon
     * becomes 24 by 24 at 0.5, and at 0.2 the 9.6 rounds to 10 by 10. Filtering is off, so pixels
     * are sampled without smoothing.
     */
    public Drawable scaleImage (Drawable image, float scaleFactor) {
        if ((image == null) || !(image instanceof BitmapDrawable)) {
            return image;
        }
        Bitmap b = ((BitmapDrawable)image).getBitmap();
        int sizeX = Math.round(image.getIntrinsicWidth() * scaleFactor);
        int sizeY = Math.round(image.getIntrinsicHeight() * scaleFactor);
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);
        image = new BitmapDrawable(getResources(),bitmapResized);
        return image;
    }
    /**
     * No work is done when the operation starts, and the method reports false.
     */
    @Override
    public boolean CBonStart(boolean isPass, String msg) {
        return false;
    }

    /**
     * Returns false right away if the fragment has no activity. Dialogs are built inside
     * runOnUiThread, so this method can be called from any thread.
     */
    @Override
    public boolean CBonEnd(boolean isPass, String msg) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (isPass){
            activity.runOnUiThread(() -> {
                IHeathCoDialog alertDialog = new HeathCoDialogImpl(activity);
                alertDialog.setMessage(activity.getString(R.string.Success_Text));
                // The OK action reads the access token and email for the cloud Logout call before
                // StaticData.LogOut runs. It then stores msg as the password, saves phone data,
                // clears the session and starts MainActivity. The loading indicator is on only for
                // the span of this work.
                alertDialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                    MainActivity.mainActivity.toggleLoading(true);
                    Token aToken = MainActivity.StaticData.getAToken();
                    MainActivity.mCloudRepository.Logout(aToken, MainActivity.StaticData.getEmail());
                    MainActivity.StaticData.setPassword(msg);
                    MainActivity.StaticData.SetPhoneData();
                    MainActivity.StaticData.LogOut();
                    Intent i = new Intent();
                    i.setClass(getContext(), MainActivity.class);
                    MainActivity.mainActivity.toggleLoading(false);
                    startActivity(i);




                },false);
                alertDialog.show();
            });
        }else{
            activity.runOnUiThread(() -> {
                // On failure, msg is shown as the dialog text and OK simply dismisses the dialog.
                IHeathCoDialog alertDialog = new HeathCoDialogImpl(activity);
                alertDialog.setMessage(msg);
                alertDialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK,alertDialog::dismiss,false);
                alertDialog.show();
            });

        }
        // Reports false in both the success and failure paths.
        return false;
    }
}
