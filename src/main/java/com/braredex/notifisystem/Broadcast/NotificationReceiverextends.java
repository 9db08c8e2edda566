/*
 * Activity that shows the activity_main layout. On configuration changes it reapplies the language
 * through MainActivity.switchLanguage, using the file name and country held in AllStaticData, but
 * only while a MainActivity instance exists.
 */
package com.braredex.notifisystem.Broadcast;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.R;

public class NotificationReceiverextends  extends AppCompatActivity {
    /**
     * Android calls this, instead of recreating the activity, only for the configuration changes
     * the activity declares it handles itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfigurationChanged", "MainActivity isNull = " + (MainActivity.mainActivity!=null));

        if(MainActivity.mainActivity!=null) {
            MainActivity.mainActivity.switchLanguage(this, AllStaticData.localizationFileNmae, AllStaticData.localizationFileCountry);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // No saved state exists on a fresh start
        if (savedInstanceState != null && savedInstanceState.getBundle("123") != null) {
            String strPath = savedInstanceState.getBundle("123").toString();
        }
        Log.i("123456","123");
    }








}
