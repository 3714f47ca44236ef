/*
 * Callback that binds one data item to the banner slot at a position.
 */
package me.ixvelin.single.ui.framework;

public interface BannerListener {
    void bind(Object data, int position);
}
