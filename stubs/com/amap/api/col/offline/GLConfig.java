// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): the map's OpenGL
// surface set-up.
package com.amap.api.col.offline;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class GLConfig {
    private GLConfig() {
    }

    /** Picks the EGL config of the map surface: the first one with a 16-bit depth buffer. */
    public interface ConfigCallback extends GLSurfaceView.EGLConfigChooser {
        @Override
        default EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] attributes = {EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            egl.eglChooseConfig(display, attributes, configs, 1, count);
            return count[0] > 0 ? configs[0] : null;
        }
    }
}
