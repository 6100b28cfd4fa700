/*
 * Shows a map and a paged list of nearby points of interest so the user can pick a location and
 * return it to the caller. Once location permission is confirmed, a one-shot location fix fills
 * the shared PoiSearchParam coordinates. The map is then attached on the main thread and a
 * PoiSearchAsyncTask fetches the first page. Scrolling to the footer loads further pages, and each
 * finished camera move after the first two moves the marker, resets the paging state and restarts
 * the search. PoiSearchParam holds the state read and written by the adapter, the listeners and
 * the background task.
 */
package com.alipay.mobile.h5plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.mobile.antui.basic.AUTitleBar;
import com.alipay.mobile.apmap.AdapterAMap;
import com.alipay.mobile.apmap.AdapterCameraUpdateFactory;
import com.alipay.mobile.apmap.AdapterMapView;
import com.alipay.mobile.apmap.model.AdapterBitmapDescriptorFactory;
import com.alipay.mobile.apmap.model.AdapterCameraPosition;
import com.alipay.mobile.apmap.model.AdapterLatLng;
import com.alipay.mobile.apmap.model.AdapterMarker;
import com.alipay.mobile.apmap.model.AdapterMarkerOptions;
import com.alipay.mobile.apmap.model.AdapterMyLocationStyle;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.base.commonbiz.fatbundle.api.R;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置界面，包括地图和周边POI列表
 *
 */
public class H5ChooseLocationActivity extends BaseFragmentActivity implements AdapterAMap.OnAdapterCameraChangeListener {

