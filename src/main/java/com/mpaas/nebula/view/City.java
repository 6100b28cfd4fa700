package com.mpaas.nebula.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A city of the picker, as the page gives it: {"city", "adCode", "spell"?, "longitude"?, "latitude"?}.
 */
public class City implements Serializable {
    /**
     * Serializable so the picked city can travel back as the "data" extra.
     */
    public String name;
    public String adcode;
    public String spell;
    public Double longitude;
    public Double latitude;

    public City(String name, String adcode, String spell, Double longitude, Double latitude) {
        this.name = name;
        this.adcode = adcode;
        this.spell = spell;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /** The cities of a JSON array. */
    public static List<City> parse(String json) {
        List<City> cities = new ArrayList<>();
        JSONArray array = JSON.parseArray(json);
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            // Missing keys come back null, so spell and both coordinates may be null.
            cities.add(new City(o.getString("city"), o.getString("adCode"), o.getString("spell"),
                    o.getDouble("longitude"), o.getDouble("latitude")));
        }
        return cities;
    }

    /** The index letter: the spelling's first letter, else the name's if it is a Latin letter, else "#". */
    public String initial() {
        // An empty spelling falls back to the name. Example: spell "beijing" gives "B"; a name
        // starting with a Chinese character and no spell gives "#".
        String source = spell != null && !spell.isEmpty() ? spell : name;
        char c = source == null || source.isEmpty() ? '#' : Character.toUpperCase(source.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
