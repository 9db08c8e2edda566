package com.braredex.notifisystem.SipRepository;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.braredex.notifisystem.SipRepository.LSStatistic.LSStatisticTool;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.pjsip.pjsua2.pjsua_stun_use;

/**
 * A live-feed call. It passes state and media changes to MyApp.observer, connects the call audio
 * to the sound device, keeps the incoming video window and the capture preview, and records the
 * figures that LSStatisticTool reports for the call.
 */
public class MyCall extends Call {
    private static final String tag = "MyCall";

    public VideoWindow vidWin;
    public VideoPreview vidPrev;
    /**
     * Told the call's state text (e.g. "CONFIRMED") each time the media change. Called on the main
     * thread, since the listener touches views.
     */
    public static IStatusChanged iStatusChanged;

    private final MyAccount account;
    private LSStatisticTool.PJStatistic statistic;
    private long dialStartMs;

    public interface IStatusChanged {
        void OnCallMediaStateChanged(String stateText);
    }

    public MyCall(MyAccount acc, int call_id) {
        super(acc, call_id);
        account = acc;
        vidWin = null;
        vidPrev = null;
    }

    /**
     * An outgoing call starts a new statistics record. NotifiApp.currentCall is cleared when the
     * call ends, before the call screen reports the figures, so they are kept in LSStatisticTool.
     */
    @Override
    public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
        dialStartMs = System.currentTimeMillis();
        statistic = new LSStatisticTool.PJStatistic();
        statistic.hasAudio = false;
        statistic.hasVideo = false;
        statistic.hasRTCP = false;
        if (account != null && account.cfg != null) {
            AccountConfig cfg = account.cfg;
            statistic.hasICE = cfg.getNatConfig().getIceEnabled();
            statistic.hasTurn = cfg.getNatConfig().getTurnEnabled();
            statistic.hasStun = cfg.getNatConfig().getSipStunUse() != pjsua_stun_use.PJSUA_STUN_USE_DISABLED;
        }
        try {
            statistic.isSuccessSipRegister = account != null && account.getInfo().getRegIsActive();
        } catch (Exception e) {
            statistic.isSuccessSipRegister = false;
        }
        LSStatisticTool.getInstance().setPJStatistic(statistic);
        super.makeCall(dst_uri, prm);
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        try {
            CallInfo ci = getInfo();
            if (statistic != null) {
                double seconds = (System.currentTimeMillis() - dialStartMs) / 1000.0;
                // Ready: the device was reached and is ringing. Confirm: the call is set up.
                if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY && statistic.ReadyCostTime == null) {
                    statistic.ReadyCostTime = seconds;
                } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    statistic.ConfirmCostTime = seconds;
                }
            }
        } catch (Exception e) {
            Log.d(tag, "onCallState: " + e.getMessage());
        }
        if (MyApp.observer != null) {
            MyApp.observer.notifyCallState(this);
        }
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        CallInfo ci;
        try {
            ci = getInfo();
        } catch (Exception e) {
            return;
        }
        CallMediaInfoVector cmiv = ci.getMedia();
        for (int i = 0; i < cmiv.size(); i++) {
            CallMediaInfo cmi = cmiv.get(i);
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO
                    && (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
                    || cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
                AudioMedia am = AudioMedia.typecastFromMedia(getMedia(i));
                if (am == null) {
                    continue;
                }
                // the call's audio to the speaker, the microphone to the call
                try {
                    AudDevManager mgr = MyApp.ep.audDevManager();
                    am.startTransmit(mgr.getPlaybackDevMedia());
                    mgr.getCaptureDevMedia().startTransmit(am);
                } catch (Exception e) {
                    Log.d(tag, "audio: " + e.getMessage());
                    continue;
                }
                if (statistic != null) {
                    statistic.hasAudio = true;
                    statistic.hasRTCP = true;
                }
            } else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO
                    && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
                    && cmi.getVideoIncomingWindowId() != -1) {
                vidWin = new VideoWindow(cmi.getVideoIncomingWindowId());
                vidPrev = new VideoPreview(cmi.getVideoCapDev());
                if (statistic != null) {
                    statistic.hasVideo = true;
                    statistic.hasRTCP = true;
                }
            }
        }
        if (MyApp.observer != null) {
            MyApp.observer.notifyCallMediaState(this);
        }
        final String stateText = ci.getStateText();
        new Handler(Looper.getMainLooper()).post(() -> {
            IStatusChanged listener = iStatusChanged;
            if (listener != null) {
                listener.OnCallMediaStateChanged(stateText);
            }
        });
    }
}
