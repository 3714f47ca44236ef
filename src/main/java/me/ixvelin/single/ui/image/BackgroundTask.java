/*
 * Task base whose progress reaches subclasses as one Object.
 */
package me.ixvelin.single.ui.image;

/**
 * The image loader's task base: the network package's BackgroundTask with Object types, so that
 * subclasses can override the single-value progress callback.
 */
public abstract class BackgroundTask extends me.ixvelin.single.network.BackgroundTask<Object, Object, Object> {

    @Override
    protected void onProgressUpdate(Object... values) {
        // Passes only the first value; an empty call passes null.
        onProgressUpdate(values.length > 0 ? values[0] : null);
    }

    protected void onProgressUpdate(Object value) {
    }
}
