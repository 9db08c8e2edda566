/*
 * Shows one event in detail: its display name, its formatted time and a downloaded snapshot. Three
 * buttons switch between two snapshots and the event's video clip, and other buttons save the
 * event, go back to the event list or start a live call. getInstance packs the event's URLs, the
 * name and the call URI into the arguments Bundle. It also looks up the owning system by device ID
 * and keeps it in a static field, so the premium check and the network details come from the most
 * recent getInstance call. onCreate unpacks the Bundle, onActivityCreated binds the views, and
 * drawData paints the first snapshot.
 */
package com.braredex.notifisystem.Fragment.Event;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.braredex.notifisystem.Component.Dialog.HeathCoDialogImpl;
import com.braredex.notifisystem.Component.Dialog.IHeathCoDialog;
import com.braredex.notifisystem.Fragment.CheckString;
import com.braredex.notifisystem.Fragment.EventSaveFragment;
import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.DownloadImageTask;
import com.braredex.notifisystem.NotifiCloud.NotifiEvent;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.NotifiSystemUtils.PermissionUtils;
import com.braredex.notifisystem.R;
import com.braredex.notifisystem.SipRepository.CallActivity;
import com.braredex.notifisystem.SipRepository.DialConnect;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EventImageFragment#getInstance} factory method to
 * create an instance of this fragment.
 */
public class EventImageFragment extends Fragment {


    // the fragment initialization parameters
    private static final String EventVideoClipUrl_args = "EventVideoClipUrl";
    /**
     * Bundle keys, like the one above, are written in getInstance and read back in onCreate.
     */
    private static final String EventVideoClipName_args = "EventVideoClipName";
    private static final String EventTime_args = "EventTime";
    private static final String EventImageFile1Url_args = "EventImageFile1Url";
    /**
     * This key carries ImageFile2Url, which is read back into EventImageFile2Url.
     */
    private static final String EventImageFile1Url_args2 = "EventImageFile2Url";
    private static final String DisplayName_args = "DisplayName";
    private static final String Uri_args = "Uri";
    private static final String notifiVideoSSID_args = "notifiVideoSSID";
    private static final String privateIP_args = "privateIP";

    /**
     * Copies of the Bundle values; notifiVideoSSID and privateIP stay null when getInstance found
     * no matching system.
     */
    private String EventVideoClipUrl;
    private String EventVideoClipName;
    private String EventTime;
    private String EventImageFile1Url;
    private String EventImageFile2Url;
    private String DisplayName;
    private String Uri;
    private String notifiVideoSSID;
    private String privateIP;

    /**
     * This field is static, so every instance shares it. Each getInstance call overwrites it, and
     * onActivityCreated reads whichever system the latest call found.
     */
    private static NotifiSystem thNotifiSystem;
    /**
     * Set directly by getInstance and passed on to EventSaveFragment; it is not stored in the
     * Bundle.
     */
    private NotifiEvent notifiEvent;

    public EventImageFragment() {
    }

    boolean isPremium = false;
    TextView event_video_title,event_video_time,event_video_back;
    Button event_video_livefeed_btn;
    ImageButton event_video_play;
    VideoView videoView;
    private ConstraintLayout event_media_control_bar;
    ImageView event_image_view;
    ImageButton save_gray_btn;
    MediaController mediaController;
    TextView walkup_btn,doorbell_btn,video_btn;
    Context context;
    /**
     * Text colors: enableColor marks the selectable buttons, and disableColor (opaque black) marks
     * the one currently shown.
     */
    int enableColor,disableColor;


    TextView distin;

