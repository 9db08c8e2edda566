/*
 * Builds the rows of an expandable device list in which each group is a video or alert system, and
 * alert groups expand into their accessories. getGroupView picks a layout from the system's state:
 * firmware upgrade, converting, forced video, plain video or alert. It loads icons asynchronously
 * through MainActivity.StaticData.GetPicInback and wires taps to dialling, settings, mute and
 * delete. Cloud deletions run on new threads and report back through OnUiMessage, whose OK button
 * refreshes the list in DataFragment. State is shared through static fields of MainActivity,
 * DataFragment and NotifiSystemDataCloudRepository.instance, so the current system is stored there
 * before settings open or a call is dialled. Forced systems replace their taps with a prompt
 * (showNoDo2) that blocks a worker thread in setTuya until the cloud reports completion, then
 * opens DownloadNewAppActivity.
 */
package com.braredex.notifisystem.Component;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braredex.notifisystem.AccessoryActivity;
import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.DownloadNewAppActivity;
import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.Fragment.DataFragment;
import com.braredex.notifisystem.Fragment.NotifiSystemSetting.AccessorySettingFragment;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_Device;
import com.braredex.notifisystem.NewOOB.NewOOB_Enum.NewOOB_設備種類;
import com.braredex.notifisystem.NewOOB.NewOOB_Static;
import com.braredex.notifisystem.NewOOB.NewOOB_User;
import com.braredex.notifisystem.NotifiCloud.Accessory;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.INotifiSystem;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.NotifiAlert;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.NotifiVideo;
import com.braredex.notifisystem.NotifiCloud.NotifiSystemDataCloudRepository;
import com.braredex.notifisystem.NotifiSettingsActivity;
import com.braredex.notifisystem.NotifiSystemUtils.PermissionUtils;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;
import com.braredex.notifisystem.R;
import com.braredex.notifisystem.SipRepository.NotifiApp;
import com.braredex.notifisystem.String_Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import static com.braredex.notifisystem.Component.Dialog.IHeathCoDialog.ButtonType.BlueOK;
import static com.braredex.notifisystem.Component.Dialog.IHeathCoDialog.ButtonType.Cancel;
import static com.braredex.notifisystem.Component.Dialog.IHeathCoDialog.ButtonType.OK;
import static com.braredex.notifisystem.Component.Dialog.IHeathCoDialog.ButtonType.Yes;

/**
 * Adapter over the groups list, where each group is an INotifiSystem. Only NotifiAlert groups have
 * children, and those children are Accessory objects.
 */
