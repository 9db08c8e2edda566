/*
 * Shows the Wi-Fi networks reported by a NotifiSystem device and drives the step that sends the
 * chosen network to it. The list comes from the activity callback, and the refresh button asks the
 * device again through socketConnect.GetWifi; tapping a row stores the SSID and a low-signal note,
 * then moves to the password page. ConnectToNotifiSystem builds a timeout task and, on a new
 * thread, calls SetUp or SetWifi, whose socket replies go to SetUpConnectionEnd and
 * SetWifiConnectionEnd. Those handlers, the timeout and DeviceSuccessSetting coordinate through
 * the static handler, timerTask and isEnd fields, which every instance of this fragment shares.
 */
package com.braredex.notifisystem.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IinitDeviceActivityCallback;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiInitActivity;
import com.braredex.notifisystem.NotifiSystemUtils.ConnectResult;
import com.braredex.notifisystem.NotifiSystemUtils.EncrypAES;
import com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemDataTransferObject;
import com.braredex.notifisystem.R;

import java.util.ArrayList;
import java.util.TimerTask;

public class initDeviceWifilistFragment extends Fragment {
    public static final String switchResultTag = "SwitchResult";
    private final static long timeout = 60000;
    /**
     * Static, so a timeout posted by a connection-end handler can be removed by
     * DeviceSuccessSetting, which has no fragment instance.
     */
    final static Handler handler = new Handler();
    /**
     * Built by ConnectToNotifiSystem for each run, replacing the one from the previous run. It is
     * posted to the handler, not scheduled on a Timer.
     */
    static TimerTask timerTask = null;
    /**
     * Set true by the timeout task or by DeviceSuccessSetting, and cleared by a connection-end
     * handler when its poll starts; the polling threads read it to stop.
     */
    static boolean isEnd = false;
    /**
     * Static so that the static DeviceSuccessSetting can reach the activity; onAttach sets it and
     * onDetach clears it.
     */
    static IinitDeviceActivityCallback iinitDeviceActivityCallback;
    /**
     * Retry budget for SetUp and SetWifi: each failed reply decrements it, and a call made at 0 or
     * below shows the failure dialog. It is only ever decremented or zeroed in this code, so a
     * fragment instance makes at most 5 attempts.
     */
    int rpInt = 5;
    /**
     * True while the switch-network dialog is shown; the polling threads check it so they do not
     * stack dialogs.
     */
    boolean NotNetButton;
    Button wifi_list_refresh;

