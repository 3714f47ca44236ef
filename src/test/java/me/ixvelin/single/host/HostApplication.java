/*
 * Subclasses the app's Application so that tests start it through its normal onCreate, and only
 * afterwards replace the Fresco pipeline with one built purely from Java parts.
 */
package me.ixvelin.single.host;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import me.ixvelin.single.MyApplication;

/**
 * The Robolectric host's part: lets MyApplication.onCreate run whole, then re-initialises Fresco
 * for a JVM that has no Android native libraries (Java memory chunks and transcoder, no native
 * code). Named in robolectric.properties.
 */
public class HostApplication extends MyApplication {

    @Override
    public void onCreate() {
        // The parent runs first so that this initialize call comes last, and any pipeline set up
        // during the parent's startup is replaced by this one.
        super.onCreate();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        // Passing null leaves Drawee with its default configuration, and false keeps Fresco from
        // loading its native libraries.
        Fresco.initialize(this, config, null, false);
    }
}
