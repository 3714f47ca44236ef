/*
 * A named, serializable bag of view parameters. The constructor seeds a current index of 0,
 * network checking on, and a no-network tip text. toString returns the name, which stays null
 * until setName is called.
 */
package me.ixvelin.single.ui.framework;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ViewParams implements Serializable {
    private String name;
    private Map<String, Object> params = new HashMap<String, Object>();

    public ViewParams() {
        params.put("kViewParam_current_index", 0);
        params.put("kViewParam_is_judge_network", true);
        params.put("kViewParam_no_network_tip", "无法连接到网络，请检查你的手机设置");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live map, so callers such as BaseListView write into it directly. Every value
     * must be Serializable for the object to serialize.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return name;
    }
}
