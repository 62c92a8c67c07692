package com.amap.api.services.core;

import com.amap.api.Places;

/**
 * Stand-in for AMap search's place (com.amap.api:search; AMap's servers can't be reached here):
 * one place of the stand-in's list, with its distance from the search's centre (-1 without one).
 * What the list doesn't hold (direction, e-mail, parking, website) is "".
 */
public class PoiItem {
    private final Places.Place place;
    private final int distance;

    public PoiItem(Places.Place place, int distance) {
        this.place = place;
        this.distance = distance;
    }

    public String getTitle() {
        return place.title;
    }

    public String getSnippet() {
        return place.snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(place.latitude, place.longitude);
    }

    public String getTypeDes() {
        return place.typeDes;
    }

    public String getProvinceName() {
        return place.province;
    }

    public String getCityName() {
        return place.city;
    }

    public String getCityCode() {
        return place.cityCode;
    }

    public String getAdName() {
        return place.district;
    }

    public String getAdCode() {
        return place.adCode;
    }

    public String getBusinessArea() {
        return place.businessArea;
    }

    public int getDistance() {
        return distance;
    }

    public String getDirection() {
        return "";
    }

    public String getEmail() {
        return "";
    }

    public String getParkingType() {
        return "";
    }

    public String getWebsite() {
        return "";
    }
}
