// Stand-in for the AMap search SDK's PoiSearch: searches the places listed in places.txt (beside
// this file) instead of the map service. A place matches when its title or address holds the
// keyword (an empty one matches all) and it lies within the bound; matches come nearest first,
// a page of pageSize at a time (pages count from 1). Category and city are not kept in the list.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    public static class Query {
        private final String keyword;
        private int pageNum = 1;
        private int pageSize = 20;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;

    /**
     * This stub does not use the context; the AMap SDK needs it to reach the map service and to
     * read the app's key.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public PoiResult searchPOI() throws AMapException {
        List<PoiItem> matches = new ArrayList<>();
        final Map<PoiItem, Float> distances = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PoiSearch.class.getResourceAsStream("places.txt"), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\\|");
                if (line.startsWith("#") || !(f[1].contains(query.keyword) || f[2].contains(query.keyword))) {
                    continue;
                }
                LatLonPoint point = new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                float[] distance = new float[1];
                if (bound != null) {
                    Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
                            point.getLatitude(), point.getLongitude(), distance);
                    if (distance[0] > bound.radiusInMeters) {
                        continue;
                    }
                }
                PoiItem item = new PoiItem(f[0], point, f[1], f[2]);
                matches.add(item);
                distances.put(item, distance[0]);
            }
        } catch (IOException | RuntimeException e) {
            throw new AMapException("places.txt cannot be read", e);
        }
        Collections.sort(matches, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return Float.compare(distances.get(a), distances.get(b));
            }
        });
        int from = Math.min((query.pageNum - 1) * query.pageSize, matches.size());
        int to = Math.min(from + query.pageSize, matches.size());
        int pageCount = (matches.size() + query.pageSize - 1) / query.pageSize;
        return new PoiResult(new ArrayList<>(matches.subList(from, to)), pageCount);
    }
}
