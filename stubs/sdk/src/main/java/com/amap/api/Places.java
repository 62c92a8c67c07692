package com.amap.api;

import java.util.Arrays;
import java.util.List;

/**
 * Not a class of AMap's SDKs: the small place list that the stand-ins of AMap location and search
 * answer from (AMap's servers can't be reached here). The location fix is always FIX; the searches
 * look through PLACES.
 */
public final class Places {

    /** One place: name, address, point, type and administrative area. */
    public static final class Place {
        public final String title, snippet, typeDes, province, city, cityCode, district, adCode, businessArea;
        public final double latitude, longitude;

        Place(String title, String snippet, double latitude, double longitude, String typeDes, String province,
              String city, String cityCode, String district, String adCode, String businessArea) {
            this.title = title;
            this.snippet = snippet;
            this.latitude = latitude;
            this.longitude = longitude;
            this.typeDes = typeDes;
            this.province = province;
            this.city = city;
            this.cityCode = cityCode;
            this.district = district;
            this.adCode = adCode;
            this.businessArea = businessArea;
        }

        /** Whether the place lies in the city given by its code or its name ("" or null: anywhere). */
        public boolean inCity(String cityOrCode) {
            return cityOrCode == null || cityOrCode.isEmpty() || cityOrCode.equals(cityCode) || cityOrCode.equals(city);
        }

        /** Distance in metres to a point (great circle). */
        public int distanceTo(double lat, double lon) {
            double p1 = Math.toRadians(latitude), p2 = Math.toRadians(lat);
            double dp = p2 - p1, dl = Math.toRadians(lon - longitude);
            double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        }
    }

    private static final String OFFICE = "商务住宅;楼宇;商务写字楼";

    /** Where the device is: the fix of every location request. */
    public static final Place FIX = new Place("长安街大楼", "东长安街1号", 39.908800, 116.397500, OFFICE,
            "北京市", "北京市", "010", "东城区", "110101", "东长安街");

    public static final List<Place> PLACES = Arrays.asList(
            FIX,
            new Place("王府井写字楼", "王府井大街18号", 39.912800, 116.403500, OFFICE, "北京市", "北京市", "010", "东城区", "110101", "王府井"),
            new Place("前门商务中心", "前门大街66号", 39.902800, 116.397500, OFFICE, "北京市", "北京市", "010", "东城区", "110101", "前门"),
            new Place("建国门公寓", "建国门内大街8号", 39.908800, 116.422500, "商务住宅;住宅区;住宅小区", "北京市", "北京市", "010", "东城区", "110101", "建国门"),
            new Place("建国门写字楼", "建国门内大街9号", 39.907800, 116.425500, OFFICE, "北京市", "北京市", "010", "东城区", "110101", "建国门"),
            new Place("西单商务楼", "西长安街120号", 39.908800, 116.377500, OFFICE, "北京市", "北京市", "010", "西城区", "110102", "西单"),
            new Place("望京科技园", "望京街10号", 39.996000, 116.471000, OFFICE, "北京市", "北京市", "010", "朝阳区", "110105", "望京"),
            new Place("陆家嘴商务大厦", "陆家嘴环路1000号", 31.238000, 121.502000, OFFICE, "上海市", "上海市", "021", "浦东新区", "310115", "陆家嘴"));

    private Places() {
    }
}
