/*
 * Shows the app's version name in the screen title, with a single button whose click closes the
 * activity. System back does nothing here, so that button is the only exit this class offers. The
 * language is reapplied on configuration changes through MainActivity's static instance.
 */
package com.braredex.notifisystem;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braredex.notifisystem.Fragment.AllStaticData;

public class FirmwareUpdateActivity extends Activity implements View.OnClickListener{

    Button firmware_button;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfigurationChanged","MainActivity isNull = " + (MainActivity.mainActivity != null));
        if(MainActivity.mainActivity != null){
            MainActivity.mainActivity.switchLanguage(this, AllStaticData.localizationFileNmae,AllStaticData.localizationFileCountry);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_firmware_update);

        TextView NotifiFirmware_version_textView = (TextView)findViewById(R.id.firmware_title);
        String NotifiVersion = "Unknown";
        // The version comes from the package's own PackageInfo; if the lookup throws, the title
        // keeps the text Unknown.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            NotifiVersion = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        NotifiFirmware_version_textView.setText("Notifi Version " + NotifiVersion);

        firmware_button = (Button)findViewById(R.id.firmware_button);
        firmware_button.setOnClickListener(this);

    }

    /**
     * Package-private; passing false hides the button and removes the only way off this screen,
     * since back is disabled.
     */
    void setFirmware_buttonVisile(Boolean see){
        if (see == false){
            firmware_button.setVisibility(View.INVISIBLE);
        }
        else{
            firmware_button.setVisibility(View.VISIBLE);
        }
    }

    // Back navigation is intentionally disabled on this screen
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // Any click routed here finishes the activity; only firmware_button is registered.
        Log.e("finish","4");
        finish();
    }

}
