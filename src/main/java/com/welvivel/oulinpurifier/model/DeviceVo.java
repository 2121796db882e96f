package com.welvivel.oulinpurifier.model;

import java.io.Serializable;

/**
 * One device of the account's list. It travels to DeviceActivity in an Intent.
 */
public class DeviceVo implements Serializable {
    private String did;
    private String dvcnm;//设备名称
    // 在线状态  1 在线
    private String isonline;
    // 开关 1 开
    private String ison;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDvcnm() {
        return dvcnm;
    }

    public void setDvcnm(String dvcnm) {
        this.dvcnm = dvcnm;
    }

    public String getIsonline() {
        return isonline;
    }

    public void setIsonline(String isonline) {
        this.isonline = isonline;
    }

    public String getIson() {
        return ison;
    }

    public void setIson(String ison) {
        this.ison = ison;
    }
}
