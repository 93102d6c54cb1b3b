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
        // Keep retrying while the driver returns null
        while (result == null) {
            try {
                // A throwable, as for a window that is invalid or already destroyed, ends the
                // tries with a null result, which the caller reports as a failed creation.
                result = egl.eglCreateWindowSurface(display, config, win, null);
            } catch (Throwable t) {
                return null;
            }
            if (result == null) {
                try {
                    // Waits 10 ms between attempts; an interrupt ends them with a null result.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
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
