/*
 * Holds one location record, built from a JSON object by the second constructor: id, name, serial,
 * group id, coordinates, MAC, QR text, signal strength, on/off state, point_power and update time.
 * PointList creates one Point per element of its "Msg" array when Code is 1. Coordinates and the
 * date stay strings as received, while the numeric fields are read as long.
 */
package com.selribex.srt.model;

import org.json.JSONObject;

public class Point {
    private long point_id; // 位置ID
    private String point_cn; // 位置名称
    private String point_sn; // 序列号
    private long area_id; // 组ID
    /**
     * Longitude and latitude are kept as strings, so callers must parse them before any
     * arithmetic; Points reads the same-named keys as doubles instead.
     */
    private String point_lon; // 经度
    private String point_lat; // 纬度
    private String point_mac; // MAC地址
    private String point_qr; // 二维码
    /**
     * Read with getLong, so a fractional JSON number is truncated toward zero.
     */
    private long point_rssi; // 场强
    private long onoff_id; // 状态
    private long point_power; // 电池电压
    private String point_rdate; // 更新时间

    public long getPoint_id() {
        return point_id;
    }

    public void setPoint_id(long point_id) {
        this.point_id = point_id;
    }

    public String getPoint_cn() {
        return point_cn;
    }

    public void setPoint_cn(String point_cn) {
        this.point_cn = point_cn;
    }

    public String getPoint_sn() {
        return point_sn;
    }

    public void setPoint_sn(String point_sn) {
        this.point_sn = point_sn;
    }

    public long getArea_id() {
        return area_id;
    }

    public void setArea_id(long area_id) {
        this.area_id = area_id;
    }

    public String getPoint_lon() {
        return point_lon;
    }

    public void setPoint_lon(String point_lon) {
        this.point_lon = point_lon;
    }

    public String getPoint_lat() {
        return point_lat;
    }

    public void setPoint_lat(String point_lat) {
        this.point_lat = point_lat;
    }

    public String getPoint_mac() {
        return point_mac;
    }

    public void setPoint_mac(String point_mac) {
        this.point_mac = point_mac;
    }

    public String getPoint_qr() {
        return point_qr;
    }

    public void setPoint_qr(String point_qr) {
        this.point_qr = point_qr;
    }

    public long getPoint_rssi() {
        return point_rssi;
    }

    public void setPoint_rssi(long point_rssi) {
        this.point_rssi = point_rssi;
    }

    public long getOnoff_id() {
        return onoff_id;
    }

    public void setOnoff_id(long onoff_id) {
        this.onoff_id = onoff_id;
    }

    public long getPoint_power() {
        return point_power;
    }

    public void setPoint_power(long point_power) {
        this.point_power = point_power;
    }

    public String getPoint_rdate() {
        return point_rdate;
    }

    public void setPoint_rdate(String point_rdate) {
        this.point_rdate = point_rdate;
    }

    public Point() {
    }

    /**
     * Fields are assigned in key order, and the first missing or non-numeric key ends parsing. The
     * catch discards the error, so a Point can come back with only a prefix of its fields set: for
     * example, no "point_mac" leaves point_mac, point_qr, rssi, onoff_id, power and rdate at null
     * or 0.
     */
    public Point(String content) {
        try {
            JSONObject json = new JSONObject(content);
            this.point_id = json.getLong("point_id");
            this.point_cn = json.getString("point_cn");
            this.point_sn = json.getString("point_sn");
            this.area_id = json.getLong("area_id");
            this.point_lon = json.getString("point_lon");
            this.point_lat = json.getString("point_lat");
            this.point_mac = json.getString("point_mac");
            this.point_qr = json.getString("point_qr");
            this.point_rssi = json.getLong("point_rssi");
            this.onoff_id = json.getLong("onoff_id");
            this.point_power = json.getLong("point_power");
            this.point_rdate = json.getString("point_rdate");
        } catch (Exception ex) {
            ex.toString();
        }
    }
}
