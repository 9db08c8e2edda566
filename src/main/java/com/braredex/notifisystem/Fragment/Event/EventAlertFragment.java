/*
 * Frames the event list of one alert. It holds a title showing the alert's name, a back button
 * that switches DataFragment's tabs to the event list page, and a child area where
 * AlertItemFragment shows the events. The alert comes only from newInstance; without it the title
 * keeps its layout text and no list is added.
 */
package com.braredex.notifisystem.Fragment.Event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braredex.notifisystem.Fragment.DataFragment;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.NotifiAlert;
import com.braredex.notifisystem.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EventAlertFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EventAlertFragment extends Fragment {
    private NotifiAlert notifiAlert;

    public EventAlertFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View rootView = inflater.inflate(R.layout.fragment_event_alert,container,false);

        TextView textView = rootView.findViewById(R.id.event_list_top_title);
        if (notifiAlert != null) {
            textView.setText(notifiAlert.getName());
        }

        rootView.findViewById(R.id.event_list_back_btn).setOnClickListener(v -> {
            backToEventRoot();
        });

        if (notifiAlert != null) {
            initFragment();
        }
        return rootView;
    }
    /**
     * Replaces the contents of event_alert_framelayout through getFragmentManager. A commit made
     * after the activity has saved its state throws IllegalStateException, which is caught and
     * printed, so the screen still opens, just without the list.
     */
    private void initFragment(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AlertItemFragment fragment = AlertItemFragment .newInstance(notifiAlert);
        fragmentTransaction.replace(R.id.event_alert_framelayout, fragment);
        try {
            fragmentTransaction.commit();
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }
    public void backToEventRoot(){
        DataFragment.dataFragment.switchTablayout(DataFragment.EventListPage);
    }
    public static EventAlertFragment newInstance(NotifiAlert alert) {
        EventAlertFragment fragment = new EventAlertFragment();
        fragment.notifiAlert = alert;
        return fragment;
    }

}
