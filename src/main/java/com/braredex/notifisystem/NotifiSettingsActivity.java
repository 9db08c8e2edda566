/*
 * Hosts the notification-system settings screens inside one frame and moves between them by page
 * value, tracking which page Back should return to. switchPage swaps in each screen's fragment,
 * records its parent in BackPressPage and asks refreshHeaders to update the header. Navigation is
 * blocked by a leave-or-cancel dialog while MainActivity.currentSetting holds pending
 * transactions. The activity registers itself as currentSetting's listener in onCreate and
 * onResume, and hands the listener back to MainActivity.mainActivity in onDestroy. Result
 * callbacks from that setting object hide the spinner, then show a message or move to the next
 * page.
 */
package com.braredex.notifisystem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aries.ui.widget.progress.UIProgressView;
import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.Fragment.Callback.NotifiSettingCallback;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AccessorySettingFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AccountSettings.AccountSettingsFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AccountSettings.AccountSettingsUpdateEmailFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AccountSettings.AccountSettingsUpdatePasswordFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings.AdavanceSettingFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings.AddNotifiAccessoryFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings.AddUsersFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings.ChimeSelectionsFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings.ManageMultiUsersFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings.RenameFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings.accessorySync.nameNewAccessoryFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AdavancedSettings.accessorySync.nameNewAccessorySuccessFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.FeatureSettings.CameraFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.FeatureSettings.FeatureSettingsFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.FeatureSettings.MotionDetectionFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.FeatureSettings.MuteSettingsFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.FeatureSettings.NotificationsFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.FeatureSettings.VideoSizeFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.NotifiSystemSettingFragment;
import com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings.INotifiSystemSettings;

public class NotifiSettingsActivity extends AppCompatActivity implements IMainActivityCallback, INotifiSystemSettings.INotifiSystemSettingListener, NotifiSettingCallback {

    /**
     * Container for every settings fragment; all transactions target its id directly rather than
     * this reference.
     */
    FrameLayout layout;

    public TextView activity_title_saveBtn_settings2;
    public TextView activity_title_back;

    /**
     * Created lazily by toggleLoading and kept, so a later dismiss reaches the same instance that
     * show opened.
     */
    public UIProgressView progressView;

    /**
     * Re-applies the stored language and country after a configuration change, so this activity's
     * resources keep the chosen locale; skipped when MainActivity.mainActivity is null.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.e("onConfigurationChanged", "MainActivity isNull = " + (MainActivity.mainActivity != null));

        if (MainActivity.mainActivity != null) {
            MainActivity.mainActivity.switchLanguage(this, AllStaticData.localizationFileNmae, AllStaticData.localizationFileCountry);
        }
    }

    /**
     * Codes for setTitleLeftText; any other value leaves the left header text unchanged.
     */
    public static final int Back = 0;
    public static final int Cancel = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Done before setContentView so the layout inflates with the selected locale's strings.
        if (MainActivity.mainActivity != null) {
            MainActivity.mainActivity.switchLanguage(this, AllStaticData.localizationFileNmae, AllStaticData.localizationFileCountry);
        }

        setContentView(R.layout.activity_notifi_settings);

        layout = findViewById(R.id.frame_layout_notifi_set);

        // The first page is not added to the back stack and BackPressPage starts as null, so Back
        // on this page falls through to the default handling.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        NotifiSystemSettingFragment settingFragment = new NotifiSystemSettingFragment();

        transaction.replace(R.id.frame_layout_notifi_set, settingFragment);
        transaction.commit();

        activity_title_saveBtn_settings2 = findViewById(R.id.activity_title_saveBtn_settings2);
        activity_title_back = findViewById(R.id.activity_title_back);
        // The header's back text reuses onBackPressed, so it follows the same BackPressPage rules
        // as the hardware key.
        activity_title_back.setOnClickListener((view) -> {
            NotifiSettingsActivity.this.onBackPressed();
        });

        // From here on, the setting results (onEnd, onAlertEnd and the accessory rename callbacks)
        // arrive at this activity.
        MainActivity.currentSetting.replaceListener(this);

