package io.fogcloud.sdk.easylink.helper;

/**
 * Stand-in for the EasyLink SDK's callback (see io.fogcloud.sdk.easylink.api.EasylinkP2P).
 */
public interface EasyLinkCallBack {
    void onSuccess(int code, String message);

    void onFailure(int code, String message);
}
