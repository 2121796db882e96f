/*
 * Holds one reading of a device's live status: total flow, power, state, five filter-remaining
 * values, online flag, category, wash flag and outlet TDS. Each field has only a getter and
 * setter, with no derived values or range checks. The numeric readings are primitive ints, and the
 * online flag, category and TDS are Strings.
 */
package com.welvivel.oulinpurifier.model;

import java.io.Serializable;

/**
 * Implements Serializable with the default form, so field renames or type changes alter that form.
 */
public class DeviceInfoVo implements Serializable {

    /**
     * The int fields default to 0 when never set, so a missing reading and a real zero look the
     * same to callers.
     */
    private int flowSum;
    private int power;
    private int state;
    /**
     * The five filter values are separate fields rather than an array, so code that loops over
     * filters has to call each numbered getter.
     */
    private int filter1Remained;
    private int filter2Remained;
    private int filter3Remained;
    private int filter4Remained;
    private int filter5Remained;
    // 在线状态  1 在线
    private String isonline;
    //分类
    private String cate;
    //清洗
    private int wash;
    //出水TDS
    private String outTDS;

    public int getFlowSum() {
        return flowSum;
    }

    public void setFlowSum(int flowSum) {
        this.flowSum = flowSum;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public int getWash() {
        return wash;
    }

    public void setWash(int wash) {
        this.wash = wash;
    }

    public int getFilter5Remained() {
        return filter5Remained;
    }

    public void setFilter5Remained(int filter5Remained) {
        this.filter5Remained = filter5Remained;
    }

    public String getIsonline() {
        return isonline;
    }

    public void setIsonline(String isonline) {
        this.isonline = isonline;
    }

    public int getFilter2Remained() {
        return filter2Remained;
    }

    public void setFilter2Remained(int filter2Remained) {
        this.filter2Remained = filter2Remained;
    }

    public int getFilter1Remained() {
        return filter1Remained;
    }

    public void setFilter1Remained(int filter1Remained) {
        this.filter1Remained = filter1Remained;
    }

    public int getFilter4Remained() {
        return filter4Remained;
    }

    public void setFilter4Remained(int filter4Remained) {
        this.filter4Remained = filter4Remained;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }


    public int getFilter3Remained() {
        return filter3Remained;
    }

    public void setFilter3Remained(int filter3Remained) {
        this.filter3Remained = filter3Remained;
    }

    public String getOutTDS() {
        return outTDS;
    }

    public void setOutTDS(String outTDS) {
        this.outTDS = outTDS;
    }


}
