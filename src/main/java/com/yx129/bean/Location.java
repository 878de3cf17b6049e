/*
 * A plain mutable holder for a located detail address, province and city. All three strings start
 * as null and are filled only through their setters.
 */
package com.yx129.bean;

/**
 * 定位信息
 */
public class Location {

    private String detailAdr;

    private String province;

    private String city;

    public String getDetailAdr() {
        return detailAdr;
    }

    public void setDetailAdr(String detailAdr) {
        this.detailAdr = detailAdr;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
