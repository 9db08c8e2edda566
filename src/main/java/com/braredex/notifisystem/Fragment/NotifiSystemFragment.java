/*
 * Shows the notification-system list in an expandable list, built from the shared
 * MainActivity.StaticData, with a footer row that opens NotifiInitActivity. While the fragment is
 * resumed, a Handler reruns timerEvent every minute. When the device is online, that runnable
 * refreshes the list (and devices, when NewOOB_Static.isObject is set), then rebuilds the adapter
 * on the UI thread. The fragment also serves as the repository's end callback, which shows a
 * dialog and reloads, and as the adapter's loading toggle, which shows or hides the GIF spinner.
 */
package com.braredex.notifisystem.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Component.ExpandListAdapter;
import com.braredex.notifisystem.Fragment.Callback.onNotifiSystemListRequest;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_Device;
import com.braredex.notifisystem.NewOOB.NewOOB_Interface.NewOOB_Action;
import com.braredex.notifisystem.NewOOB.NewOOB_Static;
import com.braredex.notifisystem.NewOOB.NewOOB_User;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.INotifiSystem;
import com.braredex.notifisystem.NotifiCloud.NotifiSystemDataCloudRepository;
import com.braredex.notifisystem.NotifiInitActivity;
import com.braredex.notifisystem.R;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifTextView;

/**
 * The same instance is handed to ExpandListAdapter for both callback roles, so the adapter can
 * drive the spinner and report request endings here.
 */
public class NotifiSystemFragment extends Fragment implements NotifiSystemDataCloudRepository.NotifiSystemDatasCallback, ExpandListAdapter.ToggleLoading {


    ExpandableListView expandableListView;
    ExpandListAdapter expandlistAdapter;
    GifTextView imageView;

    /**
     * Relies on DataFragment.dataFragment already holding an instance whose mSwipeRefreshLayout
     * exists, since the listener reaches it through that static field on every scroll.
     */
    private AbsListView.OnScrollListener onListScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            //列表捲到最上方時才允許下拉刷新
            if (firstVisibleItem == 0) {
                DataFragment.dataFragment.mSwipeRefreshLayout.setEnabled(true);
            } else {
                DataFragment.dataFragment.mSwipeRefreshLayout.setEnabled(false);
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Only stores the list in shared static data; the view shows it only after
     * initNotifiSystemDatas builds a new adapter.
     */
    public void importDatas(ArrayList<INotifiSystem> nDatas){
        MainActivity.StaticData.setDatas(nDatas);
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_notifi_system, container, false);

        //我的LAYOUT
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.notifisystemlistview);
        imageView = (GifTextView) rootView.findViewById(R.id.listview_loading_bar);


        // Both the button and the whole footer row start NotifiInitActivity, so a tap anywhere on
        // the row opens it.
        View headview = inflater.inflate(R.layout.notifilist_footer_item, null);
        ImageButton addimagebtn = (ImageButton) headview.findViewById(R.id.addNotifiSystemBtn);