    /**
     * Builds the fragment for one event; displayName becomes the title and uri is the address that
     * LiveFeed dials.
     */
    public static EventImageFragment getInstance(NotifiEvent notifiEvent,String displayName,String uri) {
        EventImageFragment fragment = new EventImageFragment();
        Bundle args = new Bundle();
        fragment.notifiEvent = notifiEvent;
        args.putString(EventVideoClipUrl_args, notifiEvent.VideoClipUrl);
        args.putString(EventVideoClipName_args, notifiEvent.VideoClipName);
        args.putString(EventTime_args, notifiEvent.EventTime);
        args.putString(EventImageFile1Url_args, notifiEvent.ImageFile1Url);
        args.putString(EventImageFile1Url_args2, notifiEvent.ImageFile2Url);
        args.putString(DisplayName_args,displayName);
        args.putString(Uri_args, uri);
        // Reset first so that a system from an earlier call never carries over.
        thNotifiSystem = null;
        // The loop has no break, so if several systems share the event's DeviceID, the last one in
        // the list wins; if none match, the field stays null.
        for (NotifiSystem notifisystem : MainActivity.StaticData.getNotifiSystems()){
            if (notifisystem.DeviceId == notifiEvent.DeviceID){
                thNotifiSystem = notifisystem;
            }
        }

            // With a match, the system's SSID and IP address go into the Bundle for LiveFeed.
            if (thNotifiSystem != null){
                args.putString(notifiVideoSSID_args,thNotifiSystem.SSID);
                args.putString(privateIP_args,thNotifiSystem.DeviceStatu.IPAddress);
                // A static flag in shared data. With no system held it is set to true (its
                // default), so an earlier event's value is not kept.
                MainActivity.StaticData.LiveFeedisGuest = thNotifiSystem.RelationshipType.equals("Guest");

            }else{
                MainActivity.StaticData.LiveFeedisGuest = true;
            }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            EventVideoClipUrl = getArguments().getString(EventVideoClipUrl_args);
            EventVideoClipName = getArguments().getString(EventVideoClipName_args);
            EventTime = getArguments().getString(EventTime_args);
            EventImageFile1Url = getArguments().getString(EventImageFile1Url_args);
            EventImageFile2Url = getArguments().getString(EventImageFile1Url_args2);
            DisplayName = getArguments().getString(DisplayName_args);
            Uri = getArguments().getString(Uri_args);


            notifiVideoSSID = getArguments().getString(notifiVideoSSID_args);
            privateIP = getArguments().getString(privateIP_args);
        }
        // Uses the context saved in onAttach, which runs before onCreate.
        mediaController = new MediaController(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_image, container, false);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns the layout from onCreateView, which is available here because
        // onActivityCreated runs after it.
        View rootView = getView();
        EventImageFragment thisFragment = this;
        event_video_back = rootView.findViewById(R.id.event_video_back);
        event_video_back.setOnClickListener( view -> {
            Back();
        });
        event_video_title = rootView.findViewById(R.id.event_video_title);
        event_video_time = rootView.findViewById(R.id.event_video_time);
        videoView = rootView.findViewById(R.id.event_vedio_view);
        videoView.setEnabled(false);
        event_image_view = rootView.findViewById(R.id.event_image_view);

