/*
 * Replaces Fresco.initialize(Context) under Robolectric so the image pipeline uses heap buffer
 * memory and the Java transcoder, with native code disabled, letting Fresco start on the host JVM.
 */
package com.app.poemify;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host-side Fresco: its default native memory chunks need a library that exists only on Android. */
@Implements(Fresco.class)
public class ShadowFresco {

    @Implementation
    protected static void initialize(Context context) {
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        // Calls the four-argument initializer, which this class does not replace, so it reaches
        // the real Fresco setup instead of calling itself.
        Fresco.initialize(context, config, null, false);
    }
}