        //加入 新增通知系統 按鈕的事件
        addimagebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent();
                intent.setClass(getContext(),NotifiInitActivity.class);
                startActivity(intent);
            }
        });

        headview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent();
                intent.setClass(getContext(),NotifiInitActivity.class);
                startActivity(intent);
            }
        });

        //先加入footer再設定Adapter
        expandableListView.addFooterView(headview);

        initNotifiSystemDatas();

        return rootView;
    }
    /**
     * Every refresh path ends here: a new adapter is built from the current StaticData list and
     * replaces the old one, and the scroll listener is set again.
     */
    public void initNotifiSystemDatas(){
        expandlistAdapter=new ExpandListAdapter(getContext(),MainActivity.StaticData.getDatas(),
                (MainActivity) getActivity(),this,this);
        expandableListView.setOnScrollListener(onListScroll);
        expandableListView.setAdapter(expandlistAdapter);
    }
    /**
     * Same as initNotifiSystemDatas, but the adapter is built without the StaticData list; used
     * after a device refresh.
     */
    public void NewOOB_initNotifiSystemDatas(){
        expandlistAdapter=new ExpandListAdapter(getContext(),(MainActivity) getActivity(),this,this);
        expandableListView.setOnScrollListener(onListScroll);
        expandableListView.setAdapter(expandlistAdapter);
    }

    /**
     * The Handler is created with the fragment, so it posts to the looper of the thread that built
     * the fragment; delayTime is in milliseconds, so 60000 is one minute between runs.
     */
    final Handler mhandler =new Handler();
    long delayTime = 60000;

    /**
     * The first run comes one full delay after resume, not at once. Each call adds another pending
     * post, and stopTimer removes all of them.
     */
    public void startTimer() {
        // 開始執行mHandleTimer里的Runnable
        mhandler.postDelayed(timerEvent, delayTime);
    }// End of startTimer()

    public void stopTimer() {
        mhandler.removeCallbacks(timerEvent);
    }// End of stopTimer()


    /**
     * Reposts itself at the end whatever the outcome, so it repeats every minute until stopTimer;
     * inside the lambda, this.timerEvent is the fragment's field.
     */
    Runnable timerEvent = () -> {
        if (isOnline()) {
            if (NewOOB_Static.isObject) {
                NewOOB_User.RefreshDevices(getContext(), new NewOOB_Action<List<NewOOB_Device>>() {
                    @Override
                    public void result(Exception error, List<NewOOB_Device> result) {
                        // Logs at error level on every result, writing "null" when there was no
                        // error.
                        Log.e("NewOOB", "" + error);
                        if (result != null) {
                            NewOOB_initNotifiSystemDatas();
                            expandlistAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            // The list request runs off the main thread. Only status 0 is applied: it saves the
            // logcat and then switches to the UI thread, because views and the adapter must be
            // touched there. Any other status leaves the current list unchanged.
            new Thread(() -> {
                DataFragment.OnerefreshNotifiSystemList((list, status) -> {
                    if (status == 0) {
                        AllStaticData.saveLogcatToFile(getContext());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.StaticData.setDatas(list);
                                initNotifiSystemDatas();
                                expandlistAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }).start();
        } else {
            // Offline runs skip both refreshes, show only this toast, and still reschedule below.
            getActivity().runOnUiThread(() -> {
                Toast.makeText(getContext(),"NotifiSystem list refresh failure,network can be used.",Toast.LENGTH_LONG).show();
            });
        }
        mhandler.postDelayed(this.timerEvent,delayTime);
    };

    /**
     * The timer lives only between onResume and onPause, so no refresh is posted while the
     * fragment is paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }
    /**
     * Method for check whether there is internet connectivity
     */
    public  boolean isOnline() {
        ConnectivityManager cm =(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    /**
     * Ignores isSuccess and errorCode. It shows the loading state and refreshes the list, then
     * shows errorMessage in a dialog whose OK button reloads the notification systems using the
     * access token. It always returns false.
     */
    @Override
    public boolean onEnd(boolean isSuccess, String errorMessage, String errorCode) {
        MainActivity.mainActivity.toggleLoading(true);
        // Kept because inside the anonymous onNotifiSystemListRequest below, this would refer to
        // that object, not the fragment.
        NotifiSystemFragment fragment= this;
        DataFragment.refreshNotifiSystemList((ArrayList<INotifiSystem> list,int state)->{
            MainActivity.mainActivity.runOnUiThread(()->{
                IHeathCoDialog dialog = new HeathCoDialogImpl(MainActivity.mainActivity);
                dialog.setMessage(errorMessage);
                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK, () -> {
                    MainActivity.mainActivity.toggleLoading(true);
                    new Thread(()->{
                        // Runs on the new thread, because requestNotifiSystems is called
                        // synchronously before the list refresh.
                        MainActivity.StaticData.setNotifiSystems(MainActivity.mCloudRepository.requestNotifiSystems(MainActivity.StaticData.getAToken()));
                        DataFragment.refreshNotifiSystemList(new onNotifiSystemListRequest() {
                            @Override
                            public void onRequestEnd(ArrayList<INotifiSystem> list, int status) {
                                fragment.getActivity().runOnUiThread(()->{
                                    MainActivity.mainActivity.toggleLoading(false);
                                    MainActivity.StaticData.setDatas(list);
                                    fragment.initNotifiSystemDatas();
                                    fragment.expandlistAdapter.notifyDataSetChanged();
                                    Log.d("refreshNotifiListUI","刷新畫面");
                                });
                            }
                        });
                    }).start();
                }, false);

                dialog.show();
                // Loading is hidden once the dialog appears, and it shows again while the
                // OK-triggered reload runs.
                MainActivity.mainActivity.toggleLoading(false);
            });

        });
        return false;
    }
    /**
     * INVISIBLE keeps the spinner's layout space, so hiding it does not shift the list.
     */
    @Override
    public void toggleLoading(boolean isShow) {
        if (isShow) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }
}