        save_gray_btn = rootView.findViewById(R.id.save_gray_btn);
        // Save swaps the whole event_framelayout for EventSaveFragment and hands it this fragment
        // along with the event.
        save_gray_btn.setOnClickListener(view -> {
            Fragment fragment = EventSaveFragment.newInstance(notifiEvent,thisFragment);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.event_framelayout, fragment);
            fragmentTransaction.commit();
        });


        event_video_livefeed_btn = rootView.findViewById(R.id.event_video_livefeed_btn);
         event_video_livefeed_btn.setOnClickListener(view -> {
             LiveFeed();
         });




        walkup_btn = rootView.findViewById(R.id.event_walk_btn);
        walkup_btn.setOnClickListener(EventTypeClickListener);

        doorbell_btn = rootView.findViewById(R.id.event_doorbell_btn);
        doorbell_btn.setOnClickListener(EventTypeClickListener);

        video_btn = rootView.findViewById(R.id.event_video_btn);
        video_btn.setOnClickListener(EventTypeClickListener);

        // getColor with a theme argument needs API level 23 or later.
        enableColor = getActivity().getResources().getColor(R.color.blunBtnEnable,getActivity().getTheme());
        disableColor = 0xff000000;

        // The walk-up button starts as the selected one, in line with drawData showing the second
        // image first.
        walkup_btn.setTextColor(disableColor);
        doorbell_btn.setTextColor(enableColor);
        video_btn.setTextColor(enableColor);

        //toggle premium
        distin = rootView.findViewById(R.id.event_distinWithVideo);
        // Snapshot mode is the starting state; the video view only becomes visible through the
        // video button.
        event_image_view.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.INVISIBLE);
        // Video and its divider are offered only when the owning system's ServiceType is
        // "Premium"; with no matching system they are hidden as well.
        if (thNotifiSystem == null || !thNotifiSystem.ServiceType.equals("Premium")){
            video_btn.setVisibility(View.GONE);
            distin.setVisibility(View.GONE);
        }




        // drawData must run after the views above are bound, because it writes to them.
        drawData();
    }

    /**
     * Returns to the event list using the current system ID, name and URI kept statically by
     * EventSystemListFragment.
     */
    void Back(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = EventListFragment.newInstance(EventSystemListFragment.currentNotifiSystemGetID,
                EventSystemListFragment.currentNotifiSystemGetName,EventSystemListFragment.currentURI);
        fragmentTransaction.replace(R.id.event_framelayout, fragment);
        fragmentTransaction.commit();
    }
    /**
     * Fills in the title and time, clears any old picture and starts downloading the second image
     * into the image view; CheckString.TimeText formats the raw event time.
     */
    public void drawData(){
        //事件類型
        event_video_title.setText(DisplayName);
        event_video_time.setText(CheckString.TimeText(EventTime));

        // Clearing first keeps a stale image from showing while the download runs.
        event_image_view.setImageDrawable(null);
        event_image_view.setVisibility(View.VISIBLE);
        new DownloadImageTask(event_image_view,getContext().getApplicationContext())
                .execute(
                        EventImageFile2Url
                );


    }
    /**
     * One listener serves all three buttons, told apart by view ID. The pressed button turns black
     * and the others take the enable color. Walk-up shows image 2 and doorbell shows image 1, and
     * both pause any playing video; video hides the image and plays the clip.
     */
    @SuppressLint("WrongConstant")
    View.OnClickListener EventTypeClickListener = view -> {

        if (view.getId() == walkup_btn.getId()){
            Log.d("EventTypeClickListener","walkup_btn");
            event_image_view.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            videoView.pause();
            walkup_btn.setTextColor(disableColor);
            doorbell_btn.setTextColor(enableColor);
            video_btn.setTextColor(enableColor);

            new DownloadImageTask(event_image_view,getContext().getApplicationContext())
                    .execute(
                            EventImageFile2Url
                    );



        }else if (view.getId() == doorbell_btn.getId()){
            Log.d("EventTypeClickListener","doorbell_btn");
            event_image_view.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            videoView.pause();
            walkup_btn.setTextColor(enableColor);
            doorbell_btn.setTextColor(disableColor);
            video_btn.setTextColor(enableColor);

            new DownloadImageTask(event_image_view,getContext().getApplicationContext())
                    .execute(
                            EventImageFile1Url
                    );



        }else if (view.getId() == video_btn.getId()){
            walkup_btn.setTextColor(enableColor);
            doorbell_btn.setTextColor(enableColor);
            video_btn.setTextColor(disableColor);
            event_image_view.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            // A null or empty clip URL shows a notice instead of playing, and the video view stays
            // visible but empty.
            if ( EventVideoClipUrl == null || EventVideoClipUrl.equals("")){
                MainActivity.mainActivity.runOnUiThread(() -> {
                    MainActivity.mainActivity.toggleLoading(false);
                    IHeathCoDialog dialog = new HeathCoDialogImpl(MainActivity.mainActivity);
                    dialog.setMessage(getString(R.string.VideoDownNil_Msg_text));
                    dialog.setOnClickListerner(IHeathCoDialog.ButtonType.OK,dialog::dismiss,false);
                    dialog.show();
                });

            }else {
                videoView.setVideoURI(android.net.Uri.parse(EventVideoClipUrl));
                // Loading shows until the player is prepared or the clip ends; both listeners are
                // attached right after start is called.
                MainActivity.mainActivity.toggleLoading(true);
                videoView.start();
                //準備好事件觸發
                videoView.setOnPreparedListener(mediaPlayer -> {
                    MainActivity.mainActivity.toggleLoading(false);
                });
                videoView.setOnCompletionListener(mp -> {
                    MainActivity.mainActivity.toggleLoading(false);
                });

            }
        }
    };

    /**
     * Starts a live call to the event's URI using the owning system's SSID and private IP. An
     * empty Uri does nothing, and fine location permission is checked first.
     */
    void LiveFeed(){
        if (!"".equals(Uri)){

            if (PermissionUtils.checkPermission(MainActivity.mainActivity,Manifest.permission.ACCESS_FINE_LOCATION)){
                DialConnect.DialObject dialObject = new DialConnect.DialObject();
                dialObject.sipAccount = Uri;
                dialObject.notifiVideoSSID = notifiVideoSSID;
                dialObject.privateIP = privateIP;
                dialObject.context = getActivity();
                DialConnect dialconnect = new DialConnect(dialObject);
                // The result sets CallActivity.isIPCall, which is true only for PrivateIpCall;
                // loading turns off whatever the result.
                dialObject.iMakecallListener = result -> {

                    CallActivity.isIPCall = result == DialConnect.IMakecallListener.PrivateIpCall;
                    MainActivity.mainActivity.toggleLoading(false);
                };
                MainActivity.mainActivity.toggleLoading(true);
                dialconnect.startMakecall(getActivity());
            }
            //位置權限不足 無法進入直連傳輸 顯示彈跳視窗
            else {
                IHeathCoDialog dialog = new HeathCoDialogImpl(getContext());
                dialog.setMessage(MainActivity.mainActivity.getString(R.string.Insufficient_location_prompt_text));
                dialog.setTitle(MainActivity.mainActivity.getString(R.string.Insufficient_Title_text));
                // Yes asks the system for the permission. The call is not retried here, so the
                // user presses live feed again after granting it.
                dialog.setOnClickListerner(IHeathCoDialog.ButtonType.Yes, () -> {
                    PermissionUtils.requestPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                },false);
                dialog.show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreate, where the MediaController is built.
        this.context =  context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
