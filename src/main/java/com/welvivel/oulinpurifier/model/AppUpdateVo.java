/*
 * Holds an app update record as plain string fields that are set and read through getters and
 * setters, with no checks, defaults or conversion.
 */
package com.welvivel.oulinpurifier.model;

import java.io.Serializable;

/**
 * Implements Serializable with the default serialized form, so renaming, removing or retyping a
 * field changes that form.
 */
public class AppUpdateVo implements Serializable {
    //更新内容
    private String updmemo;
    //版本号
    private String appver;

    private String reqsrc;
    //强制 0 可以选 1.强制
    private String forcible;

    private String dwnlnk;
    //延时操作
    private String waittime;

    public String getForcible() {
        return forcible;
    }

    public void setForcible(String forcible) {
        this.forcible = forcible;
    }

    public String getAppver() {
        return appver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public String getReqsrc() {
        return reqsrc;
    }

    public void setReqsrc(String reqsrc) {
        this.reqsrc = reqsrc;
    }

    public String getDwnlnk() {
        return dwnlnk;
    }

    public void setDwnlnk(String dwnlnk) {
        this.dwnlnk = dwnlnk;
    }

    public String getWaittime() {
        return waittime;
    }

    public void setWaittime(String waittime) {
        this.waittime = waittime;
    }

    public String getUpdmemo() {
        return updmemo;
    }

    public void setUpdmemo(String updmemo) {
        this.updmemo = updmemo;
    }
}
