/*
 * Supplies the rows of a city list: section titles, grid rows for the located city and the hot
 * cities, and single city rows grouped by initial letter. Positions are laid out in order: the
 * located title and grid, then the hot title and grid, then for each initial a title followed by
 * its cities. The constructor computes totalCount and fills sections, sectionPositions and
 * sortIndices; getCity binary-searches sortIndices to map a plain row to its city. Taps on grid
 * cells and city rows both go through invokeCitySelected to the registered listener.
 */
package com.mpaas.nebula.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.TextView;

import com.mpaas.mas.adapter.api.MPLogger;
import com.mpaas.nebula.adapter.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityDataAdapter extends BaseAdapter {
    /**
     * TYPE_HOT covers both grid rows, the located city and the hot cities, which share one
     * recycling pool.
     */
    public static final int TYPE_COUNT = 3;
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_HOT = 1;
    public static final int TYPE_ITEM = 2;
    public final Context context;
    public final City locatedCity;
    public final List<City> hotCities;
    public final Map<String, List<City>> cities;
    public final List<String> cityInitialLetters;

    //索引，从小到大排序
    public final int[] sortIndices;
    /**
     * Maps each title row's position to its text; isSection tests membership in this map.
     */
    public final Map<Integer, String> sections = new HashMap<>();
    //区域和索引（坐标）的对应关系
    public final Map<String, Integer> sectionPositions = new HashMap<>();
    //总行数
    public int totalCount;
    //热门城市的单个item的宽度
    public int hotCityCellWidth = 0;

    /**
     * When no listener is set, city taps are ignored.
     */
    public CityDataAdapter.OnCitySelectedListener listener;

    public CityDataAdapter(Context context, City locatedCity, List<City> hotCities, List<String> initials, Map<String, List<City>> cities) {
        this.context = context;
        this.locatedCity = locatedCity;
        this.hotCities = hotCities;
        this.cities = cities;
        this.cityInitialLetters = initials;
        this.totalCount = computeTotalCount();

        // sortIndices holds one slot per letter title row, i.e. per initial with a city list, so
        // it stays sorted for getCity's binary search.
        int size = 0;
        for (String key : cityInitialLetters) {
            if (cities.containsKey(key)) {
                size++;
            }
        }
        this.sortIndices = new int[size];

        buildSections();
    }

    private void buildSections() {
        int index = 0;
        int sid = 0;

        if (locatedCity != null) {
            // "当前" and "热门" are labels for getPositionFromSection. With both grids present the
            // first letter title is at 4: if A has 3 cities, its title is at 4, its cities at 5–7,
            // and B's title at 8.
            sections.put(0, "你所在的地区");
            sectionPositions.put("当前", 0);
            sid = 2;
        }
        if (hotCities != null) {
            sections.put(sid, "热门城市");
            sectionPositions.put("热门", sid);
            sid += 2;
        }
        if (cityInitialLetters.size() > 0) {
            for (String key : cityInitialLetters) {
                // Initials with no city list get no title row and no sortIndices slot.
                if (cities.containsKey(key)) {
                    sections.put(sid, key);
                    sectionPositions.put(key, sid);

                    sortIndices[index] = sid;
                    // Jumps past this title and all its cities to the next title position.
                    sid += 1 + cities.get(key).size();
                    index++;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.totalCount;
    }

    @Override
    public Object getItem(int position) {
        // No row object is exposed; rows are resolved by position through getCity and the section
        // maps.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSection(position)) {
            return TYPE_SECTION;
        } else if (isHotCities(position) || isLocatedCity(position)) {
            return TYPE_HOT;
        }
        return TYPE_ITEM;
    }

    /**
     * Unknown labels fall back to the top row, 0.
     */
    public int getPositionFromSection(String section) {
        if (sectionPositions.containsKey(section))
            return sectionPositions.get(section);
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup listView) {
        int type = getItemViewType(position);

        // Recycled views are reused without rebuilding, except a grid row built for the other grid
        // row (located or hot); only the located-city name is rewritten below.
        if (convertView == null || type == TYPE_HOT && (convertView.getTag() == hotCities) != isHotCities(position)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (type == TYPE_SECTION) {
                // Title and city rows carry a VH tag, while grid rows are tagged with their city
                // list; the check above compares that list by identity with hotCities.
                convertView = inflater.inflate(R.layout.item_section, listView, false);
                VH vh = new VH();
                vh.tv = convertView.findViewById(R.id.text);
                convertView.setTag(vh);
            } else if (type == TYPE_ITEM) {
                convertView = inflater.inflate(R.layout.item_city, listView, false);
                VH vh = new VH();
                vh.tv = convertView.findViewById(R.id.city);
                convertView.setTag(vh);
            } else if (type == TYPE_HOT) {
                if (isHotCities(position)) {
                    convertView = createGridLayout(listView, this.hotCities);
                } else {
                    // The located-city grid is a one-cell grid built from a single-element list.
                    convertView = createGridLayout(listView, Collections.singletonList(locatedCity));
                }
            }
        }

        if (type == TYPE_SECTION) {
            String sectionTitle = getSection(position);
            VH vh = (VH) convertView.getTag();
            vh.tv.setText(sectionTitle);
        } else if (type == TYPE_ITEM) {
            final City city = getCity(position);
            if (city != null) {
                VH vh = (VH) convertView.getTag();
                vh.tv.setText(city.name);

                // A fresh click listener is attached on every bind so that a recycled row selects
                // the city it now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invokeCitySelected(city);
                    }
                });
            }
        } else if (type == TYPE_HOT) {
            if (isLocatedCity(position)) {
                // The located grid has one cell, and its text is refreshed on every bind.
                GridLayout layout = convertView.findViewById(R.id.gridLayout);
                TextView tv = layout.getChildAt(0).findViewById(R.id.text);
                tv.setText(locatedCity.name);
            }
        }

        return convertView;
    }

    private View createGridLayout(ViewGroup listView, List<City> cities) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View gridLayout = inflater.inflate(R.layout.item_hotcities, listView, false);
        GridLayout wrapper = gridLayout.findViewById(R.id.gridLayout);
        gridLayout.setTag(cities);
        // Three columns with cities/3+1 rows: 7 cities give 3 rows, and 6 also give 3.
        wrapper.setColumnCount(3);
        wrapper.setUseDefaultMargins(true);
        wrapper.setRowCount(cities.size() / 3 + 1);
        for (final City city : cities) {
            View item = inflater.inflate(R.layout.item_hot_city, listView, false);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invokeCitySelected(city);
                }
            });
            TextView tv = item.findViewById(R.id.text);
            // The width applies only to cells created after setHotCityCellWidth; grids that were
            // already built keep their width.
            if (hotCityCellWidth != 0) {
                tv.getLayoutParams().width = hotCityCellWidth;
            }
            tv.setText(city.name);
            wrapper.addView(item);
        }
        return gridLayout;
    }

    /**
     * With sortIndices {4, 8} and p=6, binarySearch returns -2 (insertion point 1), so first=0 and
     * section=4, giving cityIndex 1, the second city under A. A title position such as 8 is found
     * directly and yields null.
     */
    private City getCity(int p) {
        int pos = Arrays.binarySearch(sortIndices, p);
        if (pos >= 0) //分组标题行
            return null;

        int first = -pos - 1 - 1;
        int section = sortIndices[first];

        int cityIndex = p - section - 1;

        MPLogger.debug("Adapter", "pos " + p + " section " + section + " idx " + cityIndex);

        String key = sections.get(section);
        List<City> sectionCities = cities.get(key);
        return sectionCities.get(cityIndex);
    }

    private boolean isSection(int p) {
        return sections.containsKey(p);
    }

    /**
     * The hot grid sits at row 1 without a located city and at row 3 with one; the located grid is
     * always at row 1.
     */
    private boolean isHotCities(int p) {
        if (locatedCity == null) {
            return hotCities != null && p == 1;
        } else {
            return hotCities != null && p == 3;
        }
    }

    private boolean isLocatedCity(int p) {
        return locatedCity != null && p == 1;
    }

    private String getSection(int p) {
        return sections.get(p);
    }

    /**
     * Located and hot each add a title and a grid row; every entry in cities adds one title row
     * plus one row per city.
     */
    private int computeTotalCount() {
        int total = 0;
        if (locatedCity != null)
            total += 2;//标签+当前城市整行
        if (hotCities != null)
            total += 1 + 1;//标签+热门城市

        if (cities != null) {
            total += cities.size();
            for (List<City> sectionCities : cities.values()) {
                total += sectionCities.size();
            }
        }
        return total;
    }

    /**
     * 调用注册的城市选择回调
     */
    private void invokeCitySelected(City city) {
        if (listener != null) {
            listener.onCitySelected(city);
        }
    }

    public void setHotCityCellWidth(int width) {
        this.hotCityCellWidth = width;
    }

    public void setOnCitySelectedListener(CityDataAdapter.OnCitySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCitySelectedListener {
        void onCitySelected(City city);
    }

    public class VH {
        public TextView tv;
    }
}
