/*
 * Runs a sign-up form with email, confirm-email, password and confirm-password fields. Every
 * keystroke in any of them reruns CheckAllText, which sets a pass flag and a tick or cross icon
 * for each field. Through setEditTextValidate it also recomputes enableRegister from those flags
 * and the privacy checkbox, which only recolours the register button. A click on the button always
 * goes through CheckText, which gathers every failing rule into one HTML dialog. When nothing
 * fails, onClick calls the cloud repository's Signup on a worker thread and posts the outcome
 * dialog back to the UI thread. The host activity must implement IAuthActivityCallback, which is
 * captured in onAttach and cleared in onDetach.
 */
package com.braredex.notifisystem.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Component.HeathCoCheckBox;
import com.braredex.notifisystem.Fragment.Callback.IAuthActivityCallback;
import com.braredex.notifisystem.LegalActivity;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.CloudRepository;
import com.braredex.notifisystem.NotifiCloud.HttpErrorMsg;
import com.braredex.notifisystem.R;

/**
 * Serves as the click listener for the register button and as the checked-change listener for both
 * checkboxes.
 */
public class SignupFragment extends Fragment implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener{
    /**
     * Extra key and values put into the intent that opens LegalActivity: the privacy link sends
     * "1" and the terms link sends "2".
     */
    public final static String key = "doc_type";
    public final static String privacyPolicy_value = "1";
    public final static String termsOfUse_value = "2";

