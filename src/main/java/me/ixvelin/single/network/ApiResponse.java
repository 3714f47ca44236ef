package me.ixvelin.single.network;

import com.a.a.b_2;

public class ApiResponse {

    private int code;
    private com.a.a.e json;
    private b_2 items;

    public com.a.a.e getJson() {
        return json;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setItems(b_2 items) {
        this.items = items;
    }

    public void setJson(com.a.a.e json) {
        this.json = json;
    }

    public boolean hasItems() {
        b_2 array = json.e("item");
        return array != null && array.size() > 0;
    }
}
