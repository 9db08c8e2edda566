/*
 * Runs the login screen: it checks the email and password as they are typed, marks each field with
 * an icon and recolors the login button. Releasing the login button validates the input and logs
 * in on a new thread, through NewOOB_User when NewOOB_Static.isObject is set and through
 * MainActivity.mCloudRepository otherwise; the repository path reports back in onEnd. A successful
 * login opens MainActivity and finishes the host activity, and a failure shows a dialog. Holding
 * the button for ten seconds instead toggles an advanced area that opens server selection, and
 * that release does not log in. Page switching and the loading indicator go through
 * activityCallback, which onAttach sets only when the host implements IAuthActivityCallback.
 */
package com.braredex.notifisystem.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Component.HeathCoCheckBox;
import com.braredex.notifisystem.Fragment.Callback.IAuthActivityCallback;
import com.braredex.notifisystem.Fragment.Callback.LoginCallback;
import com.braredex.notifisystem.LegalActivity;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NewOOB.NewOOB_Static;
import com.braredex.notifisystem.NewOOB.NewOOB_User;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.R;

public class LoginFragment extends Fragment implements View.OnClickListener, LoginCallback, View.OnTouchListener {

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once detached; onAttach sets it again on the next attach.
        activityCallback = null;
    }

    @Override
    public void onResume() {
        // Refreshes the label on every resume, so a server picked in the activity started by
        // SelectServer shows on return; mode 0 reads US and any other value reads CN.
        develop_text.setText(MainActivity.StaticData.SewerSelectionMode==0?"Server: US":"Server: CN");
        super.onResume();
    }

    EditText pwdEdt, emailEdt;
    CheckBox isRemeberMeCkb;
    LinearLayout develop_area;
    boolean enableRegister;
    Button loginBtn, signUpBtn, forgotBtn;
    TextView develop_text;
    IAuthActivityCallback activityCallback;
    boolean CheckemailEdt, CheckcreatePwdEdt;
    String ErrorData;
    /**
     * Bound to the Looper of the thread that builds the fragment; it only delays and cancels
     * openDevelop.
     */
    Handler develop_Counter = new Handler();
    /**
     * Set by openDevelop so the release that ends a long hold skips login; each ACTION_DOWN resets
     * it.
     */
    Boolean cancelLoginEvent = false;
    public static final String server_key = "server_key"; // 取出Bundle的key
    /**
     * Sent as the value under server_key in SelectServer's extras.
     */
    public static final String server_value = "server_value";
    // Long press on the login button toggles the advanced (server selection) area
    Runnable openDevelop = () -> {
        develop_text.setText(MainActivity.StaticData.SewerSelectionMode==0?"Server: US":"Server: CN");
        // Marks the current touch as used up, so the ACTION_UP that follows skips login.
        cancelLoginEvent = true;
        IHeathCoDialog mDialog = new HeathCoDialogImpl(getActivity());
        // INVISIBLE rather than GONE keeps the area's space in the layout, so the screen does not
        // shift when it toggles.
        if (develop_area.getVisibility() == View.VISIBLE) {
            develop_area.setVisibility(View.INVISIBLE);
            mDialog.setMessage("Advanced Features: OFF");
        } else {
            develop_area.setVisibility(View.VISIBLE);
            mDialog.setMessage("Advanced Features: ON");
        }
        mDialog.setOnClickListerner(IHeathCoDialog.ButtonType.BlueOK, mDialog::dismiss, false);
        mDialog.show();
    };

    public LoginFragment() {

    }

    /**
     * Binds the views and attaches the watchers before onCreateView fills the fields, so the
     * prefilled text already runs the checks.
     */
    void init(View view) {
        emailEdt = (EditText) view.findViewById(R.id.emailEdt);
        emailEdt.addTextChangedListener(emailWatcher());
        pwdEdt = (EditText) view.findViewById(R.id.passwordEdt);
        pwdEdt.addTextChangedListener(passwordWatcher());
        isRemeberMeCkb = (CheckBox) view.findViewById(R.id.isRemeberCkb);
        HeathCoCheckBox.getHeathCoCheckBox(getContext(), isRemeberMeCkb);
        forgotBtn = (Button) view.findViewById(R.id.forgotBtn);
        loginBtn = (Button) view.findViewById(R.id.loginBtn);
        signUpBtn = (Button) view.findViewById(R.id.signupBtn);

        forgotBtn.setOnClickListener(this);
        // The login button gets a touch listener, not a click listener, because onTouch has to
        // time how long it is held.
        loginBtn.setOnTouchListener(this);
        signUpBtn.setOnClickListener(this);

        // Blocks long-press on the password field, so it opens no text selection menu.
        pwdEdt.setLongClickable(false);
        develop_area = (LinearLayout) view.findViewById(R.id.develop_area);
        develop_area.setVisibility(View.INVISIBLE);
        develop_area.setOnClickListener((v) -> {
            SelectServer();
        });
        develop_text = (TextView) view.findViewById(R.id.develop_text);
        enableRegister = false;
        CheckemailEdt = false;
        CheckcreatePwdEdt = false;
        // Starts the button with the disabled color, since both flags are false at this point.
        checkRegisterBtn();

    }

    /**
     * Opens LegalActivity with the server_key extra; onResume updates the server label when this
     * screen comes back.
     */
    private void SelectServer() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LegalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(server_key, server_value);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        // init must run first, because the setText calls below fire the watchers, which need the
        // icons and button in place.
        init(v);

        // The same flag picks the login path in onTouch, so the prefill source and the login
        // backend always match.
        if (NewOOB_Static.isObject) {
            if (NewOOB_User.Account != null) emailEdt.setText(NewOOB_User.Account);
            if (NewOOB_User.Password != null) pwdEdt.setText(NewOOB_User.Password);
            isRemeberMeCkb.setChecked(NewOOB_User.ReMe);
        } else {
            if (MainActivity.StaticData.getEmail() != null)
                emailEdt.setText(MainActivity.StaticData.getEmail());
            if (MainActivity.StaticData.getPassword() != null)
                pwdEdt.setText(MainActivity.StaticData.getPassword());
            if (MainActivity.StaticData.isReMe) isRemeberMeCkb.setChecked(true);

        }
        return v;
    }

    /**
     * Collects every failed rule into one HTML message instead of stopping at the first, and
     * returns false if any rule failed.
     */
    private boolean CheckText() {
        boolean isDCheckDataRight = true;
        ErrorData = "<h3>" + getString(R.string.RequestCorrectTitle_Msg_text) + "</h3>";

        // The format check runs only when the field is not empty, so the email adds at most one
        // message.
        if (CheckString.isNone(emailEdt)) {
            isDCheckDataRight = false;
            ErrorData += "\n<p>" + getString(R.string.EmailRequireError_Msg_text) + "</p>";
        } else {
            if (!CheckString.isEmail(emailEdt)) {
                isDCheckDataRight = false;
                ErrorData += "\n<p>" + getString(R.string.EmailFormatError_Msg_text) + "</p>";
            }
        }

        // Adds the length message when isBigOfNum fails for 6 or passes for 30; the isPWD check
        // below can add a second password message for the same input.
        if (!CheckString.isBigOfNum(pwdEdt, 6) || CheckString.isBigOfNum(pwdEdt, 30)
        ) {
            isDCheckDataRight = false;
            ErrorData += "\n<p>" + getString(R.string.PasswordLengthRequired_Msg_text) + "</p>";

        }

        if (!CheckString.isPWD(pwdEdt, 6, 30)
        ) {
            isDCheckDataRight = false;
            ErrorData += "\n<p>" + getString(R.string.PasswordRegularRequired_Msg_text) + "</p>";
        }

        if (!isDCheckDataRight) {

            // Posts the dialog to the UI thread and returns the result at once, without waiting
            // for the dialog to close.
            getActivity().runOnUiThread(() -> {
                IHeathCoDialog mDialog = new HeathCoDialogImpl(getContext());
                mDialog.setMessage(Html.fromHtml(ErrorData));
                mDialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, mDialog::dismiss, false);
                mDialog.show();
            });
        }

        return isDCheckDataRight;
    }

    @Override
    public void onClick(View v) {
        // The loginBtn case does nothing because init gives that button no click listener; login
        // is handled in onTouch.
        switch (v.getId()) {
            case R.id.loginBtn:
                break;
            case R.id.forgotBtn:
                activityCallback.switchPage(IAuthActivityCallback.page.forgotPage);
                break;
            case R.id.signupBtn:
                activityCallback.switchPage(IAuthActivityCallback.page.signupPage);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, the cast fails and activityCallback stays
        // null.
        try {
            activityCallback = (IAuthActivityCallback) context;
        } catch (ClassCastException e) {
            // The hosting Activity does not implement the event callback for this fragment
        }
    }

    /**
     * Called on every change to either field and rechecks both, so each field's icon and flag
     * always match its current text.
     */
    void CheckAllText() {
        //---------------------email---------------------->
        if (CheckString.isEmail(emailEdt)) {
            CheckemailEdt = true;
            setEditTextValidate(emailEdt, true);
        } else {
            CheckemailEdt = false;
            setEditTextValidate(emailEdt, false);
        }


        //---------------------create password---------------------->
        if (CheckString.isPWD(pwdEdt, 6, 30)) {
            CheckcreatePwdEdt = true;
            setEditTextValidate(pwdEdt, true);
        } else {
            CheckcreatePwdEdt = false;
            setEditTextValidate(pwdEdt, false);
        }

    }

    //-------------------------------email & password listener------------------------------->
    TextWatcher emailWatcher() {
        TextWatcher emailWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                CheckAllText();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        return emailWatcher;

    }

    TextWatcher passwordWatcher() {
        TextWatcher passwordWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                CheckAllText();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return passwordWatcher;
    }

    /**
     * Puts the icon at the right end of the field: the check mark at half size, the cross at a
     * fifth.
     */
    void setEditTextValidate(EditText mEditText, boolean check) {
        if (check) {
            Drawable checkmark = getResources().getDrawable(R.drawable.notifi_checkmark);
            mEditText.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, scaleImage(checkmark, 0.5f), null);
            checkmark.setCallback(null);
        } else {
            Drawable uncheckmark = getResources().getDrawable(R.drawable.notifi_uncheckmark);
            mEditText.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, scaleImage(uncheckmark, 0.2f), null);
            uncheckmark.setCallback(null);
        }

        // The button state is recomputed on each call; while CheckAllText updates the email, the
        // password flag still holds its old value until the second call fixes it.
        enableRegister = CheckemailEdt && CheckcreatePwdEdt;
        checkRegisterBtn();

    }

    /**
     * Drawables that are null or not bitmaps come back unchanged. For example, a 48x48 icon at 0.5
     * becomes 24x24, and at 0.2 it becomes round(9.6) = 10, so 10x10.
     */
    public Drawable scaleImage(Drawable image, float scaleFactor) {
        if ((image == null) || !(image instanceof BitmapDrawable)) {
            return image;
        }

        Bitmap b = ((BitmapDrawable) image).getBitmap();

        int sizeX = Math.round(image.getIntrinsicWidth() * scaleFactor);
        int sizeY = Math.round(image.getIntrinsicHeight() * scaleFactor);

        // With filter set to false the bitmap is scaled without bilinear smoothing.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);

        image = new BitmapDrawable(getResources(), bitmapResized);

        return image;
    }

    /**
     * Only the color changes; the button stays clickable, so onTouch relies on CheckText to block
     * bad input.
     */
    void checkRegisterBtn() {
        if (enableRegister) {
            loginBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnEnable));
        } else {
            loginBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blunBtnDisable));
        }
    }


    private String getErrorCodeTitle(int ErrorCode) {


        // The 5xx range is tested before the switch, so 503 gets the 5xx title; unlisted codes,
        // including 0, get the generic failure title.
        if (ErrorCode >= 500 && ErrorCode < 600) //5xx
            return getString(R.string.login_ErrorCode_5xx_Title_text);

        switch (ErrorCode) {
            case 400://400

                return getString(R.string.login_ErrorCode_400_Title_text);
            case 401://401

                return getString(R.string.login_ErrorCode_401_Title_text);
            case 403://403

                return getString(R.string.login_ErrorCode_403_Title_text);
            case 404://404

                return getString(R.string.login_ErrorCode_404_Title_text);
            case 406://406

                return getString(R.string.login_ErrorCode_406_Title_text);
            case 409://409

                return getString(R.string.login_ErrorCode_409_Title_text);
            default:
                return getString(R.string.Login_Failure_Msg_text);

        }
    }

    /**
     * The listed codes map to prompts and 0 means no network. Any other code, such as 503, gives
     * the generic error label plus ":503".
     */
    private String getErrorCodeText(int ErrorCode) {
        switch (ErrorCode) {
            default:
                if (ErrorCode != 0)
                    return getString(R.string.ErrorCode_text) + ":" + ErrorCode;
            case 0://no network
                return getString(R.string.NoNetwork_Msg_text);
            case 400://400
                return getString(R.string.login_ErrorCode_400_prompt_text);
            case 401://401
                return getString(R.string.login_ErrorCode_401_prompt_text);
            case 403://403

                return getString(R.string.login_ErrorCode_403_prompt_text);
            case 404://404

                return getString(R.string.login_ErrorCode_404_prompt_text);
            case 406://406

                return getString(R.string.login_ErrorCode_406_prompt_text);
            case 409://409

                return getString(R.string.login_ErrorCode_409_prompt_text);
        }
    }

    @Override
    public void onEnd(boolean isSuccess, int errorCode, Token token) {

        if (isSuccess) {
            if (token != null) {

                // Stores the text currently in the fields as the saved credentials.
                MainActivity.StaticData.setEmail(emailEdt.getText().toString());
                MainActivity.StaticData.setPassword(pwdEdt.getText().toString());
                MainActivity.StaticData.setAToken(token);
                // The token has to be stored first, because this request reads it back through
                // getAToken.
                MainActivity.StaticData.setNotifiSystems(MainActivity.mCloudRepository.requestNotifiSystems(MainActivity.StaticData.getAToken()));

                MainActivity.StaticData.isReMe = isRemeberMeCkb.isChecked();
                MainActivity.StaticData.SetPushEmail(emailEdt.getText().toString());
                MainActivity.StaticData.Set_Check_NotifiSystems();
                MainActivity.StaticData.SetPhoneData();


                Intent intent = new Intent();
                intent.setClass(getActivity(), MainActivity.class);
                // Opens MainActivity, then finishes the host activity below, so the login screen
                // leaves the back stack.
                startActivity(intent);

                // The UI work goes through runOnUiThread, so it runs correctly whichever thread
                // calls onEnd.
                getActivity().runOnUiThread(() -> {
                    activityCallback.toggleLoading(false);
                    Toast.makeText(getContext(),
                            Html.fromHtml(getString(R.string.login_Success_Msg_text)), Toast.LENGTH_LONG).show();
                });

                Log.e("finish", "7");
                getActivity().finish();


            }

        } else {
            // The error code picks both the dialog title and the message.
            getActivity().runOnUiThread(() -> {
                activityCallback.toggleLoading(false);
                IHeathCoDialog mDialog = new HeathCoDialogImpl(getContext());
                mDialog.setTitle(getErrorCodeTitle(errorCode));
                mDialog.setMessage(getErrorCodeText(errorCode));
                mDialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, mDialog::dismiss, false);
                mDialog.show();
            });


        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelLoginEvent = false;
                develop_Counter.postDelayed(openDevelop, 10 * 1000);
                break;
            case MotionEvent.ACTION_UP:
                develop_Counter.removeCallbacks(openDevelop);
                if (!cancelLoginEvent) {
                    if (NewOOB_Static.isObject) {
                        if (CheckText()) {
                            // Validation runs on the UI thread first; only valid input starts the
                            // network login on a new thread.
                            new Thread(() -> {
                                getActivity().runOnUiThread(() -> activityCallback.toggleLoading(true));
                                // On success, finish is called right after setLocalData is called,
                                // not inside its callback; the callback is what opens
                                // MainActivity.
                                NewOOB_User.Login(getContext(), emailEdt.getText().toString(), pwdEdt.getText().toString(), isRemeberMeCkb.isChecked(), (error, token) -> {
                                    if (error == null) {
                                        NewOOB_User.setLocalData(getContext(),((error1, result) -> {

                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), MainActivity.class);
                                            startActivity(intent);
                                            getActivity().runOnUiThread(() -> activityCallback.toggleLoading(false));

                                        }));

                                        Log.e("finish", "8");
                                        getActivity().finish();
                                    } else {

                                        getActivity().runOnUiThread(() -> {
                                            activityCallback.toggleLoading(false);
                                            IHeathCoDialog mDialog = new HeathCoDialogImpl(getContext());
                                            mDialog.setMessage(error.getMessage());
                                            mDialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, mDialog::dismiss, false);
                                            mDialog.show();
                                        });
                                    }
                                });

                            }).start();
                        }
                    } else {
                        if (CheckText()) {
                            new Thread(() -> {
                                getActivity().runOnUiThread(() -> activityCallback.toggleLoading(true));
                                // Clears the previous check list before a new login; onEnd
                                // rebuilds it with Set_Check_NotifiSystems on success.
                                MainActivity.StaticData.Check_NotifiSystems = null;
                                MainActivity.mCloudRepository.Login(this, emailEdt.getText().toString(), pwdEdt.getText().toString());

                            }).start();
                        }
                    }
                }
                break;
            // A cancelled gesture only stops the timer and never logs in.
            case MotionEvent.ACTION_CANCEL:
                develop_Counter.removeCallbacks(openDevelop);
                break;
        }
        // Returning false lets the button keep its normal touch handling, such as the pressed
        // state.
        return false;
    }
}
