package com.lzy.okgo.model;

/**
 * Stand-in for OkGo's Response (see com.lzy.okgo.OkGo): the body of a reply, null when none came.
 */
public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
