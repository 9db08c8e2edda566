/*
 * Shows the events of one notification system as a list that can be narrowed to doorbell or motion
 * events. newInstance packs the system ID, display name and URI into the fragment arguments, and
 * onCreate reads them back. onActivityCreated binds the views and calls redrawDatas, which fetches
 * every event on a worker thread and passes the result to filterEventList. filterEventList records
 * the chosen filter, builds a filtered copy and, on the UI thread, restyles the two toggle buttons
 * and installs a new EventListAdapter. Each row can open the image, save or delete flow, and a
 * successful delete calls redrawDatas again with the remembered filter.
 */
package com.braredex.notifisystem.Fragment.Event;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.Callback.IMainActivityCallback;
import com.braredex.notifisystem.Fragment.CheckString;
import com.braredex.notifisystem.Fragment.DataFragment;
import com.braredex.notifisystem.Fragment.EventsTabFragment;
import com.braredex.notifisystem.Fragment.EventSaveFragment;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotifiEvent;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.R;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifTextView;

//事件列表fragment
public class EventListFragment extends Fragment {

    /**
     * Filled from the arguments in onCreate. They keep their defaults of 0 and null when the
     * fragment is created without arguments.
     */
    private int NotifiSystemID;
    private String displayName;
    private String URI;

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them. Both
     * sides must use the same keys.
     */
    public static final String NotifiSystemID_params="ID";
    public static final String DisplayName_params="Display_name";
    public static final String URI_params="Uri";

    ListView eventListView;
    IMainActivityCallback activityCallback;

    TextView event_list_top_title;

    GifTextView event_list_loading_bar;

    Button event_list_filter_motion;
    Button event_list_filter_doorbell;
    TextView event_list_back_btn;

    /**
     * Filter choice set by the two toggle buttons. Each filter keeps only events whose EventType
     * string equals the constant's name.
     */
    enum filterType
    {
        Doorbell,
        Motion
    }
    /**
     * The filter last applied by filterEventList. A successful delete reads it so the reload stays
     * on the same tab.
     */
    private filterType currentEventType=filterType.Doorbell;

    /**
     * Full, unfiltered result of the last requestNotifiEvents call, written on redrawDatas' worker
     * thread. A filter button pressed before the first fetch finishes filters null and shows an
     * empty list.
     */
    ArrayList<NotifiEvent> notifiEvents;

    /**
     * Used by the adapter's open-button thread to pass this fragment to
     * EventSaveFragment.newInstance.
     */
    EventListFragment self=this;

