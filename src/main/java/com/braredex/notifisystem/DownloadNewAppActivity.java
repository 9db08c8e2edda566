/*
 * An activity with one button that hands a view intent to the system, and that passes the app's
 * language settings to the main activity's switchLanguage whenever the configuration changes.
 */
package com.braredex.notifisystem;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.braredex.notifisystem.Fragment.AllStaticData;

/**
 * Shown once a system has moved to the new service: tells the user to get the new app. The button
 * opens the store page named by R.string.DownloadNewApp_StoreUrl.
 */
public class DownloadNewAppActivity extends Activity implements View.OnClickListener{

    Button download_new_app_btn;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfigurationChanged","MainActivity isNull = " + (MainActivity.mainActivity != null));
        // MainActivity.mainActivity is a static reference; when it is null the language step is
        // skipped and only the framework handling runs.
        if(MainActivity.mainActivity != null){
            // This activity and the language and country names held in AllStaticData are passed
            // on, so the setting follows the configuration change.
            MainActivity.mainActivity.switchLanguage(this, AllStaticData.localizationFileNmae,AllStaticData.localizationFileCountry);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_new_app);

        download_new_app_btn = (Button)findViewById(R.id.download_new_app_btn);
        download_new_app_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // If no installed app handles the view intent, startActivity throws
        // ActivityNotFoundException, which is caught and logged, so the tap does nothing instead
        // of crashing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.DownloadNewApp_StoreUrl))));
        } catch (ActivityNotFoundException e) {
            Log.e("DownloadNewApp", "no app can open the store page");
        }
    }

}
