package com.a.a;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/** Stand-in for the obfuscated JSON object (fastjson's JSONObject). Nested values share storage with it. */
public class e extends JSONObject {

    public e() {
    }

    /** Keeps the given map, so writes show in it. */
    public e(Map<String, Object> map) {
        super(map);
    }

    public e d(String k) {
        JSONObject o = getJSONObject(k);
        if (o == null || o instanceof e) return (e) o;
        e w = new e(o.getInnerMap());
        put(k, w);
        return w;
    }

    public b_2 e(String k) {
        com.alibaba.fastjson.JSONArray a = getJSONArray(k);
        if (a == null || a instanceof b_2) return (b_2) a;
        b_2 w = new b_2(a);
        put(k, w);
        return w;
    }

    public Integer g(String k) {
        return getInteger(k);
    }

    public int h(String k) {
        return getIntValue(k);
    }

    public String i(String k) {
        return getString(k);
    }

    public boolean f(String k) {
        return getBooleanValue(k);
    }

    public Object a(String k, Object v) {
        return put(k, v);
    }

    public String a() {
        return toJSONString();
    }
}