    //接試別人的連結
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try
        {
            // If the host context does not implement IMainActivityCallback, the ClassCastException
            // is swallowed and activityCallback stays null.
            activityCallback=(IMainActivityCallback)context;
        }
        catch (ClassCastException ex)
        {

        }
    }
    //建生提函式
    public static EventListFragment newInstance(int NotifiSystemID,String display_name,String Uri)
    {
        // Values go into the arguments Bundle rather than fields, because the framework restores
        // arguments when it re-creates the fragment.
        EventListFragment listFragment=new EventListFragment();

        Bundle args=new Bundle();
        args.putInt(NotifiSystemID_params,NotifiSystemID);
        args.putString(DisplayName_params,display_name);
        args.putString(URI_params,Uri);

        listFragment.setArguments(args);

        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, the ID, name and URI keep their defaults.
        if(getArguments()!=null)
        {
            NotifiSystemID=getArguments().getInt(NotifiSystemID_params);
            displayName=getArguments().getString(DisplayName_params);
            URI=getArguments().getString(URI_params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view= inflater.inflate(R.layout.fragment_event_list, container, false);

        // Hides the shared "select a system" prompt; EventSystemListFragment shows it again in
        // onViewCreated.
        DataFragment.dataFragment.select_a_system_txt.setVisibility(View.GONE);

        return view;


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View root= getView();

        // Views are looked up here through getView(), which returns the view built in
        // onCreateView.
        eventListView= root.findViewById(R.id.event_list_listview_layout);

        event_list_loading_bar=root.findViewById(R.id.event_list_loading_bar);

        event_list_top_title=root.findViewById(R.id.event_list_top_title);

        event_list_filter_motion=root.findViewById(R.id.event_list_filter_motion);
        // The motion button posts its filter through runOnUiThread, while the doorbell button
        // calls filterEventList directly. Both run on the UI thread, because click listeners are
        // already called there.
        event_list_filter_motion.setOnClickListener(view->{
            //先變動按鈕的狀態
            MainActivity.mainActivity.runOnUiThread(()->{
                filterEventList(filterType.Motion,displayName,notifiEvents);
            });
        });
        event_list_filter_doorbell=root.findViewById(R.id.event_list_filter_doorbell);
        event_list_filter_doorbell.setOnClickListener(view->{
            filterEventList(filterType.Doorbell,displayName,notifiEvents);
        });

        //返回鈕事件掛載
        event_list_back_btn=root.findViewById(R.id.event_list_back_btn);
        event_list_back_btn.setOnClickListener(view->{
            backToSystemList();
        });

        // The spinner shows and the list stays hidden until redrawDatas' worker thread swaps them
        // back after the fetch.
        event_list_loading_bar.setVisibility(View.VISIBLE);
        eventListView.setVisibility(View.INVISIBLE);

        // The first load always uses the Doorbell filter, which matches the initial value of
        // currentEventType.
        redrawDatas(filterType.Doorbell);
        // Pull-to-refresh stays off while this list is shown; EventSystemListFragment turns it back on
        // in initNotifiSystemDatas.
        DataFragment.dataFragment.mSwipeRefreshLayout.setEnabled(false);//關閉下拉重整

    }

    /**
     * Reloads every event of NotifiSystemID and shows those matching selected_eventType. The title
     * is posted first, the request runs on a new thread, and the filter plus the spinner-to-list
     * swap are posted back to the UI thread.
     */
    public void redrawDatas(filterType selected_eventType)
    {
        Activity activity;
        // Falls back to the static MainActivity.mainActivity when the fragment is detached, so the
        // UI updates still have an activity to post to.
        if(getActivity()==null)
        {
            Log.d("redrawDatas","父類別遺失事件觸發");
            activity=MainActivity.mainActivity;
        }
        else
        {
            activity=getActivity();
        }

        activity.runOnUiThread(()->{
            event_list_top_title.setText(displayName);
        });

        // The lambda below needs an effectively final copy, because activity is assigned in two
        // branches.
        Activity finalActivity = activity;

        (new Thread(()->{

            // Runs off the UI thread. The result replaces notifiEvents, which the filter buttons
            // read later.
            Token token=MainActivity.StaticData.getAToken();
            notifiEvents=MainActivity.mCloudRepository.requestNotifiEvents(token,NotifiSystemID);

            // Filtering happens before the list is made visible, so the list never briefly shows
            // stale rows with the spinner gone.
            finalActivity.runOnUiThread(()->{
                filterEventList(selected_eventType,displayName,notifiEvents);

                event_list_loading_bar.setVisibility(View.INVISIBLE);
                eventListView.setVisibility(View.VISIBLE);

            });

        })).start();

    }


    /**
     * Rebuilds the visible list from notifiEvents. Only events whose EventType equals "Doorbell"
     * or "Motion" (case-sensitive) are kept, matching the filter. Example: types [Doorbell,
     * Motion, Doorbell] with Motion gives one row. A null list gives an empty adapter.
     */
    void filterEventList(filterType type,String displayName,List<NotifiEvent> notifiEvents)
    {
        this.currentEventType=type;

        List<NotifiEvent> filterEvent=new ArrayList<>();
        // Also overwrites the displayName field, which the adapter receives as each row's name.
        this.displayName=displayName;

        if(notifiEvents!=null )
        {
            switch (type)
            {
                case Doorbell:
                    for (NotifiEvent notifiEvent:notifiEvents)
                    {
                        if(notifiEvent.EventType.equals("Doorbell"))
                        {
                            filterEvent.add(notifiEvent);
                        }
                    }
                    break;
                case Motion:
                    for (NotifiEvent notifiEvent:notifiEvents)
                    {
                        if(notifiEvent.EventType.equals("Motion"))
                        {
                            filterEvent.add(notifiEvent);
                        }
                    }
                    break;
                default:
                    break;

            }
        }

        // Same detached-activity fallback as in redrawDatas.
        Activity activity=(getActivity()!=null)?(getActivity()):MainActivity.mainActivity;

        activity.runOnUiThread(()->{
            // The selected button gets the blueToggleBtn style and a solid fixed background color.
            // The other button gets blueToggleBtn2 and the blue_toggle_btn drawable.
            switch (type)
            {
                case Doorbell:
                    event_list_filter_doorbell.setTextAppearance(R.style.blueToggleBtn);
                    event_list_filter_doorbell.setBackgroundColor(Color.parseColor("#1b508c"));
                    event_list_filter_motion.setTextAppearance(R.style.blueToggleBtn2);
                    event_list_filter_motion.setBackgroundResource(R.drawable.blue_toggle_btn);
                    break;
                case Motion:
                    event_list_filter_doorbell.setTextAppearance(R.style.blueToggleBtn2);
                    event_list_filter_doorbell.setBackgroundResource(R.drawable.blue_toggle_btn);
                    event_list_filter_motion.setTextAppearance(R.style.blueToggleBtn);
                    event_list_filter_motion.setBackgroundColor(Color.parseColor("#1b508c"));
                    break;
                default:
                    break;

            }


            // Builds a new adapter on every filter change instead of updating the old one, using
            // MainActivity.mainActivity as the context.
            eventListAdapter = new EventListAdapter(MainActivity.mainActivity, R.layout.event_item, filterEvent, displayName,URI);
            eventListView.setAdapter(eventListAdapter);
        });
    }

    /**
     * The adapter most recently installed by filterEventList.
     */
    EventListAdapter eventListAdapter;
    @Override
    public void onDetach() {
        super.onDetach();
        activityCallback=null;//需將其設為空以防內存洩漏
    }

    //轉跳page01的Fragment
    void backToSystemList()
    {
        // Returns to the single static EventsTabFragment.eventSystemListFragment instance rather than
        // creating a new page.
        FragmentManager manager=getFragmentManager();
        // replace removes whatever fragment is currently in event_framelayout and puts the shared
        // EventsTabFragment.eventSystemListFragment there.
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.replace(R.id.event_framelayout,EventsTabFragment.eventSystemListFragment);
        transaction.commit();
    }

    //自訂義的adapter便於繪製畫面
    class EventListAdapter extends ArrayAdapter<NotifiEvent>
    {
        Thread toTouch;
        /**
         * Row layout to inflate when the ListView supplies no view to recycle.
         */
        int resource;
        String eventDisplayName;
        String URI;
        Context context;
        public float NoP=0;


        /**
         * Stores the system name and URI so every row can show the name and pass both to
         * EventImageFragment.
         */
        public EventListAdapter(@NonNull Context context, int resource, @NonNull List<NotifiEvent> objects,String eventDisplayName,String URI) {
            super(context, resource, objects);
            this.context=context;
            this.resource=resource;
            this.eventDisplayName=eventDisplayName;
            this.URI=URI;
        }

        /**
         * Binds one event row: the view button, the name and time, read/unread coloring, and the
         * open and delete buttons. A recycled convertView is reused, so every listener and color
         * is set again on each call.
         */
        @NonNull
        @Override
        @RequiresApi(api = Build.VERSION_CODES.O)
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            NotifiEvent notifiEvent=getItem(position);
            // Inflates only when no recycled row is available.
            if(convertView==null)
            {
                LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(resource,null);
            }

            convertView.findViewById(R.id.event_item_scroll);
            Button eventItem_viewBtn=convertView.findViewById(R.id.event_item_view_btn);
            // Doorbell and Motion events both mark the event read and open EventImageFragment.
            // Only the Doorbell branch also sets the button's text color.
            if(notifiEvent.EventType.equals("Doorbell"))//門鈴事件會直接進入圖片顯示
            {
                eventItem_viewBtn.setText(getString(R.string.Event_view_Button_text));//設置按鈕內容

                //若元件顏色為預設就會套用此API
                eventItem_viewBtn.setTextColor(getActivity().getColor(R.color.blunBtnEnable));

                eventItem_viewBtn.setOnClickListener(v->{
                    //設置此事件設為已讀
                    (new Thread(()->{//TODO當事件設定成功就給按鈕換顏色
                        // The read flag is sent to the cloud only when the system's
                        // RelationshipType is "Master". The local isReaded is set either way, so
                        // the row turns gray on the next bind for any relationship.
                        if(MainActivity.StaticData.Get_NotifiSystem(notifiEvent.DeviceID).RelationshipType.equals("Master"))
                        {
                            MainActivity.mCloudRepository.SetEventRead(MainActivity.StaticData.getAToken(),notifiEvent.DeviceID,new int[]{notifiEvent.DeviceEventId});
                        }
                        notifiEvent.isReaded=true;
                    })).start();

                    // Navigation starts right away and does not wait for the mark-read thread.
                    EventImageFragment imageFragment=EventImageFragment.getInstance(notifiEvent,eventDisplayName,URI);
                    FragmentManager manager=getFragmentManager();
                    FragmentTransaction transaction=manager.beginTransaction();
                    transaction.replace(R.id.event_framelayout,imageFragment);
                    transaction.commit();
                });
            }
            else if (notifiEvent.EventType.equals("Motion"))//移動偵測事件會進入錄影顯示
            {
                eventItem_viewBtn.setText(getString(R.string.Event_view_Button_text));
                eventItem_viewBtn.setOnClickListener(v->{
                    //設置此事件設為已讀
                    (new Thread(()->{
                        if(MainActivity.StaticData.Get_NotifiSystem(notifiEvent.DeviceID).RelationshipType.equals("Master"))
                        {
                            MainActivity.mCloudRepository.SetEventRead(MainActivity.StaticData.getAToken(),notifiEvent.DeviceID,new int[]{notifiEvent.DeviceEventId});
                        }
                        notifiEvent.isReaded=true;
                    })).start();

                    EventImageFragment imageFragment=EventImageFragment.getInstance(notifiEvent,eventDisplayName,URI);
                    FragmentManager manager=getFragmentManager();
                    FragmentTransaction transaction=manager.beginTransaction();
                    transaction.replace(R.id.event_framelayout,imageFragment);
                    transaction.commit();
                });
            }

            TextView displayNname= convertView.findViewById(R.id.event_item_displayname);
            displayNname.setText(eventDisplayName);//名稱

            TextView eventTime=convertView.findViewById(R.id.event_item_time);
            eventTime.setText(CheckString.TimeText(notifiEvent.EventTime));//發生時間

            // The first time a row view is bound, its original text colors are saved in the view
            // tag. This lets a recycled row that showed a read event get its default colors back
            // for an unread one.
            if (displayNname.getTag()==null) displayNname.setTag(displayNname.getTextColors());
            if (eventTime.getTag()==null) eventTime.setTag(eventTime.getTextColors());

            if ( notifiEvent.isReaded){   //已讀事件改為灰色文字

                displayNname.setTextColor( getContext().getColor(R.color.blunBtnDisable));
                eventTime.setTextColor(getContext().getColor(R.color.blunBtnDisable));

            }
            else
            {
                // Restores the colors saved in the tag above, undoing the gray from an earlier
                // read event shown in this recycled view.
                displayNname.setTextColor((ColorStateList) displayNname.getTag());
                eventTime.setTextColor((ColorStateList) eventTime.getTag());
            }

            ImageButton openBtn= convertView.findViewById(R.id.event_open_btn);
            openBtn.setOnClickListener(v->{//跳至儲存畫面
                // Shows the loading overlay, waits 3 s on a worker thread, hides it on the UI
                // thread, then replaces the frame with an EventSaveFragment built from this event
                // and this fragment.
                MainActivity.mainActivity.toggleLoading(true);

                (new Thread(()->{//轉跳下個fragment之前Loading旋轉一下
                    try {
                        Thread.sleep(3 * 1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    MainActivity.mainActivity.runOnUiThread(()->{
                        MainActivity.mainActivity.toggleLoading(false);

                    });

                    EventListFragment eventListFragment=self;

                    EventSaveFragment fragment=EventSaveFragment.newInstance(notifiEvent,eventListFragment);
                    FragmentManager manager=getFragmentManager();
                    // When the fragment is no longer attached, getFragmentManager returns null and
                    // the navigation is skipped.
                    if(manager==null) return;
                    FragmentTransaction transaction=manager.beginTransaction();
                    transaction.replace(R.id.event_framelayout,fragment);
                    // commitAllowingStateLoss is used because commit throws once the activity has
                    // saved its state, and this runs after a delay.
                    transaction.commitAllowingStateLoss();
                })).start();
            });
            ImageButton deleteBtn=convertView.findViewById(R.id.event_delete_btn);

            // Asks for confirmation, then deletes the event through the cloud repository on a
            // worker thread.
            deleteBtn.setOnClickListener(v->{ //確認後刪除此事件
                EventListAdapter adapter=this;

                IHeathCoDialog dialog=new HeathCoDialogImpl(adapter.getContext());
                dialog.setMessage(getString(R.string.CheckDeleteEvent_Msg_text));

                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK,()->{
                    (new Thread(()->{
                        // Copies the IDs before the request. The system ID comes from the fragment
                        // and the event ID from this row's event.
                        int notifiSystemID=NotifiSystemID;
                        int deviceEventID=notifiEvent.DeviceEventId;

                        MainActivity.mainActivity.toggleLoading(true);

                        Token token=MainActivity.StaticData.getAToken();
                        boolean result=MainActivity.mCloudRepository.DeleteEvent(token,notifiSystemID,deviceEventID);

                        // On success the list reloads with the current filter, then the system
                        // list refreshes, and the toast, dismiss and spinner-off wait for that
                        // refresh callback. On failure a toast is shown, the dialog dismissed and
                        // the spinner switched off.
                        if(result)
                        {
                            // On success the list reloads with the current filter and the system
                            // list refreshes. The toast, the dialog dismissal and the spinner-off
                            // wait for that refresh callback. On failure a toast shows, the dialog
                            // closes and the spinner stops.
                            MainActivity.mainActivity.runOnUiThread(()->{

                                // currentEventType keeps the user on the tab they deleted from.
                                redrawDatas(currentEventType);

                                (new Thread(()->{
                                    DataFragment.refreshNotifiSystemList(((notifiSystems, newNotifiEventCount) -> {
                                        MainActivity.mainActivity.runOnUiThread(()->{
                                            Toast.makeText(adapter.getContext(),getString(R.string.Success_Text),Toast.LENGTH_SHORT).show();//提示刪除成功
                                            dialog.dismiss();
                                            MainActivity.mainActivity.toggleLoading(false);
                                        });
                                    }));
                                })).start();

                            });
                        }
                        else
                        {
                            //刪除失敗
                            MainActivity.mainActivity.runOnUiThread(()->{
                                Toast.makeText(adapter.getContext(),getString(R.string.Failure_Text),Toast.LENGTH_SHORT).show();//提示刪除失敗
                                dialog.dismiss();
                                MainActivity.mainActivity.toggleLoading(false);
                            });
                        }



                    })).start();


                },true);
                // Cancel only dismisses the dialog. Nothing is sent to the cloud.
                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.Cancel,dialog::dismiss,false);
                dialog.show();
            });

            // The same row view is returned whether it was freshly inflated or recycled.
            return convertView;
        }

    }


}