    public static final String TAG = "H5ChooseLocation";
    public ListView listView;
    public BaseAdapter listAdapter;
    public View footerView;
    public AdapterMapView mapView;
    public AdapterMarker marker;
    /**
     * Counts camera-finish events ignored so far; onCameraChangeFinish handles events only once
     * this reaches 2.
     */
    public int skipCameraChangeCount = 0;
    public PoiSearchParam poiSearchParam = new PoiSearchParam();
    /**
     * The most recent search, replaced for each new page or camera move and cancelled on a camera
     * move and in onDestroy.
     */
    public PoiSearchAsyncTask currentSearchTask;
    public AMapLocationClient locationClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooselocation);


        // Backed directly by poiSearchParam.poiItems, so every change to that list must be
        // followed by notifyDataSetChanged on the main thread; getItem returns null, so code reads
        // items from poiItems by position instead.
        listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return poiSearchParam.poiItems.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are inflated once and then recycled, with both text views cached in a
                // ViewHolder tag so later binds skip the lookups.
                if (convertView == null) {

                    convertView = LayoutInflater.from(H5ChooseLocationActivity.this).inflate(R.layout.item_poi, null);

                    TextView titleText = convertView.findViewById(R.id.title);
                    TextView snippetText = convertView.findViewById(R.id.snippet);

                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.title = titleText;
                    viewHolder.snippet = snippetText;
                    convertView.setTag(viewHolder);
                }

                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                PoiItem poi = poiSearchParam.poiItems.get(position);
                viewHolder.title.setText(poi.getTitle());
                viewHolder.snippet.setText(poi.getSnippet());

                // Re-checks the remembered selection when its row is bound, so position 0 shows as
                // checked after the first page arrives or after a reset.
                if (position == poiSearchParam.selectionPosition) {
                    listView.setItemChecked(position, true);
                }

                return convertView;
            }
        };

        // The footer is the loading row; it is added non-selectable after the items, so it sits at
        // adapter position poiItems.size(), which the scroll listener uses to detect it.
        footerView = LayoutInflater.from(this).inflate(R.layout.item_footer, null);
        listView = findViewById(R.id.pois);
        listView.setAdapter(listAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembers the choice for the title-bar button and moves only the marker, not the
                // camera, so a tap does not restart the search.
                listView.setItemChecked(position, true);
                poiSearchParam.selectionPosition = position;

                PoiItem selectedPoi = poiSearchParam.poiItems.get(position);
                if (selectedPoi != null) {
                    marker.setPosition(new AdapterLatLng(selectedPoi.getLatLonPoint().getLatitude(), selectedPoi.getLatLonPoint().getLongitude()));
                }

            }
        });


        listView.addFooterView(footerView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A visible footer's position equals the item count: with 10 items loaded the
                // footer is at 10, and seeing it fetches page nextSearchPageNo. Once the footer is
                // removed, the last position is at most size - 1, so this check never passes.
                if (!poiSearchParam.isLoadingData && view.getLastVisiblePosition() == poiSearchParam.poiItems.size()) {

                    // A task still pending or running is left alone, so repeated scroll callbacks
                    // start at most one search at a time.
                    if (currentSearchTask == null || currentSearchTask.getStatus() == AsyncTask.Status.FINISHED) {
                        currentSearchTask = new PoiSearchAsyncTask(H5ChooseLocationActivity.this);
                        currentSearchTask.execute();
                    }

                }
            }
        });

        // The map view gets the saved state now but is attached to the layout only in addMap,
        // after the first location fix.
        mapView = new AdapterMapView(this);
        mapView.onCreate(savedInstanceState);

        // Without permission, map setup and searching wait for onRequestPermissionsResult.
        if (LocationUtil.checkPermissions(this)) {
            requestLocationAndLaunchMap();
        } else {
            LocationUtil.requestPermissions(this);
        }

        AUTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setRightButtonText("选择");
        titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    PoiItem selectedPoi = null;
                    // With an empty list nothing is picked; otherwise selectionPosition is 0
                    // unless a row was tapped since the last reset.
                    if (!poiSearchParam.poiItems.isEmpty()) {
                        selectedPoi = poiSearchParam.poiItems.get(poiSearchParam.selectionPosition);
                    }

                    // Both branches report RESULT_OK, so the caller tells a pick from no pick only
                    // by the boolean success extra.
                    if (selectedPoi != null) {
                        Intent data = new Intent();
                        data.putExtra("longitude", selectedPoi.getLatLonPoint().getLongitude());
                        data.putExtra("latitude", selectedPoi.getLatLonPoint().getLatitude());
                        data.putExtra("address", selectedPoi.getSnippet());
                        data.putExtra("name", selectedPoi.getTitle());
                        data.putExtra("poiId", selectedPoi.getPoiId());


                        data.putExtra("success", true);
                        setResult(Activity.RESULT_OK, data);
                    } else {
                        Intent data = new Intent();
                        data.putExtra("success", false);
                        setResult(Activity.RESULT_OK, data);
                    }

                    finish();
                }
            }
        });

    }

    private void requestLocationAndLaunchMap() {
        // 定位
        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption clientOption = new AMapLocationClientOption();
        // One-shot mode: the listener below runs map setup and the first search from that single
        // fix.
        clientOption.setOnceLocation(true);
        locationClient.setLocationOption(clientOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {

                poiSearchParam.longitude = aMapLocation.getLongitude();
                poiSearchParam.latitude = aMapLocation.getLatitude();

                // Map setup and AsyncTask.execute work with views and must run on the main thread,
                // so they are posted there.
                H5Utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {

                        addMap();

                        currentSearchTask = new PoiSearchAsyncTask(H5ChooseLocationActivity.this);
                        currentSearchTask.execute();
                    }
                });

            }
        });

        locationClient.startLocation();
    }

    private void addMap() {
        try {
            // The whole setup sits in a catch of Throwable, so a map failure is logged rather than
            // closing the screen, and the list still loads from the search.
            FrameLayout lay = findViewById(R.id.map_container);
            lay.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            AdapterMyLocationStyle myLocationStyle = new AdapterMyLocationStyle();//初始化定位蓝点样式类myLocationStyle.
            // Transparent fill and stroke hide the accuracy circle while the location dot itself
            // stays shown.
            myLocationStyle.radiusFillColor(android.graphics.Color.TRANSPARENT);
            myLocationStyle.strokeColor(android.graphics.Color.TRANSPARENT);


            AdapterAMap aMap = mapView.getMap();
            aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
            aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

            aMap.getUiSettings().setZoomControlsEnabled(false);

            double longitude = poiSearchParam.longitude;
            double latitude = poiSearchParam.latitude;

            // Centres on the located point at zoom 17 with tilt and bearing 0, and only then
            // registers for camera events.
            aMap.moveCamera(AdapterCameraUpdateFactory.newCameraPosition(new AdapterCameraPosition(new AdapterLatLng(latitude, longitude), 17, 0, 0)));
            aMap.setOnCameraChangeListener(this);


            // The marker starts on the located point and later follows list taps and camera moves.
            marker = aMap.addMarker(new AdapterMarkerOptions().position(new AdapterLatLng(latitude, longitude)).icon(AdapterBitmapDescriptorFactory.fromResource(R.drawable.marker)));
        } catch (Throwable e) {
            H5Log.e(TAG, "open H5MapActivity fail", e);
        }
    }

    @Override
    public void onCameraChange(AdapterCameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(AdapterCameraPosition cameraPosition) {

        // The first two finish events are dropped: counts 0 and 1 return early, and the third
        // event is the first one handled, so the search started by the location callback is not
        // reset by them.
        if (skipCameraChangeCount < 2) {
            skipCameraChangeCount++;
            return;
        }

        H5Log.e(TAG, "onCameraChangeFinish " + cameraPosition.target);

        marker.setPosition(cameraPosition.target);

        poiSearchParam.longitude = cameraPosition.target.getLongitude();
        poiSearchParam.latitude = cameraPosition.target.getLatitude();
        // Reset clears items, rewinds to page 1 and sets isLoadingData, so the list empties at
        // once and scrolling cannot start a page while the new first page loads.
        poiSearchParam.reset();
        listAdapter.notifyDataSetChanged();


        // Cancelling the old task keeps its late result from being appended to the freshly reset
        // list.
        if (currentSearchTask != null) {
            currentSearchTask.cancel(true);
        }

        currentSearchTask = new PoiSearchAsyncTask(this);
        currentSearchTask.execute();

        // The previous search's last page may have removed the footer; it is restored so the new
        // results can page again.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView, null, false);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops pending search and location work and releases the map view when the screen goes
        // away.
        if (currentSearchTask != null) {
            currentSearchTask.cancel(true);
        }

        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }

        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * The map view needs the activity lifecycle forwarded, here and in onPause,
     * onSaveInstanceState and onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 0 is handled; if permission is still missing the screen closes, since
        // nothing can be shown without a location.
        if (requestCode == 0) {
            if (LocationUtil.checkPermissions(this)) {
                requestLocationAndLaunchMap();
            } else {
                finish();
            }
        }
    }

    public static class ViewHolder {
        public TextView title;
        public TextView snippet;

        private ViewHolder() {
        }
    }

    /**
     * Paging state shared by the UI thread and the search task; reset restores the initial values
     * but keeps the same poiItems list object, which the adapter reads.
     */
    public static class PoiSearchParam {

        public int selectionPosition = 0;

        /**
         * Starts true so scrolling cannot start a page before the first search returns; a null or
         * cancelled result leaves it true, so only a camera move restarts loading.
         */
        public boolean isLoadingData = true;

        /**
         * 1-based page to request next; totalPageCount comes from the latest result.
         */
        public int nextSearchPageNo = 1;
        public int totalPageCount = 0;
        public List<PoiItem> poiItems = new ArrayList<PoiItem>();
        public double latitude;
        public double longitude;

        private PoiSearchParam() {
        }

        private void reset() {
            selectionPosition = 0;
            isLoadingData = true;
            nextSearchPageNo = 1;
            totalPageCount = 0;
            poiItems.clear();
        }
    }

    public class PoiSearchAsyncTask extends AsyncTask<Void, Void, PoiResult> {

        public Context context;

        public PoiSearchAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        public PoiResult doInBackground(Void[] params) {

            // A task cancelled before it runs skips the network search entirely.
            if (this.isCancelled()) {
                return null;
            }

            poiSearchParam.isLoadingData = true;

            // Coordinates are read when the task starts, on the background thread, so a task uses
            // the centre current at that moment.
            LatLonPoint llPoint = new LatLonPoint(poiSearchParam.latitude, poiSearchParam.longitude);
            // With empty type as well, the search is by location only, limited by the bound set
            // below.
            PoiSearch.Query query = new PoiSearch.Query("", "", "");
            // keyWord表示搜索字符串，
            // cityCode表示POI搜索区域，可以是城市编码也可以是城市名称，也可以传空字符串，空字符串代表全国在全国范围内进行搜索
            query.setPageNum(poiSearchParam.nextSearchPageNo);// 设置查询页码
            query.setPageSize(10);// 设置每页最多返回多少条poiitem


            PoiSearch poiSearch = new PoiSearch(context, query);
            // The field is cleared right after the search object is built, so the task stops
            // referring to the activity itself.
            context = null;


            // Searches around the centre with radius 200.
            poiSearch.setBound(new PoiSearch.SearchBound(llPoint, 200));//设置周边搜索的中心点以及半径

            try {
                // searchPOI blocks until the result arrives, which is why it runs in
                // doInBackground; an AMapException yields null.
                return poiSearch.searchPOI();
            } catch (AMapException e) {
                H5Log.w(TAG, "searchPOI exception", e);
            }

            return null;
        }

        @Override
        public void onPostExecute(PoiResult poiResult) {
            super.onPostExecute(poiResult);

            // Runs on the main thread; a cancelled or null result changes nothing, leaving
            // isLoadingData as doInBackground set it.
            if (!this.isCancelled() && poiResult != null) {

                poiSearchParam.totalPageCount = poiResult.getPageCount();
                // Pages are appended, so poiItems grows by up to 10 per page and earlier
                // positions, including selectionPosition, keep their items.
                poiSearchParam.poiItems.addAll(poiResult.getPois());
                poiSearchParam.nextSearchPageNo++;

                // nextSearchPageNo has already moved past the loaded page. For example, with 3
                // pages in total, loading page 3 makes it 4, and 4 > 3 removes the footer, which
                // also stops the scroll-triggered loading.
                if (poiSearchParam.nextSearchPageNo > poiSearchParam.totalPageCount) {
                    listView.removeFooterView(footerView);
                }
                listAdapter.notifyDataSetChanged();

                // Cleared last, after the footer check and the notify, so the scroll listener may
                // now request the next page.
                poiSearchParam.isLoadingData = false;
            }
        }
    }
}
