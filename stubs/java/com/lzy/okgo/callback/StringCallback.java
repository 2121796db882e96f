package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Stand-in for OkGo's StringCallback (see com.lzy.okgo.OkGo). Both methods run on the main thread.
 */
public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    /**
     * A failed call or a reply outside 2xx; the reply's body, if any, is in the response.
     */
    public void onError(Response<String> response) {
    }
}