    /**
     * Ends a setup run as a success: it cancels the pending timeout, hides the loading state and
     * switches NotifiInitActivity to the result page on its UI thread. msg is only logged, as a
     * String built from the output of EncrypAES.Encrytor.
     */
    public static void DeviceSuccessSetting(String msg) {
        Log.e("收到推播",new String(EncrypAES.Encrytor(msg)));
        // With no attached activity the UI work is skipped, but isEnd is still set so the polling
        // threads stop.
        if (iinitDeviceActivityCallback != null) {
            if(timerTask!=null) {
                handler.removeCallbacks(timerTask);
            }
            iinitDeviceActivityCallback.toggleLoading(false);
            try {
                // A ClassCastException from this cast, or any other RuntimeException here, is only
                // logged under switchResultTag.
                NotifiInitActivity notifiInitActivity = (NotifiInitActivity) iinitDeviceActivityCallback;
                notifiInitActivity.runOnUiThread(() -> {
                    notifiInitActivity.switchPage(IinitDeviceActivityCallback.page.Result);
                });
            } catch (RuntimeException e) {
                Log.d(switchResultTag, e.getMessage());
            }
        }
        isEnd = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the static reference keeps later static calls from touching a detached
        // activity.
        iinitDeviceActivityCallback = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If the context does not implement the callback, the exception is swallowed and the
            // static field keeps its previous value.
            iinitDeviceActivityCallback = (IinitDeviceActivityCallback) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 將 layout 指定給該 Fragment
        View root = inflater.inflate(R.layout.fragment_init_device_wifilist, container, false);

        ListView listView = root.findViewById(R.id.wifilist_listview);
        // Relies on onAttach having set the callback; the first list is whatever the activity
        // already holds.
        listView.setAdapter(new CustomAdapter(
                getContext(),
                R.layout.wifiinfo_item,
                iinitDeviceActivityCallback.getWiFiListFromNotifiSystem()
        ));

        TextView all = new TextView(getContext());
        all.setPadding(10, 25, 10, 25);
        all.setText("other...");
        all.setOnClickListener(v -> {
        });

        wifi_list_refresh = root.findViewById(R.id.wifi_list_refresh);
        // Asks the device for its network list again, using the account email and the stored MAC
        // address. The reply is handed to NotifiInitActivity's UI thread before any view is
        // touched.
        wifi_list_refresh.setOnClickListener(v -> {
            iinitDeviceActivityCallback.toggleLoading(true);
            MainActivity.StaticData.socketConnect.GetWifi(MainActivity.StaticData.getEmail(), MainActivity.StaticData.GetMacaddless(), (result, msg, attribution, wifiInfos, wifiPassword) -> {
                NotifiInitActivity activity = NotifiInitActivity.notifiInitActivity;
                // With no activity instance the reply is dropped without any UI change.
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    // A detached fragment ignores the reply.
                    if (getActivity() == null) return;
                    // A null list leaves the old adapter in place. A non-null list is stored on
                    // the activity first and then shown through a new adapter.
                    if (wifiInfos != null) {
                        iinitDeviceActivityCallback.setWiFiListFromNotifiSystem(wifiInfos);
                        listView.setAdapter(new CustomAdapter(
                                getContext(),
                                R.layout.wifiinfo_item,
                                iinitDeviceActivityCallback.getWiFiListFromNotifiSystem()
                        ));
                    }
                    // Only a successful reply passes msg and attribution to
                    // StaticData.SetIsInitDevice; loading is hidden either way.
                    if (result == ConnectResult.success) {
                        MainActivity.StaticData.SetIsInitDevice(msg, attribution);
                    }
                    iinitDeviceActivityCallback.toggleLoading(false);
                });
            });
        });
        return root;
    }

    /**
     * Sends the stored SSID, password and device name, together with the account email, to the
     * device and hands the reply to a new SetUpConnectionEnd. It first sleeps 2 s on the calling
     * thread, so callers run it off the UI thread, as ConnectToNotifiSystem does with a new
     * thread.
     */
    public void SetUp() {
        String ssid = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.SSID);
        String pwd = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.Password);
        String nickName = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.NotifiSystemName);
        // Once retries are spent, the failure dialog is shown on the activity's UI thread and
        // loading is hidden; with no activity nothing is shown.
        if (rpInt > 0) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            MainActivity.StaticData.socketConnect.SetUp(ssid, pwd, MainActivity.StaticData.getEmail(), nickName, new SetUpConnectionEnd(this,ssid,pwd));
        } else {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                IHeathCoDialog heathCoDialog = new HeathCoDialogImpl(activity);
                heathCoDialog.setMessage(getString(R.string.AddDeviceEnd_NotifiSystemFail_text));
                heathCoDialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, heathCoDialog::dismiss, false);
                heathCoDialog.show();
                iinitDeviceActivityCallback.toggleLoading(false);

            });
        }
    }

    /**
     * Same retry and failure path as SetUp, but the request goes through socketConnect.SetWifi
     * with SSID, password and email, and its reply goes to SetWifiConnectionEnd.
     */
    public void SetWifi() {
        String ssid = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.SSID);
        String pwd = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.Password);
        String nickName = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.NotifiSystemName);
        if (rpInt > 0) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MainActivity.StaticData.socketConnect.SetWifi(ssid, pwd, MainActivity.StaticData.getEmail(), new SetWifiConnectionEnd(this,ssid,pwd));
        } else {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                IHeathCoDialog heathCoDialog = new HeathCoDialogImpl(activity);
                heathCoDialog.setMessage(getString(R.string.AddDeviceEnd_NotifiSystemFail_text));
                heathCoDialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, heathCoDialog::dismiss, false);
                heathCoDialog.show();
                iinitDeviceActivityCallback.toggleLoading(false);

            });
        }
    }

    void CheckisSetUp() {
    }

    /**
     * Starts one setup run: it replaces the timeout task with a new one, then picks SetUp or
     * SetWifi on a new thread based on StaticData.isInitDevice. The task is only built here; a
     * connection-end handler posts it after a successful reply.
     */
    class ConnectToNotifiSystem implements Runnable {
        @Override
        public void run() {
            // Removing the old task from the handler first stops a timeout left over from an
            // earlier run from firing during this one.
            if (timerTask != null) {
                handler.removeCallbacks(timerTask);
                timerTask = null;
            }
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // On timeout isEnd is set first so the polling threads stop, and then the
                        // failure dialog is shown if the fragment still has an activity.
                        isEnd = true;
                        Activity activity = getActivity();
                        if (activity != null) {
                            IHeathCoDialog dialog = new HeathCoDialogImpl(activity);
                            dialog.setMessage(getString(R.string.AddDeviceEnd_NotifiSystemFail_text));
                            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, dialog::dismiss, false);
                            dialog.show();
                        } else {
                            Log.e("ConnectToNotifiSystem", "dialog==null");
                        }
                        iinitDeviceActivityCallback.toggleLoading(false);
                    }
                };
            }

            String ssid = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.SSID);
            String pwd = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.Password);
            String notifiSystemName = iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.NotifiSystemName);
            NotifiSystemDataTransferObject notifiSystemDataTransferObject = new NotifiSystemDataTransferObject();
            notifiSystemDataTransferObject.Account = MainActivity.StaticData.getEmail();
            notifiSystemDataTransferObject.NotifiSystemNamed = notifiSystemName;
            notifiSystemDataTransferObject.Password = pwd;
            notifiSystemDataTransferObject.SSID = ssid;

            // The work runs on a new thread because SetUp and SetWifi sleep before they send.
            new Thread(() -> {
                if (MainActivity.StaticData.isInitDevice) {
                    SetUp();
                } else {
                    SetWifi();
                }
            }).start();
        }
    }

    /**
     * Renders each WifiInfo row with its SSID, a lock icon and a signal icon, and stores the
     * choice when a row is tapped.
     */
    class CustomAdapter extends ArrayAdapter<WifiInfo> {
        LayoutInflater mLayoutInflater;

        public CustomAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<WifiInfo> wifiInfos) {
            super(context, resource, wifiInfos);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final WifiInfo wifiInfo = getItem(position);
            // A reused convertView keeps its old content, so the SSID, lock visibility and click
            // handler are all set again below.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.wifiinfo_item, null);
            }
            TextView ssid = convertView.findViewById(R.id.wifi_ssid);
            ssid.setText(wifiInfo.SSID);

            ImageView encrypt = convertView.findViewById(R.id.wifi_encrypt);
            // The XOR flips the lock logic for the NotifiAlert type. For other types, an encrypted
            // network shows the icon and an open one hides it. For NotifiAlert, an encrypted
            // network hides it and an open one shows it.
            if (!wifiInfo.isEncrypt ^ "NotifiAlert".equals(iinitDeviceActivityCallback.getData(IinitDeviceActivityCallback.inputType.NotifiSystemType))) {
                encrypt.setVisibility(View.INVISIBLE);
            } else {
                encrypt.setVisibility(View.VISIBLE);
            }
            ImageView signal = convertView.findViewById(R.id.wifi_signal);
            // Maps the four strength levels to the 0 to 3 bar images.
            switch (wifiInfo.signalStrength) {

                case veryLow:
                    signal.setImageResource(R.drawable.device_wifi_0_bars);
                    break;
                case Low:
                    signal.setImageResource(R.drawable.device_wifi_1_bars);
                    break;
                case Med:
                    signal.setImageResource(R.drawable.device_wifi_2_bars);
                    break;
                case High:
                    signal.setImageResource(R.drawable.device_wifi_3_bars);
                    break;
            }
            convertView.setOnClickListener(view -> {
                this.storageData(IinitDeviceActivityCallback.inputType.SSID, wifiInfo.SSID);
                // A Low or veryLow signal stores a newline plus
                // AddDevicePassword_prompt2_Label_text, read through MainActivity.mainActivity,
                // under IsLow; any other strength stores an empty string.
                this.storageData(IinitDeviceActivityCallback.inputType.IsLow, (wifiInfo.signalStrength == WifiInfo.SignalStrength.veryLow || wifiInfo.signalStrength == WifiInfo.SignalStrength.Low ? "\n" + MainActivity.mainActivity.getString(R.string.AddDevicePassword_prompt2_Label_text) : ""));
                iinitDeviceActivityCallback.switchPage(IinitDeviceActivityCallback.page.password);
            });


            return convertView;
        }

        /**
         * The value is kept by the activity through the static callback, not by the adapter.
         */
        void storageData(IinitDeviceActivityCallback.inputType inputType, String data) {
            iinitDeviceActivityCallback.storageData(inputType, data);
        }
    }

}
