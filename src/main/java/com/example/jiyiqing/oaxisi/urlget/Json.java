/*
 * Reads server replies with org.json and flattens the values to strings. Each method catches parse
 * errors and returns a default. The list methods append to the caller's list and return it,
 * keeping whatever was added before a failure. The helper text turns a missing key or JSON null
 * into "".
 */
package com.example.jiyiqing.oaxisi.urlget;

import com.example.jiyiqing.oaxisi.staticpackage.SortModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads values out of the server's JSON replies. Values come back as text: nested objects and
 * arrays as their JSON text, and "" when the key is absent or the text is not JSON.
 */
public class Json {

    public String getReturnValue(String json, String key) {
        try {
            // A nested object or array comes back as its JSON text through toString.
            return text(new JSONObject(json), key);
        } catch (Exception e) {
            return "";
        }
    }

    public int getReturnInt(String json, String key) {
        try {
            // optInt also converts numeric strings, so "12" gives 12. A missing or non-numeric
            // value gives 0.
            return new JSONObject(json).optInt(key, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public String[] getJSON(String json, String[] keys) {
        // values[i] belongs to keys[i], and the json text is parsed again for each key.
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = getReturnValue(json, keys[i]);
        }
        return values;
    }

    // One map per element of json[arrayKey], each key's value as text ("" when missing).
    public ArrayList<HashMap<String, Object>> getJSONArraytitle(ArrayList<HashMap<String, Object>> list,
                                                              String json, String[] keys, String arrayKey) {
        try {
            // If the key is missing or not an array, getJSONArray throws before anything is added,
            // leaving list unchanged.
            JSONArray array = new JSONObject(json).getJSONArray(arrayKey);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                for (String key : keys) {
                    // An element that is not an object still adds a map with "" for every key, so
                    // one map is added per element.
                    map.put(key, item == null ? "" : text(item, key));
                }
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // Each element of json[arrayKey] as text.
    public ArrayList<String> getJSONnokeytitle(ArrayList<String> list, String json, String arrayKey) {
        try {
            JSONArray array = new JSONObject(json).getJSONArray(arrayKey);
            for (int i = 0; i < array.length(); i++) {
                // String elements come out unquoted, and objects come out as JSON text.
                list.add(array.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // raw/cityandprovince: [{"province":"浙江省","city":["杭州市",...]},...], one SortModel per city.
    public ArrayList<SortModel> getCitylistJson(ArrayList<SortModel> list, String text) {
        try {
            // text must be a top-level array. A province that fails part way keeps the cities
            // already added and skips everything after it. The sort letter is not set here.
            JSONArray provinces = new JSONArray(text);
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.getJSONObject(i);
                JSONArray cities = province.getJSONArray("city");
                for (int j = 0; j < cities.length(); j++) {
                    SortModel model = new SortModel();
                    model.setCity(cities.getString(j));
                    model.setProvince(province.getString("province"));
                    list.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private static String text(JSONObject object, String key) {
        Object value = object.opt(key);
        // opt returns JSONObject.NULL for an explicit null, which would otherwise become the text
        // "null".
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }
}
