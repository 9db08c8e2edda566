/*
 * Runs the main data screen: a two-tab layout that swaps a system-list fragment and an events
 * fragment into one container, plus pull-to-refresh, logout, about and help buttons. On start it
 * shows a progress view, reloads the system list from the cloud repository on a worker thread into
 * MainActivity.StaticData, and then shows the list tab. refreshNotifiSystemList fetches the data
 * and switchTablayout rebuilds the visible tab from it, and the refresh, tab and startup paths all
 * reuse this pair. In the non-isObject branch each tab switch also scans the systems and may open
 * a persuade dialog (showNoDo) or a forced dialog (showNoDo2). Continuing from either runs a
 * blocking migration poll and then opens DownloadNewAppActivity. State is shared through statics:
 * the instance in dataFragment, MainActivity.StaticData and MainActivity.mCloudRepository.
 */
package com.braredex.notifisystem.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aries.ui.widget.progress.UIProgressView;
import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.DownloadNewAppActivity;
import com.braredex.notifisystem.Fragment.Callback.onNotifiSystemListRequest;
import com.braredex.notifisystem.LegalActivity;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NewOOB.NewOOB_Static;
import com.braredex.notifisystem.NewOOB.NewOOB_Tools.NewOOB_Https_Tools;
import com.braredex.notifisystem.NewOOB.NewOOB_User;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.INotifiSystem;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.NotifiCloud.NotifiSystemDataCloudRepository;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.OOB.CloudRepository.IHttps;
import com.braredex.notifisystem.R;
import com.braredex.notifisystem.String_Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFragment extends Fragment implements View.OnClickListener {
    /**
     * Page indexes equal tab positions 0 and 1, so the tab listener passes getPosition() straight
     * through to switchTablayout.
     */
    public static final int NotifiSystemListPage = 0;
    public static final int EventListPage = 1;
    private TabLayout mTabs;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    Button logoutBtn;
    Button needHelpBtn;
    ImageButton aboutBtn;
    public TextView select_a_system_txt;
    UIProgressView progressView;
    /**
     * The builder is overwritten by every showNoDo and showNoDo2 call. dialog holds only the
     * one-argument showNoDo dialog, which EndshowNoDo dismisses, and Ng2dialog holds the latest
     * persuade or forced dialog.
     */
    AlertDialog.Builder FirmwareDialog = null;
    private AlertDialog dialog;
    private AlertDialog Ng2dialog;
    // There is currently only one object, stored in static.
    @SuppressLint("StaticFieldLeak")
    public static DataFragment dataFragment;

    /**
     * Each construction overwrites the static reference, so the newest instance wins, and
     * onDestroy resets it to null.
     */
    public DataFragment() {
        dataFragment = this;
    }

    /**
     * Callback for the OK button of the no-network dialog; callers pass either an empty lambda or
     * one that kills the process.
     */
    public interface showNoNetworkDialog {
        void onClickOK();
    }

    /**
     * Blocks on the network, so callers run it on a worker thread. The listener gets code 0 on
     * success and 1 if anything throws; on failure setDatas was never reached, so the listener
     * receives whatever list StaticData held before.
     */
    public static void refreshNotifiSystemList(onNotifiSystemListRequest NSR) {
        try {
            MainActivity.StaticData.setDatas(NotifiSystemDataCloudRepository.instance.refreshNotifiSystemDatas());
            if (NSR != null) {
                NSR.onRequestEnd(MainActivity.StaticData.getDatas(), 0);
            }
        } catch (Exception e) {
            Log.d("DataFragment exception", String.valueOf(e.getMessage()));
            if (NSR != null) {
                NSR.onRequestEnd(MainActivity.StaticData.getDatas(), 1);
            }
        }
    }

    /**
     * Same contract as refreshNotifiSystemList, but it uses OnerefreshNotifiSystemDatas and sends
     * the log after storing. A null stored list is also reported as code 1, logged as "Nochange",
     * even though no exception occurred.
     */
    public static void OnerefreshNotifiSystemList(onNotifiSystemListRequest NSR) {
        try {
            MainActivity.StaticData.setDatas(NotifiSystemDataCloudRepository.instance.OnerefreshNotifiSystemDatas());
            MainActivity.mCloudRepository.sendLog();
            if (NSR != null) {
                if (MainActivity.StaticData.getDatas() == null) {
                    Log.d("DataFragment exception", "Nochange");
                    NSR.onRequestEnd(MainActivity.StaticData.getDatas(), 1);
                } else {
                    NSR.onRequestEnd(MainActivity.StaticData.getDatas(), 0);
                }
            }
        } catch (Exception e) {
            Log.d("DataFragment exception", String.valueOf(e.getMessage()));
            if (NSR != null) {
                NSR.onRequestEnd(MainActivity.StaticData.getDatas(), 1);
            }
        }
    }

    /**
     * Returns early when detached. The transaction is begun on the calling thread, but the
     * fragment build, tab selection and commit run in a UI-thread runnable. An index other than 0
     * or 1 throws UnsupportedOperationException inside that runnable, not to the caller.
     */
    public void switchTablayout(final int index) {
        Activity activity = getActivity();
        if (activity == null) return;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // A one-element array lets the lambda assign the fragment, because captured locals must be
        // effectively final.
        final Fragment[] frag = new Fragment[1];
        final TabLayout.Tab tab0 = mTabs.getTabAt(0);
        final TabLayout.Tab tab1 = mTabs.getTabAt(1);
        // The isObject branch posts to the fragment's own activity and checks the network through
        // NewOOB_Https_Tools. The other branch posts to MainActivity.mainActivity, adds the
        // firmware scan, and checks the network through mCloudRepository.
        if (NewOOB_Static.isObject) {
            activity.runOnUiThread(() -> {
                dataFragment.select_a_system_txt.setVisibility(View.VISIBLE);
                switch (index) {
                    case NotifiSystemListPage:
                        frag[0] = new NotifiSystemFragment();
                        ((NotifiSystemFragment) frag[0]).importDatas(MainActivity.StaticData.getDatas());
                        // If this tab was not yet selected, select() fires onTabSelected, which
                        // calls switchTablayout again with the same index. That second call finds
                        // the tab already selected, so only the empty onTabReselected fires and
                        // the chain stops.
                        tab0.select();
                        break;
                    case EventListPage:
                        frag[0] = new EventsTabFragment();
                        ((EventsTabFragment) frag[0]).importDatas(MainActivity.StaticData.getDatas());
                        tab1.select();
                        break;
                    default:
                        throw new UnsupportedOperationException();
                }
                transaction.replace(R.id.fragment_data_tab_layout, frag[0]);
                // An IllegalStateException from commit, for example after the state was saved, is
                // only printed, so the tab can appear selected while the old content stays.
                try {
                    transaction.commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // Without a network the dialog's OK ends the whole app process.
                if (!NewOOB_Https_Tools.CanNetwork(getContext())) {
                    showNoNetworkDialog(getActivity(), () -> {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    });
                }
            });
        } else {
            MainActivity.mainActivity.runOnUiThread(() -> {
                dataFragment.select_a_system_txt.setVisibility(View.VISIBLE);
                switch (index) {
                    case NotifiSystemListPage:
                        frag[0] = new NotifiSystemFragment();
                        ((NotifiSystemFragment) frag[0]).importDatas(MainActivity.StaticData.getDatas());
                        tab0.select();
                        break;
                    case EventListPage:
                        frag[0] = new EventsTabFragment();
                        ((EventsTabFragment) frag[0]).importDatas(MainActivity.StaticData.getDatas());
                        tab1.select();
                        break;
                    default:
                        throw new UnsupportedOperationException();
                }
                transaction.replace(R.id.fragment_data_tab_layout, frag[0]);
                try {
                    transaction.commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // Only systems whose bigof361() is true are considered, and the loop breaks at the
                // first match, so at most one dialog opens per switch. For example, a non-deleted
                // system that isPersuade, is not isForce and is not in isNotNowUpdata gets
                // showNoDo. A non-deleted one that isForce and not isPersuade gets showNoDo2 with
                // forced=true. A system flagged both ways matches neither branch.
                ArrayList<INotifiSystem> System_list = MainActivity.StaticData.getDatas();
                for (int i = 0; i < System_list.size(); i++) {
                    String_Utils.HaoLog("switchTablayout", "(DataFragment.java:173)", System_list.get(i).GetNotifiSystem().isPersuade() + "");
                    if (System_list.get(i).GetNotifiSystem().bigof361()) {
                        if (!System_list.get(i).GetNotifiSystem().isDel() &&
                                !MainActivity.StaticData.isNotNowUpdata.contains(System_list.get(i).GetNotifiSystem().DeviceKey) &&
                                System_list.get(i).GetNotifiSystem().isPersuade() &&
                                !System_list.get(i).GetNotifiSystem().isForce()) {
                            showNoDo(getActivity(), System_list.get(i).GetNotifiSystem().ForceDate(), System_list.get(i).GetNotifiSystem().DeviceKey, System_list.get(i).GetNotifiSystem().SipSearchKey);
                            String_Utils.HaoLog("switchTablayout", "(DataFragment.java:176)", "");
                            break;
                        } else if (!System_list.get(i).GetNotifiSystem().isDel() &&
                                !System_list.get(i).GetNotifiSystem().isPersuade() &&
                                System_list.get(i).GetNotifiSystem().isForce()) {
                            showNoDo2(getActivity(), System_list.get(i).GetNotifiSystem().ForceDate(), System_list.get(i).GetNotifiSystem().DeviceKey, System_list.get(i).GetNotifiSystem().SipSearchKey, true);
                            break;
                        }
                    }
                }
                if (!MainActivity.mCloudRepository.CanNetwork()) {
                    showNoNetworkDialog(getActivity(), () -> {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    });
                }
            });
        }
    }

    /**
     * Selecting tab 1 reaches switchTablayout(EventListPage) through onTabSelected, but only if it
     * was not already selected.
     */
    public void switchToAlertEventList() {
        mTabs.getTabAt(1).select();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the language settings held in AllStaticData each time the fragment resumes;
        // this is skipped while MainActivity.mainActivity is null.
        if (MainActivity.mainActivity != null) MainActivity.mainActivity.switchLanguage(getActivity(), AllStaticData.localizationFileNmae, AllStaticData.localizationFileCountry);
    }

    /**
     * Each user selection rebuilds the tab content through switchTablayout and re-enables swipe
     * refresh.
     */
    void TabLayoutInit(View v) {
        mTabs = v.findViewById(R.id.fragment_data_tabs);
        (mTabs).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab t) {
                if (t.getPosition() == NotifiSystemListPage) {
                    switchTablayout(NotifiSystemListPage);
                } else if (t.getPosition() == EventListPage) {
                    switchTablayout(EventListPage);
                }
                mSwipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab t) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab t) {
            }
        });
    }

    /**
     * Creates the progress view once, on first use, and the user cannot cancel it. Show and
     * dismiss are posted to the UI thread so worker threads can call this; nothing happens while
     * detached.
     */
    void privateToggleLoading(boolean loading) {
        if (getActivity() == null) return;
        if (progressView == null) {
            progressView = new UIProgressView(getActivity(), 2);
            progressView.setCancelable(false);
        }
        if (loading) {
            getActivity().runOnUiThread(() -> {
                progressView.show();
            });
        } else {
            getActivity().runOnUiThread(() -> {
                progressView.dismiss();
            });
        }
    }

    /**
     * A null activity skips the dialog entirely, so the callback never runs.
     */
    public static void showNoNetworkDialog(Activity thisActivity, DataFragment.showNoNetworkDialog click) {
        if (thisActivity != null) {
            thisActivity.runOnUiThread(() -> {
                IHeathCoDialog oDialog = new HeathCoDialogImpl(thisActivity);
                oDialog.setMessage(thisActivity.getString(R.string.SystemList_InternetCanNotUsed_Msg_text));
                oDialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, click::onClickOK, false);
                oDialog.show();
            });
        }
    }

    /**
     * Marks every NotifiSystem with FirmwareUpgrade set by adding its DeviceId to
     * isOutTimeDeviceID, skipping IDs already present. This happens when OK is pressed and again
     * when the timer thread below finishes, so the marking occurs even if the user never taps.
     */
    public void showNoDo(Activity thisActivity) {
        thisActivity.runOnUiThread(() -> {
            FirmwareDialog = new AlertDialog.Builder(thisActivity);
            final String todoText = getString(R.string.SystemList_FirmwareUpdate_Label_text);
            FirmwareDialog.setMessage(todoText);

            FirmwareDialog.setPositiveButton(R.string.OK_Text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    ArrayList<NotifiSystem> ns = MainActivity.StaticData.getNotifiSystems();
                    for (int i = 0; i < ns.size(); i++) {
                        if (ns.get(i).FirmwareUpgrade) {
                            if (!MainActivity.StaticData.isOutTimeDeviceID.contains(ns.get(i).DeviceId)) {
                                MainActivity.StaticData.isOutTimeDeviceID.add(ns.get(i).DeviceId);
                            }
                        }
                    }
                }
            });
            FirmwareDialog.setCancelable(false);
            dialog = FirmwareDialog.create();
            dialog.show();
            // The timer waits 600000 ms (ten minutes), then dismisses, marks the same IDs and
            // clears isUpdata.
            new Thread(() -> {
                try {
                    Thread.sleep(600000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                ArrayList<NotifiSystem> ns = MainActivity.StaticData.getNotifiSystems();
                for (int i = 0; i < ns.size(); i++) {
                    if (ns.get(i).FirmwareUpgrade) {
                        if (!MainActivity.StaticData.isOutTimeDeviceID.contains(ns.get(i).DeviceId)) {
                            MainActivity.StaticData.isOutTimeDeviceID.add(ns.get(i).DeviceId);
                        }
                    }
                }
                MainActivity.StaticData.isUpdata = false;
            }).start();
        });
    }

    /**
     * Date is formatted into the message. "Update" moves on to showNoDo2 with forced=false, so the
     * user can still cancel there. "Not now" adds DeviceKey to isNotNowUpdata, which the
     * switchTablayout scan checks so that system is not offered again. The dialog cannot be
     * cancelled, so one of the two buttons must be chosen.
     */
    public void showNoDo(Activity thisActivity, String Date, String DeviceKey, String SipSearchKey) {
        String_Utils.HaoLog("showNoDo", "(DataFragment.java:321)", DeviceKey + "");
        String_Utils.HaoLog("showNoDo", "(DataFragment.java:322)", SipSearchKey + "");
        thisActivity.runOnUiThread(() -> {
            String_Utils.HaoLog("showNoDo", "(DataFragment.java:257)", "");
            FirmwareDialog = new AlertDialog.Builder(thisActivity);
            final String todoText = getString(R.string.to2032_Persuade_text_1, Date);
            FirmwareDialog.setMessage(todoText);

            FirmwareDialog.setPositiveButton(getString(R.string.to2032_Persuade_update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    showNoDo2(thisActivity, Date, DeviceKey, SipSearchKey, false);
                }
            });

            FirmwareDialog.setNegativeButton(getString(R.string.to2032_Persuade_notnow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    MainActivity.StaticData.isNotNowUpdata.add(DeviceKey);
                }
            });
            FirmwareDialog.setCancelable(false);
            Ng2dialog = FirmwareDialog.create();
            Ng2dialog.show();
        });
    }

    public void showNoDo2(Activity thisActivity, String Date, String DeviceKey, String SipSearchKey, boolean forced) {
        thisActivity.runOnUiThread(() -> {
            String_Utils.HaoLog("showNoDo", "(DataFragment.java:257)", "");
            FirmwareDialog = new AlertDialog.Builder(thisActivity);
            final String todoText = getString(R.string.to2032_Persuade_text_2, Date);
            FirmwareDialog.setMessage(todoText);
            // forced hides the cancel button, so the forced path offers only "continue".
            if (!forced) {
                FirmwareDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
            }
            // Continue shows the MainActivity loading view and starts a new thread, because the
            // migration poll blocks for at least 20 seconds.
            FirmwareDialog.setPositiveButton(getString(R.string.to2032_Persuade_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    MainActivity.mainActivity.toggleLoading(true);
                    new Thread(() -> {
                        // The poll calls back only after IsComplete is true, so the download
                        // screen opens only after migration is reported complete. The callback
                        // runs on the worker thread.
                        setTuya(DeviceKey, SipSearchKey, new IHttps() {
                            @Override
                            public void OnResult(boolean result) {
                                //移交
                                MainActivity.mainActivity.toggleLoading(false);
                                Intent intent = new Intent();
                                intent.setClass(MainActivity.mainActivity, DownloadNewAppActivity.class);
                                startActivity(intent);
                            }
                        });
                    }).start();
                }
            });
            FirmwareDialog.setCancelable(false);
            Ng2dialog = FirmwareDialog.create();
            Ng2dialog.show();
        });
    }

    /**
     * Blocks the calling thread: it requests a token with "ty0" and false, waits 20 s, then polls
     * migration progress every 5 s. There is no retry limit, and the loop ends only when
     * IsComplete is true. Example: if the first poll returns IsComplete false with StateCode 0 and
     * the second returns true, the token is requested once more and the callback fires after about
     * 30 s.
     */
    void setTuya(String DeviceKey, String SipSearchKey, IHttps onCallBack) {
        MainActivity.mCloudRepository.GetAlertTokenID(MainActivity.StaticData.getAToken(), DeviceKey, "ty0", false);
        try {
            Thread.sleep(20000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        boolean isComplete = false;
        while (!isComplete) {
            JSONObject jsonObject = null;
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            jsonObject = MainActivity.mCloudRepository.TuyaMigrationProgress(MainActivity.StaticData.getAToken(), SipSearchKey);

            // A null response, a missing IsComplete key or a JSON error just leads to another
            // round after the next sleep.
            if (jsonObject != null) {
                String_Utils.HaoLog("setTuya", "(DataFragment.java:410)", "jsonObject=" + jsonObject.toString());
                try {
                    if (!jsonObject.isNull("IsComplete")) {
                        if (jsonObject.getBoolean("IsComplete")) {
                            isComplete = true;
                            onCallBack.OnResult(true);
                            break;
                        } else {
                            // StateCode values outside -1, 0 and 1 keep polling without a new
                            // request.
                            if (!jsonObject.isNull("StateCode")) {
                                int code = jsonObject.getInt("StateCode");
                                if (code == -1 || code == 0 || code == 1) {
                                    //移轉失敗 再次執行移轉
                                    MainActivity.mCloudRepository.GetAlertTokenID(MainActivity.StaticData.getAToken(), DeviceKey, "ty0", true);
                                }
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
     * Dismisses only the one-argument showNoDo dialog, not Ng2dialog. getActivity() is used
     * unchecked, so the fragment must be attached.
     */
    public void EndshowNoDo() {
        getActivity().runOnUiThread(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }


    //    关联布局文件
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the help button is wired here. The other views are looked up in onActivityCreated,
        // where getView() is available. Help opens the support page in a browser through
        // ACTION_VIEW.
        View view = inflater.inflate(R.layout.fragment_data, container, false);
        needHelpBtn = view.findViewById(R.id.needHelpBtn);
        needHelpBtn.setTextColor(getResources().getColor(R.color.androidtextColor));
        needHelpBtn.setOnClickListener((v) -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.vendor.example/support")))
        );
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        logoutBtn = v.findViewById(R.id.logoutBtn);
        logoutBtn.setTextColor(getResources().getColor(R.color.androidtextColor));
        logoutBtn.setOnClickListener(this);
        aboutBtn = v.findViewById(R.id.aboutBtn);
        aboutBtn.setOnClickListener(this);
        mSwipeRefreshLayout = v.findViewById(R.id.fragment_data_SwipeRefreshLayout);
        // Without a network the spinner stops and a dialog with a no-op OK appears. Otherwise the
        // refresh runs on a worker thread, and whichever tab is selected is rebuilt so it imports
        // the new list.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (!MainActivity.mCloudRepository.CanNetwork()) {
                mSwipeRefreshLayout.setRefreshing(false);
                showNoNetworkDialog(getActivity(), () -> {});
            } else {
                new Thread(() -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    refreshNotifiSystemList((ns, msg) -> {
                        if (mTabs.getSelectedTabPosition() == NotifiSystemListPage) {
                            switchTablayout(NotifiSystemListPage);
                        } else if (mTabs.getSelectedTabPosition() == EventListPage) {
                            switchTablayout(EventListPage);
                        }
                        // Posted because the refresh callback runs on the worker thread; the
                        // spinner stops whatever the result code is.
                        mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
                    });
                }).start();

            }
        });
        // Tabs must exist before the load callback reaches switchTablayout, which reads mTabs.
        TabLayoutInit(v);
        privateToggleLoading(true);
        new Thread(() -> {
            // Whatever the result code, the initial load shows the list page and hides the
            // progress view.
            refreshNotifiSystemList((ns, msg) -> {
                switchTablayout(NotifiSystemListPage);
                privateToggleLoading(false);
            });
        }).start();
        // switchTablayout uses select_a_system_txt only inside a runnable posted to the UI thread.
        // That runnable cannot run until this method, itself on the UI thread, returns, so
        // assigning it last still comes before that use.
        select_a_system_txt = v.findViewById(R.id.select_a_system);
    }

    /**
     * Logout asks for confirmation, and OK runs the work on a new thread. The isObject path calls
     * NewOOB_User.Logout with an empty callback. The other path shows loading, sends the token
     * captured at the start of the thread with the stored email, and then calls StaticData.LogOut.
     * Both paths then start MainActivity fresh and finish the current activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logoutBtn:
                IHeathCoDialog logoutMsg = new HeathCoDialogImpl(getContext());
                logoutMsg.setMessage(getString(R.string.CheckOut_Msg_text));
                logoutMsg.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> new Thread(() -> {
                    Token AToken = MainActivity.StaticData.getAToken();
                    if (NewOOB_Static.isObject) {
                        NewOOB_User.Logout(getContext(), (what, response) -> {

                        });
                    } else {
                        MainActivity.mainActivity.toggleLoading(true);
                        MainActivity.mCloudRepository.Logout(AToken, MainActivity.StaticData.getEmail());
                        MainActivity.StaticData.LogOut();
                    }

                    Intent MainActivity_intent = new Intent();
                    MainActivity_intent.setClass(getContext(), MainActivity.class);
                    MainActivity.mainActivity.toggleLoading(false);
                    startActivity(MainActivity_intent);
                    Log.e("finish", "6");
                    getActivity().finish();
                }).start(), true);
                logoutMsg.setOnClickListerner(IHeathCoDialog.ButtonType.Cancel, logoutMsg::dismiss, false);
                logoutMsg.show();
                break;
            // Opens LegalActivity through the host activity.
            case R.id.aboutBtn:
                Intent legal_intent = new Intent();
                legal_intent.setClass(getActivity(), LegalActivity.class);
                getActivity().startActivity(legal_intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not hold this fragment past its life; later uses
        // of dataFragment see null.
        DataFragment.dataFragment = null;
    }

}
