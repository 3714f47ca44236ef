/*
 * Subclasses the image pipeline's ImageRequest so that a request built from an ImageRequestBuilder
 * can also hold an ImageDisplayRequest, stored through setImageInfo.
 */
package me.ixvelin.single.ui.image;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class CacheableImageRequest extends ImageRequest {
    private ImageDisplayRequest imageInfo;


    protected CacheableImageRequest(ImageRequestBuilder builder) {
        super(builder);
    }

    public void setImageInfo(ImageDisplayRequest imageInfo) {
        this.imageInfo = imageInfo;
    }

}
