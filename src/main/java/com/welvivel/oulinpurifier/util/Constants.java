/*
 * Holds the server endpoint paths, joins them to the server host kept in preferences, and builds
 * MD5 request signatures.
 */
package com.welvivel.oulinpurifier.util;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SPUtils;

import java.util.Map;
import java.util.TreeMap;

public class Constants {
    public static final String URL_RULE = "/h5/rule.html";//用户服务协议
    public static final String URL_PRIVACY = "/h5/privacy.html";//隐私政策
    public static final String URL_SEND_CODE = "/user/sendcode";
    public static final String URL_LOGIN = "/user/login";
    public static final String URL_GETUUID = "/user/getuuid";
    public static final String URL_UPDATE = "/app/update";
    public static final String URL_DEV_LIST = "/device/list";
    public static final String URL_DEV_INFO = "/device/info";
    public static final String URL_DEV_DETAIL = "/device/detail";
    public static final String URL_DEV_RENAME = "/device/rename";
    public static final String URL_DEV_CONTROL = "/device/control";
    public static final String URL_FIND_DEVICE = "/device/find";

    /**
     * 服务器地址取自设置 "serverHost"
     */
    public static String getServerHost(String url) {
        return SPUtils.getInstance().getString("serverHost", "http://api.example") + url;
    }

    /**
     * 参数按名排序，拼成 k1=v1&k2=v2&key=签名密钥 后取MD5(小写)
     */
    public static String signMD5(String key, Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap orders keys by natural String order, so {b=2, a=1} with key k signs
        // "a=1&b=2&key=k".
        for (Map.Entry<String, String> kvEntry : new TreeMap<>(map).entrySet()) {
            sb.append(kvEntry.getKey()).append("=").append(kvEntry.getValue()).append("&");
        }
        sb.append("key=").append(key);
        // Lowercasing gives lowercase hex whatever case the helper returns.
        return EncryptUtils.encryptMD5ToString(sb.toString()).toLowerCase();
    }
}