    EditText verifyEmailEdt,createPwdEdt,verifyPwdEdt;
    Button registerBtn;
    TextView signup_back;
    EditText emailEdt2;
    IAuthActivityCallback activityCallback;
    private CheckBox agreePrivacy;
    private CheckBox agreeEmailInfo;
    private TextView agreePrivacyTxt;
    /**
     * True only when the privacy box is checked and all four field flags pass; it drives just the
     * button colour, not whether clicks are handled.
     */
    boolean enableRegister = false;
    /**
     * Per-field results of the last CheckAllText run, read by setEditTextValidate and
     * onCheckedChanged when enableRegister is recomputed.
     */
    boolean CheckemailEdt2,CheckverifyEmailEdt,CheckverifyPwdEdt,CheckcreatePwdEdt;
    /**
     * Each branch stores a flag and sets an icon. setEditTextValidate recomputes enableRegister on
     * every call, and the last call, for verifyPwdEdt, runs after all four flags are stored, so
     * the final state is current. For the email field the icon call comes before its flag is set.
     */
    void CheckAllText()
    {
        String T_emailEdt2 = emailEdt2.getText().toString();
        String T_verifyEmailEdt = verifyEmailEdt.getText().toString();
        String T_createPwdEdt = createPwdEdt.getText().toString();
        String T_verifyPwdEdt = verifyPwdEdt.getText().toString();

        if(T_emailEdt2.equals(T_verifyEmailEdt)&& CheckString.isBigOfNum(T_verifyEmailEdt,1))
        {
            CheckverifyEmailEdt = true;
            setEditTextValidate(verifyEmailEdt,true);
        }
        else {
            CheckverifyEmailEdt = false;
            setEditTextValidate(verifyEmailEdt,false);
        }

        if (CheckString.isEmail(emailEdt2))
        {
            setEditTextValidate(emailEdt2,true);
            CheckemailEdt2 = true;
        }
        else {
            CheckemailEdt2 = false;
            setEditTextValidate(emailEdt2,false);
        }

        // While typing, the upper bound given to isPWD is 30, the same as CheckText passes on submit.
        if (CheckString.isPWD(createPwdEdt,6,30))
        {
            CheckcreatePwdEdt = true;
            setEditTextValidate(createPwdEdt,true);
        }
        else
        {
            CheckcreatePwdEdt = false;
            setEditTextValidate(createPwdEdt,false);
        }

        // Same rule for the password confirmation: an exact match with createPwdEdt plus the
        // isBigOfNum check against 1.
        if(T_createPwdEdt.equals(T_verifyPwdEdt) && CheckString.isBigOfNum(T_verifyPwdEdt,1))
        {
            CheckverifyPwdEdt = true;
            setEditTextValidate(verifyPwdEdt,true);
        }
        else {
            CheckverifyPwdEdt = false;
            setEditTextValidate(verifyPwdEdt,false);
        }

        // Repaints the button once more from the enableRegister value left by the last
        // setEditTextValidate call.
        checkRegisterBtn();
    }
    /**
     * HTML message built by CheckText; it is kept in a field so the runnable posted to the UI
     * thread reads the finished text.
     */
    String ErrorData;
    /**
     * Unlike CheckAllText, this keeps going after a failure and appends one paragraph per failed
     * rule under a heading, so the user sees every problem in one dialog. It returns true only
     * when no rule failed. On false the dialog is posted with runOnUiThread and onClick stops.
     */
    private boolean CheckText(){

        ErrorData = "<h3>" + getString(R.string.RequestCorrectTitle_Msg_text) + "</h3>";
        boolean result = true;
        // Empty and bad-format are exclusive through else-if, so an empty email yields only the
        // required message, not both.
        if (CheckString.isNone(emailEdt2)){
            ErrorData = ErrorData + "\n<p>" + getString(R.string.EmailRequireError_Msg_text) + "</p>";
            result = false;
        }else if (!CheckString.isEmail(emailEdt2)){
            ErrorData = ErrorData + "\n<p>" + getString(R.string.EmailFormatError_Msg_text) + "</p>";
            result = false;
        }
        // Checked whatever the previous result was, so one submit can report both an email problem
        // and a mismatch.
        if (!CheckString.isEquals(emailEdt2,verifyEmailEdt)){
            ErrorData = ErrorData + "\n<p>" + getString(R.string.EmailDiff_Msg_text) + "</p>";
            result = false;
        }

        // The length message is added when the password fails the isBigOfNum check against 6 or
        // passes it against 30. The pattern check below is separate, so one bad password can add
        // two messages.
        if ((!CheckString.isBigOfNum(createPwdEdt,6)) || (CheckString.isBigOfNum(createPwdEdt,30)))
        {
            ErrorData = ErrorData + "\n<p>" + getString(R.string.PasswordLengthRequired_Msg_text) + "</p>";
            result = false;
        }
        if (!CheckString.isPWD(createPwdEdt,6,30)){
            ErrorData = ErrorData + "\n<p>" + getString(R.string.PasswordRegularRequired_Msg_text) + "</p>";
            result = false;
        }
        if (!CheckString.isEquals(createPwdEdt,verifyPwdEdt)){
            ErrorData = ErrorData + "\n<p>" + getString(R.string.PasswordDiff_Msg_text) + "</p>";
            result = false;
        }

        // The privacy box is required. The email-info box is optional and is only sent with the
        // signup request.
        if (!agreePrivacy.isChecked())
        {
            ErrorData = ErrorData + "\n<p>" +getString(R.string.SignUp_uncheckAgreeCheckbox_Msg_text) + "</p>";
            result = false;
        }

        if(!result)
            getActivity().runOnUiThread(() -> {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

                TextView textView = new TextView(getContext());
                textView.setPadding(100, 50, 100, 0);
                textView.setText(Html.fromHtml(ErrorData));
                // Wrapping the TextView in a ScrollView keeps a long error list reachable on small
                // screens; the padding values are in pixels.
                ScrollView scrollView = new ScrollView(getContext());
                scrollView.addView(textView);
                dialog.setView(scrollView);

                dialog.setPositiveButton(getString(R.string.OK_Text), (dialog1, which) -> dialog1.dismiss());
                dialog.show();
            });

        return result;
    }

