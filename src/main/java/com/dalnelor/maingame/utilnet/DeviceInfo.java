/*
 * Plain holder for three device strings, each empty until assigned.
 */
package com.dalnelor.maingame.utilnet;

/**
 * 设备信息，随SDK请求的公共参数发送（imei、deviceinfo、userua）。
 */
public class DeviceInfo {
    public String imei = "";
    public String deviceInfo = "";
    public String userUa = "";
}
