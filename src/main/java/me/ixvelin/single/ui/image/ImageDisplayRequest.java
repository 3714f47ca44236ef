/*
 * Describes one image to show: its source url, a cache file name, a full cache path, a target
 * size, shape flags and an optional load listener. The one-argument constructor derives the file
 * name from the url and puts ImageCacheManager.ORIGINAL_DIR in front of it to form fullUrl. The
 * two-argument constructor takes both values as given. getFullUrl replaces fullUrl with the
 * CIRCLE_DIR path whenever the thumbnail flag is on, so setThumbnail and setCircle, which renames
 * fileName, must be called before the path is read.
 */
package me.ixvelin.single.ui.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

import me.ixvelin.single.ui.framework.StringUtil;

public class ImageDisplayRequest {

	/**
	 * Held through a SoftReference so the listener can be reclaimed under memory pressure;
	 * getListener then returns null.
	 */
	private SoftReference<ImageLoadListener> listener;
	private int width;
	private int height;

	private boolean circle;

	private boolean cacheEnabled = true;

	private String fileName;

	private String url;

	private String fullUrl;

	public boolean resizable;
	public boolean fadeIn;

	private int defaultRes;

	private boolean loaded;

	private boolean thumbnail;

	private boolean roundCorners;

	public interface ImageLoadListener {
		void onLoadStarted();

		void onProgress(float progress);

		void onSizeKnown(int width, int height, ImageView control);

		void onLoaded(Drawable drawable);

		void onLoadedInto(Drawable drawable, ImageView control);

		void onFailed();
	}

	public static class NoopImageListener implements ImageLoadListener {

		@Override
		public void onLoaded(Drawable drawable) {
		}

		@Override
		public void onLoadStarted() {
		}

		@Override
		public void onProgress(float progress) {
		}

		@Override
		public void onSizeKnown(int width, int height, ImageView control) {
		}

		@Override
		public void onLoadedInto(Drawable drawable, ImageView control) {
		}

		@Override
		public void onFailed() {
		}
	};

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setListener(ImageLoadListener listener) {
		this.listener = new SoftReference<ImageLoadListener>(listener);
	}

	public void setCircle(boolean circle) {
		// Appends to whatever name is set at call time, so call setFileName before this. The
		// suffix is added once, when circle is first turned on.
		if (circle && !this.circle) {
			fileName = fileName + "_circle";
		}
		this.circle = circle;
	}

	private boolean skipDisk = false;

	public ImageDisplayRequest(String url) {
		this.url = url;
		// No setter can run before the constructor, so fileName is still null here and the name
		// comes from the url.
		if (StringUtil.isEmpty(fileName)) {
			fileName = StringUtil.toFileName(url);
		}
		// fullUrl is fixed here from the derived name. A later setFileName or setCircle leaves it
		// unchanged unless thumbnail mode recomputes it in getFullUrl.
		fullUrl = ImageCacheManager.ORIGINAL_DIR + fileName;
	}

	public ImageDisplayRequest(String fileName, String fullUrl) {
		this.fileName = fileName;
		this.fullUrl = fullUrl;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setThumbnail(boolean thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public String getFullUrl() {
		// This overwrites the stored fullUrl on each call. Once it has been read with thumbnail
		// on, turning thumbnail off later still returns the CIRCLE_DIR path.
		if (isThumbnail()) {
			fullUrl = ImageCacheManager.CIRCLE_DIR + fileName;
		}
		return fullUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		// The superclass is Object, so equality is identity: two requests for the same url are not
		// equal.
		return super.equals(o);
	}

	public boolean isCircle() {
		return circle;
	}

	/**
	 * True when the image is shown with 20-pixel rounded corners.
	 */
	public boolean isRoundCorners() {
		return roundCorners;
	}

	public boolean isThumbnail() {
		return thumbnail;
	}

	public int getDefaultRes() {
		return defaultRes;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public ImageLoadListener getListener() {
		return listener == null ? null : listener.get();
	}

	public boolean isSkipDisk() {
		return skipDisk;
	}
}
