/*
 * Sends commands to an accessory through the cloud repository and reports each outcome to one
 * stored ResultCallback. PlayTune, SetTune and DeleteAccessory store the callback, build a command
 * string and pass it to Commad, which works on a background thread: it requests a token once, then
 * polls GetAlertResult for the command result and re-sends the request in later rounds. Messages
 * that arrive through onNotifiSystemCallback from the current accessory's SIP address can also end
 * a command. The callback field and the Bout and retry counters are shared by the caller, the
 * polling thread and the message path, and whichever reports a final result first sets callback to
 * null.
 */
package com.braredex.notifisystem.NotifiSystemUtils.NotifiSystemSettings;

import android.util.Log;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.Accessory;
import com.braredex.notifisystem.NotifiCloud.CloudRepository;
import com.braredex.notifisystem.R;

import org.json.JSONException;

public class AccessorySetting implements IAccessorySetting {
    public AccessorySetting() {
    }

    /**
     * Non-null while a command waits for its outcome; the three command methods set it, and every
     * final report sets it back to null so later answers are dropped.
     */
    ResultCallback callback;

    @Override
    public void onNotifiSystemCallback(String from, String msg) {

        // Until setCurrentAccessory has run, incoming messages are ignored.
        if (currentAccessory==null)
            return;
        // The sender must match exactly: with SIPName "101" only "<sip:101>" counts.
        boolean isRequest=from.equals("<sip:" + currentAccessory.SIPName + ">");
        if (isRequest) {
            if (callback!=null) {
                Log.d("AccessorySetting", "onNotifiSystemCallback:-------------------------callback != null");
                // Every matching message first reports an interim true with an empty text, so a
                // callback can see onEnd(true, "") before its final call.
                callback.onEnd(true, ""); //requesting
                // msg needs at least three characters here; a prefix other than "1ct" or "2ct"
                // leaves callback set, so Commad's polling can still end the command.
                if (msg.substring(0, 3).equals("1ct")) {
                    Log.d("AccessorySetting", "onNotifiSystemCallback:-------------------------success");
                    callback.onEnd(true, "success");
                    callback = null;
                } else if (msg.substring(0, 3).equals("2ct")) {
                    Log.d("AccessorySetting", "onNotifiSystemCallback:-------------------------failure");
                    callback.onEnd(false, "failure");
                    callback = null;
                }
            }
        }
    }


    int OutTie = 15 * 1000;//Time for 1 inquiry
    int reQueryTime = 2 * 1000; //inquiry wait time
    /**
     * Worst case without an answer: 4 rounds × 10 polls × 2 s = 80 s of waiting before the final
     * failure report.
     */
    int MaxBout = 10;           //Number of inquiries per send
    int Bout = 0;               //Number of inquiries
    int Maxretry = 4;           //Number of resends
    int retry = 0;              //Number of resends
    /**
     * Holds the SIP name that onNotifiSystemCallback matches senders against.
     */
    private Accessory currentAccessory;

    @Override
    public void setCurrentAccessory(Accessory currentAccessory) {
        this.currentAccessory = currentAccessory;
    }

    /**
     * Pads to two digits: 7 gives "07", 12 stays "12"; 100 or more keeps all its digits.
     */
    private String formatTwoDigits(int value) {
        if (value < 10) {
            return "0" + value;
        }
        return "" + value;
    }

    @Override
    public Accessory getCurrentAccessory() {
        return currentAccessory;
    }

    public String GetTokenID(String _EncryptedDeviceKey) {
        String Result = "GetTokenID";

        return Result;
    }