public class ExpandListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate layouts, build dialogs and read colours.
     */
    private Context context;
    /**
     * Package-visible so that VideoDialer can show and hide the activity's loading indicator
     * through it.
     */
    MainActivity activity;
    /**
     * Stays null when the shorter constructor is used, and getGroupCount then reports 0.
     */
    private ArrayList<INotifiSystem> groups;
    /**
     * Passed to MainActivity.currentSetting when the user confirms a mute change.
     */
    private NotifiSystemDataCloudRepository.NotifiSystemDatasCallback thisNotifiSystemFragment;
    /**
     * Read only by OnUpdatedUiMessage.
     */
    private ToggleLoading toggleLoading;

    /**
     * Lets the owner show or hide its own loading indicator.
     */
    public interface ToggleLoading{
        void toggleLoading(boolean isLoading);
    }

    /**
     * Re-applies the language named in AllStaticData to the given activity, but only once the
     * static MainActivity.mainActivity has been set.
     */
    public ExpandListAdapter(Context context,
                             ArrayList<INotifiSystem> groups,
                             MainActivity mainActivity,
                             NotifiSystemDataCloudRepository.NotifiSystemDatasCallback thisFragment,
                             ToggleLoading toggleLoading) {
        if (MainActivity.mainActivity != null)
            MainActivity.mainActivity.switchLanguage(mainActivity,
                    AllStaticData.localizationFileNmae, AllStaticData.localizationFileCountry);
        this.activity = mainActivity;
        this.context = context;
        this.groups = groups;
        this.thisNotifiSystemFragment = thisFragment;
        this.toggleLoading = toggleLoading;
    }

    /**
     * Same as the other constructor, but without a group list, so the list shows no rows.
     */
    public ExpandListAdapter(Context context, MainActivity mainActivity,
                             NotifiSystemDataCloudRepository.NotifiSystemDatasCallback thisFragment,
                             ToggleLoading toggleLoading) {

        if (MainActivity.mainActivity != null)
            MainActivity.mainActivity.switchLanguage(mainActivity,
                    AllStaticData.localizationFileNmae, AllStaticData.localizationFileCountry);
        this.activity = mainActivity;
        this.context = context;
        this.thisNotifiSystemFragment = thisFragment;
        this.toggleLoading = toggleLoading;
    }

    /**
     * Uses one of two sources. When NewOOB_Static.isObject is set, it indexes NewOOB_User.Devices:
     * Video devices have no child, and Alert devices return the accessory at childPosition.
     * Otherwise it reads groups, where video groups have no child and any other group is cast to
     * NotifiAlert. A device kind other than Video or Alert also gives null.
     */
    public Object getChild(int groupPosition, int childPosition) {

        if (NewOOB_Static.isObject) {
            NewOOB_Device NewOOBDeviceData = NewOOB_User.Devices.get(groupPosition);
            if (NewOOBDeviceData.設備種類 == NewOOB_設備種類.Video) {

                return null;
            } else if (NewOOBDeviceData.設備種類 == NewOOB_設備種類.Alert) {

                return NewOOBDeviceData.Accessorys.get(childPosition);
            }
        } else {
            INotifiSystem notifiSystem = groups.get(groupPosition);
            if (notifiSystem.getNotifiSystemType() == INotifiSystem.NotifiSystemType.NotifiVideo)
                return null;
            else
                return ((NotifiAlert) groups.get(groupPosition)).getSubAccessaryList().get(childPosition);
        }
        return null;
    }

    /**
     * A child's id is its position within its group.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Fills a row only in the non-NewOOB mode. In NewOOB mode the recycled view comes back
     * untouched.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        if (!NewOOB_Static.isObject) {
            Accessory accessory = (Accessory) getChild(groupPosition, childPosition);
            INotifiSystem notifiSystem = (INotifiSystem) getGroup(groupPosition);
            // Reuses a recycled row when one is given and inflates child_item only when there is
            // none.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.child_item, null);
            }

            TextView accessaryName = (TextView) convertView.findViewById(R.id.accessary_name);

            if (accessory != null) {
                ImageButton accessaryIconButton = ViewHolder.get(convertView, R.id.accessary_icon);

                // The icon key has the form "_<DeviceId>_A_<AccessoryId>_<Checksum>", so device 7,
                // accessory 3 and checksum "ab" give "_7_A_3_ab". Without a checksum no fetch is
                // made, and the button keeps whatever image the layout or the recycled row already
                // had.
                if (accessory.AccessoryChecksum != null) {
                    MainActivity.StaticData.GetPicInback("_" + accessory.DeviceId
                            + "_A_" + accessory.AccessoryId
                            + "_" + accessory.AccessoryChecksum, (result, image) -> {
                        if (result) {
                            accessaryIconButton.setImageBitmap(image);
                        } else {
                            // When the fetch fails, a default icon is chosen by substring of
                            // AccessoryType. The checks are independent, so a type that contains
                            // two keywords ends up with the later one: "PIR Lock" shows the lock
                            // icon. Accessories without IsDefaultIcon keep their current image.
                            if (accessory.IsDefaultIcon) {
                                if (accessory.AccessoryType.contains("Doorbell"))
                                    accessaryIconButton.setImageResource(R.drawable.default_doorbell);
                                if (accessory.AccessoryType.contains("PIR"))
                                    accessaryIconButton.setImageResource(R.drawable.default_pir_sensor);
                                if (accessory.AccessoryType.contains("Lock"))
                                    accessaryIconButton.setImageResource(R.drawable.default_lock_sensor);
                                if (accessory.AccessoryType.contains("Shake"))
                                    accessaryIconButton.setImageResource(R.drawable.default_shake_sensor);
                            }

                        }
                    });

                }

                accessaryName.setText(accessory.AccessoryName);

                // Opens accessory settings only when the user is not a "Guest" and the system is
                // not deleted. The same listener is set on the name and on the whole row.
                View.OnClickListener onClickListener = v -> {

                    if (!notifiSystem.GetNotifiSystem().RelationshipType.equals("Guest") && !notifiSystem.GetNotifiSystem().isDel()) {
                        setCurrentAccessory(accessory);
                    }
                };

                accessaryName.setOnClickListener(onClickListener);
                convertView.setOnClickListener(onClickListener);

            }
        }
        return convertView;
    }

    /**
     * Unlike getChild, this always reads groups, even in NewOOB mode. It returns 0 for video
     * groups and otherwise the size of the alert's accessory list.
     */
    public int getChildrenCount(int groupPosition) {
        INotifiSystem notifiSystem = groups.get(groupPosition);
        if (notifiSystem.getNotifiSystemType() == INotifiSystem.NotifiSystemType.NotifiVideo)
            return 0;
        else
            return ((NotifiAlert) groups.get(groupPosition)).getSubAccessaryList().size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        if (groups != null) {
            return groups.size();
        } else {
            return 0;
        }
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Inflates a new view on every call and ignores convertView. A firmware upgrade takes
     * precedence over converting, and both take precedence over the normal layouts.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        INotifiSystem notifiSystem = (INotifiSystem) getGroup(groupPosition);

        if (notifiSystem.GetNotifiSystem().FirmwareUpgrade) {
            return deviceUpdating(notifiSystem);
        }

        if (notifiSystem.GetNotifiSystem().isConverting()) {
            return deviceConverting(notifiSystem);
        }

        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflateView;
        // Video systems use the yellow layout when forced and group_item otherwise. Alert systems
        // always use notifi_alert_item.
        if (notifiSystem.getNotifiSystemType() == INotifiSystem.NotifiSystemType.NotifiVideo) {
            if (notifiSystem.GetNotifiSystem().isForce()) {
                inflateView = infalInflater.inflate(R.layout.notifisytem_yellow_layout, null);
            } else {
                inflateView = infalInflater.inflate(R.layout.group_item, null);
            }
        } else {
            inflateView = infalInflater.inflate(R.layout.notifi_alert_item, null);
        }

        // Some of these lookups can come back null depending on which layout was inflated, which
        // is why later steps check for null.
        CircleImageView circleImageView = ViewHolder.get(inflateView, R.id.group_icon);
        TextView name = ViewHolder.get(inflateView, R.id.group_name);
        ImageButton settingImageButton = ViewHolder.get(inflateView, R.id.group_setting);
        ImageButton deleteImageButton = ViewHolder.get(inflateView, R.id.delete_group_swipeBtn);
        Button MuteOnButton = ViewHolder.get(inflateView, R.id.muteBtn);
        Button MuteOffButton = ViewHolder.get(inflateView, R.id.muteBtn2);

        // Deleted systems are greyed out. The settings button keeps its colour when the system is
        // forced, because the forced branch below still gives it a handler.
        if (notifiSystem.GetNotifiSystem().isDel()) {
            ColorCustomFilter.ConverToGray(circleImageView);
            if (!notifiSystem.GetNotifiSystem().isForce())
                ColorCustomFilter.ConverToGray(settingImageButton);
            ColorCustomFilter.MuteOffline(MuteOnButton);
            ColorCustomFilter.MuteOffline(MuteOffButton);

            name.setTextColor(Color.GRAY);
        }

        // Guests cannot reach settings or mute.
        if (notifiSystem.GetNotifiSystem().RelationshipType.equals("Guest")) {
            settingImageButton.setVisibility(View.INVISIBLE);
            MuteOnButton.setVisibility(View.INVISIBLE);
            MuteOffButton.setVisibility(View.INVISIBLE);
        }

        if (name != null) {
            if (notifiSystem.GetNotifiSystem().isDel()) {
                name.setTextColor(Color.GRAY);
            } else {
                name.setTextColor(context.getResources().getColor(R.color.blunBtnEnable, null));
            }
        } else {
            //非預期異常
            name = (TextView) inflateView.findViewById(R.id.group_name);
            Log.d("非預期錯誤", "觸發不正常的物件回收");
        }

        // Video branch. The cast is safe only because the type check has just returned
        // NotifiVideo.
        if (notifiSystem.getNotifiSystemType() == INotifiSystem.NotifiSystemType.NotifiVideo) {
            final NotifiVideo notifiVideo = (NotifiVideo) notifiSystem;

            if (!notifiSystem.GetNotifiSystem().isDel()) {
                MuteButtonInit(MuteOnButton, MuteOffButton, notifiSystem);
            }

            // Runs while rendering, so once the list has been drawn the repository's current
            // system is the last video group rendered. The tap handlers set it again before
            // dialling.
            NotifiSystemDataCloudRepository.instance.setCurrentNotifiSystem(notifiSystem.getID());

            if (name != null) {
                if (!notifiSystem.GetNotifiSystem().isDel()) {
                    // A tap on the name records the live-feed name and guest flag in StaticData,
                    // makes this the current system and dials through VideoDialer.
                    name.setOnClickListener(v -> {
                        MainActivity.StaticData.LiveFeedName = notifiVideo.getName();
                        MainActivity.StaticData.LiveFeedisGuest = notifiVideo.GetNotifiSystem().RelationshipType.equals("Guest");
                        NotifiSystemDataCloudRepository.instance.setCurrentNotifiSystem(notifiSystem.getID());
                        new VideoDialer(ExpandListAdapter.this).make(notifiVideo);
                    });

                }
            }


            // A tap on the icon dials only when RECORD_AUDIO is granted and the system is not
            // deleted. Without the permission, a dialog offers to request it.
            circleImageView.setOnClickListener(v -> {
                MainActivity.StaticData.LiveFeedName = notifiVideo.getName();
                MainActivity.StaticData.LiveFeedisGuest = notifiVideo.GetNotifiSystem().RelationshipType.equals("Guest");
                NotifiSystemDataCloudRepository.instance.setCurrentNotifiSystem(notifiSystem.getID());
                if (PermissionUtils.checkPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                    if (!notifiSystem.GetNotifiSystem().isDel())
                        new VideoDialer(ExpandListAdapter.this).make(notifiVideo);

                } else {

                    IHeathCoDialog heathCoDialog = new HeathCoDialogImpl(activity);
                    heathCoDialog.setMessage(MainActivity.mainActivity.getString(R.string.Audio_failure_text));
                    heathCoDialog.setOnClickListerner(Yes, () -> {
                        PermissionUtils.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
                    }, false);
                    heathCoDialog.show();
                }
            });

            // Icon key "_<DeviceId>_S_<DeviceIconChecksum>". If the fetch fails, default_video is
            // shown.
            MainActivity.StaticData.GetPicInback("_" + notifiVideo.GetNotifiSystem().DeviceId + "_S_" +
                            notifiVideo.GetNotifiSystem().DeviceIconChecksum,
                    (result, image) -> {
                        if (result)
                            circleImageView.setImageBitmap(image);
                        else
                            circleImageView.setImageResource(R.drawable.default_video);
                    });

            if (name != null) {
                name.setText(notifiVideo.getName());
            }

            if (settingImageButton != null) {
                settingImageButton.setOnClickListener((view) -> {
                    if (!notifiSystem.GetNotifiSystem().isDel()) {
                        setCurrentNotifiSystemData(notifiSystem.getID());
                    }
                });
            }
            if (deleteImageButton != null) {

                // Delete asks for confirmation first. "Master" users cancel through
                // PrimaryCancelDevice with the device key, and the loading indicator is shown
                // around that call. "Guest" users cancel through GuestCancelDevice with DeviceId
                // as a string. Any other relationship type does nothing. The cloud call runs on a
                // new thread, and OnUiMessage brings the result back to the UI thread and hides
                // loading.
                deleteImageButton.setOnClickListener((view) -> {

                    IHeathCoDialog heathCoDialog = new HeathCoDialogImpl(context);
                    heathCoDialog.setMessage(MainActivity.mainActivity.getString(R.string.CheckDeleteDelice_Msg_text, notifiVideo.getName()));
                    heathCoDialog.setOnClickListerner(OK, () -> {

                        if (notifiVideo.getRelationshipType().equals("Master")) {
                            activity.toggleLoading(true);
                            new Thread(() -> {

                                if (MainActivity.mCloudRepository.PrimaryCancelDevice(MainActivity.StaticData.getAToken(), notifiVideo.getDeviceKey())) {
                                    OnUiMessage(MainActivity.mainActivity.getString(R.string.SettingAdvanced_DeleteSuccess_Msg_text, "Notifi Video"));
                                } else {
                                    OnUiMessage(MainActivity.mainActivity.getString(R.string.SettingAdvanced_DeleteFailure_Msg_text, "Notifi Video"));
                                }
                                activity.toggleLoading(false);
                            }).start();
                        } else if (notifiVideo.getRelationshipType().equals("Guest")) {
                            new Thread(() -> {
                                if (MainActivity.mCloudRepository.GuestCancelDevice(MainActivity.StaticData.getAToken(), "" + notifiVideo.GetNotifiSystem().DeviceId)) {
                                    OnUiMessage(MainActivity.mainActivity.getString(R.string.SettingAdvanced_DeleteSuccess_Msg_text, "Notifi Video"));
                                } else {
                                    OnUiMessage(MainActivity.mainActivity.getString(R.string.SettingAdvanced_DeleteFailure_Msg_text, "Notifi Video"));
                                }
                            }).start();
                        }
                    }, true);

                    heathCoDialog.setOnClickListerner(Cancel, heathCoDialog::dismiss, false);

                    heathCoDialog.show();
                });
            }

            // Setting a null listener still marks the row clickable, so taps on the row itself are
            // consumed and do nothing.
            inflateView.setOnClickListener(null);

        } else {
            // Alert branch. The row expands and collapses instead of dialling, so the icon gets no
            // tap handler.
            final NotifiAlert notifiAlert = (NotifiAlert) notifiSystem;

            if (name != null) {
                name.setText(notifiAlert.getName());
            }

            if (!notifiSystem.GetNotifiSystem().isDel()) {
                MuteButtonInit(MuteOnButton, MuteOffButton, notifiSystem);
            }

            circleImageView.setOnClickListener(null);

            settingImageButton.setOnClickListener(view -> {
                if (!notifiSystem.GetNotifiSystem().isDel()) {
                    setCurrentNotifiSystemData(notifiSystem.getID());
                }
            });

            // Whether the fetched bitmap or accessory_default2 is shown depends on IsDefaultIcon,
            // not on the fetch result.
            MainActivity.StaticData.GetPicInback("_" + notifiAlert.GetNotifiSystem().DeviceId + "_S_"
                    + notifiAlert.GetNotifiSystem().DeviceIconChecksum, (result, image) -> {
                if (!notifiAlert.GetNotifiSystem().IsDefaultIcon) {
                    circleImageView.setImageBitmap(image);
                } else {
                    circleImageView.setImageResource(R.drawable.accessory_default2);
                }
            });

            // Follows the same Master/Guest deletion flow as the video branch, with "Notifi Alert"
            // in the messages.
            deleteImageButton.setOnClickListener(view -> {
                IHeathCoDialog heathCoDialog = new HeathCoDialogImpl(context);
                heathCoDialog.setMessage(MainActivity.mainActivity.getString(R.string.CheckDeleteDelice_Msg_text, notifiAlert.getName()));
                heathCoDialog.setOnClickListerner(OK, () -> {
                    activity.runOnUiThread(() -> {
                        ExpandListAdapter.this.activity.toggleLoading(true);
                    });
                    if (notifiAlert.getRelationshipType().equals("Master")) {
                        activity.toggleLoading(true);
                        new Thread(() -> {
                            if (MainActivity.mCloudRepository.PrimaryCancelDevice(MainActivity.StaticData.getAToken(), notifiAlert.getDeviceKey())) {
                                OnUiMessage(MainActivity.mainActivity.getString(R.string.SettingAdvanced_DeleteSuccess_Msg_text, "Notifi Alert"));
                            } else {
                                OnUiMessage(MainActivity.mainActivity.getString(R.string.SettingAdvanced_DeleteFailure_Msg_text, "Notifi Alert"));
                            }
                            activity.toggleLoading(false);
                        }).start();
                    } else if (notifiAlert.getRelationshipType().equals("Guest")) {
                        new Thread(() -> {
                            if (MainActivity.mCloudRepository.GuestCancelDevice(MainActivity.StaticData.getAToken(), "" + notifiAlert.GetNotifiSystem().DeviceId)) {
                                OnUiMessage(MainActivity.mainActivity.getString(R.string.SettingAdvanced_DeleteSuccess_Msg_text, "Notifi Alert"));
                            } else {
                                OnUiMessage(MainActivity.mainActivity.getString(R.string.SettingAdvanced_DeleteFailure_Msg_text, "Notifi Alert"));
                            }
                        }).start();
                    }
                }, true);

                heathCoDialog.setOnClickListerner(Cancel, heathCoDialog::dismiss, false);
                heathCoDialog.show();
            });

            // The triangle's rotation mirrors the group's state: 0 when collapsed and 90 when
            // expanded.
            ImageButton triangleImageButton = ViewHolder.get(inflateView, R.id.notifi_alert_triangle);
            // This adapter must be attached to an ExpandableListView, or the cast fails.
            ExpandableListView expandableListView = (ExpandableListView) parent;

            if (!expandableListView.isGroupExpanded(groupPosition))
                triangleImageButton.setRotation(0);
            else
                triangleImageButton.setRotation(90);

            ConstraintLayout notifiAlertViewItemLayout = (ConstraintLayout) inflateView.findViewById(R.id.notifi_alert_view_item);
            // The row handles expansion itself and rotates the triangle at once. Because group
            // views are re-inflated, the next getGroupView reads the state again.
            notifiAlertViewItemLayout.setOnClickListener(v -> {
                if (!expandableListView.isGroupExpanded(groupPosition)) {
                    triangleImageButton.setRotation(90);
                    expandableListView.expandGroup(groupPosition);
                } else {
                    triangleImageButton.setRotation(0);
                    expandableListView.collapseGroup(groupPosition);
                }
            });
        }

        // Forced systems lose their dial and mute taps. The settings button shows an offline
        // notice when the system is deleted, and the migration prompt otherwise.
        if (notifiSystem.GetNotifiSystem().isForce()) {

            if (circleImageView != null) {
                circleImageView.setOnClickListener(null);
            }
            if (name != null) {
                name.setOnClickListener(null);
            }
            if (settingImageButton != null) {
                settingImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View var1) {
                        if (notifiSystem.GetNotifiSystem().isDel()) {
                            MainActivity.mainActivity.runOnUiThread(() -> {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(MainActivity.mainActivity.getString(R.string.to2032_Force_offline_text));
                                builder.setPositiveButton(MainActivity.mainActivity.getString(R.string.OK_Text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            });

                        } else {
                            // NotifiCutOff is the text placed into the prompt. The device key and
                            // SIP search key are passed on for setTuya.
                            showNoDo2(MainActivity.mainActivity, notifiSystem.GetNotifiSystem().NotifiCutOff,
                                    notifiSystem.GetNotifiSystem().DeviceKey,
                                    notifiSystem.GetNotifiSystem().SipSearchKey);
                        }
                    }
                });
            }
            if (MuteOnButton != null) {
                MuteOnButton.setOnClickListener(null);
            }
            if (MuteOffButton != null) {
                MuteOffButton.setOnClickListener(null);
            }
        }

        return inflateView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * Two-step test dialog. The first step edits a target SIP address, prefilled as
     * "sip:<account>". The second step asks for a message and sends it through
     * MainActivity.app.send or localhostSendMessage, depending on the button, then shows a toast
     * with the target and the text.
     */
    private void showSipTestDialog(final NotifiVideo notifiVideo,
                                   View v) {
        MainActivity.StaticData.LiveFeedName = notifiVideo.getName();
        MainActivity.StaticData.LiveFeedisGuest = notifiVideo.GetNotifiSystem().RelationshipType.equals("Guest");
        String sipPreset = notifiVideo.getSipAccount();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText editSipAccount = new EditText(context);
        editSipAccount.setSingleLine();
        editSipAccount.setText(String.format("sip:%s", sipPreset));
        builder.setTitle("開發人員測試用功能");
        builder.setMessage("請輸入要送訊息的目標Sip帳號");
        builder.setView(editSipAccount);

        builder.setPositiveButton(MainActivity.mainActivity.getString(R.string.OK_Text),
                (dialog, which) -> {

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                    final EditText editMessage = new EditText(context);
                    editMessage.setSingleLine();
                    editMessage.setHint("請輸入要傳送給設備的訊息");
                    builder2.setTitle("開發人員測試用功能");
                    builder2.setView(editMessage);
                    builder2.setPositiveButton("使用原本帳號", (dialog1, which1) -> {
                        MainActivity.app.send(editSipAccount.getText().toString(), editMessage.getText().toString());
                        Toast.makeText(context
                                ,String.format("訊息-> %s：\n%s", editSipAccount.getText().toString(), editMessage.getText().toString()),
                                Toast.LENGTH_SHORT).show();
                    });
                    builder2.setNegativeButton("使用無註冊帳號", ((dialog1, which1) -> {
                        MainActivity.app.localhostSendMessage(editSipAccount.getText().toString(), editMessage.getText().toString());
                        Toast.makeText(context
                                ,String.format("訊息-> %s：\n%s", editSipAccount.getText().toString(), editMessage.getText().toString()),
                                Toast.LENGTH_SHORT).show();
                    }));
                    builder2.setNeutralButton(MainActivity.mainActivity.getString(R.string.Cancel_Text), ((dialog1, which1) -> dialog1.dismiss()));

                    builder2.show();
                }
        );

        builder.setNegativeButton(MainActivity.mainActivity.getString(R.string.Cancel_Text),
                (dialog, which) -> dialog.dismiss()
        );

        builder.show();
    }

    /**
     * Expects text of the form "sip:<user>". split(":")[1] and substring(4) both take what follows
     * the prefix, so "sip:1001@host" gives "1001@host". Text without a colon throws at the split
     * before anything is stored. TURN is enabled before the live-feed call, and the username is
     * then written to the video object, its system and the current setting.
     */
    private static void applySipAccount(INotifiSystem notifiSystem, EditText editSipAccount,
                                        NotifiVideo notifiVideo, DialogInterface dialog2, int which) {
        notifiSystem.GetNotifiSystem().SipUsername = editSipAccount.getText().toString().split(":")[1];

        NotifiApp.enableTurn(true);
        MainActivity.app.makeLivefeedCall(editSipAccount.getText().toString());

        notifiVideo.setSipAccount(editSipAccount.getText().toString().substring(4));
        notifiVideo.GetNotifiSystem().SipUsername = editSipAccount.getText().toString().substring(4);
        MainActivity.currentSetting.getCurrentNotifiSystem().SipUsername = editSipAccount.getText().toString().substring(4);
    }

    /**
     * Has the shape of DialogInterface.OnClickListener, so it can be passed as a method reference.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Has the shape of a dialog button handler and dials the given video system through
     * VideoDialer.
     */
    private void startVideoDial(NotifiVideo notifiVideo,
                                DialogInterface dialog, int which) {
        new VideoDialer(ExpandListAdapter.this).make(notifiVideo);
    }

    /**
     * Stores the id in the repository before NotifiSettingsActivity starts.
     */
    private void setCurrentNotifiSystemData(int notifiSystemID) {
        NotifiSystemDataCloudRepository.instance.setCurrentNotifiSystem(notifiSystemID);
        Intent intent = new Intent();
        intent.setClass(MainActivity.mainActivity, NotifiSettingsActivity.class);
        MainActivity.mainActivity.startActivity(intent);
    }

    /**
     * Stores the accessory in the static AccessorySettingFragment.curreentAccessorySetting, then
     * starts AccessoryActivity from the main activity.
     */
    private void setCurrentAccessory(Accessory accessory) {
        AccessorySettingFragment.curreentAccessorySetting.setCurrentAccessory(accessory);
        Intent intent = new Intent();
        intent.setClass(context, AccessoryActivity.class);
        MainActivity.mainActivity.startActivity(intent);
    }

    /**
     * Highlights the button that matches the current state. When muted, MuteOnButton gets the
     * solid background and the blueToggleBtn style while MuteOffButton gets the outline drawable;
     * the styles swap when not muted. Only MuteOnButton is null-checked, so MuteOffButton is
     * assumed to exist whenever it does.
     */
    private void MuteButtonInit(Button MuteOnButton, Button MuteOffButton,
                                INotifiSystem notifiSystem) {

        if (MuteOnButton != null) {
            if (notifiSystem.isMute()) {
                MuteOnButton.setBackgroundColor(Color.parseColor("#1b508c"));
                MuteOnButton.setTextAppearance(R.style.blueToggleBtn);
                MuteOffButton.setTextAppearance(R.style.blueToggleBtn2);
                MuteOffButton.setBackgroundResource(R.drawable.blue_toggle_btn);
            } else {
                MuteOnButton.setTextAppearance(R.style.blueToggleBtn2);
                MuteOnButton.setBackgroundResource(R.drawable.blue_toggle_btn);
                MuteOffButton.setBackgroundColor(Color.parseColor("#1b508c"));
                MuteOffButton.setTextAppearance(R.style.blueToggleBtn);
            }
            // Both buttons share one listener. After confirmation it updates the system, shows
            // loading and hands the system and thisNotifiSystemFragment to currentSetting.
            View.OnClickListener onClickListener = v -> {
                IHeathCoDialog HeathCoDialog = new HeathCoDialogImpl(context);
                HeathCoDialog.setMessage(MainActivity.mainActivity.getString(R.string.CheckMuteSwitch_Msg_text));
                HeathCoDialog.setOnClickListerner(BlueOK, () -> {
                    notifiSystem.setMute(notifiSystem.isMute());

                    ExpandListAdapter.this.activity.toggleLoading(true);
                    MainActivity.currentSetting.setNotifiSystemDatasCallback(thisNotifiSystemFragment, notifiSystem.GetNotifiSystem());
                    HeathCoDialog.dismiss();
                }, true);

                HeathCoDialog.setOnClickListerner(Cancel, HeathCoDialog::dismiss, false);
                HeathCoDialog.show();
            };
            MuteOnButton.setOnClickListener(onClickListener);
            MuteOffButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Can be called from worker threads because it moves to the UI thread. It hides loading and
     * shows the message. OK starts a list refresh on a new thread, and when that returns,
     * DataFragment switches to the system list page on the UI thread.
     */
    private void OnUiMessage(String msg) {
        activity.runOnUiThread(() -> {
            activity.toggleLoading(false);
            IHeathCoDialog heathCoDialog = new HeathCoDialogImpl(context);
            heathCoDialog.setMessage(msg);
            heathCoDialog.setOnClickListerner(OK, () -> {
                new Thread(() -> {
                    DataFragment.refreshNotifiSystemList((result1, items) -> MainActivity.mainActivity.runOnUiThread(() -> DataFragment.dataFragment.switchTablayout(DataFragment.NotifiSystemListPage)));
                }).start();
            }, false);
            heathCoDialog.show();
        });
    }

    /**
     * On the UI thread, shows the owner's indicator through ToggleLoading and hides the activity's
     * own indicator.
     */
    private void OnUpdatedUiMessage(String msg) {
        activity.runOnUiThread(() -> {
            ExpandListAdapter.this.toggleLoading.toggleLoading(true);
            ExpandListAdapter.this.activity.toggleLoading(false);
        });

    }

    /**
     * Builds a row for a system under firmware upgrade, with no tap handler. The icon is loaded
     * through the GetPicInback overload that takes DeviceDisplayIcon and the target button. The
     * message is a fixed English string with the name in bold through Html.fromHtml.
     */
    private View deviceUpdating(INotifiSystem notifiSystem) {
        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflateView = infalInflater.inflate(R.layout.notifisytem_update_firmware_layout, null);
        ImageButton imageButton = ViewHolder.get(inflateView, R.id.group_icon);
        if (notifiSystem instanceof NotifiVideo) {
            final NotifiVideo notifiVideo = (NotifiVideo) notifiSystem;
            MainActivity.StaticData.GetPicInback("_" + notifiVideo.GetNotifiSystem().DeviceId + "_S_" +
                            notifiVideo.GetNotifiSystem().DeviceIconChecksum,
                    notifiVideo.GetNotifiSystem().DeviceDisplayIcon, imageButton);
        } else if (notifiSystem instanceof NotifiAlert) {
            final NotifiAlert notifiAlert = (NotifiAlert) notifiSystem;
            MainActivity.StaticData.GetPicInback("_" + notifiAlert.GetNotifiSystem().DeviceId + "_S_" +
                            notifiAlert.GetNotifiSystem().DeviceIconChecksum,
                    notifiAlert.GetNotifiSystem().DeviceDisplayIcon, imageButton);
        }

        TextView updatingMsg = ViewHolder.get(inflateView, R.id.firmware_update_msg);
        updatingMsg.setText(Html.fromHtml(String.format("<b>%s</b><br /> is being updated firmware", notifiSystem.getName())));
        updatingMsg.setTextColor(context.getResources().getColor(R.color.blunBtnEnable, null));
        return inflateView;
    }

    /**
     * Uses the same layout as deviceUpdating, but with the localized to2032_Converting text.
     * Tapping the row opens DownloadNewAppActivity.
     */
    private View deviceConverting(INotifiSystem notifiSystem) {
        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflateView = infalInflater.inflate(R.layout.notifisytem_update_firmware_layout, null);
        ImageButton imageButton = ViewHolder.get(inflateView, R.id.group_icon);
        if (notifiSystem instanceof NotifiVideo) {
            final NotifiVideo notifiVideo = (NotifiVideo) notifiSystem;
            MainActivity.StaticData.GetPicInback("_" + notifiVideo.GetNotifiSystem().DeviceId + "_S_" +
                            notifiVideo.GetNotifiSystem().DeviceIconChecksum,
                    notifiVideo.GetNotifiSystem().DeviceDisplayIcon, imageButton);
        } else if (notifiSystem instanceof NotifiAlert) {
            final NotifiAlert notifiAlert = (NotifiAlert) notifiSystem;
            MainActivity.StaticData.GetPicInback("_" + notifiAlert.GetNotifiSystem().DeviceId + "_S_" +
                            notifiAlert.GetNotifiSystem().DeviceIconChecksum,
                    notifiAlert.GetNotifiSystem().DeviceDisplayIcon, imageButton);
        }

        TextView updatingMsg = ViewHolder.get(inflateView, R.id.firmware_update_msg);
        updatingMsg.setText(Html.fromHtml(String.format("<b>%s</b><br /> %s", notifiSystem.getName(), MainActivity.mainActivity.getString(R.string.to2032_Converting))));
        updatingMsg.setTextColor(context.getResources().getColor(R.color.blunBtnEnable, null));

        inflateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View var1) {
                MainActivity.mainActivity.runOnUiThread(() -> {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.mainActivity, DownloadNewAppActivity.class);
                    MainActivity.mainActivity.startActivity(intent);
                });
            }
        });
        return inflateView;
    }

    // Starts the migration, then polls its progress until the cloud reports completion.
    void setTuya(String devKey, String sipSearchKey, IHttps iHttps) {

        // Blocks the calling thread, so it has to run off the UI thread, as showNoDo2 arranges.
        // After the first request it waits 20 s and then polls every 5 s, so the first progress
        // check comes at least 25 s after the request. A null response or a JSON error simply
        // leads to the next poll. The loop ends only once IsComplete is true, right after
        // iHttps.OnResult(true).
        MainActivity.mCloudRepository.GetAlertTokenID(MainActivity.StaticData.getAToken(), devKey, "ty0", false);

        try {
            Thread.sleep(1000 * 20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        boolean tag_t = false;
        while (!tag_t) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            JSONObject jsonObject = MainActivity.mCloudRepository.TuyaMigrationProgress(MainActivity.StaticData.getAToken(), sipSearchKey);
            if (jsonObject != null) {
                try {
                    String_Utils.HaoLog("setTuya", "(ExpandListAdapter.java:690)", "" + jsonObject.toString());
                    // A missing IsComplete skips this round. When IsComplete is false and
                    // StateCode is -1, 0 or 1, the request is sent again with the last flag set to
                    // true. Other codes only wait.
                    if (!jsonObject.isNull("IsComplete")) {
                        if (jsonObject.getBoolean("IsComplete")) {
                            tag_t = true;
                            iHttps.OnResult(true);
                        } else if (!jsonObject.isNull("StateCode")) {
                            int e = jsonObject.getInt("StateCode");
                            if (e == -1) {
                                MainActivity.mCloudRepository.GetAlertTokenID(MainActivity.StaticData.getAToken(), devKey, "ty0", true);
                            } else if (e == 0 || e == 1) {
                                MainActivity.mCloudRepository.GetAlertTokenID(MainActivity.StaticData.getAToken(), devKey, "ty0", true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts to the main activity's UI thread, so it can be called from a worker.
     */
    void gotoDownloadNewAppActivity() {
        MainActivity.mainActivity.runOnUiThread(() -> {
            Intent intent = new Intent();
            intent.setClass(MainActivity.mainActivity, DownloadNewAppActivity.class);
            MainActivity.mainActivity.startActivity(intent);
        });
    }

    /**
     * Shows a dialog on aty's UI thread that has only a continue button. Continue shows loading
     * and runs setTuya on a new thread. When setTuya completes, loading is hidden and
     * DownloadNewAppActivity opens.
     */
    public void showNoDo2(Activity aty, String notifiCloudMsg, String devKey, String sipSearchKey) {
        aty.runOnUiThread(() -> {
            String_Utils.HaoLog("showNoDo", "(DataFragment.java:257)", "");

            AlertDialog.Builder builder = new AlertDialog.Builder(aty);
            builder.setMessage(MainActivity.mainActivity.getString(R.string.to2032_Persuade_text_2, notifiCloudMsg));
            builder.setPositiveButton(MainActivity.mainActivity.getString(R.string.to2032_Persuade_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MainActivity.mainActivity.toggleLoading(true);
                    new Thread(() -> {
                        setTuya(devKey, sipSearchKey, new IHttps() {
                            @Override
                            public void OnResult(boolean result) {
                                MainActivity.mainActivity.toggleLoading(false);
                                MainActivity.mainActivity.runOnUiThread(() -> {
                                    Intent intent = new Intent();
                                    intent.setClass(MainActivity.mainActivity, DownloadNewAppActivity.class);
                                    MainActivity.mainActivity.startActivity(intent);
                                });
                            }
                        });
                    }).start();
                }
            });
            // With back-dismiss turned off and a single button, the dialog closes only through
            // continue.
            builder.setCancelable(false);

            builder.create().show();
        });
    }
}
