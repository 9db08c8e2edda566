/*
 * Shows the cloud events of one alert as a list. newInstance stores the alert in a field.
 * onCreateView inflates the list layout and hands it to requestNotifiAlertEvents, which fetches
 * the events on a worker thread using the shared token and the alert's ID. It turns each event
 * into an Event_alert_Item and sets an adapter on the UI thread. Each adapter gets a
 * requestRefresh hook that calls refreshEvents, which repeats the fetch and builds a new adapter
 * with the same hook, so refreshes keep chaining.
 */
package com.braredex.notifisystem.Fragment.Event;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braredex.notifisystem.Fragment.Event.dummy.DummyContent;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotifiEvent;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.NotifiAlert;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class AlertItemFragment extends Fragment {

    /**
     * The alert whose events are listed. It is set only through newInstance and is not stored in
     * the arguments Bundle, so it is null if the fragment is built any other way.
     */
    private NotifiAlert alert;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AlertItemFragment() {
    }

    @SuppressWarnings("unused")
    public static AlertItemFragment newInstance(NotifiAlert Alert) {
        AlertItemFragment fragment = new AlertItemFragment();
        fragment.alert = Alert;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alertitem_list, container, false);
        requestNotifiAlertEvents(view);
        return view;
    }





    /**
     * Fetches the events for notifiSystemID again without showing the loading indicator. The list
     * is found by R.id.eventlist in the activity, not through this fragment's view. Nothing is
     * drawn if the fragment is detached (getActivity returns null) or if that list is not on
     * screen.
     */
    void refreshEvents(int notifiSystemID){
        final AlertItemFragment thisFragment = this;
        // The cloud request blocks, so it runs off the UI thread; only the adapter swap goes back
        // to the UI thread.
        new Thread(() -> {

            final List<DummyContent.Event_alert_Item> items = new ArrayList<DummyContent.Event_alert_Item>();

            Token token =  MainActivity.StaticData.getAToken();
            int NotifiSystemID = notifiSystemID;
            ArrayList<NotifiEvent> events = MainActivity.mCloudRepository.requestNotifiEvents(token,NotifiSystemID);


            Log.d("NotifiEvent",String.format("重新要求：ID:%s",NotifiSystemID));

            // Each event becomes one row made from its source and time, and the row also keeps the
            // event itself.
            for (int i=0; i < events.size();i++){
                items.add(new DummyContent.Event_alert_Item(events.get(i).EventSource,events.get(i).EventTime, events.get(i)));
            }
            final FragmentActivity activity = thisFragment.getActivity();
            if (activity != null){
                activity.runOnUiThread(() -> {
                    RecyclerView recyclerView = activity.findViewById(R.id.eventlist);
                    if (recyclerView == null) {
                        return;
                    }
                    // A fresh adapter and layout manager replace the old ones, and the adapter's
                    // refresh hook points back here with the same ID.
                    MyalertItemRecyclerViewAdapter adapter = new MyalertItemRecyclerViewAdapter(items,null);
                    adapter.requestRefresh = () -> {
                        refreshEvents(notifiSystemID);
                    };
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                    recyclerView.setAdapter(adapter);
                });
            }else {
                Log.d("NotifiEvent","getActivity == null");
            }
        }).start();
    }
    public void requestNotifiAlertEvents(View view){
        MainActivity mainActivity = MainActivity.mainActivity;
        // Loading goes on before the worker starts. Every path below turns it off again on the UI
        // thread, including the early return when no alert is set.
        mainActivity.toggleLoading(true);
        final AlertItemFragment thisFragment = this;
        new Thread( () -> {
            NotifiAlert mainAlert = thisFragment.alert;
            if (mainAlert == null) {
                mainActivity.runOnUiThread(() -> mainActivity.toggleLoading(false));
                return;
            }
            Token token =  MainActivity.StaticData.getAToken();
            int NotifiSystemID = mainAlert.getID();
            ArrayList<NotifiEvent> events = MainActivity.mCloudRepository.requestNotifiEvents(token,NotifiSystemID);

            Log.d("NotifiEvent",String.format("原始： ID:%s",NotifiSystemID));

            final List<DummyContent.Event_alert_Item> items = new ArrayList<DummyContent.Event_alert_Item>();
            for (int i=0; i < events.size();i++){
                items.add(new DummyContent.Event_alert_Item(events.get(i).EventSource,events.get(i).EventTime, events.get(i)));
            }

            mainActivity.runOnUiThread(() -> {
                // The adapter is set only when the inflated root is itself the RecyclerView;
                // otherwise the fetched items are dropped, but loading still ends.
                if (view instanceof RecyclerView) {
                    Context context = view.getContext();
                    RecyclerView recyclerView = (RecyclerView) view;

                    MyalertItemRecyclerViewAdapter adapter = new MyalertItemRecyclerViewAdapter(items,null);
                    // Refreshes reuse the ID captured here rather than reading the alert field
                    // again.
                    adapter.requestRefresh = () -> {
                        refreshEvents(NotifiSystemID);
                    };
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(adapter);

                }
                mainActivity.toggleLoading(false);
            });

        }).start();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.Event_alert_Item item);
    }
}
