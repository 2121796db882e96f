/*
 * Tests HttpUtils.okPost, which adds appid, token and an MD5 sign to each form, hands the reply's
 * code and msg to onSuccess and passes transport failures to onError. It also tests main, which
 * prints a URL. The shared callback stores what it saw in result: code, msg and an error marker.
 */
package com.welvivel.oulinpurifier.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.model.Response;
import com.welvivel.oulinpurifier.BaseTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HttpUtilsTest extends BaseTest {
    /**
     * Slots are code, msg and an error marker; a null slot means that callback path never ran.
     */
    private final String[] result = new String[3];

    private final HttpUtils.OnPostCall call = new HttpUtils.OnPostCall() {
        @Override
        public void onSuccess(Response<String> response, String code, String msg) {
            result[0] = code;
            result[1] = msg;
        }

        @Override
        public void onError(Response<String> response) {
            result[2] = "error";
        }
    };

    @Test
    public void okPostSignsEveryParameterAndHandsOnCodeAndMsg() {
        replies.put(Constants.URL_DEV_INFO, "{\"code\":\"10001\",\"msg\":\"设备不存在\"}");
        Map<String, Object> map = new HashMap<>();
        map.put("did", "d1");
        HttpUtils.okPost(app, Constants.URL_DEV_INFO, map, call);
        Map<String, String> first = next(Constants.URL_DEV_INFO);
        await(() -> result[0] != null);
        assertEquals("10001", result[0]);
        assertEquals("设备不存在", result[1]);
        assertEquals("YOUR_APP_ID", first.get("appid"));
        // Before the put further down, the request carries the token 123456 from SPUtils.
        assertEquals("123456", first.get("token"));
        assertEquals("d1", first.get("did"));
        // sign is taken out because it covers every other field, motime included; recomputing over
        // the rest with the sign key must give the same MD5.
        String sign = first.remove("sign");
        assertEquals(Constants.signMD5("YOUR_SIGN_KEY", first), sign);

        map.put("did", "d2");
        SPUtils.getInstance().put("token", "t1");
        HttpUtils.okPost(app, Constants.URL_DEV_INFO, map, call);
        Map<String, String> second = next(Constants.URL_DEV_INFO);
        assertEquals("t1", second.get("token"));
        // Copying the first motime into the second form leaves only did and token different, so a
        // different signature shows that both are signed.
        second.put("motime", first.get("motime"));
        assertNotEquals(sign, Constants.signMD5("YOUR_SIGN_KEY", second));
    }

    @Test
    public void unreachableServerReachesOnError() {
        // Nothing listens on localhost port 1, so the call fails in transport and only onError
        // runs.
        SPUtils.getInstance().put("serverHost", "http://localhost:1");
        HttpUtils.okPost(app, Constants.URL_DEV_LIST, call);
        await(() -> result[2] != null);
        assertNull(result[0]);
    }

    @Test
    public void mainPrintsTheBeaconUrl() {
        // System.out is swapped for a buffer and restored in finally, so later tests print
        // normally.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            HttpUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("http://api.example/beacon", buffer.toString().trim());
    }
}
