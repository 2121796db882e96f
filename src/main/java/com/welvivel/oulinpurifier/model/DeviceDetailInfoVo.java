/*
 * Carries descriptive data about one device: brand, category, model, version, network protocol,
 * MAC and ownership. Each field is stored exactly as given through a plain getter and setter pair.
 * Nothing is derived, validated or cross-checked between fields.
 */
package com.welvivel.oulinpurifier.model;

import java.io.Serializable;

/**
 * Implements Serializable with the default serialized form, so changing any field's name or type
 * changes that form.
 */
public class DeviceDetailInfoVo implements Serializable {
    private String bnm;//品牌名称
    private String owner;
    private String cate;//分类
    private String cnm;//分类名称
    private String dvcnm;
    /**
     * This is the only primitive field. When it is never set it reads as 0, while every String
     * field reads as null, so an unset pid cannot be told apart from a real 0.
     */
    private int pid;
    private String type;//设备型号
    private String supposetel;
    private String version;//版本
    /**
     * A single string field covers both meanings in the trailing note; no separate field or check
     * distinguishes them.
     */
    private String did;//设备类型ID 设备版本ID
    private String netprotocol;//空净网络协议
    /**
     * Stored as given, with no check on format, case or separators.
     */
    private String mac;

    public String getBnm() {
        return bnm;
    }

    public void setBnm(String bnm) {
        this.bnm = bnm;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getCnm() {
        return cnm;
    }

    public void setCnm(String cnm) {
        this.cnm = cnm;
    }

    public String getDvcnm() {
        return dvcnm;
    }

    public void setDvcnm(String dvcnm) {
        this.dvcnm = dvcnm;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSupposetel() {
        return supposetel;
    }

    public void setSupposetel(String supposetel) {
        this.supposetel = supposetel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getNetprotocol() {
        return netprotocol;
    }

    public void setNetprotocol(String netprotocol) {
        this.netprotocol = netprotocol;
    }

    public String getMac() {
        // Returned unchanged, so comparisons with another MAC depend on both sides using the same
        // text format.
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
