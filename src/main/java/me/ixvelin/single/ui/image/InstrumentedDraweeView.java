/*
 * Wraps Fresco's drawee view with one controller listener, created in every constructor, that
 * reports the final image's width and height to an optional load listener. The listener is exposed
 * through getListener() for subclasses that build their own controllers, and setImageURI attaches
 * it to the controllers it builds, so loads started either way can reach onSizeKnown. The load
 * listener can be set or replaced at any time, because the callback reads the field when the image
 * arrives.
 */
package me.ixvelin.single.ui.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

public class InstrumentedDraweeView extends SimpleDraweeView {

    private ImageDisplayRequest imageParam;

    private ImageDisplayRequest.ImageLoadListener bitmapLoadListener;

    private ControllerListener<Object> controllerListener;

    public InstrumentedDraweeView(Context context) {

        super(context);
        initListener();
    }

    public InstrumentedDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public InstrumentedDraweeView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        initListener();
    }

    public InstrumentedDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initListener();
    }

    private void initListener() {
        // The other callbacks are left empty; only delivery of the final image is acted on.
        controllerListener = new BaseControllerListener<Object>() {
            @Override
            public void onSubmit(String id, Object callerContext) {
            }

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                // Size is reported only when a load listener is set. Every final image, static or
                // animated, is an ImageInfo with a width and height.
                if (bitmapLoadListener != null) {
                    com.facebook.imagepipeline.image.ImageInfo info = (com.facebook.imagepipeline.image.ImageInfo) imageInfo;
                    bitmapLoadListener.onSizeKnown(info.getWidth(),
                            info.getHeight(), InstrumentedDraweeView.this);
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }

            @Override
            public void onRelease(String id) {
            }
        };
    }

    public void onLoadEvent(String id, ImageInfo imageInfo) {

    }

    public ControllerListener<Object> getListener() {
        return controllerListener;
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    /**
     * 设置加载完成监听器。
     */
    public void setBitmapLoadListener(
            ImageDisplayRequest.ImageLoadListener listener) {
        // The field is read on each final image, so a listener set after a load has started still
        // gets that load's size. Setting null turns reporting off.
        this.bitmapLoadListener = listener;
    }

    /**
     * 设置图片参数
     */
    public void setImageParam(ImageDisplayRequest imageParam) {
        this.imageParam = imageParam;
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Reusing the current controller through setOldController, then replacing it with the
        // built one, keeps a single controller per view.
        SimpleDraweeControllerBuilder builder = getControllerBuilder()
                .setUri(uri)
                .setCallerContext(callerContext)
                .setOldController(getController());
        // The listener setter lives on the abstract builder, not on the
        // SimpleDraweeControllerBuilder interface. For any other builder the controller is built
        // without the listener, and no size is reported.
        if (builder instanceof AbstractDraweeControllerBuilder) {
            ((AbstractDraweeControllerBuilder) builder).setControllerListener(controllerListener);
        }
        setController(builder.build());
    }
}
