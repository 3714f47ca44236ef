/*
 * Holds the decoded result of an API call: a status code, the full JSON object and an item array,
 * all set by the caller. hasItems reads the "item" array from the JSON object rather than the
 * items field, so setJson must be called first.
 */
package me.ixvelin.single.network;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ApiResponse {

    private int code;
    private JSONObject json;
    private JSONArray items;

    public JSONObject getJson() {
        return json;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public boolean hasItems() {
        JSONArray array = json.getJSONArray("item");
        return array != null && array.size() > 0;
    }
}
