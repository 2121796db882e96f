/*
 * Tests the code-based login screen and the session handling in HttpUtils. The login helper builds
 * a fresh LoginActivity and fills phone and code, and each test then taps a button and reads the
 * posted form back with next. A successful login stores the token and MQTT config in SPUtils and
 * opens MainActivity. A hidden MAC makes the app fetch a UUID to send as mac. An expired-session
 * reply clears the token and opens login once, until a login call is answered.
 */
package com.welvivel.oulinpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.model.Response;
import com.welvivel.oulinpurifier.BaseTest;
import com.welvivel.oulinpurifier.R;
import com.welvivel.oulinpurifier.util.Constants;
import com.welvivel.oulinpurifier.util.HttpUtils;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends BaseTest {
    /**
     * The stored copy is compared after parsing, so only the content counts, not key order or
     * spacing.
     */
    private static final String MQTT = "{\"prefix\":\"ssl\",\"server\":\"localhost\",\"sslport\":8883,\"clientid\":\"app_1\",\"salt\":\"s\"}";

    private LoginActivity login(String phone, String code) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_code)).setText(code);
        return login;
    }

    @Test
    public void loginStoresTheSessionAndOpensTheDeviceList() {
        replies.put(Constants.URL_LOGIN, "{\"code\":\"10000\",\"msg\":\"登录成功\",\"data\":{\"token\":\"tk1\",\"mqtt\":" + MQTT + "}}");
        LoginActivity login = login("13800000000", "123456");
        click(login, R.id.tv_login);
        Map<String, String> form = next(Constants.URL_LOGIN);
        assertEquals("13800000000", form.get("phone"));
        assertEquals("123456", form.get("code"));
        // The mac sent is whatever the app holds under mac in SPUtils.
        assertEquals(SPUtils.getInstance().getString("mac"), form.get("mac"));
        assertTrue(form.containsKey("sign"));
        // The activity finishes only after the reply is handled, so this wait also covers the
        // stored values checked next.
        await(login::isFinishing);
        assertEquals("tk1", SPUtils.getInstance().getString("token"));
        assertEquals(JSON.parseObject(MQTT), JSON.parseObject(SPUtils.getInstance().getString("MQTTConfig")));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Android hides the MAC from apps. */
    @Implements(DeviceUtils.class)
    public static class HiddenMac {
        @Implementation
        protected static String getMacAddress() {
            return "02:00:00:00:00:00";
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument this library package, which a shadow on a
     * non-Android class needs in order to take effect.
     */
    @Test
    @Config(shadows = HiddenMac.class, instrumentedPackages = "com.blankj.utilcode.util")
    public void hiddenMacIsReplacedByTheServersUuid() {
        replies.put(Constants.URL_GETUUID, "{\"code\":\"10000\",\"msg\":\"成功\",\"data\":{\"uuid\":\"u1\"}}");
        // Login answers with a failure code, so the screen stays open for a second tap.
        replies.put(Constants.URL_LOGIN, "{\"code\":\"10002\",\"msg\":\"验证码错误\"}");
        LoginActivity login = login("13800000000", "123456");
        // Seeing the hidden MAC, the first tap asks the server for a UUID and stores it under mac.
        click(login, R.id.tv_login);
        next(Constants.URL_GETUUID);
        await(() -> "u1".equals(SPUtils.getInstance().getString("mac")));
        click(login, R.id.tv_login);
        // Two login requests follow once the UUID is stored; the first is skipped, and the second
        // must carry the UUID as mac.
        next(Constants.URL_LOGIN);
        assertEquals("u1", next(Constants.URL_LOGIN).get("mac"));
    }

    @Test
    public void emptyCodeSendsNothingAndGetCodeCountsDown() {
        LoginActivity login = login("13800000000", "");
        click(login, R.id.tv_login);
        assertEquals("请输入验证码", toast());
        // An empty code is rejected on the device with a toast, and no login request is sent.
        assertFalse(sent(Constants.URL_LOGIN));

        click(login, R.id.tv_get_code);
        assertEquals("13800000000", next(Constants.URL_SEND_CODE).get("phone"));
        TextView getCode = login.findViewById(R.id.tv_get_code);
        await(() -> !getCode.isEnabled());
        // Idling the main looper for 61 seconds of fake time runs out the countdown; the button is
        // then enabled again with its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void expiredSessionOpensLoginOnceUntilTheNextLogin() {
        SPUtils.getInstance().put("token", "old");
        replies.put(Constants.URL_DEV_LIST, "{\"code\":\"90002\",\"msg\":\"登录已失效\"}");
        Map<String, Object> none = new HashMap<>();
        // A one-element array lets the anonymous callback count replies, since an inner class can
        // capture only effectively final locals.
        int[] answered = {0};
        HttpUtils.OnPostCall call = new HttpUtils.OnPostCall() {
            @Override
            public void onSuccess(Response<String> response, String code, String msg) {
                answered[0]++;
            }

            @Override
            public void onError(Response<String> response) {
            }
        };
        // Code 90002 makes HttpUtils clear the stored token and start LoginActivity.
        HttpUtils.okPost(app, Constants.URL_DEV_LIST, none, call);
        await(() -> SPUtils.getInstance().getString("token").isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        int toasts = ShadowToast.shownToastCount();
        // A second expired reply only shows a toast, and no login screen is started again.
        HttpUtils.okPost(app, Constants.URL_DEV_LIST, none, call);
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertNull(nextStarted());

        HttpUtils.okPost(app, Constants.URL_LOGIN, none, call);
        // Waiting for the count ensures the login call's reply has been handled before the next
        // expired reply is requested.
        await(() -> answered[0] == 2);
        HttpUtils.okPost(app, Constants.URL_DEV_LIST, none, call);
        // After that login reply, an expired session opens login again.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
