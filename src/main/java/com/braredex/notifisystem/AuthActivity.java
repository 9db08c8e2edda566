/*
 * Runs the sign-in flow, showing login, signup or password-reset fragments in one container
 * through the framework FragmentManager. The fragments drive it through IAuthActivityCallback:
 * switchPage swaps the visible page and toggleLoading shows or hides a blocking progress dialog.
 * Login is the starting page.
 */
package com.braredex.notifisystem;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.aries.ui.widget.progress.UIProgressView;
import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.Fragment.Callback.IAuthActivityCallback;
import com.braredex.notifisystem.Fragment.ForgotFragment;
import com.braredex.notifisystem.Fragment.LoginFragment;
import com.braredex.notifisystem.Fragment.SignupFragment;

public class AuthActivity extends Activity implements IAuthActivityCallback {

    FragmentManager fragmentManager;
    UIProgressView progressView;

    LoginFragment loginFragment = new LoginFragment();
    SignupFragment signupFragment = new SignupFragment();
    ForgotFragment forgotFragment = new ForgotFragment();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfigurationChanged","MainActivity isNull = " + (MainActivity.mainActivity != null));
        if(MainActivity.mainActivity != null){
            MainActivity.mainActivity.switchLanguage(this,AllStaticData.localizationFileNmae,AllStaticData.localizationFileCountry);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth);

        fragmentManager = getFragmentManager();

        // Login is replaced without a back-stack entry, so it is the root page and back from it
        // leaves the activity.
        switchPage(page.loginPage);
    }

    @Override
    public void toggleLoading(boolean set) {

        // The dialog is created on first use and then kept; setCancelable(false) stops the user
        // from dismissing it while work runs.
        if (progressView == null){
            progressView = new UIProgressView(this, 2);
            progressView.setCancelable(false);
        }

        if (set == true){
            // Show and dismiss go through runOnUiThread, so callers on background threads can
            // toggle loading.
            runOnUiThread(progressView::show);
        }
        else {
            runOnUiThread(progressView::dismiss);
        }

    }

    @Override
    public void switchPage(page page) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (page == IAuthActivityCallback.page.signupPage) {
            transaction.replace(R.id.authFragmentLayout, signupFragment);
            // Signup and forgot pages are added to the back stack, so system back returns to the
            // page beneath them.
            transaction.addToBackStack(null);
        }
        else if (page == IAuthActivityCallback.page.loginPage){
            transaction.replace(R.id.authFragmentLayout, loginFragment);
        }
        else if (page == IAuthActivityCallback.page.forgotPage){
            transaction.replace(R.id.authFragmentLayout, forgotFragment);
            transaction.addToBackStack(null);
        }

        // A page value that matches no branch commits an empty transaction and leaves the current
        // page in place.
        transaction.commit();

    }
}
