/*
 * Drives the Wi-Fi provisioning screen under Robolectric, building a fresh activity for each test
 * with location and Wi-Fi-change permissions already granted. The main path fakes a connected
 * network through the WifiManager shadow and fills the password. It then sends a device reply as a
 * UDP datagram to the loopback port the provisioning library listens on, and checks the lookup
 * form the app posts and the jump home. The second test checks the guards that keep confirm from
 * doing anything.
 */
package com.welvivel.oulinpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.welvivel.oulinpurifier.BaseTest;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.util.Constants;

import io.fogcloud.sdk.easylink.api.EasylinkP2P;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

public class AddDeviceActivityTest extends BaseTest {
    private ActivityController<AddDeviceActivity> controller;
    private AddDeviceActivity add;
    private EditText pwd;

    /**
     * Permissions are granted before setup so the activity finds them while it is created; the
     * first test relies on that by asserting that no permission was requested.
     */
    @Before
    public void open() {
        // Android R and later grant no background location together with foreground location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CHANGE_WIFI_STATE);
        controller = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        add = controller.get();
        pwd = add.findViewById(R.id.et_wifi_pwd);
    }

    @Test
    public void deviceReplyIsFoundOnTheServerAndLeadsHome() throws Exception {
        assertNull(shadowOf(add).getLastRequestedPermission());
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("Home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // Setting the connection info alone does not refresh the screen; this broadcast makes the
        // activity read the SSID, so the wait below polls until the name field shows it.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        await(() -> "Home".equals(text(add.getWindow().getDecorView(), R.id.et_wifi_name)));

        pwd.setText("secret88");
        click(add, R.id.tv_confirm);
        // Once confirm passes its checks, a progress dialog shows while the app waits for a
        // device.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        byte[] reply = "{\"MAC\":\"C8:93:46:12:AB:01\"}".getBytes(StandardCharsets.UTF_8);
        // The datagram stands in for the device: its JSON carries the MAC that the activity copies
        // into the lookup request, and try-with-resources closes the socket after one send.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), EasylinkP2P.PORT));
        }
        Map<String, String> form = next(Constants.URL_FIND_DEVICE);
        assertEquals("C8:93:46:12:AB:01", form.get("mac"));
        // cate and type are fixed values added by the activity, not taken from the device reply.
        assertEquals("JSQ", form.get("cate"));
        assertEquals("OLxx", form.get("type"));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP means an existing MainActivity is reused and the activities
        // above it are finished.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // With the remember box left at its initial state, the typed password is stored under
        // wifiPwd.
        assertEquals("secret88", SPUtils.getInstance().getString("wifiPwd"));
    }

    @Test
    public void confirmRules() {
        ((EditText) add.findViewById(R.id.et_wifi_name)).setText("Home");
        // The latest dialog is kept so the test can prove that an empty password only toasts and
        // opens no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(add, R.id.tv_confirm);
        assertEquals("请输入密码", toast());
        assertEquals(before, ShadowDialog.getLatestDialog());

        pwd.setText("abc");
        // The appended surrogate pair forms one emoji; the field's filter drops it, so the text
        // stays abc and a toast explains why.
        pwd.append("\uD83D\uDE00");
        assertEquals("abc", pwd.getText().toString());
        assertEquals("不支持输入表情", toast());

        SPUtils.getInstance().put("wifiPwd", "old");
        ((CheckBox) add.findViewById(R.id.checkbox_0)).setChecked(false);
        // With the remember box unchecked, confirm overwrites the stored password with an empty
        // string instead of saving the new one.
        click(add, R.id.tv_confirm);
        assertEquals("", SPUtils.getInstance().getString("wifiPwd"));
        // The screen is torn down before any device reply, and no find-device request must go out
        // afterwards.
        controller.pause().stop().destroy();
        assertFalse(sent(Constants.URL_FIND_DEVICE));
    }
}
