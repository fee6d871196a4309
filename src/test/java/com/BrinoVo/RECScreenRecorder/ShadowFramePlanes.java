package com.BrinoVo.RECScreenRecorder;

import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

/**
 * The device's part of a captured frame: Robolectric gives an ImageReader's image no planes, so
 * this hands it one RGBA plane of its size, as a device's screen would.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowFramePlanes extends ShadowImageReader.ShadowSurfaceImage {

    @RealObject
    Image image;

    @Implementation
    protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws Exception {
        Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
        Constructor<?> constructor = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
        constructor.setAccessible(true);
        Object planes = Array.newInstance(planeClass, 1);
        int width = image.getWidth();
        Array.set(planes, 0, constructor.newInstance(image, width * 4, 4,
                ByteBuffer.allocateDirect(width * image.getHeight() * 4)));
        return planes;
    }
}