    /**
     * Clears the host callback set in onAttach so the fragment stops holding the activity after
     * detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activityCallback = null;
    }
    /**
     * Looks up the views and wires the four watchers, the click and checked listeners and the link
     * text, then paints the button in its starting colour. The back label asks the activity to
     * handle back, but only while the fragment is still attached.
     */
    void initPage(View view){
        registerBtn = view.findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(this);
        emailEdt2 = view.findViewById(R.id.emailEdt2);
        emailEdt2.addTextChangedListener(email2Watcher());
        verifyEmailEdt = view.findViewById(R.id.verifyEmailEdt);
        verifyEmailEdt.addTextChangedListener(verifyEmailWatcher());
        createPwdEdt = view.findViewById(R.id.createPwdEdt);
        createPwdEdt.addTextChangedListener(createPwdWatcher());
        // Long press is turned off on both password fields, which keeps the long-press text
        // selection menu, and with it copy and paste, from opening there.
        createPwdEdt.setLongClickable(false);
        verifyPwdEdt = view.findViewById(R.id.verifyPwdEdt);
        verifyPwdEdt.addTextChangedListener(verifyPwdWatcher());
        verifyPwdEdt.setLongClickable(false);
        registerBtn = view.findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(this);
        agreePrivacy = view.findViewById(R.id.agreePrivacyCkb);
        HeathCoCheckBox.getHeathCoCheckBox(getContext(),agreePrivacy);
        agreePrivacyTxt = view.findViewById(R.id.agreePrivacyCkb_txt);
        agreePrivacy.setOnCheckedChangeListener(this);

        agreeEmailInfo = view.findViewById(R.id.agreeEmailInfoCkb);
        HeathCoCheckBox.getHeathCoCheckBox(getContext(),agreeEmailInfo);
        agreeEmailInfo.setOnCheckedChangeListener(this);

        initAgreeTextView();
        checkRegisterBtn();
        signup_back = view.findViewById(R.id.signup_back);
        signup_back.setOnClickListener((v)->{
            if (getActivity() != null)
                getActivity().onBackPressed();
        });
    }
    void initAgreeTextView(){
        TextView textView = agreePrivacyTxt;
        String fullText = getString(R.string.SignUp_Check_2_Label_text);
        String privacyPolicy_text = getString(R.string.SignUp_PrivacyStateme_Button_text);
        String termsOfUse_text = getString(R.string.SignUp_TermsOfUse_Button_text);
        int ppLeftPos = 0 , ppRightPos = 0 , touLeftPos = 0 , touRightPos = 0;
        if (fullText.contains(privacyPolicy_text)) {
            ppLeftPos = fullText.split(privacyPolicy_text)[0].length();
            ppRightPos = fullText.length() - fullText.split(privacyPolicy_text)[1].length();
        }
        if (fullText.contains(termsOfUse_text)) {
            touLeftPos = fullText.split(termsOfUse_text)[0].length();
            // String.split drops trailing empty strings, so a terms phrase at the end of the label
            // gives a one-element result and the end index becomes the full length. In the
            // example, "Terms" gives 27 and 32.
            if (fullText.split(termsOfUse_text).length != 1)
                touRightPos = fullText.length() - fullText.split(termsOfUse_text)[1].length();
            else
                touRightPos = fullText.length();
        }

        // LinkMovementMethod is what delivers taps to a ClickableSpan; without it the links would
        // not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting the text as SPANNABLE makes getText return a Spannable, which the cast on the
        // next line needs.
        textView.setText(fullText, TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable)textView.getText();
        // Opens LegalActivity with the privacy value under key. updateDrawState keeps the default
        // link colour but removes the underline.
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent();
                intent.setClass(getActivity(),LegalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(key,privacyPolicy_value);
                intent.putExtras(bundle);
                SignupFragment.this.getActivity().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Same as the privacy link, but it sends the terms value.
        ClickableSpan termsOfUse = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent();
                intent.setClass(getActivity(),LegalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(key,termsOfUse_value);
                intent.putExtras(bundle);
                SignupFragment.this.getActivity().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps each span from growing when text is inserted at its edges.
        spans.setSpan(privacyPolicy,ppLeftPos,ppRightPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.setSpan(termsOfUse,touLeftPos,touRightPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    /**
     * Only the background colour changes; the button stays clickable either way, and CheckText
     * guards the actual submit.
     */
    void checkRegisterBtn(){
        if (enableRegister)
            registerBtn.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.blunBtnEnable));
        else {
            registerBtn.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.blunBtnDisable));
        }
    }
    /**
     * The host is expected to implement IAuthActivityCallback; if the cast fails, the exception is
     * swallowed and activityCallback stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activityCallback = (IAuthActivityCallback) context;
        } catch (ClassCastException ignored) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signup, container, false);
        initPage(v);
        // Resets the four flags so a newly created view starts with the register button in its
        // disabled colour, then paints it.
        CheckemailEdt2 = false;CheckverifyEmailEdt = false;CheckcreatePwdEdt = false;CheckverifyPwdEdt = false;
        enableRegister = CheckemailEdt2 && CheckverifyEmailEdt && CheckcreatePwdEdt && CheckverifyPwdEdt;
        checkRegisterBtn();
        return v;
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.registerBtn) {
            if (!CheckText())
                return;

            // Signup returns its result synchronously, so it runs on a worker thread. All view and
            // dialog work is posted back with runOnUiThread, and every outcome shown turns the
            // loading indicator off.
            new Thread(() -> {
                getActivity().runOnUiThread(() -> activityCallback.toggleLoading(true));

                // Blocking call. The email, the password and the optional email-info consent are
                // read from the views at this moment.
                CloudRepository.CommResult result = MainActivity.mCloudRepository.Signup(emailEdt2.getText().toString(),createPwdEdt.getText().toString(),agreeEmailInfo.isChecked());



                if (result.IsOk) {
                    Log.e("onClick","Signup");
                    // On success the credentials are stored in StaticData. The one-second sleep
                    // comes before isReMe and SetPhoneData, so if the thread is interrupted those
                    // two steps are skipped while the rest of the success path still runs.
                    MainActivity.StaticData.setEmail(emailEdt2.getText().toString());
                    MainActivity.StaticData.setPassword(createPwdEdt.getText().toString());
                    try {
                        Thread.sleep(1000);
                        MainActivity.StaticData.isReMe = true;
                        MainActivity.StaticData.SetPhoneData();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Once the fragment is detached there is no screen to show the result on.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(() -> {
                        activityCallback.toggleLoading(false);

                        IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());
                        dialog.setMessage(Html.fromHtml(SignupFragment.this.getString(R.string.RegisterSuccess_Msg_text)));
                        // Pressing OK starts MainActivity.
                        dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                            Intent intent = new Intent();
                            intent.setClass(getContext(),MainActivity.class);
                            SignupFragment.this.startActivity(intent);
                        },false);
                        dialog.show();
                        Log.d("MyDebug", "註冊成功。");
                    });
                }
                else {
                    // Checked before any UI is posted; if the fragment has detached, no failure
                    // dialog appears.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    // Only a message containing "ModelState" is parsed as JSON into HttpErrorMsg.
                    // Any other failure, including a null message, gets the generic failure
                    // dialog.
                    if (result.MessageResult != null && result.MessageResult.contains("ModelState")){
                        Gson gson = new Gson();
                        HttpErrorMsg httpErrorMsg = gson.fromJson(result.MessageResult,HttpErrorMsg.class);
                        // Each step of the chain is null-checked and the value array must be
                        // non-empty. Only when its first entry contains "is already taken." is the
                        // duplicate-account dialog shown, with the entered email passed into the
                        // formatted message.
                        if (httpErrorMsg != null && httpErrorMsg.getModelState() != null && httpErrorMsg.getModelState().getValue() != null && httpErrorMsg.getModelState().getValue().length > 0 && httpErrorMsg.getModelState().getValue()[0].contains("is already taken.")){
                            activity.runOnUiThread(() -> {
                                activityCallback.toggleLoading(false);
                                IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());
                                dialog.setTitle(SignupFragment.this.getString(R.string.SignUp_ErrorCode_400_Title_text));
                                dialog.setMessage(SignupFragment.this.getString(R.string.SignUp_ErrorCode_400_Msg_text,emailEdt2.getText().toString()));
                                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, dialog::dismiss,false);
                                dialog.show();
                            });
                        }else
                            activity.runOnUiThread(() -> {
                                activityCallback.toggleLoading(false);
                                IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());
                                dialog.setMessage(Html.fromHtml("<p>" + SignupFragment.this.getString(R.string.RegisterFailure_Msg_text) + "</p>"));
                                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, dialog::dismiss,false);
                                dialog.show();
                            });
                    } else
                        activity.runOnUiThread(() -> {
                            activityCallback.toggleLoading(false);
                            IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());
                            dialog.setMessage(Html.fromHtml("<p>" + SignupFragment.this.getString(R.string.RegisterFailure_Msg_text) + "</p>"));
                            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, dialog::dismiss,false);
                            dialog.show();
                        });
                    // Logged once the failure dialog is posted, not once it is shown.
                    Log.d("MyDebug", "註冊失敗");
                }


            }).start();


        }
    }
    /**
     * onTextChanged runs CheckAllText, so an edit here revalidates all four fields; the other two
     * callbacks are empty. The three factories below do the same for their own fields.
     */
    TextWatcher email2Watcher()
    {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CheckAllText();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
    TextWatcher verifyEmailWatcher()
    {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CheckAllText();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
    TextWatcher createPwdWatcher()
    {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CheckAllText();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
    TextWatcher verifyPwdWatcher()
    {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CheckAllText();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Returns a bitmap copy scaled by scaleFactor from the drawable's intrinsic size, with each
     * side rounded: 48x48 at 0.5 becomes 24x24, and at 0.2 becomes 10x10, since 9.6 rounds up.
     * Null or non-bitmap drawables come back unchanged, and false turns off filtering during the
     * scale.
     */
    public Drawable scaleImage (Drawable image, float scaleFactor ) {
        if ((image == null) || !(image instanceof BitmapDrawable)) {
            return image;
        }

        Bitmap b = ((BitmapDrawable)image).getBitmap();
        Bitmap bMapScaled = Bitmap.createScaledBitmap(b, Math.round(image.getIntrinsicWidth() * scaleFactor), Math.round(image.getIntrinsicHeight() * scaleFactor), false);

        return new BitmapDrawable(getResources(), bMapScaled);
    }
    /**
     * Shows a half-size tick or a fifth-size cross at the right end of the field. It then
     * recomputes enableRegister from the privacy box and the four flags and repaints the button.
     */
    void setEditTextValidate(EditText editText,boolean ok)
    {
        Drawable img;
        if (ok) {
            img = getResources().getDrawable(R.drawable.notifi_checkmark);
            editText.setCompoundDrawablesWithIntrinsicBounds(null,null ,scaleImage(img,0.5f), null);
        }
        else
        {
            img = getResources().getDrawable(R.drawable.notifi_uncheckmark);
            editText.setCompoundDrawablesWithIntrinsicBounds(null,null ,scaleImage(img,0.2f), null);
        }

        img.setCallback(null);
        enableRegister = agreePrivacy.isChecked() && CheckemailEdt2 && CheckverifyEmailEdt && CheckcreatePwdEdt && CheckverifyPwdEdt;
        checkRegisterBtn();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the privacy box affects readiness. Changes to the email-info box match no case;
        // that box is read only when the signup request is sent.
        switch (compoundButton.getId()){
            case R.id.agreePrivacyCkb:
                enableRegister = agreePrivacy.isChecked() && CheckemailEdt2 && CheckverifyEmailEdt && CheckcreatePwdEdt && CheckverifyPwdEdt;
                checkRegisterBtn();
                break;
        }
    }
}
