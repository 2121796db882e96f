/*
 * Exercises the device control screen: open builds a launch intent carrying a device id, a name
 * and a DeviceVo, and each test checks how the screen reacts to server replies, MQTT status
 * pushes, lifecycle teardown and taps. Canned HTTP replies are put in replies by URL before a
 * screen is built, because the screen asks for device info during setup. next(url) then yields the
 * form the app posted to that URL. INFO is the shared status payload, and tests vary single fields
 * by string replacement. The MQTT test starts a real broker script on a free port and publishes as
 * the device.
 */
package com.welvivel.oulinpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.welvivel.oulinpurifier.BaseTest;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.component.OfflineDialog;
import com.welvivel.oulinpurifier.model.DeviceVo;
import com.welvivel.oulinpurifier.service.MqttService;
import com.welvivel.oulinpurifier.util.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLContext;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class DeviceActivityTest extends BaseTest {
    /**
     * filter3Remained at 15 is the percentage the first test waits for; state 2 yields the status
     * text asserted there and state 3 the one in the MQTT test.
     */
    private static final String INFO = "{\"power\":1,\"wash\":0,\"state\":2,\"isonline\":\"1\",\"filter1Remained\":80,"
            + "\"filter2Remained\":60,\"filter3Remained\":15,\"filter4Remained\":90,\"filter5Remained\":100}";

    /**
     * Each DeviceVo built here is switched on (ison "1"); isonline comes from the caller, and "0"
     * makes the screen raise the offline dialog.
     */
    private DeviceActivity open(String did, String isonline) {
        DeviceVo deviceVo = new DeviceVo();
        deviceVo.setDid(did);
        deviceVo.setDvcnm("厨房");
        deviceVo.setIsonline(isonline);
        deviceVo.setIson("1");
        Intent intent = new Intent(app, DeviceActivity.class).putExtra("did", did).putExtra("dvcName", "厨房").putExtra("deviceVo", deviceVo);
        // setup() runs create, start and resume, so the device-info request has already been
        // posted when this returns.
        return Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
    }

    @Test
    public void statusFromTheServerAndPower() {
        // Replacing power 1 with 0 gives a switched-off device, so the power icon shows off and
        // wash is refused with a toast.
        replies.put(Constants.URL_DEV_INFO, "{\"code\":\"10000\",\"msg\":\"成功\",\"data\":" + INFO.replace("\"power\":1", "\"power\":0") + "}");
        DeviceActivity device = open("d1", "1");
        assertEquals("d1", next(Constants.URL_DEV_INFO).get("did"));
        await(() -> text(device.findViewById(R.id.filter_view_3), R.id.tv_percent).equals("15%"));
        assertEquals("净水器制水中", text(device.getWindow().getDecorView(), R.id.tv_status));
        ImageView power = device.findViewById(R.id.iv_power);
        assertEquals(R.mipmap.icon_power_off, shadowOf(power.getDrawable()).getCreatedFromResId());
        click(device, R.id.ll_wash);
        assertEquals("请先打开开关", toast());

        replies.put(Constants.URL_DEV_INFO, "{\"code\":\"10000\",\"msg\":\"成功\",\"data\":" + INFO + "}");
        // A second screen, opened after the reply is swapped, sees power 1; its info request is
        // read off before the control request is awaited.
        DeviceActivity on = open("d1", "1");
        next(Constants.URL_DEV_INFO);
        await(() -> shadowOf(((ImageView) on.findViewById(R.id.iv_power)).getDrawable()).getCreatedFromResId() == R.mipmap.icon_power_on);
        click(on, R.id.ll_power);
        Map<String, String> form = next(Constants.URL_DEV_CONTROL);
        assertEquals("d1", form.get("did"));
        // Tapping power on a device that is on sends the opposite value, power 0, as a JSON cmd
        // string.
        assertEquals("{\"power\":0}", form.get("cmd"));
    }

    @Test
    public void liveStatusArrivesOverMqtt() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port; the socket is closed at once so the broker
        // script can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File dir = new File("target/broker");
        // The script takes its working directory and port; its output goes to a log file that can
        // be read after a failed start.
        Process broker = new ProcessBuilder("sh", "stubs/broker.sh", dir.getPath(), String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/broker.log")).start();
        ServiceController<MqttService> service = null;
        MqttClient device = null;
        try {
            // Polls until a plain TCP connect succeeds, that is, until the broker is listening.
            await(() -> {
                try (Socket socket = new Socket("localhost", port)) {
                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
            // The trust store the script leaves in its directory lets default TLS trust managers
            // accept the broker's certificate, both in the service and in the test client built
            // below.
            System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            // MQTTConfig is what MqttService reads to build its client; prefix ssl with sslport
            // points it at the test broker.
            SPUtils.getInstance().put("MQTTConfig", "{\"prefix\":\"ssl\",\"server\":\"localhost\",\"sslport\":" + port
                    + ",\"clientid\":\"app_test\",\"salt\":\"s\"}");
            service = Robolectric.buildService(MqttService.class).create().startCommand(0, 1);
            DeviceActivity screen = open("d9", "1");

            device = new MqttClient("ssl://localhost:" + port, "device_d9", new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, null, null);
            options.setSocketFactory(ssl.getSocketFactory());
            device.connect(options);
            // Published retained at QoS 0, the status still reaches a service that subscribes
            // after the publish; state 3 must change the status text to the one awaited.
            device.publish("smt/d9/status", INFO.replace("\"state\":2", "\"state\":3").getBytes("UTF-8"), 0, true);
            await(() -> text(screen.getWindow().getDecorView(), R.id.tv_status).equals("净水器冲洗中"));
        } finally {
            if (device != null) device.disconnect();
            if (service != null) service.destroy();
            broker.destroy();
        }
    }

    @Test
    public void leavingReleasesTheBusAndARestartTheClient() throws Exception {
        // Rebuilding from an opened screen's intent gives a controller whose full lifecycle the
        // test can drive.
        ActivityController<DeviceActivity> screen = Robolectric.buildActivity(DeviceActivity.class, open("d1", "1").getIntent()).setup();
        // The screen registers on the default EventBus while alive and must unregister on destroy.
        assertTrue(EventBus.getDefault().isRegistered(screen.get()));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));

        // Plain tcp to port 1 cannot connect, so the service builds a client without reaching any
        // broker.
        SPUtils.getInstance().put("MQTTConfig", "{\"prefix\":\"tcp\",\"server\":\"localhost\",\"sslport\":1,\"clientid\":\"app_test\",\"salt\":\"s\"}");
        // client is read with get(null), so it is static and shared across service instances,
        // while scheduler belongs to each instance; both are private and read by reflection.
        Field client = MqttService.class.getDeclaredField("client");
        Field scheduler = MqttService.class.getDeclaredField("scheduler");
        client.setAccessible(true);
        scheduler.setAccessible(true);
        ServiceController<MqttService> service = Robolectric.buildService(MqttService.class).create().startCommand(0, 1);
        MqttClient first = (MqttClient) client.get(null);
        ExecutorService ticks = (ExecutorService) scheduler.get(service.get());
        // A second start command must shut down the old scheduler and close the old client.
        service.startCommand(0, 2);
        assertTrue(ticks.isShutdown());
        try {
            // Connecting the old client must fail with REASON_CODE_CLIENT_CLOSED; a successful
            // connect throws the AssertionError.
            first.connect();
            throw new AssertionError("connected");
        } catch (MqttException e) {
            assertEquals(MqttException.REASON_CODE_CLIENT_CLOSED, e.getReasonCode());
        }
        service.destroy();
        // After destroy the static client is null again.
        assertNull(client.get(null));
    }

    @Test
    public void resetOfflineAndRenameRules() {
        DeviceActivity device = open("d1", "1");
        // Reset with no filter chosen only shows a toast.
        click(device, R.id.ll_reset);
        assertEquals("请选中一个滤芯", toast());

        // The checkboxes act as a single choice: clicks on 3, then 1, then 3 leave filter 3
        // selected, so the reset command names 3, not 1.
        device.findViewById(R.id.filter_view_3).findViewById(R.id.checkbox_0).performClick();
        device.findViewById(R.id.filter_view_1).findViewById(R.id.checkbox_0).performClick();
        device.findViewById(R.id.filter_view_3).findViewById(R.id.checkbox_0).performClick();
        click(device, R.id.ll_reset);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();
        // Confirming closes the dialog and sends filterReset with the selected filter's number.
        assertFalse(confirm.isShowing());
        assertEquals("{\"filterReset\":3}", next(Constants.URL_DEV_CONTROL).get("cmd"));

        // A device with isonline "0" raises an OfflineDialog as soon as its screen opens.
        open("d2", "0");
        assertTrue(ShadowDialog.getLatestDialog() instanceof OfflineDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The detail reply must be in place before the tap, because the settings screen requests
        // detail while it is set up and shows the MAC from it.
        replies.put(Constants.URL_DEV_DETAIL, "{\"code\":\"10000\",\"msg\":\"成功\",\"data\":{\"dvcnm\":\"厨房\",\"mac\":\"C8934612AB01\"}}");
        click(device, R.id.iv_setting);
        // Robolectric records started intents without launching them, so the test builds
        // SettingActivity from the recorded intent.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup().get();
        assertEquals("d1", next(Constants.URL_DEV_DETAIL).get("did"));
        await(() -> text(setting.getWindow().getDecorView(), R.id.tv_mac).equals("C8934612AB01"));
        ((EditText) setting.findViewById(R.id.et_dev_name)).setText("新名字");
        click(setting, R.id.tv_rename);
        assertEquals("新名字", next(Constants.URL_DEV_RENAME).get("dvcnm"));
        // The rename also reaches the device screen, which is still open, and its name label
        // changes to the new name.
        await(() -> text(device.getWindow().getDecorView(), R.id.tv_device_name).equals("新名字"));
    }
}
