/*
 * Shows the top-level list of notification systems held in MainActivity.StaticData and sends a tap
 * to the matching events page. initNotifiSystemDatas binds an EventFragmentStatePagerAdapter to
 * the list and enables pull-to-refresh. A scroll listener then keeps refresh enabled only while
 * the first row is the top visible item. Each row shows the system name and a service-level badge.
 * Tapping the badge requests a payment token and opens a web page with it. Tapping the row opens
 * EventListFragment for a NotifiVideo system or EventAlertFragment for a NotifiAlert system. The
 * static current* fields record the last video system opened.
 */
package com.braredex.notifisystem.Fragment.Event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braredex.notifisystem.Component.ViewHolder;
import com.braredex.notifisystem.Fragment.DataFragment;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.INotifiSystem;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.NotifiAlert;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.NotifiVideo;
import com.braredex.notifisystem.NotifiCloud.NotifiSystemDataCloudRepository;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.R;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifTextView;

//紀錄主要的系統列表
public class EventSystemListFragment extends Fragment implements NotifiSystemDataCloudRepository.NotifiSystemDatasCallback{

    ListView event_notifi_system_list;
    GifTextView loadingbar;

    EventFragmentStatePagerAdapter eventFragmentStatePagerAdapter;
    /**
     * Static, so they are shared by every instance. They are written only when a NotifiVideo row
     * is tapped.
     */
    public static int currentNotifiSystemGetID;
    public static String currentNotifiSystemGetName;
    public static String currentURI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_event_page01, container, false);

        loadingbar=view.findViewById(R.id.event_loading_bar);

        event_notifi_system_list=view.findViewById(R.id.event_notifi_system_list);

        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows the shared prompt that EventListFragment hides in onCreateView.
        DataFragment.dataFragment.select_a_system_txt.setVisibility(View.VISIBLE);

        initNotifiSystemDatas();
    }


    public void initNotifiSystemDatas()
    {
        // With null or empty data, the spinner is hidden and the method returns without installing
        // an adapter or enabling refresh.
        if(MainActivity.StaticData.getDatas()==null || MainActivity.StaticData.getDatas().size()<=0)
        {
            loadingbar.setVisibility(View.GONE);
            return;
        }//如果沒有資料或為零個設備的話
        // Both posts run in order, so the spinner becomes visible and then goes again once the
        // adapter is set.
        MainActivity.mainActivity.runOnUiThread(()->{
            loadingbar.setVisibility(View.VISIBLE);
        });

        MainActivity.mainActivity.runOnUiThread(()->{
            // The adapter wraps the list returned by StaticData.getDatas() at this moment.
            eventFragmentStatePagerAdapter=new EventFragmentStatePagerAdapter(MainActivity.mainActivity,R.layout.event_notifi_system,MainActivity.StaticData.getDatas());
            event_notifi_system_list.setAdapter(eventFragmentStatePagerAdapter);
            event_notifi_system_list.setOnScrollListener(onListScroll);//設置監聽事件監聽此listView的滑動
            loadingbar.setVisibility(View.GONE);
        });

        // Runs directly on the calling thread, not posted, unlike the two steps above.
        DataFragment.dataFragment.mSwipeRefreshLayout.setEnabled(true);//啟用下拉重整


    }


    /**
     * Enables the refresh gesture only when firstVisibleItem is 0. A downward swipe further into
     * the list then scrolls instead of refreshing.
     */
    private AbsListView.OnScrollListener onListScroll=new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //scroll 事件側聽
            if(firstVisibleItem==0)
            {
                DataFragment.dataFragment.mSwipeRefreshLayout.setEnabled(true);//啟用手勢
            }
            else
            {
                DataFragment.dataFragment.mSwipeRefreshLayout.setEnabled(false);//關閉下拉重整
            }
        }
    };

    /**
     * Stores the list in MainActivity.StaticData, which initNotifiSystemDatas reads when it builds
     * the adapter.
     */
    public void importNotifiSystemsData(ArrayList<INotifiSystem> data)
    {
        MainActivity.StaticData.setDatas(data);
    }


    /**
     * ArrayAdapter that binds one notification system per ListView row, using the given row
     * layout.
     */
    class EventFragmentStatePagerAdapter extends ArrayAdapter<INotifiSystem>
    {
        static final boolean isHiddenVIP = false;
        private final Context context;
        private int resource;

        public EventFragmentStatePagerAdapter(@NonNull Context context, int resource, @NonNull ArrayList<INotifiSystem> objects) {
            super(context, resource, objects);
            this.context=context;
            this.resource=resource;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final INotifiSystem notifiSystem=getItem(position);

            // Inflates only when the ListView has no recycled row to hand back.
            if(convertView==null)
            {
                LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(resource,null);
            }

            // A null item returns the row as is, so a recycled view keeps whatever it showed
            // before.
            if(notifiSystem==null)
            {//防止空指標例外
                Log.d("Adapter","觸發notifiSystem為null的Bug");
                return convertView;
            }
            //設置文字
            TextView name = ViewHolder.get(convertView, R.id.event_notifi_system_displayName);
            name.setText(notifiSystem.getName());

            TextView vipText = ViewHolder.get(convertView, R.id.vip_text);
            // A new drawable with corner radius 5 is created on every bind and set as the badge
            // background below.
            GradientDrawable vipBtnBackground=new GradientDrawable();
            //設置按鈕顯示
            vipBtnBackground.setCornerRadius(5);

            // Picks the badge from ServiceOption. Example: "Free Trial" gives a red stroke of
            // width 4, red text and the FreeTrial_LV string. Null or any other value leaves the
            // text and color from a recycled view but still applies the new drawable.
            if( notifiSystem.GetNotifiSystem().ServiceOption!=null)
            {
                switch (notifiSystem.GetNotifiSystem().ServiceOption)
                {
                    case "Upgrade":
                        vipBtnBackground.setStroke(4, Color.BLUE);
                        vipText.setTextColor(Color.BLUE);
                        vipText.setText(getString(R.string.Upgrade_LV));
                        break;
                    case "Free Trial":
                        vipBtnBackground.setStroke(4,Color.RED);
                        vipText.setTextColor(Color.RED);
                        vipText.setText(getString(R.string.FreeTrial_LV));
                        break;
                    case "Premium Trial":
                        vipBtnBackground.setStroke(0,Color.TRANSPARENT);
                        vipText.setTextColor(Color.rgb(232,159,0));
                        vipText.setText(getString(R.string.PremiumTrial_LV));
                        break;
                    case "Premium":
                        vipBtnBackground.setStroke(0,Color.TRANSPARENT);
                        vipText.setBackground(null);
                        vipText.setTextColor(Color.YELLOW);
                        vipText.setText(getString(R.string.Premium_LV));
                        break;
                    case "":
                        vipBtnBackground.setStroke(0,Color.TRANSPARENT);
                        vipText.setTextColor(null);
                        vipText.setText("");
                        break;
                    default:
                        break;
                }
            }

            // The token request runs on a new thread each time the badge is tapped.
            vipText.setOnClickListener(v -> {

                (new Thread(()->{
                    //申請token
                    Token token=MainActivity.StaticData.getAToken();
                    String paymentToken=MainActivity.mCloudRepository.GetPaymentToken(token,notifiSystem.GetNotifiSystem().DeviceId);

                    if(paymentToken!=null)
                    {
                        // The token is trimmed before it goes into the query string, dropping its
                        // first character and its last two. Example: a 10-character token keeps
                        // characters 1 to 7.
                        Intent viewIntent=new Intent("android.intent.action.VIEW",
                                Uri.parse("https://vendor.example/elite/premium?token="+paymentToken.substring(1, paymentToken.length() - 2)));
                        // The browser is opened only while the fragment is still attached to an
                        // activity.
                        if(EventSystemListFragment.this.getActivity()!=null)

                            startActivity(viewIntent);
                    }
                    else
                    {
                        Log.e("vip_text", "token=null");
                    }
                })).start();

            });


            // Padding of 10 on each side keeps the text clear of the stroke drawn by
            // vipBtnBackground.
            vipText.setPadding(10,10,10,10);
            vipText.setBackground(vipBtnBackground);

            // Disables refresh before leaving the list. initNotifiSystemDatas or the scroll
            // listener enables it again.
            convertView.setOnClickListener(v->{
                DataFragment.dataFragment.mSwipeRefreshLayout.setEnabled(false);
                if(notifiSystem instanceof NotifiVideo)//直接去查事件
                {
                    String URI=(((NotifiVideo) notifiSystem).getSipAccount());
                    EventListFragment eventListFragment=EventListFragment.newInstance(notifiSystem.getID(),notifiSystem.getName(),URI);

                    //設置目前看到系統
                    currentNotifiSystemGetID=notifiSystem.getID();
                    currentNotifiSystemGetName=notifiSystem.getName();
                    currentURI=URI;

                    FragmentManager manger=getFragmentManager();
                    FragmentTransaction transaction=manger.beginTransaction();
                    transaction.replace(R.id.event_framelayout,eventListFragment);
                    transaction.commit();
                }
                else if(notifiSystem instanceof NotifiAlert)
                {
                    //alert會到此查事件
                    EventAlertFragment eventAlertFragment=EventAlertFragment.newInstance((NotifiAlert)notifiSystem);
                    // Alert systems get no current* bookkeeping. Only the fragment is swapped.
                    FragmentManager manger=getFragmentManager();
                    FragmentTransaction transaction=manger.beginTransaction();
                    transaction.replace(R.id.event_framelayout,eventAlertFragment);
                    transaction.commit();
                }

            });

            return convertView;
        }



    }

    /**
     * Callback required by NotifiSystemDatasCallback. It ignores its arguments and always returns
     * false.
     */
    @Override
    public boolean onEnd(boolean isSuccess, String msg, String data) {
        return false;
    }

    //會員狀態的Enum
    enum VIP_LEVEL
    {
        No_Level,
        Free_Trial,
        Upgrade,
        Premium_Trial,
        Premium
    }


}
