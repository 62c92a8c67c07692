/*
 * Shows one point on an AMap view: the intent's latitude and longitude, with a marker and an
 * address line both taken from geogPosition. A missing coordinate defaults to 0. The map is
 * centred at zoom 16. The MapView needs every lifecycle call forwarded, so onCreate, onResume,
 * onPause, onSaveInstanceState and onDestroy each pass theirs on after calling super.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

/**
 * 在地图上显示用印位置（latitude、longitude、geogPosition）
 */
public class ShowLocationActivity extends TitleBarActivity {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);
        setTitleBarText("用印位置");

        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        String geogPosition = getIntent().getStringExtra("geogPosition");
        ((TextView) findViewById(R.id.tv_show_location_address)).setText(geogPosition);

        mapView = findViewById(R.id.map_show_location);
        // The MapView must receive onCreate before getMap is used and the camera or markers are
        // set.
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();
        LatLng latLng = new LatLng(latitude, longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        aMap.addMarker(new MarkerOptions().position(latLng).title(geogPosition));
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
