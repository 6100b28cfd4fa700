/*
 * Builds the picker's list from extras or the bundled defaults and groups the cities by initial
 * into sorted sections. The same initials feed both the adapter and the side index. When a located
 * row is wanted, it starts a single location fix, or asks for permission first. The fix fills the
 * located row's coordinates and, unless the page names the city, the nearest listed city. The fix
 * is then broadcast to the plugin, and tapping a row returns it once it is usable.
 */
package com.mpaas.nebula.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5plugin.LocationUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.mpaas.nebula.plugin.MPChooseCityPlugin;
import com.prilarel.minigame.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The city picker that MPChooseCityPlugin starts for getCities: the located city, the hot cities and
 * the cities under their initials, with a BladeView index. The picked City is returned as "data".
 * Extras: showLocatedCity, showHotCities, hotCities and cities (JSON arrays of City; res/raw/cities
 * when absent), setLocatedCity (the page names the located city through setLocatedCity, else the
 * nearest listed city is taken).
 */
public class CitySelectActivity extends Activity {
    public static final String ACTION_SET_LOCATED_CITY = "com.mpaas.internal.setLocatedCity";

    /**
     * Null unless showLocatedCity is set. The adapter shows this same object, so it is changed in
     * place and redrawn with notifyDataSetChanged.
     */
    public City locatedCity;
    /** Whether the located row names a city yet (the nearest listed one, or the page's). */
    public boolean locatedCityNamed;
    public List<City> cities;
    public CityDataAdapter adapter;
    public ListView listView;
    /**
     * Stays null until locate runs, so onDestroy only stops a client that was started.
     */
    public AMapLocationClient locationClient;

    /**
     * Lets the page name the located city. Name and adcode are overwritten in place, and the row
     * becomes selectable.
     */
    public BroadcastReceiver setLocatedCityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            locatedCity.name = intent.getStringExtra(MPChooseCityPlugin.LOCATED_CITY_NAME);
            locatedCity.adcode = intent.getStringExtra(MPChooseCityPlugin.LOCATED_CITY_AD_CODE);
            locatedCityNamed = true;
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Scanner in = new Scanner(getResources().openRawResource(R.raw.cities), "UTF-8");
        // The \A delimiter makes the whole raw file one token. The defaults are parsed even when
        // both extras are given.
        JSONObject defaults = JSON.parseObject(in.useDelimiter("\\A").next());
        in.close();
        cities = City.parse(intent.hasExtra("cities") ? intent.getStringExtra("cities") : defaults.getString("cities"));
        List<City> hotCities = null;
        if (intent.getBooleanExtra("showHotCities", true)) {
            hotCities = City.parse(intent.hasExtra("hotCities") ? intent.getStringExtra("hotCities") : defaults.getString("hotCities"));
        }
        List<String> initials = new ArrayList<>();
        // This extra defaults to off, while showHotCities defaults to on.
        if (intent.getBooleanExtra("showLocatedCity", false)) {
            locatedCity = new City(getString(R.string.city_locating), null, null, null, null);
            initials.add("当前");
        }
        if (hotCities != null) {
            initials.add("热门");
        }
        // A TreeMap keeps the initials sorted. "#" (0x23) sorts before "A", so cities with no
        // Latin initial come first, after the current and hot sections.
        Map<String, List<City>> byInitial = new TreeMap<>();
        for (City city : cities) {
            if (!byInitial.containsKey(city.initial())) {
                byInitial.put(city.initial(), new ArrayList<City>());
            }
            byInitial.get(city.initial()).add(city);
        }
        initials.addAll(byInitial.keySet());

        adapter = new CityDataAdapter(this, locatedCity, hotCities, initials, byInitial);
        // Fits four hot cities per row; a 1080 px wide screen gives 270 px cells.
        adapter.setHotCityCellWidth(getResources().getDisplayMetrics().widthPixels / 4);
        adapter.setOnCitySelectedListener(new CityDataAdapter.OnCitySelectedListener() {
            @Override
            public void onCitySelected(City city) {
                // Taps on the located row do nothing while it still shows the locating or failed
                // text.
                if (city == locatedCity && !locatedCityNamed) {
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("data", city));
                finish();
            }
        });
        listView = new ListView(this);
        listView.setAdapter(adapter);
        BladeView bladeView = new BladeView(this);
        // The index letters match the section list given to the adapter, so a tapped letter maps
        // to a section position.
        bladeView.setLetters(initials.toArray(new String[0]));
        bladeView.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                listView.setSelection(adapter.getPositionFromSection(s));
            }
        });
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        root.addView(listView);
        // 40 dp in pixels; at density 3 this is 120 px.
        int bladeWidth = (int) (40 * getResources().getDisplayMetrics().density);
        root.addView(bladeView, new FrameLayout.LayoutParams(bladeWidth, FrameLayout.LayoutParams.MATCH_PARENT, android.view.Gravity.END));
        setContentView(root);

        // Location is only asked for when there is a located row to fill.
        if (locatedCity != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(setLocatedCityReceiver, new IntentFilter(ACTION_SET_LOCATED_CITY));
            if (LocationUtil.checkPermissions(this)) {
                locate();
            } else {
                LocationUtil.requestPermissions(this);
            }
        }
    }

    private void locate() {
        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // A single fix is enough, so the listener fires once.
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                locatedCity.longitude = location.getLongitude();
                locatedCity.latitude = location.getLatitude();
                // When the page will name the city through the broadcast, only the coordinates are
                // filled here.
                if (!getIntent().getBooleanExtra("setLocatedCity", false)) {
                    City nearest = nearest(location);
                    if (nearest != null) {
                        locatedCity.name = nearest.name;
                        locatedCity.adcode = nearest.adcode;
                        locatedCityNamed = true;
                    }
                }
                adapter.notifyDataSetChanged();
                // Each report carries a fresh random id along with the coordinates of the fix.
                LocalBroadcastManager.getInstance(CitySelectActivity.this).sendBroadcast(new Intent(MPChooseCityPlugin.ACTION_LOCATION_COMPLETE)
                        .putExtra("id", UUID.randomUUID().toString())
                        .putExtra("longitude", location.getLongitude())
                        .putExtra("latitude", location.getLatitude()));
            }
        });
        locationClient.startLocation();
    }

    /** The listed city with coordinates nearest to the location, or null. */
    private City nearest(Location location) {
        City nearest = null;
        float best = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (City city : cities) {
            if (city.latitude == null || city.longitude == null) {
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), city.latitude, city.longitude, distance);
            // distanceBetween writes metres into distance[0]. The strict comparison keeps the
            // first of equally near cities, and cities without coordinates are skipped.
            if (distance[0] < best) {
                best = distance[0];
                nearest = city;
            }
        }
        return nearest;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is acted on. If permission is still missing, the row shows the
        // failure text and stays unselectable.
        if (requestCode == 0) {
            if (LocationUtil.checkPermissions(this)) {
                locate();
            } else {
                locatedCity.name = getString(R.string.city_locate_failed);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(setLocatedCityReceiver);
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }
}