    public void Commad(String _EncryptedDeviceKey, String Commad) {
        Log.d("AlretCommad", "DeviceKey:" + _EncryptedDeviceKey + "msg:" + Commad);
        new Thread(() -> {
            // Commands running at the same time share these counters, so each new thread restarts
            // them for all.
            this.Bout = 0;
            this.retry = 0;
            // A null first element skips all polling and goes straight to the failure branch; a
            // second element, if present, becomes the failure text after unanswered rounds.
            String[] TokenID = MainActivity.mCloudRepository.GetAlertTokenID(MainActivity.StaticData.getAToken(), _EncryptedDeviceKey, Commad, false);
            if (TokenID[0] != null) {
                while (this.retry < this.Maxretry) {
                    // Later rounds re-send the request with the flag set to true, but polling
                    // keeps using the token from the first call because TokenID is not reassigned.
                    if (this.retry != 0) {
                        this.Bout = 0;
                        MainActivity.mCloudRepository.GetAlertTokenID(MainActivity.StaticData.getAToken(), _EncryptedDeviceKey, Commad, true);
                    }
                    while (this.Bout < this.MaxBout) {


                        this.Bout++;
                        try {
                            // Each poll waits two seconds first; an interruption is only logged
                            // and the poll still runs.
                            Thread.sleep(this.reQueryTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The token drops its first character and its last two: a 10-character
                        // token yields the 7 characters at positions 1 to 7.
                        CloudRepository.CommResult commResult = MainActivity.mCloudRepository.GetAlertResult(

                                MainActivity.StaticData.getAToken(),
                                _EncryptedDeviceKey,
                                TokenID[0].substring(1, TokenID[0].length() - 2)
                        );

                        // Results that are not OK, or that arrive after another path cleared
                        // callback, only move on to the next poll.
                        if (this.callback != null && commResult.IsOk) {
                            try {
                                // A missing or empty CommandResult means no answer yet; the first
                                // character then decides: "1" success, "2" failure, anything else
                                // keeps polling.
                                if (commResult.JResult != null && !commResult.JResult.isNull("CommandResult") && !commResult.JResult.getString("CommandResult").equals("")) {
                                    if (commResult.JResult.getString("CommandResult").substring(0, 1).equals("1")) {
                                        this.callback.onEnd(true, MainActivity.mainActivity.getString(R.string.SettingSuccess_Msg_text));
                                        this.callback = null;
                                        // MaxBout + 1 ends the polling loop at once, and
                                        // Maxretry ends the resends: the command got its answer.
                                        this.Bout = this.MaxBout + 1;
                                        this.retry = this.Maxretry;
                                    } else if (commResult.JResult.getString("CommandResult").substring(0, 1).equals("2")) {
                                        //失敗
                                        MainActivity.currentSetting = new NotifiSystemSettings(MainActivity.mainActivity);
                                        // The command's first two characters ("pt", "st" or "de")
                                        // select its entry; ErrorMsg is the result text after the
                                        // first three characters up to the first ';', so a tail
                                        // "busy;x" gives "busy".
                                        MainActivity.currentSetting.commandList.mData.get(Commad.substring(0, 2))._Type = 2;
                                        MainActivity.currentSetting.commandList.mData.get(Commad.substring(0, 2)).ErrorMsg = commResult.JResult.getString("CommandResult").substring(3).split(";")[0];
                                        this.callback.onEnd(false, MainActivity.currentSetting.commandList.GetEndString());// 失敗
                                        this.callback = null;
                                        this.Bout = this.MaxBout + 1;
                                        this.retry = this.Maxretry;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    this.retry++;
                }
                // Still non-null here only when no path produced a final answer in any round.
                if (this.callback != null) {
                    if (TokenID.length > 1) {
                        this.callback.onEnd(false, TokenID[1]);
                    } else {
                        this.callback.onEnd(false, MainActivity.mainActivity.getString(R.string.Failure_Text));
                    }
                    this.callback = null;
                }
            } else {
                //失敗// 產生錯誤
                if (this.callback != null) {
                    this.callback.onEnd(false, MainActivity.mainActivity.getString(R.string.Failure_Text));
                    this.callback = null;
                }

            }
        }).start();
    }

    /**
     * Passes msg straight to the callback as a success and always returns true; callback must be
     * set first.
     */
    public boolean CheckCommad(String msg) {
        callback.onEnd(true, msg);
        return true;
    }

    @Override
    public void PlayTune(String _EncryptedDeviceKey, String _SceanData, int oldOption, ResultCallback pResultCallback) {
        // The callback is stored before Commad starts its thread, because that thread reads the
        // field.
        this.callback = pResultCallback;
        // For scene data "A1" and option 5 the command is "ptA1:05".
        Commad(_EncryptedDeviceKey, "pt" + _SceanData + ":" + this.formatTwoDigits(oldOption));
    }

    @Override
    public void SetTune(String _EncryptedDeviceKey, String _SceanData, int oldOption, ResultCallback pResultCallback) {
        this.callback = pResultCallback;
        Commad(_EncryptedDeviceKey, "st" + _SceanData + ":" + this.formatTwoDigits(oldOption));
    }

    @Override
    public void DeleteAccessory(String _EncryptedDeviceKey, String Key, ResultCallback pResultCallback) {
        this.callback = pResultCallback;
        // A key "07" gives the command "de07".
        Commad(_EncryptedDeviceKey, "de" + Key);
    }

}
