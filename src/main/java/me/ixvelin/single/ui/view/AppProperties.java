/*
 * Reads the properties.properties asset as UTF-8 into one static Properties table and serves its
 * entries as strings or parsed colors. load must run first, as the table is null until then.
 */
package me.ixvelin.single.ui.view;

import android.content.Context;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

import me.ixvelin.single.ui.framework.StringUtil;

public class AppProperties {
    private static Properties properties;

    public static String getString(String key) {
        return properties.getProperty(key, "");
    }

    /**
     * Each call replaces the table. On an IOException the new table stays empty, so the getters
     * return their defaults.
     */
    public static void load(Context context) {
        properties = new Properties();
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(context.getAssets().open("properties.properties"), "UTF-8");
            properties.load(inputStreamReader);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStreamReader);
        }
    }

    public static int getColor(String key) {
        String color = properties.getProperty(key);
        // An absent or empty value gives 0.
        return !StringUtil.isEmpty(color) ? Color.parseColor(color) : 0;
    }
}
