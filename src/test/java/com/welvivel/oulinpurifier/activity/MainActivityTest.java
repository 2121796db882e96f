/*
 * Tests the device list screen and its update prompt. The first test serves a list of two devices
 * and checks each row's name, online text and power switch. It then toggles the switched-off
 * device and opens the other one. The update helper serves a version reply, builds MainActivity
 * and waits for a new dialog, returning null if none shows within the given time; the second test
 * uses it for the forced, optional and same-version cases.
 */
package com.welvivel.oulinpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.welvivel.oulinpurifier.BaseTest;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.model.DeviceVo;
import com.welvivel.oulinpurifier.util.Constants;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends BaseTest {

    @Test
    public void listShowsDevicesSwitchesPowerAndOpensADevice() {
        // Version 1.0.0 brings no update dialog, as the last check of the next test shows, so
        // nothing covers the list.
        replies.put(Constants.URL_UPDATE, "{\"code\":\"10000\",\"msg\":\"成功\",\"data\":{\"appver\":\"1.0.0\"}}");
        replies.put(Constants.URL_DEV_LIST, "{\"code\":\"10000\",\"msg\":\"成功\",\"data\":["
                + "{\"did\":\"d1\",\"dvcnm\":\"厨房\",\"isonline\":\"1\",\"ison\":\"1\"},"
                + "{\"did\":\"d2\",\"dvcnm\":\"书房\",\"isonline\":\"0\",\"ison\":\"0\"}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() == 2);
        View row1 = list.getChildAt(0), row2 = list.getChildAt(1);
        assertEquals("厨房", text(row1, R.id.tv_device_name));
        assertEquals("在线", text(row1, R.id.tv_device_status));
        assertTrue(((Switch) row1.findViewById(R.id.switch_1)).isChecked());
        assertEquals("书房", text(row2, R.id.tv_device_name));
        assertEquals("离线", text(row2, R.id.tv_device_status));
        Switch switch2 = row2.findViewById(R.id.switch_1);
        assertFalse(switch2.isChecked());

        // The switch is marked pressed before the click, as a finger would leave it, and only then
        // is the power command expected.
        switch2.setPressed(true);
        switch2.performClick();
        Map<String, String> form = next(Constants.URL_DEV_CONTROL);
        assertEquals("d2", form.get("did"));
        // The switched-off device is toggled, so the command turns power on.
        assertEquals("{\"power\":1}", form.get("cmd"));

        row1.performClick();
        Intent intent = nextStarted();
        while (!DeviceActivity.class.getName().equals(intent.getComponent().getClassName())) intent = nextStarted();
        assertEquals("d1", intent.getStringExtra("did"));
        assertEquals("厨房", intent.getStringExtra("dvcName"));
        assertEquals("d1", ((DeviceVo) intent.getSerializableExtra("deviceVo")).getDid());
    }

    private Dialog update(String appver, String forcible, int waitMs) {
        replies.put(Constants.URL_UPDATE, "{\"code\":\"10000\",\"msg\":\"成功\",\"data\":{\"appver\":\"" + appver
                + "\",\"forcible\":\"" + forcible + "\",\"updmemo\":\"新功能\",\"dwnlnk\":\"http://localhost/a.apk\"}}");
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The deadline ends the wait when no dialog comes; callers pass 2000 ms where none is
        // expected and 9000 ms where one must show.
        long until = System.currentTimeMillis() + waitMs;
        await(() -> ShadowDialog.getLatestDialog() != before || System.currentTimeMillis() > until);
        // If the latest dialog is the same object as before the build, no new dialog showed and
        // null is returned.
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }

    @Test
    public void updatePromptFollowsVersionAndForcible() {
        Dialog forced = update("2.0.0", "1", 9000);
        assertEquals("新功能", text(forced.getWindow().getDecorView(), R.id.tv_tips));
        // forcible "1" hides the close button, and back does not dismiss the dialog.
        assertEquals(View.GONE, forced.findViewById(R.id.iv_close).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());

        Dialog optional = update("2.0.0", "0", 9000);
        optional.findViewById(R.id.iv_close).performClick();
        assertFalse(optional.isShowing());

        // A reply of 1.0.0 brings no prompt at all.
        assertNull(update("1.0.0", "0", 2000));
    }
}
