/*
 * Declares a class that is both an EGL config chooser and a GLConfig.ConfigCallback.
 */
package com.amap.api.col.offline;

import android.opengl.GLSurfaceView;

public class GLConfigChooser implements GLSurfaceView.EGLConfigChooser, GLConfig.ConfigCallback {


}
