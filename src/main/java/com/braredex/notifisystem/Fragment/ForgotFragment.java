/*
 * Runs the forgot-password screen. A click trims the email, and CheckText validates it or shows an
 * HTML error dialog. A worker thread then calls the cloud repository's Forgot while the host's
 * loading indicator is shown. The result dialog appears on the UI thread. Success leads back to
 * the login page. The host activity must implement IAuthActivityCallback, which supplies the
 * loading toggle and page switching.
 */
package com.braredex.notifisystem.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IAuthActivityCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.R;

public class ForgotFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and nulled in onDetach, so it is valid only while the fragment is attached.
     */
    IAuthActivityCallback mListener;


    Button forgot_btn;
    EditText forgot_email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forgot, container, false);
        forgot_email = (EditText) view.findViewById(R.id.forgot_email);
        forgot_btn = (Button) view.findViewById(R.id.forgot_btn);
        forgot_btn.setOnClickListener(this);

        // The back control defers to the activity's own back handling.
        view.findViewById(R.id.forgot_back).setOnClickListener(view1 -> {
            getActivity().onBackPressed();
        });
        return view;
    }

    /**
     * Built by CheckText and read later by the UI runnable that displays the error.
     */
    String ErrorData;
    private boolean CheckText() {
        boolean pass = false;
        // Reset on every check, so errors from earlier attempts never carry over.
        ErrorData = "<h3>" + getString(R.string.RequestCorrectTitle_Msg_text) + "</h3>";
        // An empty field produces only the required-field message. The format check runs only when
        // the field has text.
        if (CheckString.isNone(forgot_email)) ErrorData += "\n<p>" + getString(R.string.EmailRequireError_Msg_text) + "</p>";
        else if (!CheckString.isEmail(forgot_email)) ErrorData += "\n<p>" + getString(R.string.EmailFormatError_Msg_text) + "</p>";
        else pass = true;

        // The error dialog appears only when validation fails. The return value tells onClick
        // whether to send the request.
        if (!pass)
        getActivity().runOnUiThread(() -> {
            if(getActivity() != null) {
                IHeathCoDialog customAlertDialog = new HeathCoDialogImpl(getActivity());
                customAlertDialog.setMessage(Html.fromHtml(ErrorData));
                // The OK button simply closes this dialog.
                customAlertDialog.setOnClickListerner(IHeathCoDialog.ButtonType.BlueOK, customAlertDialog::dismiss, false);
                customAlertDialog.show();
            }
        });
        return pass;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.forgot_btn) {
            Log.e("<test>","forgot_btn");
            // The trimmed text is written back into the field, so validation and the request both
            // see the address without trailing spaces.
            forgot_email.setText(CheckString.GetNoBlank(forgot_email.getText().toString()));
            if(CheckText()) {
                // The repository call runs off the main thread. Every UI change inside is posted
                // back through runOnUiThread.
                new Thread(() -> {
                    getActivity().runOnUiThread(() -> {
                            mListener.toggleLoading(true);
                    });

                    // The call passes null as the first argument and blocks until it returns a
                    // success flag.
                    boolean result = MainActivity.mCloudRepository.Forgot(null,this.forgot_email.getText().toString());
                    Activity activity = getActivity();
                    // If the fragment has been detached, the thread stops here and makes no
                    // further UI changes.
                    if (activity == null) return;
                    if(result) {
                        activity.runOnUiThread(() -> {
                            if(getActivity() != null) {
                                IHeathCoDialog customAlertDialog = new HeathCoDialogImpl(getActivity());
                                customAlertDialog.setMessage(getString(R.string.EmailReceiveRequiredNotHtml_Msg_text));
                                // After a successful request, OK moves the host to the login page.
                                customAlertDialog.setOnClickListerner(IHeathCoDialog.ButtonType.BlueOK, () -> {
                                    mListener.switchPage(IAuthActivityCallback.page.loginPage);
                                }, false);
                                customAlertDialog.show();
                            }
                            mListener.toggleLoading(false);
                        });
                    }
                    else activity.runOnUiThread(() -> {
                                // The failure dialog only informs the user. The loading indicator
                                // is hidden in the same runnable.
                                IHeathCoDialog customAlertDialog = new HeathCoDialogImpl(getContext());
                                customAlertDialog.setMessage(getString(R.string.Failure_Text));
                                customAlertDialog.setOnClickListerner(IHeathCoDialog.ButtonType.BlueOK, customAlertDialog::dismiss, false);
                                customAlertDialog.show();
                                mListener.toggleLoading(false);
                            });
                }).start();
            }
        }
    }

   @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IAuthActivityCallback) {
            mListener = (IAuthActivityCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
