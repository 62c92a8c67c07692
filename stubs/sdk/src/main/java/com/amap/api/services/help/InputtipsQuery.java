package com.amap.api.services.help;

/** Stand-in for AMap search's input tip query (com.amap.api:search; AMap's servers can't be reached here). */
public class InputtipsQuery {
    final String keyword, city;
    boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}