        // Runs before refreshHeaders(DataPage), whose title is read from this same
        // currentSetting's display name.
        MainActivity.currentSetting.setCurrentNotifiSystem();
        refreshHeaders(IMainActivityCallback.page.DataPage);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener slot is shared, so it is taken back on every resume in case another screen
        // claimed it meanwhile.
        MainActivity.currentSetting.replaceListener(this);
        MainActivity.app.forceHangup();
    }

    /**
     * Safe to call from any thread; the spinner is built on the UI thread once and is not
     * cancelable, so it stays until toggleLoading(false) is called.
     */
    @Override
    public void toggleLoading(boolean isShow) {
        this.runOnUiThread(() -> {
            if (null == progressView) {
                progressView = new UIProgressView(NotifiSettingsActivity.this, 2);
                progressView.setCancelable(false);
            }
            if (isShow) {
                runOnUiThread(progressView::show);
            } else {
                runOnUiThread(progressView::dismiss);
            }
        });
    }

    /**
     * Shows the message with a single OK that only dismisses the dialog.
     */
    @Override
    public void responseAlertDialogMessage(String message) {
        runOnUiThread(() -> {
            IHeathCoDialog dialog = new HeathCoDialogImpl(NotifiSettingsActivity.this);
            dialog.setMessage(message);
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, dialog::dismiss, false);
            dialog.show();
        });
    }

    /**
     * OK starts MainActivity; this code does not finish the current activity.
     */
    @Override
    public void toMaingMessage(String message) {
        this.runOnUiThread(() -> {
            IHeathCoDialog dialog = new HeathCoDialogImpl(NotifiSettingsActivity.this);
            dialog.setMessage(message);
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                Intent intent = new Intent();
                intent.setClass(NotifiSettingsActivity.this, MainActivity.class);
                startActivity(intent);
            }, false);
            dialog.show();
        });
    }

    /**
     * Page that Back returns to: null means default Back handling and Disable_back makes Back do
     * nothing. Every case in switchPage sets it to the page's parent.
     */
    IMainActivityCallback.page BackPressPage = null;

    @Override
    public void switchPage(IMainActivityCallback.page p) {

        if (MainActivity.currentSetting.hasTransactions()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.getString(R.string.Setting_NoSend_Msg_text));

            builder.setNegativeButton(this.getString(R.string.Setting_Leave_Msg_text), (DialogInterface dialog, int which) -> {
                MainActivity.currentSetting.resetTransactions();
                switchPage(p);
            });

            builder.setNeutralButton(this.getString(R.string.Cancel_Text), (DialogInterface dialog, int which) -> {
                dialog.dismiss();
            });

            builder.show();

            return;
        }

        // The header is refreshed first; each case then replaces the fragment and sets the parent.
        // Example chain: MotionDetection backs to Camera, then FeatureSettings, then SettingPage,
        // then DataPage, which finishes the activity.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        refreshHeaders(p);
        switch (p) {

            case SettingPage:
                BackPressPage = IMainActivityCallback.page.DataPage;
                NotifiSystemSettingFragment settingFragment = new NotifiSystemSettingFragment();
                transaction.replace(R.id.frame_layout_notifi_set, settingFragment);
                break;
            // DataPage has no fragment; reaching it closes the settings activity.
            case DataPage:
                Log.e("finish", "3");
                finish();
                break;
            case FeatureSettings:
                BackPressPage = IMainActivityCallback.page.SettingPage;
                FeatureSettingsFragment featureSettingsFragment = new FeatureSettingsFragment();
                transaction.replace(R.id.frame_layout_notifi_set, featureSettingsFragment);
                break;
            case AccountSettings:
                BackPressPage = IMainActivityCallback.page.SettingPage;
                AccountSettingsFragment accountSettingsFragment = new AccountSettingsFragment();
                transaction.replace(R.id.frame_layout_notifi_set, accountSettingsFragment);
                break;
            case AdavancedSettings:
                BackPressPage = IMainActivityCallback.page.SettingPage;
                AdavanceSettingFragment adavanceSettingFragment = new AdavanceSettingFragment();
                transaction.replace(R.id.frame_layout_notifi_set, adavanceSettingFragment);
                break;
            // Camera, Notifications and MuteSettings open the spinner before their fragment loads;
            // it stays up until something calls toggleLoading(false).
            case Camera:
                BackPressPage = IMainActivityCallback.page.FeatureSettings;
                this.toggleLoading(true);
                CameraFragment cameraFragment = new CameraFragment();
                transaction.replace(R.id.frame_layout_notifi_set, cameraFragment);
                break;
            case Notifications:
                this.toggleLoading(true);
                BackPressPage = IMainActivityCallback.page.FeatureSettings;
                NotificationsFragment notificationsFragment = new NotificationsFragment();
                transaction.replace(R.id.frame_layout_notifi_set, notificationsFragment);
                break;
            case MuteSettings:
                this.toggleLoading(true);
                BackPressPage = IMainActivityCallback.page.FeatureSettings;
                MuteSettingsFragment muteSettingsFragment = new MuteSettingsFragment();
                transaction.replace(R.id.frame_layout_notifi_set, muteSettingsFragment);
                break;
            case MotionDetection:
                BackPressPage = IMainActivityCallback.page.Camera;
                MotionDetectionFragment motionDetectionFragment = new MotionDetectionFragment();
                transaction.replace(R.id.frame_layout_notifi_set, motionDetectionFragment);
                break;
            case VideoSize:
                BackPressPage = IMainActivityCallback.page.Camera;
                VideoSizeFragment videoSizeFragment = new VideoSizeFragment();
                transaction.replace(R.id.frame_layout_notifi_set, videoSizeFragment);
                break;
            case AccountSettings_updateEmail:
                BackPressPage = IMainActivityCallback.page.AccountSettings;
                AccountSettingsUpdateEmailFragment accountSettingsUpdateEmailFragment = new AccountSettingsUpdateEmailFragment();
                transaction.replace(R.id.frame_layout_notifi_set, accountSettingsUpdateEmailFragment);
                break;
            case AccountSettings_updatePassword:
                BackPressPage = IMainActivityCallback.page.AccountSettings;
                AccountSettingsUpdatePasswordFragment accountSettingsUpdatePasswordFragment = new AccountSettingsUpdatePasswordFragment();
                transaction.replace(R.id.frame_layout_notifi_set, accountSettingsUpdatePasswordFragment);
                break;
            case RenameSystemSettings:
                BackPressPage = IMainActivityCallback.page.AdavancedSettings;
                RenameFragment renameFragment = new RenameFragment();
                transaction.replace(R.id.frame_layout_notifi_set, renameFragment);
                break;
            case ManageMultipeUsers:
                BackPressPage = IMainActivityCallback.page.AdavancedSettings;
                ManageMultiUsersFragment manageMultiUsersFragment = new ManageMultiUsersFragment();
                transaction.replace(R.id.frame_layout_notifi_set, manageMultiUsersFragment);
                break;
            case AddUsers:
                BackPressPage = IMainActivityCallback.page.ManageMultipeUsers;
                AddUsersFragment addUsersFragment = new AddUsersFragment();
                transaction.replace(R.id.frame_layout_notifi_set, addUsersFragment);
                break;
            case AddNotifiAccessory:
                BackPressPage = IMainActivityCallback.page.AdavancedSettings;
                AddNotifiAccessoryFragment addNotifiAccessoryFragment = new AddNotifiAccessoryFragment();
                transaction.replace(R.id.frame_layout_notifi_set, addNotifiAccessoryFragment);
                break;
            case ChimeSelections:
                BackPressPage = IMainActivityCallback.page.AdavancedSettings;
                ChimeSelectionsFragment chimeSelectionsFragment = new ChimeSelectionsFragment();
                transaction.replace(R.id.frame_layout_notifi_set, chimeSelectionsFragment);
                break;
            case nameNewAccessory:
                BackPressPage = IMainActivityCallback.page.AddNotifiAccessory;
                nameNewAccessoryFragment nameNewAccessoryFragment = new nameNewAccessoryFragment();
                transaction.replace(R.id.frame_layout_notifi_set, nameNewAccessoryFragment);
                break;
            case nameNewAccessorySuccess:
                // The success screen cannot be left with Back; refreshHeaders also hides the back
                // text for this page.
                BackPressPage = IMainActivityCallback.page.Disable_back;
                nameNewAccessorySuccessFragment nameNewAccessorySuccessFragment = new nameNewAccessorySuccessFragment();
                transaction.replace(R.id.frame_layout_notifi_set, nameNewAccessorySuccessFragment);
                break;
            // The parent is DataPage, so Back from accessory settings closes the activity.
            case AccessorySettings:
                BackPressPage = IMainActivityCallback.page.DataPage;
                AccessorySettingFragment accessorySettingFragment = new AccessorySettingFragment();
                transaction.replace(R.id.frame_layout_notifi_set, accessorySettingFragment);
                break;
            default:
                break;
        }
        // Each switch is recorded on the back stack. Once BackPressPage is set, onBackPressed
        // moves by new forward transactions instead of popping these entries.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Maps a page to the header's title, back visibility and save visibility. SettingPage and
     * DataPage show the system's display name. AccessorySettings reads the accessory name from the
     * static curreentAccessorySetting, so that must be set before this page is shown. Unlisted
     * pages leave the header unchanged.
     */
    void refreshHeaders(IMainActivityCallback.page p) {
        runOnUiThread(() -> {
            switch (p) {
                case SettingPage:
                    modifyTitle(MainActivity.currentSetting.getNotifiSystemDisplayName(), true, false);
                    break;
                case DataPage:
                    modifyTitle(MainActivity.currentSetting.getNotifiSystemDisplayName(), true, false);
                    break;
                case FeatureSettings:
                    modifyTitle(getString(R.string.SettingFeature_Title_Label_text), true, true);
                    break;
                case AccountSettings:
                    modifyTitle(getString(R.string.SettingAccount_Title_Label_text), true, false);
                    break;
                case AdavancedSettings:
                    modifyTitle(getString(R.string.SettingAdvanced_Title_Label_text), true, true);
                    break;
                case Camera:
                    modifyTitle(getString(R.string.SettingFeatureCamera_Title_Label_text), true, true);
                    break;
                case AccessorySettings:
                    modifyTitle(AccessorySettingFragment.curreentAccessorySetting.getCurrentAccessory().AccessoryName, true, false);
                    break;
                case Notifications:
                    modifyTitle(getString(R.string.SettingFeatureNotifi_Title_Label_text), true, true);
                    break;
                case MuteSettings:
                    modifyTitle(getString(R.string.SettingFeatureMute_Title_Label_text), true, true);
                    break;
                case MotionDetection:
                    modifyTitle(getString(R.string.SettingFeatureCameraMotionDetection_Title_Label_text), true, true);
                    break;
                case VideoSize:
                    modifyTitle(getString(R.string.SettingFeatureCameraVideoSize_Title_Label_text), true, true);
                    break;
                case AccountSettings_updateEmail:
                    modifyTitle(getString(R.string.SettingAccount_Title_Label_text), true, false);
                    break;

                case AccountSettings_updatePassword:
                    modifyTitle(getString(R.string.SettingAccount_Title_Label_text), true, false);
                    break;

                case RenameSystemSettings:
                    modifyTitle(getString(R.string.SettingAdvancedNameAndPoto_Title_Label_text), true, true);
                    break;
                case ManageMultipeUsers:
                    modifyTitle(getString(R.string.SettingAdvancedManageMultipleUsers_Title_Label_text), true, true);
                    break;
                case AddUsers:
                    modifyTitle(getString(R.string.SettingAdvancedManageMultipleUsersAddViewers_Title_Label_text), true, true);
                    break;
                case AddNotifiAccessory:
                    modifyTitle(getString(R.string.SettingAdvancedAddNotifiAccessory_Title_Label_text), true, false);
                    break;
                case ChimeSelections:
                    modifyTitle(getString(R.string.SettingAdvancedChimeSelection_Title_Label_text), true, false);
                    break;
                case nameNewAccessory:
                    modifyTitle(getString(R.string.SettingAdvancedAddNotifiAccessoryReName_Title_Label_text), true, false);
                    break;
                case nameNewAccessorySuccess:
                    modifyTitle(getString(R.string.SettingAdvancedAddNotifiAccessoryEnd_Title_Label_text), false, false);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * An empty title shows the header image and hides the text; any other value, null included,
     * takes the text branch. The views are looked up on the calling thread but changed only on the
     * UI thread.
     */
    void modifyTitle(String setTitle, boolean setBack, boolean setSave) {
        ImageView activity_title_image = findViewById(R.id.activity_title_image_settings2);
        TextView activity_title_text = findViewById(R.id.activity_title_settings2);
        TextView activity_title_saveBtn = findViewById(R.id.activity_title_saveBtn_settings2);

        runOnUiThread(() -> {
            if (!"".equals(setTitle)) {
                activity_title_image.setVisibility(View.INVISIBLE);
                activity_title_text.setVisibility(View.VISIBLE);
                activity_title_text.setText(setTitle);
            } else {
                activity_title_image.setVisibility(View.VISIBLE);
                activity_title_text.setVisibility(View.INVISIBLE);
            }


            if (setSave) {
                activity_title_saveBtn.setVisibility(View.VISIBLE);
            } else {
                activity_title_saveBtn.setVisibility(View.INVISIBLE);
            }

            if (setBack) {
                activity_title_back.setVisibility(View.VISIBLE);
            } else {
                activity_title_back.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * This uses a local lookup of the same back view and takes the strings from
     * MainActivity.mainActivity, so that instance must exist.
     */
    public void setTitleLeftText(int check) {
        TextView activity_title_back = findViewById(R.id.activity_title_back);

        if (check == Back) {
            activity_title_back.setText(MainActivity.mainActivity.getString(R.string.Back_Text));
        } else if (check == Cancel) {
            activity_title_back.setText(MainActivity.mainActivity.getString(R.string.Cancel_Text));
        }
    }


    /**
     * A null BackPressPage uses the default Back, Disable_back swallows the press, and any other
     * page is navigated to through switchPage, including its pending-transaction check.
     */
    @Override
    public void onBackPressed() {
        if (BackPressPage == null) {
            super.onBackPressed();
        } else if (BackPressPage != IMainActivityCallback.page.Disable_back) {
            switchPage(BackPressPage);
        }
    }

    /**
     * Returns the shared listener slot to MainActivity.mainActivity so results stop reaching this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        MainActivity.currentSetting.replaceListener(MainActivity.mainActivity);
    }

    /**
     * Clears MainActivity.StaticData.Waiting_for_delete_notification, then shows the message. On
     * success, OK goes to DataPage, which finishes the activity; on failure, OK triggers no
     * navigation.
     */
    @Override
    public void onEnd(boolean isSuccess, String mag) {
        toggleLoading(false);
        Log.e("delect", "onEnd");
        MainActivity.StaticData.Waiting_for_delete_notification = false;

        runOnUiThread(() -> {
            IHeathCoDialog dialog = new HeathCoDialogImpl(this);
            dialog.setMessage(mag);
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                if (isSuccess) {
                    switchPage(IMainActivityCallback.page.DataPage);
                }
            }, false);
            dialog.show();
        });
    }

    /**
     * On success, the app moves straight to naming the new accessory without a dialog; only a
     * failure shows the message.
     */
    @Override
    public void ontoAccessaryReName(boolean isSuccess, String mag) {
        toggleLoading(false);

        runOnUiThread(() -> {
            if (!isSuccess) {
                IHeathCoDialog dialog = new HeathCoDialogImpl(this);
                dialog.setMessage(mag);
                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                }, false);
                dialog.show();
            } else {
                switchPage(IMainActivityCallback.page.nameNewAccessory);
            }
        });
    }

    /**
     * On success, the app moves to the accessory success page, where Back is disabled; a failure
     * only shows the message.
     */
    @Override
    public void ontoAccessaryReNameEnd(boolean isSuccess, String mag) {
        toggleLoading(false);

        runOnUiThread(() -> {
            if (!isSuccess) {
                IHeathCoDialog dialog = new HeathCoDialogImpl(this);
                dialog.setMessage(mag);
                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                }, false);
                dialog.show();
            } else {
                switchPage(IMainActivityCallback.page.nameNewAccessorySuccess);
            }
        });
    }

    /**
     * Same flow as onEnd, without touching the delete-notification flag.
     */
    @Override
    public void onAlertEnd(boolean isSuccess, String mag) {
        toggleLoading(false);

        runOnUiThread(() -> {
            IHeathCoDialog dialog = new HeathCoDialogImpl(this);
            dialog.setMessage(mag);
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                if (isSuccess) {
                    switchPage(IMainActivityCallback.page.DataPage);
                }
            }, false);
            dialog.show();
        });
    }
}
