/*
 * Builds signed requests to the backend with OkGo, plus signed page URLs. Every path adds appid,
 * the stored "token" (or a default when none is stored) and motime in seconds, copies the caller's
 * map as string params, and appends a sign that Constants.signMD5 computes over all of those
 * pairs. The callback form of okPost parses "code" and "msg", shows toasts, and on code 90002
 * clears the login data and opens LoginActivity. The static isOut flag makes sure later 90002
 * responses skip that redirect until a success from a login url. okPostCusMap passes code and msg
 * on without that handling, while the PostRequest overloads return the signed request unsent.
 */
package com.welvivel.oulinpurifier.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.welvivel.oulinpurifier.activity.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    private static String mUrl;
    /**
     * Shared by all requests. It is set after the first 90002 redirect and cleared only by a
     * "10000" response from a url containing "login", so several expired-session replies open
     * LoginActivity once.
     */
    private static boolean isOut;
    private OnPostCall onPostCall;
    /**
     * 拼接完整URL地址信息
     *
     * @param hostUrl 参数说明：服务器地址
     * @param apiUrl 参数说明：请求URL地址
     * @param params 参数说明：请求Param列表
     * @return 返回结果信息：拼接后的URL
     * @throws UnsupportedEncodingException
     */
    private static String buildUrl(String hostUrl, String apiUrl, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(hostUrl);
        if (!StringUtils.isEmpty(apiUrl))
            urlBuilder.append(apiUrl);

        // With null params the result is just host plus api, with no "?".
        if (params != null) {
            StringBuilder paramBuilder = new StringBuilder();
            for (Map.Entry<String, String> kvEntry : params.entrySet()) {
                // Once any earlier entry has written text, "&" goes in before each later entry.
                if (paramBuilder.length() > 0)
                    paramBuilder.append("&");
                // An empty key with a non-empty value appends the value raw and unencoded, as a
                // ready-made fragment.
                if (StringUtils.isEmpty(kvEntry.getKey()) && !StringUtils.isEmpty(kvEntry.getValue()))
                    paramBuilder.append(kvEntry.getValue());
                if (!StringUtils.isEmpty(kvEntry.getKey())) {
                    paramBuilder.append(kvEntry.getKey());
                    // A key with an empty value is written bare, with no "=".
                    if (!StringUtils.isEmpty(kvEntry.getValue())) {
                        paramBuilder.append("=");
                        paramBuilder.append(URLEncoder.encode(kvEntry.getValue(), "utf-8"));
                    }
                }
            }
            // "?" is added only when at least one entry wrote something.
            if (paramBuilder.length() > 0) {
                urlBuilder.append("?").append(paramBuilder);
            }
        }
        return urlBuilder.toString();
    }

    public static void main(String[] args) {
        try {
            String url = buildUrl("http://api.example", "/beacon", null);
            System.out.println(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
    }

    public static void okPost(final Context context, String url, Map<String, Object> map, boolean isCloud, OnPostCall onPostCall) {
        // Holds the URL of the most recent okPost call. Callbacks read their own url instead.
        mUrl = url;
        // One seconds value is used for both the motime param and the sign map, so the two match.
        long time = System.currentTimeMillis() / 1000;
        // With a null context no request is sent and onPostCall is never called, although mUrl has
        // already been updated.
        if (context == null) return;
        String token = SPUtils.getInstance().getString("token", "123456");
        Map<String, String> signMap = new HashMap<>();
        signMap.put("appid", "YOUR_APP_ID");
        signMap.put("token", token);
        signMap.put("motime", String.valueOf(time));
        // With isCloud set, the url goes through Constants.getServerHost; otherwise it is posted
        // as given. Tagging by context lets OkGo cancel the request by that tag.
        PostRequest<String> postRequest = OkGo.<String>post(isCloud ? Constants.getServerHost(url) : url).tag(context);
        postRequest.params("appid", "YOUR_APP_ID");
        postRequest.params("token", token);
        postRequest.params("motime", String.valueOf(time));
        // map must not be null. Values go through String.valueOf, so a null value is sent as
        // "null". A caller key equal to appid, token or motime replaces that entry in signMap.
        for (Map.Entry<String, Object> kvEntry : map.entrySet()) {
            String key = kvEntry.getKey().toString();
            String value = String.valueOf(kvEntry.getValue());
            signMap.put(key, value);
            postRequest.params(key, value);
        }
        // sign is computed after every other param has been added, so it covers the caller's
        // entries too.
        postRequest.params("sign", Constants.signMD5("YOUR_SIGN_KEY", signMap));
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // "10000" is treated as success. Any other code shows msg as a toast, except
                    // messages containing the checked phrase.
                    if (!code.equals("10000")) {
                        if (!msg.contains("未找到配网设备"))
                            ToastUtils.showShort(msg);
                        if (code.equals("90002")) {
                            Log.e("TAG", "http utils isOut: " + isOut);
                            if (isOut) {
                                return;
                            }
                            // After phone and token are removed, later requests sign with the
                            // default token until the user logs in again.
                            SPUtils.getInstance().remove("phone");
                            SPUtils.getInstance().remove("token");
                            Intent intent = new Intent(context, LoginActivity.class);
                            // NEW_TASK lets a non-Activity context start the activity, and
                            // CLEAR_TASK drops the existing back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                            isOut = true;
                        }
                    } else {
                        // url is the captured okPost argument, not mUrl, so a later call can't
                        // change which request resets the flag.
                        if (isOut&&url.contains("login")) {
                            isOut = false;
                        }
                    }
                    // Reached for every code except the early return. A body without "code" or
                    // "msg" throws, and then the caller's onError fires.
                    onPostCall.onSuccess(response, code, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that isn't JSON, or lacks code or msg, reaches the caller as onError
                    // with the raw response.
                    onPostCall.onError(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The caller is told first. Then a generic network toast is shown, and a second
                // toast follows if the error body is JSON with "msg".
                super.onError(response);
                onPostCall.onError(response);
                ToastUtils.showShort("网络异常");
                try {
                    if (!StringUtils.isEmpty(response.body())) {
                        Log.e("9999", url + " onError: " + response.body());
                        JSONObject jsonObject = new JSONObject(response.body());
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same signing as okPost, but the url is never passed through getServerHost, and there are no
     * toasts or logout handling. Any JSON with code and msg goes to onSuccess, whatever the code.
     */
    public static void okPostCusMap(final Context context, String url, Map<String, Object> map, OnPostCall onPostCall) {
        if (context == null) return;
        long time = System.currentTimeMillis() / 1000;
        String token = SPUtils.getInstance().getString("token", "123456");
        Map<String, String> signMap = new HashMap<>();
        signMap.put("appid", "YOUR_APP_ID");
        signMap.put("token", token);
        signMap.put("motime", String.valueOf(time));
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(context);
        postRequest.params("appid", "YOUR_APP_ID");
        postRequest.params("token", token);
        postRequest.params("motime", String.valueOf(time));
        for (Map.Entry<String, Object> kvEntry : map.entrySet()) {
            String key = kvEntry.getKey().toString();
            String value = String.valueOf(kvEntry.getValue());
            signMap.put(key, value);
            postRequest.params(key, value);
        }
        postRequest.params("sign", Constants.signMD5("YOUR_SIGN_KEY", signMap));
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    onPostCall.onSuccess(response, code, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onPostCall.onError(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                onPostCall.onError(response);
            }
        });
    }


    /**
     * Defaults isCloud to true.
     */
    public static void okPost(Context context, String url, Map<String, Object> map, OnPostCall onPostCall) {
        okPost(context, url, map, true, onPostCall);
    }

    /**
     * Sends only the appid, token, motime and sign params.
     */
    public static void okPost(Context context, String url, OnPostCall onPostCall) {
        okPost(context, url, new HashMap<>(), onPostCall);
    }

    /**
     * Builds and signs the request in the same way but does not send it. The caller must call
     * execute, and unlike the callback form it has no null-context check.
     */
    public static PostRequest okPost(Context context, String url, Map<String, Object> map, boolean isCloud) {
        long time = System.currentTimeMillis() / 1000;
        String token = SPUtils.getInstance().getString("token", "123456");
        Map<String, String> signMap = new HashMap<>();
        signMap.put("appid", "YOUR_APP_ID");
        signMap.put("token", token);
        signMap.put("motime", String.valueOf(time));
        PostRequest<String> postRequest = OkGo.<String>post(isCloud ? Constants.getServerHost(url) : url).tag(context);
        postRequest.params("appid", "YOUR_APP_ID");
        postRequest.params("token", token);
        postRequest.params("motime", String.valueOf(time));
        for (Map.Entry<String, Object> kvEntry : map.entrySet()) {
            String key = kvEntry.getKey().toString();
            String value = String.valueOf(kvEntry.getValue());
            signMap.put(key, value);
            postRequest.params(key, value);
        }
        postRequest.params("sign", Constants.signMD5("YOUR_SIGN_KEY", signMap));
        return postRequest;
    }

    public static PostRequest okPost(Context context, String url, Map<String, Object> map) {
        return okPost(context, url, map, true);
    }

    public static PostRequest okPost(Context context, String url) {
        return okPost(context, url, new HashMap<>());
    }

    /**
     * Returns a URL string rather than sending anything. For example, pageUrl "p" and {id: 5} give
     * "p?appid=…&motime=T&token=…&id=5&sign=…". Token and values go through Uri.encode, keys are
     * appended raw, and sign is added last over the same pairs.
     */
    public static String okH5(Context context, String pageUrl, Map<String, Object> map) {
        long time = System.currentTimeMillis() / 1000;
        String token = SPUtils.getInstance().getString("token", "123456");
        Map<String, String> signMap = new HashMap<>();
        signMap.put("appid", "YOUR_APP_ID");
        signMap.put("token", token);
        signMap.put("motime", String.valueOf(time));
        String url = pageUrl + "?appid=YOUR_APP_ID&motime=" + time + "&token=" + Uri.encode(token);
        for (Map.Entry<String, Object> kvEntry : map.entrySet()) {
            String key = kvEntry.getKey().toString();
            String value = String.valueOf(kvEntry.getValue());
            signMap.put(key, value);
            url += "&" + key + "=" + Uri.encode(value);
        }
        url += "&sign=" + Constants.signMD5("YOUR_SIGN_KEY", signMap);
        return url;
    }

    /**
     * onSuccess gets every parsed response, including failure codes. onError covers transport
     * failures and bodies that can't be read as code and msg.
     */
    public interface OnPostCall {
        void onSuccess(Response<String> response, String code, String msg);

        void onError(Response<String> response);

    }

}
