/*
 * Keeps an MQTT connection alive from a started Android service. Each start reads broker settings
 * from a JSON string in shared preferences and releases any earlier client. It then builds a new
 * client over a default SSL socket factory and schedules a task that, 2 s later and every 10 s
 * after, either connects the client or rebuilds it when it is null. Arriving messages are posted
 * unchanged to the default EventBus. The static subscribe and unsubscribe record the current topic
 * so that each successful connect subscribes to it again.
 */
package com.welvivel.oulinpurifier.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.activity.MainActivity;
import com.welvivel.oulinpurifier.model.MQTTConfigVo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;

/**
 * Owns one process-wide MQTT client. The client and currTopic are static so subscribe and
 * unsubscribe work without a bound instance.
 */
public class MqttService extends Service {
    private String myTopic = "";
    /**
     * Last topic passed to subscribe. An empty string means no re-subscription happens after a
     * connect.
     */
    private static String currTopic = "";
    private String host = "";
    /**
     * Used both as the MQTT client id and as the login user name.
     */
    private String userName = "";
    private String passWord = "";
    private ScheduledExecutorService scheduler;
    private MqttConnectOptions options;
    /**
     * Static so the static subscribe and unsubscribe can reach it. It is null until init succeeds
     * and again after release.
     */
    private static MqttClient client;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start calls initMQTT again, which releases the previous client and reconnect scheduler
     * and builds new ones.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 开启MQTT
        initMQTT();
        // From Android O on, the service goes into the foreground and straight back out, then asks
        // to be restarted with START_STICKY. Below O, the base class's return value is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int id = 1;
            String channelId = "com.jvhuang.naboapp.N1";
            String channelName = "Channel One";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setChannelId(channelId)
                    .setContentTitle(getString(R.string.title_settings_dialog))
                    .setContentText(getString(R.string.title_settings_dialog))
                    .setSmallIcon(R.mipmap.icon_lock)
                    .setLargeIcon(icon)
                    .build();
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
            notification.contentIntent = pendingIntent;
            // The startForeground call meets the requirement of a service started with
            // startForegroundService. stopForeground(true) then drops foreground state and removes
            // the notification at once.
            startForeground(id, notification);
            stopForeground(true);
            return START_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }


    //  重新连接的逻辑
    private void startReconnect() {
        // A new executor is created each time, so the previous one must already be shut down by
        // release, as initMQTT does first.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The try/catch inside run matters because an exception escaping a scheduleAtFixedRate
        // task would cancel all later runs.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    if (client != null) {
                        // connect only starts a thread and returns, so this tick does not wait for
                        // the connection to finish.
                        if (!client.isConnected()) {
                            //连接
                            connect();
                        }
                    } else {
                        // The client is null when an earlier init failed, for example with an
                        // empty or malformed host. Rebuilding it here lets the next tick try to
                        // connect.
                        init();
                    }
                } catch (Exception e) {
                    Log.d("MqttService", "devlog: schedulerscheduler no shotdown");
                    e.printStackTrace();
                }
            }
        }, 2 * 1000, 10 * 1000, TimeUnit.MILLISECONDS);
    }

    // MQTT的连接初始化和相关回调
    private void init() {
        try {
            // The client id is the user name. MemoryPersistence keeps in-flight message state in
            // memory only, so it is lost when the process ends.
            client = new MqttClient(host, userName, new MemoryPersistence());
            //MQTT的连接设置
            options = new MqttConnectOptions();
            //设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录，这里设置为true表示每次连接到服务器都以新的身份连接
            options.setCleanSession(true);
            //设置连接的用户名
            options.setUserName(userName);
            //设置连接的密码
            options.setPassword(passWord.toCharArray());
            // 设置超时时间 单位为秒
            options.setConnectionTimeout(10);
            // 设置会话心跳时间 单位为秒 服务器会每隔1.5*20秒的时间向客户端发送个消息判断客户端是否在线，但这个方法并没有重连的机制
            options.setKeepAliveInterval(20);
            options.setSocketFactory(sslSocketFactory());
            //设置回调
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    // 重连由startReconnect中的定时任务处理
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    System.out.println("devlog::messageArrived_____sev");
                    // Only the MqttMessage is posted, not its topic. It is posted from the
                    // client's callback thread, so subscribers choose their delivery thread
                    // through their EventBus thread mode.
                    EventBus.getDefault().post(message);

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    System.out.println("devlog::deliveryComplete_____sev");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //连接
    private void connect() {
        // client.connect blocks for up to the 10 s connection timeout, so it runs on its own
        // thread instead of the scheduler thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("devlog::0000 Mqtt ===is Clienting");
                    // 开始连接
                    client.connect(options);
                    // With a clean session the broker keeps no subscriptions across connections,
                    // so the stored topic has to be subscribed again after every connect.
                    if (!StringUtils.isEmpty(currTopic)) {
                        subscribe(currTopic);
                    }
                } catch (Exception e) {
                    System.out.println("devlog::0000" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initMQTT() {
        String spMqttConfig = SPUtils.getInstance().getString("MQTTConfig", "");
        // With no stored config, host, userName and passWord keep their earlier values; on a first
        // start they stay empty.
        if (!StringUtils.isEmpty(spMqttConfig)) {
            Gson gson = new Gson();
            MQTTConfigVo mqttConfig = gson.fromJson(spMqttConfig, MQTTConfigVo.class);
            host = mqttConfig.getPrefix() + "://" + mqttConfig.getServer() + ":" + mqttConfig.getSslport();
            userName = mqttConfig.getClientid();
            passWord = mqttConfig.getSalt();
        }
        System.out.println("devlog:::shost  " + host);
        System.out.println("devlog:::suserName  " + userName);
        System.out.println("devlog:::smyTopic  " + myTopic);
        try {
            // An exception from release is only logged. init then replaces the static client
            // anyway, and the old scheduler has already been shut down by then.
            release();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        init();
        startReconnect();
    }

    // ssl加密
    private SocketFactory sslSocketFactory() throws Exception {
        SSLContext sslContext = SSLContext.getInstance("SSL");//调用getInstance方法，返回SSLContext 对象，方法里传入算法，一般是传入SSL
        sslContext.init(null, null, null);//初始化此上下文，使用系统默认的证书校验
        return sslContext.getSocketFactory();//获取具有此上下文的SocketFactory对象
    }

    /**
     * The topic is stored even when the client is null or the subscribe fails, so the next
     * successful connect subscribes to it with QoS 0.
     */
    public static void subscribe(String topic) {
        try {
            currTopic = topic;
            if (client != null) {
                client.subscribe(topic, 0);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public static void unsubscribe(String topic) {
        try {
            if (client != null) {
                // currTopic is cleared whichever topic is passed, but only when a client exists.
                // With a null client the stored topic survives and is subscribed again on a later
                // connect.
                currTopic = "";
                client.unsubscribe(topic);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    // shutdown stops further ticks, but connect threads already started keep running. The client
    // is disconnected only when connected, then closed and dropped. A client still connecting
    // refuses close and stays set.
    private void release() throws MqttException {
        if (scheduler != null) {
            scheduler.shutdown();
        }
        if (client != null) {
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
            client = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If release throws, stopForeground is skipped.
            release();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This runs only when release returns normally.
                stopForeground(STOP_FOREGROUND_REMOVE);
            }
            System.out.println("devlog::servicedestroy");
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
