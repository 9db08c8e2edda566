/*
 * Wraps a Paho asynchronous MQTT client for request/reply exchanges with a device. A constructor
 * starts connecting at once and keeps the connect token. publishMessageToDevice then subscribes to
 * a reply topic, publishes a payload and reports through ILsMQTTCallback either an exactly
 * matching reply or a timeout after publish_timout milliseconds. Results are delivered through a
 * Handler on the thread that called publishMessageToDevice, so that thread needs a Looper.
 * onDestory disconnects and releases the client.
 */
package com.braredex.notifisystem.MQTT;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class LSMQTT implements MqttCallback {
    public final static String tag="LSMQTT_tag";
    public static final String MqttBroker = "tcp://203.0.113.10:1883";
    /**
     * Generated once per instance, so each LSMQTT connects under its own client id.
     */
    private final String ClientID = MqttAsyncClient.generateClientId();
    public interface ILsMQTTCallback {
        void OnResultCallback(boolean result, String message);
    }
    /**
     * At-most-once delivery, used for both the reply subscription and the request.
     */
    private static final int qos = 0;
    private MqttAsyncClient client;
    private IMqttToken connectToken;
    /**
     * Milliseconds to wait for the expected reply before reporting a timeout.
     */
    public long publish_timout = 5000;
    public boolean initSuccess = false;

    /**
     * Connects without blocking: connect returns a token that publishMessageToDevice waits on. The
     * options set a clean session, automatic reconnect, a 10 s connect timeout and a 20 s
     * keep-alive. Any MqttException is logged and rethrown wrapped, leaving initSuccess false.
     */
    public LSMQTT (@NonNull final String brokerUrl) throws MqttException {
        try {
            client = new MqttAsyncClient(brokerUrl, ClientID,new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(20);

            connectToken = client.connect(options);
            client.setCallback(this);
            initSuccess = true;
       }catch (MqttException e){
            LSMQTTLog("Mqtt物件初始化失敗。");
            throw new MqttException(e);
       }
    }

    /**
     * Same connection setup as the other constructor, plus a user name and password.
     */
    public LSMQTT(@NonNull final String brokerUrl, @NonNull final String userName, @NonNull final char[] password) throws MqttException {
        try {
            client = new MqttAsyncClient(brokerUrl, ClientID,new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(20);
            options.setUserName(userName);
            options.setPassword(password);

            connectToken = client.connect(options);
            client.setCallback(this);
            initSuccess = true;

       }catch (MqttException e){
            LSMQTTLog("Mqtt物件初始化失敗。");
            throw new MqttException(e);
       }
    }

    public void publishMessageToDevice(@NonNull final String subscribeTopic,
                                       @NonNull final String publishTopic,
                                       @NonNull final String payload,
                                       @NonNull final String expectedReply,
                                       @NonNull final ILsMQTTCallback callback) throws MqttException{
        LSMQTTLog("publishMessageToDevice\t:" + payload);
        // Created on the caller's thread, so the timeout, the success report and the retry below
        // all run on its Looper.
        final Handler handler = new Handler();
        if (!connectToken.isComplete()) {
            // Still connecting: send once the connect has ended, without blocking this thread.
            new Thread(() -> {
                try {
                    // A failed connect is only logged here. The retried call then reports through
                    // the callback if subscribing or publishing throws.
                    connectToken.waitForCompletion();
                } catch (MqttException e) {
                    LSMQTTLog("connect failure\t:" + e);
                }
                handler.post(() -> {
                    try {
                        publishMessageToDevice(subscribeTopic, publishTopic, payload, expectedReply, callback);
                    } catch (MqttException e) {
                        callback.OnResultCallback(false, "mqtt not connected");
                    }
                });
            }).start();
            return;
        }
        // Reports a timeout if no matching reply arrives in time
        final Runnable runnable = () -> {
            try {
                // Unsubscribing stops later replies on this topic from reaching the listener. The
                // timeout is reported whether or not the unsubscribe succeeds.
                client.unsubscribe(subscribeTopic);
                callback.OnResultCallback(false,"mqtt timeout");
            } catch (MqttException e) {
                LSMQTTLog("unsubscribe failure\t:" + e.getMessage());
                callback.OnResultCallback(false,"mqtt timeout");
            }
        };
        // Armed before subscribing, so each exit path below has to cancel it.
        handler.postDelayed(runnable,publish_timout);

        //subscribe
        try {
            client.subscribe(subscribeTopic, qos, (topic, message) -> {
                // Runs on a Paho thread. The whole payload must equal expectedReply; any other
                // message is ignored while the timer keeps running.
                String recvMsg = message.toString();

                LSMQTTLog("receive message:" + recvMsg);

                if(recvMsg.equals(expectedReply)){
                    // Cancelling first keeps the timeout from also firing after a match.
                    handler.removeCallbacks(runnable);
                    client.unsubscribe(subscribeTopic);
                    handler.post(() -> callback.OnResultCallback(true,"receive message\t:" + recvMsg));
                }
            });
        } catch (MqttException e) {
            // The timer is cancelled before rethrowing, so the caller gets the exception rather
            // than a later timeout callback.
            handler.removeCallbacks(runnable);
            LSMQTTLog("subscribe failure\t:" + e);
            throw new MqttException(e);
        }

        MqttMessage msg = new MqttMessage();
        msg.setPayload(payload.getBytes());
        msg.setQos(qos);

        try {
            //publish
            client.publish(publishTopic, msg);
        } catch (MqttException e) {
            // As with a failed subscribe, the exception takes the place of the timeout report.
            handler.removeCallbacks(runnable);
            LSMQTTLog("publish failure\t:" + e);
            throw new MqttException(e);
        }
    }

    private void LSMQTTLog(String message)
    {
        Log.d(tag,message);
    }

    /**
     * Disconnects only when connected, then always closes and drops the client.
     */
    public void onDestory() throws MqttException {
        if (client != null) {
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
            client = null;
        }
    }
    @Override
    public void connectionLost(Throwable cause) {
        // Only logs; reconnecting is left to the automatic reconnect set in the constructors.
        LSMQTTLog("connectionLost.");
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {}

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {}
}
