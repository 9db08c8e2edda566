/*
 * Shows event alert items as rows of name and time, each with a delete button and a tappable row.
 * Delete opens a confirmation dialog. On OK, a worker thread removes the event through the cloud
 * repository. On success it waits, refreshes the notification system list through DataFragment,
 * then shows a toast and asks requestRefresh to reload the alert list. A row tap hands the item to
 * the fragment's listener.
 */
package com.braredex.notifisystem.Fragment.Event;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.DataFragment;
import com.braredex.notifisystem.Fragment.Event.dummy.DummyContent;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.R;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DummyContent.Event_alert_Item} and makes a call to the
 * specified {@link AlertItemFragment.OnListFragmentInteractionListener}.
 */
public class MyalertItemRecyclerViewAdapter extends RecyclerView.Adapter<MyalertItemRecyclerViewAdapter.ViewHolder> {

    private final List<DummyContent.Event_alert_Item> mValues;
    private final AlertItemFragment.OnListFragmentInteractionListener mListener;
    /**
     * Taken from the parent in onCreateViewHolder and used for the dialog and toasts; it stays
     * null until the first holder is created.
     */
    Context context;

    /**
     * Filled in by outside code; called only after a successful delete, and when it is null the
     * delete still succeeds but only a debug line is logged.
     */
    public IRequestRefresh  requestRefresh ;

    public interface IRequestRefresh {
        public void refreshAlertEventList();
    }

    /**
     * Keeps the list as passed in; getItemCount and onBindViewHolder read from it directly.
     */
    public MyalertItemRecyclerViewAdapter(List<DummyContent.Event_alert_Item> items, AlertItemFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_alertitem, parent, false);
        // Overwritten on each holder creation with the current parent's context.
        context = parent.getContext();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Stored on the holder so both click handlers read the item bound at click time.
        holder.mItem = mValues.get(position);
        holder.mIdView.setText(String.format("%s", mValues.get(position).id));
        holder.mContentView.setText(String.format("%s", mValues.get(position).content));
        // Held so the innermost lambda can reach requestRefresh on this adapter.
        final MyalertItemRecyclerViewAdapter adapter = this;
        holder.mdelete_button.setOnClickListener(view -> {
            MainActivity mainActivity = MainActivity.mainActivity;

            IHeathCoDialog dialog = new HeathCoDialogImpl(context);
            dialog.setMessage(MainActivity.mainActivity.getString(R.string.CheckDeleteEvent_Msg_text));
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK,()->{

                // The delete is a network call, so it runs off the UI thread.
                new Thread(()->{
                    // The item must carry a NotifiEvent; an item built with a null event throws
                    // NullPointerException here on the worker thread.
                    int deviceId = holder.mItem.thNotifiEventm.DeviceID;
                    int DeviceEventId= holder.mItem.thNotifiEventm.DeviceEventId;

                    MainActivity.mainActivity.toggleLoading(true);

                    Token aToken = MainActivity.StaticData.getAToken();

                    // A false return takes the failure branch below, which shows a toast and
                    // closes the dialog.
                    boolean bdeleted = MainActivity.mCloudRepository.DeleteEvent(aToken, deviceId ,DeviceEventId);

                    if (bdeleted) {
                        try {
                            // Pauses one second after a successful delete before the list is
                            // refreshed.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MainActivity.mainActivity.runOnUiThread(()->{

                            // The refresh is started on yet another thread, posted through the UI
                            // thread.
                            new Thread(()->{

                                // The callback's data and code are not checked, so the success
                                // toast shows whatever the refresh returns.
                                DataFragment.refreshNotifiSystemList ((data ,code)->{
                                    MainActivity.mainActivity.runOnUiThread(() -> {

                                        Toast.makeText(context, "Successfully deleted.", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();

                                        // Posted again, so it runs after the toggleLoading(false)
                                        // call just below it in this block.
                                        mainActivity.runOnUiThread(() -> {
                                            mainActivity.toggleLoading(false);
                                            Log.d("NotifiEvent", "You click:" + mValues.get(position).content);
                                            if( adapter.requestRefresh!=null) {
                                               adapter.requestRefresh.refreshAlertEventList();
                                            }
                                            else{
                                                Log.d("NotifiEvent", "切換回去事件清單失敗，非預期的錯誤");
                                            }
                                        });

                                        // Runs before the nested block above, so loading is hidden
                                        // here first and then again inside that block.
                                        MainActivity.mainActivity.toggleLoading(false);
                                    });
                                });

                            }).start();
                        });
                    }
                    else{
                        // Failure path: closes the dialog and hides loading without touching the
                        // list.
                        MainActivity.mainActivity.runOnUiThread(()->{
                            Toast.makeText(context, "Failed to delete", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            mainActivity.toggleLoading(false);
                        });
                    }


                }).start();

            },true);

            // Cancel only closes the dialog; nothing is sent.
            dialog.setOnClickListerner(IHeathCoDialog.ButtonType.Cancel,dialog::dismiss,false);

            dialog.show();



        });

        // Forwards the bound item to the listener; with no listener a tap does nothing.
        holder.mView.setOnClickListener(view -> {
            if (null != mListener) {
                // Notify the active callbacks interface (the activity, if the
                // fragment is attached to one) that an item has been selected.
                mListener.onListFragmentInteraction(holder.mItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views once so binding only sets text and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public final ImageButton mdelete_button;
        public DummyContent.Event_alert_Item mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // The display-name view shows the item's id and the time view shows its content, as
            // set in onBindViewHolder.
            mIdView =  view.findViewById(R.id.event_alert_displayname);
            mContentView =  view.findViewById(R.id.event_alert_time);
            mdelete_button =  view.findViewById(R.id.event_alert_delete_btn);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
