package com.braredex.notifisystem.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braredex.notifisystem.Fragment.Event.EventSystemListFragment;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.INotifiSystem;
import com.braredex.notifisystem.R;

import java.util.ArrayList;

/**
 * Hosts EventSystemListFragment in its child container. Data reaches it through
 * MainActivity.StaticData, not through fragment arguments.
 */
public class EventsTabFragment extends Fragment {

    public EventsTabFragment() {
    }

    public void importDatas(ArrayList<INotifiSystem> datas) {
        // Writes to the shared static store. It must happen before onActivityCreated for the child
        // list to receive these items.
        MainActivity.StaticData.setDatas(datas);
    }

    @SuppressLint("StaticFieldLeak")
    public static EventSystemListFragment eventSystemListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_event2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child is attached only after the host activity exists, because its data is read from
        // the static store at that point.
        wakeupEventFragment();
    }


    void wakeupEventFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        eventSystemListFragment = new EventSystemListFragment();
        // The list gets the store's contents as they are at this moment. Later setDatas calls do
        // not reach this instance through this path.
        eventSystemListFragment.importNotifiSystemsData(MainActivity.StaticData.getDatas());
        // replace swaps out any earlier child in the container, so recreation does not stack
        // duplicate lists.
        fragmentTransaction.replace(R.id.event_framelayout, eventSystemListFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventSystemListFragment = null;
    }
}
