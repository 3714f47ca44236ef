package com.a.a;

import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Stand-in for the obfuscated JSON array (fastjson's JSONArray). Items share storage with it. */
public class b_2 extends JSONArray {

    public b_2() {
    }

    /** Keeps the given list, so writes show in it. */
    public b_2(List<Object> list) {
        super(list);
    }

    public e a(int i) {
        JSONObject o = getJSONObject(i);
        if (o == null || o instanceof e) return (e) o;
        e w = new e(o.getInnerMap());
        set(i, w);
        return w;
    }
}
