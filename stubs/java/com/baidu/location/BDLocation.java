/* Stand-in for the Baidu location SDK's BDLocation: one location result (type, coordinates, address). */
package com.baidu.location;

/**
 * Holds one location result that only code in this package, such as LocationClient, can fill,
 * because the constructor and both setters are package-private.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType;
    // 定位失败时 SDK 返回的经纬度为 4.9E-324
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String addrStr;
    private String province;
    private String city;
    private String district;

    BDLocation(int locType) {
        this.locType = locType;
    }

    void setLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    void setAddress(String addrStr, String province, String city, String district) {
        this.addrStr = addrStr;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
