/*
 * Lets the user pick a place and returns it to the caller. Each map tap, and the starting point
 * read from the "lat" and "lon" extras, goes through choosePoint. That moves the single marker and
 * starts an asynchronous POI search within 1000 m, and onPoiSearched fills the list with the
 * results. Tapping a row, or getting a row back from SearchTextAddressActivity, goes through
 * backWith, which returns latitude, longitude and title and closes the screen. query always holds
 * the latest search, so results for an earlier point are discarded.
 */
package cn.jaltevex.smartSealForHS10.activity.amap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.TitleBarActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a place: a point tapped on the map lists the places around it, or a keyword search
 * (SearchTextAddressActivity) finds one; the chosen place goes back as "latitude", "longitude"
 * and "addressName". The intent supplies the starting point ("lat", "lon") and "cityCode".
 */
public class ShareLocActivity extends TitleBarActivity implements PoiSearch.OnPoiSearchListener {

    /**
     * Request code that onActivityResult matches to recognise the keyword-search reply.
     */
    private static final int SEARCH_TEXT_ADDRESS = 1;

    private MapView mapView;
    private AMap aMap;
    private Marker marker;
    /**
     * Centre of the latest search. It is set in onCreate before any click can happen, which the
     * search button relies on when it passes the point on.
     */
    private LatLonPoint point;
    private String cityCode;
    private PoiSearch.Query query;
    private ArrayList<AddressSearchTextEntity> mDatas = new ArrayList<>();
    private RvAddressSearchTextAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_loc);
        setTitleBarText("选择位置");
        setTitleBarRight("搜索");
        setTitleBarRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchTextAddressActivity.class);
                // The keyword search receives the current point as a LatLng under "point" and the
                // city code under "city".
                intent.putExtra("point", new LatLng(point.getLatitude(), point.getLongitude()));
                intent.putExtra("city", cityCode);
                startActivityForResult(intent, SEARCH_TEXT_ADDRESS);
            }
        });
        cityCode = getIntent().getStringExtra("cityCode");
        RecyclerView rvList = findViewById(R.id.rv_share_loc_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RvAddressSearchTextAdapter(this, mDatas);
        rvList.setAdapter(adapter);
        adapter.setOnItemClickLitener(new RvAddressSearchTextAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                backWith(mDatas.get(position));
            }
        });
        mapView = findViewById(R.id.map_share_loc);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                choosePoint(latLng);
            }
        });
        // A missing "lat" or "lon" extra defaults to 0.
        choosePoint(new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0)));
    }

    /**
     * Marks the point on the map and searches the places within 1000 m of it.
     */
    private void choosePoint(LatLng latLng) {
        point = new LatLonPoint(latLng.latitude, latLng.longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        // Only one marker ever exists. It is created on the first call and moved on later calls.
        if (marker == null) {
            marker = aMap.addMarker(new MarkerOptions().position(latLng));
        } else {
            marker.setPosition(latLng);
        }
        // The search has an empty keyword, a fixed type string and the city code, and asks for the
        // first page of up to 20 results. A new Query object is made on every call, which the
        // result check depends on.
        query = new PoiSearch.Query("", "商务住宅", cityCode);
        query.setPageSize(20);
        query.setPageNum(0);
        try {
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // Limits the search to a circle of 1000 m around point.
            poiSearch.setBound(new PoiSearch.SearchBound(point, 1000, true));
            poiSearch.searchPOIAsyn();
        } catch (AMapException e) {
            ToastUtil.show(this, e.getErrorMessage());
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // On a failed search the result code is shown in a toast and the list is left unchanged.
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            ToastUtil.showerror(this, rCode);
            return;
        }
        // A reply to an earlier point is dropped.
        if (poiResult == null || !query.equals(poiResult.getQuery())) {
            return;
        }
        // The rows are replaced, not added to, and the first result is marked as chosen. An empty
        // result leaves the list empty.
        mDatas.clear();
        List<PoiItem> poiItems = poiResult.getPois();
        for (int i = 0; i < poiItems.size(); i++) {
            PoiItem poiItem = poiItems.get(i);
            mDatas.add(new AddressSearchTextEntity(poiItem.getTitle(), poiItem.getSnippet(), i == 0, poiItem.getLatLonPoint()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply that carries data is used. Any other reply leaves this screen open.
        if (requestCode == SEARCH_TEXT_ADDRESS && resultCode == Activity.RESULT_OK && data != null) {
            AddressSearchTextEntity entity = data.getParcelableExtra("backEntity");
            backWith(entity);
        }
    }

    /**
     * The result always carries the entity's point as latitude and longitude and its title as
     * addressName.
     */
    private void backWith(AddressSearchTextEntity entity) {
        Intent intent = new Intent();
        intent.putExtra("latitude", entity.getLatLonPoint().getLatitude());
        intent.putExtra("longitude", entity.getLatLonPoint().getLongitude());
        intent.putExtra("addressName", entity.getTitle());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
