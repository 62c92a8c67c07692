package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.Places;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for AMap's place search (com.amap.api:search; AMap's servers can't be reached here):
 * searches the stand-in's place list by keyword, type, city and distance from a centre, and
 * answers on the main thread, as the SDK does.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** What to search: a keyword (title or address), a type ("商务住宅" matches its subtypes) and a city. */
    public static class Query {
        private final String keyword, ctgr, city;
        private int pageSize = 20, pageNum;
        private boolean cityLimit;

        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword;
            this.ctgr = ctgr;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    /** A circle around a centre, its radius in metres; results sorted by distance if asked. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = isDistanceSort;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Nothing is sent anywhere: the place list is searched here, at the call, and the code is
     * always 1000, while AMap's search can fail and report another code.
     */
    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(query, search());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() {
        List<PoiItem> found = new ArrayList<>();
        for (Places.Place place : Places.PLACES) {
            boolean keywordMatches = query.keyword == null || query.keyword.isEmpty()
                    || place.title.contains(query.keyword) || place.snippet.contains(query.keyword);
            // Only a prefix of a type name matches here; AMap's query also takes type codes and
            // several types joined by "|".
            boolean typeMatches = query.ctgr == null || query.ctgr.isEmpty() || place.typeDes.startsWith(query.ctgr);
            boolean cityMatches = !query.cityLimit || place.inCity(query.city);
            int distance = bound == null ? -1 : place.distanceTo(bound.center.getLatitude(), bound.center.getLongitude());
            boolean near = bound == null || distance <= bound.radius;
            if (keywordMatches && typeMatches && cityMatches && near) {
                found.add(new PoiItem(place, distance));
            }
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Integer.compare(a.getDistance(), b.getDistance());
                }
            });
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        return new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize)));
    }
}
