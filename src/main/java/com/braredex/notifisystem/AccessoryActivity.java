/*
 * Hosts the accessory settings screen. It swaps a settings fragment and a rename fragment in one
 * frame, under a title bar with back and Save buttons. currentFragment records which fragment is
 * shown and decides what those buttons do: back from settings closes the activity, back from
 * rename returns to settings, and Save is forwarded only to the rename fragment. Public helpers
 * change the title, the left button text and Save visibility. On a configuration change the
 * language is reapplied through MainActivity's static instance when it exists.
 */
package com.braredex.notifisystem;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AccessorySettingFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.RenameAccessoryFragment;

public class AccessoryActivity extends AppCompatActivity implements View.OnClickListener{


    TextView activity_title_back;
    TextView activity_title_settings2;
    ImageView activity_title_image_settings2;
    FrameLayout layout;
    TextView activity_title_saveBtn_settings2;

    /**
     * Public, and this class only ever assigns the settings fragment to it; the rename branches of
     * back and Save rely on it being set to renameAccessoryFragment elsewhere.
     */
    public Fragment currentFragment;
    /**
     * Both fragments are created once per activity, and the same instances are reused on every
     * swap, so state held in the fragment objects survives switching.
     */
    public AccessorySettingFragment accessorySettingFragment = new AccessorySettingFragment();
    public RenameAccessoryFragment renameAccessoryFragment = new RenameAccessoryFragment();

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
        setContentView(R.layout.activity_notifi_settings);
        layout = (FrameLayout)findViewById(R.id.frame_layout_notifi_set);


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout_notifi_set, accessorySettingFragment);
        transaction.commit();
        currentFragment = accessorySettingFragment;

        activity_title_settings2 = (TextView)findViewById(R.id.activity_title_settings2);

        activity_title_back = (TextView)findViewById(R.id.activity_title_back);
        activity_title_back.setOnClickListener((View v) -> {
            onBackPressed();
        });

        activity_title_saveBtn_settings2 = (TextView)findViewById(R.id.activity_title_saveBtn_settings2);
        activity_title_saveBtn_settings2.setOnClickListener(this);
        // Hidden at start because the first page is the settings fragment, which has no save
        // action in this class.
        activity_title_saveBtn_settings2.setVisibility(View.INVISIBLE);

        activity_title_image_settings2 = (ImageView)findViewById(R.id.activity_title_image_settings2);

    }

    public static final int Back = 0x00;
    public static final int Cancel = 0x01;
    /**
     * Reads its text through MainActivity.mainActivity, which must be set when this runs; any
     * index other than Back or Cancel leaves the label unchanged.
     */
    public void setTitleLeftText(int index){
        if(index == Back){
            ((TextView)findViewById(R.id.activity_title_back)).setText(MainActivity.mainActivity.getString(R.string.Back_Text));
        }
        else if(index == Cancel){
            ((TextView)findViewById(R.id.activity_title_back)).setText(MainActivity.mainActivity.getString(R.string.Cancel_Text));
        }
    }

    public void setActivityTitle(String title){
        activity_title_settings2.setText(title);
    }

    @Override
    public void onBackPressed() {
        if(currentFragment instanceof AccessorySettingFragment){
            super.onBackPressed();
        }
        else if(currentFragment instanceof RenameAccessoryFragment){
            // Replaces rather than pops, since neither transaction here adds a back-stack entry; a
            // currentFragment of any other type, or null, makes back do nothing.
            currentFragment = accessorySettingFragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_layout_notifi_set, accessorySettingFragment);
            transaction.commit();
            activity_title_saveBtn_settings2.setVisibility(View.INVISIBLE);
            showSave(false);
        }

    }

    public void showSave(Boolean see){
        if(see == true){
            activity_title_saveBtn_settings2.setVisibility(View.VISIBLE);
        }
        else {
            activity_title_saveBtn_settings2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the Save button is registered with this listener; the back label uses its own
        // lambda.
        if(v.getId() == R.id.activity_title_saveBtn_settings2){
            if(currentFragment instanceof RenameAccessoryFragment){
                RenameAccessoryFragment fragment1 = (RenameAccessoryFragment) currentFragment;
                fragment1.OnSaveClick();
            }
        }
    }
}
