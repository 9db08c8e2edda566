/*
 * Sends a message to one device over a transport picked from the device's communication mode,
 * falling back to the device kind when the mode is unknown. On the HTTPS path it first requests a
 * token for the device key. It then polls for the result up to five times, five seconds apart,
 * feeding each reply into the result table. The finished result, or the last poll's failure, is
 * reported through the caller's callback.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Methodes;

import android.content.Context;

import com.braredex.notifisystem.NewOOB.NewOOB_Datas.NewOOB_Device;
import com.braredex.notifisystem.NewOOB.NewOOB_Enum.NewOOB_與設備通訊;
import com.braredex.notifisystem.NewOOB.NewOOB_Enum.NewOOB_設備種類;
import com.braredex.notifisystem.NewOOB.NewOOB_Interface.NewOOB_Action;
import com.braredex.notifisystem.NewOOB.NewOOB_User;

public class NewOOB_DeviceCommunication_Methodes {



    /**
     * 傳送 用設備類型
     * @param Device
     * @param Mag
     */
    public static void send(Context context, NewOOB_Device Device, String Mag, NewOOB_Action Devicelist) {

        // Device must be non-null. A virtual device matches none of the sending branches, so no
        // message goes out.
        if (Device.設備通訊 == NewOOB_與設備通訊.iothub)// Https協議
        {
            sendByHttps(context,Device.設備唯一辨識碼 ,Mag,Devicelist);
        } else if (Device.設備通訊 == NewOOB_與設備通訊.sip) {
            sendBySip(context,Device.設備的sipAccount ,Mag,Devicelist);
        } else if (Device.設備通訊 == NewOOB_與設備通訊.newIothub)// 新 Https協議
        {
            sendByIotHub(context,Device.設備唯一辨識碼 ,Mag,Devicelist);
        } else if (Device.設備通訊 == NewOOB_與設備通訊.unknown)// 自動判別
        {
            // 這邊用設備種類判斷
            if (Device.設備種類 == NewOOB_設備種類.Video) {
                // Example: a device with mode unknown and kind Video goes over SIP. A device of
                // kind UnKnown matches neither branch, so nothing is sent and the callback is
                // never called.
                sendBySip(context,Device.設備的sipAccount ,Mag,Devicelist);
            } else if (Device.設備種類 == NewOOB_設備種類.Alert) {
                sendByHttps(context,Device.設備唯一辨識碼 ,Mag,Devicelist);
            }
        } else if (Device.設備通訊 != NewOOB_與設備通訊.virtual) {

        }
    }
    /**
     * 使用Https通訊設備
     * @param DeviceKey
     * @param Mag
     */
    static void sendByHttps(Context context ,String DeviceKey, String Mag, NewOOB_Action Devicelist) {

        // The polling runs inside this token callback, so its five-second sleeps block whichever
        // thread delivers that callback.
        NewOOB_Https_Methodes.GetAlertTokenID(context, DeviceKey, Mag, new NewOOB_Action<String>() {
            @Override
            public void result(Exception error, String s)
            {
                if (error == null)
                {
                    // A one-element array lets the inner callback change the loop counter, which a
                    // captured local could not.
                    int[] i = {0};
                    // Counter values 0 to 4 give five polls, each preceded by a five-second wait:
                    // about 25 seconds when no poll ends early.
                    while (i[0] < 5)
                    {
                        try {
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            // An interrupt is only printed, and the poll still runs right away.
                            e.printStackTrace();
                        }

                        // Fixed copy of this poll's index, since i[0] may change before an
                        // asynchronous reply arrives.
                        final int poll = i[0];
                        // The access token comes from NewOOB_User for each poll, not from the
                        // value s passed to this callback.
                        NewOOB_Https_Methodes.GetAlertResult(context, DeviceKey, NewOOB_User.getToken().access_token , new NewOOB_Action<String>() {
                            @Override
                            public void result(Exception error, String s)
                            {
                                if (error == null)
                                {
                                    SetResult(context,s);


                                    if (CheckEnd())
                                    {
                                        Devicelist.result(null, getEndString());
                                        // Setting the counter to 5 ends the loop after the
                                        // increment below, but only if this reply runs before the
                                        // loop condition is checked again.
                                        i[0] = 5;
                                    }
                                }
                                else if (poll == 4)
                                {
                                    // Failures on polls 0 to 3 are ignored; only poll 4, the
                                    // fifth, reports its error.
                                    Devicelist.result(error, s);
                                }

                            }
                        });


                        i[0]++;
                    }

                } else {
                    // A failed token request skips polling and passes the error and value straight
                    // to the caller.
                    Devicelist.result(error, s);
                }
            }
        });

    }


    /**
     * 使用IotHub通訊設備 新版
     * @param DeviceKey
     * @param Mag
     */
    static void sendByIotHub(Context context,String DeviceKey, String Mag, NewOOB_Action Devicelist) {

    }


    /**
     * Sip通訊設備
     * @param sipAccount
     * @param Mag
     */
    static void sendBySip(Context context,String sipAccount, String Mag, NewOOB_Action Devicelist) {

    }


    /**
     * 設置結果表
     * @param SerlaCode
     */
    static void SetCheckTable(String SerlaCode) {

    }

    /**
     * 設置結果表
     *
     * @param inputResult
     */
    static void SetResult(Context context, String inputResult) {

    }

    /**
     * 確認已全部完成
     *
     * @return
     */
    static boolean CheckEnd() {

        return true;
    }

    /**
     * 獲得完成的結果包
     * @return
     */
    static String getEndString() {
        return "";
    }







}
