package unnamed;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates window surfaces with no attribute list and destroys them through the same EGL instance.
 */
public class DefaultEglSurfaceFactory implements EglSurfaceFactory
{
    @Override
    public EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object win)
    {
        EGLSurface result = null;
        // Keep retrying until a window surface could be created
        while (result == null) {
            try {
                // Any throwable here counts as a null result, so this method never returns null
                // and can block indefinitely.
                result = egl.eglCreateWindowSurface(display, config, win, null);
            } catch (Throwable t) {
            }
            if (result == null) {
                try {
                    // Waits 10 ms between attempts; an interrupt is ignored and the loop
                    // continues.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
        return result;
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
    {
        egl.eglDestroySurface(display, surface);
    }

}
