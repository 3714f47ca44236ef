/*
 * Singleton front for showing images in an ImageView. Requests that want fade-in or carry a
 * default resource go to the ImageLoader delegate. The rest go through Fresco, which needs the
 * view to be an InstrumentedDraweeView or the cast throws. Creating the instance also sets up the
 * shared placeholder drawables.
 */
package me.ixvelin.single.ui.image;

import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import me.ixvelin.single.MyApplication;
import me.ixvelin.single.ui.framework.StringUtil;

public class ImageLoader2 {

    private static ImageLoader2 instance = new ImageLoader2();

    public static ImageLoader2 getInstance() {
        return instance;
    }
    
    private ImageLoader delegate;
    /**
     * One ImageInfo object is shared by every view that this loader passes it to through
     * onLoadEvent.
     */
    private ImageInfo imageInfo = new ImageInfo();
    
    private ImageLoader2() {
        init();
    }
    
    private void init() {
    	delegate = new ImageLoader();
    	ImagePlaceholders.initPlaceholders(MyApplication.getInstance().getResources());
    }

    private void loadWithFresco(ImageDisplayRequest request, ImageView view) {
        final InstrumentedDraweeView draweeView = (InstrumentedDraweeView) view;
        draweeView.setBackgroundColor(Color.LTGRAY);
        draweeView.setBitmapLoadListener(request.getListener());
        String urlSmall = request.getUrl();
        String urlNormal = request.getFullUrl();
        // With both URLs null nothing is loaded, although the grey background and the listener
        // have already been set.
        if(urlSmall != null || urlNormal != null){
        	if (StringUtil.isEmpty(urlSmall)) {
                urlSmall = "file://" + urlNormal;
            }
            Log.i("Fresco", urlSmall);
            draweeView.onLoadEvent(urlSmall, imageInfo);
            Uri uri = Uri.parse(urlSmall);
            CacheableImageRequest cacheableImageRequest = new CacheableImageRequest(ImageRequestBuilder.newBuilderWithSource(uri));
            // Each later branch replaces the request, so resizable wins over the default resource,
            // which wins over the plain URI.
            if (request.getDefaultRes() != 0) {
                cacheableImageRequest = new CacheableImageRequest(ImageRequestBuilder.newBuilderWithResourceId(request.getDefaultRes()));
            }
            if (request.resizable) {
                // Decoding is capped near 200 by 200, and local thumbnail previews may show first.
                ResizeOptions resizeOptions = new ResizeOptions(200, 200);
                cacheableImageRequest = new CacheableImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).setLocalThumbnailPreviewsEnabled(true).setResizeOptions(resizeOptions));
            }
            cacheableImageRequest.setImageInfo(request);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(cacheableImageRequest).setOldController(draweeView.getController())
            .setControllerListener(draweeView.getListener()).setAutoPlayAnimations(true).build();
            draweeView.setImageParam(request);
            // Circle and rounded corners each install a new hierarchy; if both are set, the
            // rounded one is applied last and replaces the circle.
            if (request.isCircle()) {
                draweeView.setBackgroundColor(Color.TRANSPARENT);
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                draweeView.setHierarchy(new GenericDraweeHierarchyBuilder(MyApplication.getInstance().getResources()).setRoundingParams(roundingParams).build());
            }
            if (request.isRoundCorners()) {
                draweeView.setBackgroundColor(Color.TRANSPARENT);
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(20.0f);
                draweeView.setHierarchy(new GenericDraweeHierarchyBuilder(MyApplication.getInstance().getResources()).setRoundingParams(roundingParams).build());
            }
            // The controller is attached after the hierarchy, with the view's previous controller
            // passed to the builder as the old one.
            draweeView.setController(controller);
        }
    }

    public void display(ImageDisplayRequest request, ImageView view) {
    	// Either condition alone routes the request to the delegate.
    	if (request.fadeIn || request.getDefaultRes() != 0) {
            delegate.load(request, view);
            return;
        }
    	loadWithFresco(request, view);
    }
}
