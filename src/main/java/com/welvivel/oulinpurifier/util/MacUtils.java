package com.welvivel.oulinpurifier.util;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MacUtils {
    private static String mac;

    /**
     * Returns the MAC without colons and stores it under "mac". Empty or "02:00:00:00:00:00" (what
     * Android reports when the real MAC is hidden) returns the stored id instead, and with none
     * stored triggers a uuid request.
     */
    public static String getMac(Context context) {
        mac = DeviceUtils.getMacAddress();
        if (StringUtils.isEmpty(mac) || mac.equals("02:00:00:00:00:00")) {
            mac = SPUtils.getInstance().getString("mac");
        }
        if (StringUtils.isEmpty(mac)) {
            // The request is asynchronous, so the uuid is stored under "mac" only after this
            // method has returned, and the next call returns it.
            HttpUtils.okPost(context, Constants.URL_GETUUID).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        JSONObject data = jsonObject.getJSONObject("data");
                        mac = data.getString("uuid");
                        SPUtils.getInstance().put("mac", mac);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        }
        // For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        mac = mac.replaceAll(":", "");
        Log.e("9999", "Mac utils getMac: " + mac);
        SPUtils.getInstance().put("mac", mac);
        return mac;
    }
}
