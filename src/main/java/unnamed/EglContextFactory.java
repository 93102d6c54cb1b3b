/*
 * Strategy for the EGL context; EglHelper.start treats a null or EGL_NO_CONTEXT result as failure,
 * and finish hands the context back here for destruction.
 */
package unnamed;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

interface EglContextFactory
{
    EGLContext createContext(
            EGL10 egl,
            EGLDisplay display,
            EGLConfig eglConfig);

    void destroyContext(
            EGL10 egl,
            EGLDisplay display,
            EGLContext context);
}
