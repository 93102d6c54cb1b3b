/*
 * Strategy for window surfaces; EglHelper.createSurface throws when createSurface returns null or
 * EGL_NO_SURFACE, and unbinds the context before calling destroySurface.
 */
package unnamed;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

interface EglSurfaceFactory
{
    EGLSurface createSurface(
            EGL10 egl,
            EGLDisplay display,
            EGLConfig config,
            Object window);

    void destroySurface(
            EGL10 egl,
            EGLDisplay display,
            EGLSurface surface);
}
