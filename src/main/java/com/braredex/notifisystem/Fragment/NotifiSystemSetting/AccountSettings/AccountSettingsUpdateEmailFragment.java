/*
 * Lets the user change the account e-mail. It shows the current e-mail, fetched on a background
 * thread, and checks the new and confirmation fields as the user types. On continue it sends a
 * NewMail request on a background thread. If that succeeds, confirming the dialog logs out and
 * restarts MainActivity. Two boolean flags are shared by the text watchers, setEditTextValidate
 * and onClick. The watchers set them, setEditTextValidate recolours the continue button from them,
 * and onClick checks them again before sending.
 */
package com.braredex.notifisystem.Fragment.NotifiSystemSetting.AccountSettings;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.Fragment.CheckString;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.R;

public class AccountSettingsUpdateEmailFragment extends Fragment implements View.OnClickListener {
    private IMainActivityCallback mListener;
    public AccountSettingsUpdateEmailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    TextView nowEmail;
    EditText new_email_edt;
    TextView verify_email_edt;
    Button reset_password_continue;

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_settings_update_email, container, false);
        nowEmail = (TextView)view.findViewById(R.id.nowEmail);
        new_email_edt = (EditText)view.findViewById(R.id.new_email_edt);
        new_email_edt.addTextChangedListener(newEmailWatcher);
        verify_email_edt = (TextView)view.findViewById(R.id.verify_email_edt);
        verify_email_edt.addTextChangedListener(verifyEmailWatcher);
        reset_password_continue = (Button)view.findViewById(R.id.reset_password_continue);
        reset_password_continue.setOnClickListener(this);

        // Flags are reset whenever the view is created, so a recreated view starts with a
        // disabled-looking button even if this fragment instance kept earlier values.
        CheckverifyNewEmailEdt = false;
        CheckverifyNewEmailEdt2 = false;
        reset_password_continue.setBackgroundColor(getResources().getColor(R.color.blunBtnDisable));

        // Fetch the current account e-mail off the UI thread
        new Thread(()->{
            Token tmp = MainActivity.StaticData.getAToken();
            String buf = MainActivity.mCloudRepository.CurrentEmail(tmp);
            Activity activity = getActivity();
            // If the fragment was detached while the network call ran, the result is dropped
            // instead of touching a missing activity.
            if (activity == null) return;
            activity.runOnUiThread(()->{
                nowEmail.setText(buf);
            });
        }).start();

        if (getActivity() instanceof NotifiSettingsActivity){
            ((NotifiSettingsActivity) getActivity()).setTitleLeftText(NotifiSettingsActivity.Cancel);
        }else{
            Log.e("TitleLeftText","getActivity() instanceof NotifiSettingsActivity:"+this.getClass().getName());
        }

        return view;
    }


    /**
     * The first flag means the new address has e-mail format; the second means the confirmation
     * has e-mail format and equals the new address.
     */
    boolean CheckverifyNewEmailEdt = false;
    boolean CheckverifyNewEmailEdt2 = false;
    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    TextWatcher newEmailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The first setEditTextValidate call can colour the button from a stale second flag,
            // but the second call just below corrects it.
            if(CheckString.isEmail(new_email_edt.getText().toString())){
                CheckverifyNewEmailEdt = true;
                setEditTextValidate(new_email_edt, true);
            }else{
                CheckverifyNewEmailEdt = false;
                setEditTextValidate(new_email_edt, false);
            }

            if(CheckString.isEmail(verify_email_edt.getText().toString())
                    && CheckString.isEquals(new_email_edt.getText().toString(),verify_email_edt.getText().toString())){
                CheckverifyNewEmailEdt2 = true;
                setEditTextValidate(verify_email_edt, true);
            }else{
                CheckverifyNewEmailEdt2 = false;
                setEditTextValidate(verify_email_edt, false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Editing the confirmation rechecks only the second flag; the first flag keeps its last value.
     */
    TextWatcher verifyEmailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if(CheckString.isEmail(verify_email_edt.getText().toString())
                    && CheckString.isEquals(new_email_edt.getText().toString(),verify_email_edt.getText().toString())){
                CheckverifyNewEmailEdt2 = true;
                setEditTextValidate(verify_email_edt, true);
            }else{
                CheckverifyNewEmailEdt2 = false;
                setEditTextValidate(verify_email_edt, false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Callers must set the flags before calling, since the button colour here is recomputed from
     * both flags, not from b.
     */
    void setEditTextValidate(TextView t, boolean b){
        if(b){
            // The check icon is drawn at half its intrinsic size and the cross icon at a fifth.
            t.setCompoundDrawablesWithIntrinsicBounds(null,null,scaleImage(getResources().getDrawable(R.drawable.notifi_checkmark), 0.5f),null);
        }else{
            t.setCompoundDrawablesWithIntrinsicBounds(null,null,scaleImage(getResources().getDrawable(R.drawable.notifi_uncheckmark), 0.2f),null);
        }
        if(CheckverifyNewEmailEdt && CheckverifyNewEmailEdt2){
            reset_password_continue.setBackgroundColor(getResources().getColor(R.color.androidtextColor));
        }else{
            reset_password_continue.setBackgroundColor(getResources().getColor(R.color.blunBtnDisable));
        }
    }

    /**
     * Drawables that are not bitmap-backed are returned unscaled. Sizes are rounded, e.g. a 48×48
     * icon gives 24×24 at 0.5 and 10×10 at 0.2 (9.6 rounded). A factor small enough to round to 0
     * makes createScaledBitmap throw.
     */
    public Drawable scaleImage (Drawable image, float scaleFactor) {

        if ((image == null) || !(image instanceof BitmapDrawable)) {
            return image;
        }

        Bitmap b = ((BitmapDrawable)image).getBitmap();

        int sizeX = Math.round(image.getIntrinsicWidth() * scaleFactor);
        int sizeY = Math.round(image.getIntrinsicHeight() * scaleFactor);

        // Filtering is off, so the resize uses nearest-neighbour sampling.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);

        image = new BitmapDrawable(getResources(), bitmapResized);

        return image;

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
        // Cleared so that no callback reaches a detached host.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_continue:
                // Loading is shown before the validity check, so each branch below must hide it
                // again.
                getActivity().runOnUiThread(()->{
                    mListener.toggleLoading(true);
                });

                // The button's colour is only visual and it still takes clicks, so validity is
                // checked again here.
                if(CheckverifyNewEmailEdt && CheckverifyNewEmailEdt2){
                    new Thread(() -> {
                        Token tmp = MainActivity.StaticData.getAToken();
                        Boolean buf = MainActivity.mCloudRepository.NewMail(tmp, new_email_edt.getText().toString());
                        Activity activity = getActivity();
                        if (activity == null) return;
                        // On success, the OK action first sends Logout with the token read before
                        // the change. It then clears local login data with LogOut and starts
                        // MainActivity.
                        if (buf) {
                            activity.runOnUiThread(() -> {
                                mListener.toggleLoading(false);
                                IHeathCoDialog SuccessDialog = new HeathCoDialogImpl(getContext());
                                SuccessDialog.setMessage(getString(R.string.Success_Text));
                                SuccessDialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                                    Intent intent = new Intent();
                                    MainActivity.mainActivity.toggleLoading(true);
                                    MainActivity.mCloudRepository.Logout(tmp, MainActivity.StaticData.getEmail());
                                    MainActivity.StaticData.LogOut();
                                    intent.setClass(getContext(), MainActivity.class);
                                    MainActivity.mainActivity.toggleLoading(false);
                                    startActivity(intent);
                                },false);
                                SuccessDialog.show();


                            });
                        } else {
                            activity.runOnUiThread(() -> {
                                mListener.toggleLoading(false);
                                IHeathCoDialog FailureDialog = new HeathCoDialogImpl(getContext());
                                FailureDialog.setMessage(getString(R.string.Failure_Text));
                                // On a failed request, OK only closes the dialog and the user
                                // stays on this page to try again.
                                FailureDialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, FailureDialog::dismiss,false);
                                FailureDialog.show();
                            });
                        }
                    }).start();

                }else{
                    // Invalid input reaches no network call, and only a message is shown.
                    getActivity().runOnUiThread(()->{
                        mListener.toggleLoading(false);
                        IHeathCoDialog FailureDialog = new HeathCoDialogImpl(getContext());
                        FailureDialog.setMessage(getString(R.string.SettingAccountUpEmail_UpEmailFailure_Msg_text));
                        FailureDialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, FailureDialog::dismiss,false);
                        FailureDialog.show();
                    });
                }

                break;
        }
    }
}
