package unnamed;

import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Owns one EGL display, context and surface. Each start step runs only while its field is null, so
 * start can run again after destroySurface and keep the existing context.
 */
public class EglHelper
{
    // Static
    private static int instanceCount = 0;

    // Identities
    private int id = ++instanceCount;
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLSurface eglSurface;
    private EGLContext eglContext;
    private EglConfigChooser configChooser;
    private EglContextFactory contextFactory;
    private EglSurfaceFactory surfaceFactory;
    private GLWrapper wrapper;

    // Values
    EGLConfig eglConfig;

    public EglHelper(
            EglConfigChooser configChooser,
            EglContextFactory contextFactory,
            EglSurfaceFactory surfaceFactory,
            GLWrapper wrapper)
    {
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.wrapper = wrapper;
    }

    /**
     * Initialize EGL for a given configuration spec.
     */
    public void start()
    {
        Log.d("EglHelper" + id, "start()");
        /*
         * Get an EGL instance
         */
        if (egl == null) {
            egl = (EGL10) EGLContext.getEGL();
        }

        /*
         * Get to the default display.
         */
        if (eglDisplay == null) {
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // We can now initialize EGL for that display, also when finish terminated the last one
            int[] version = new int[2];
            egl.eglInitialize(eglDisplay, version);
        }

        if (eglConfig == null) {
            // Config choice happens only while eglConfig is null, so later starts keep the first
            // chosen config.
            eglConfig = configChooser.chooseConfig(egl, eglDisplay);
        }

        /*
         * Create an EGL context.
         */
        if (eglContext == null) {
            eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig);
            // Either failure form aborts start with an unchecked exception.
            if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
                throw new RuntimeException("createContext failed");
            }
        }
        // A started helper has no surface; createSurface must run before any rendering.
        eglSurface = null;
    }

    /**
     * Create an egl surface for the current SurfaceHolder surface. If a surface
     * already exists, destroy it before creating the new surface.
     *
     * @return a gl interface for the newly created surface
     */
    public GL createSurface(SurfaceHolder holder)
    {
        Log.d("EglHelper" + id, "createSurface()");

        // The old surface is unbound before it is destroyed, so it is not current when it is
        // released.
        if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {

            /*
             * Unbind and destroy the old EGL surface, if
             * there is one.
             */
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
              EGL10.EGL_NO_SURFACE,
              EGL10.EGL_NO_CONTEXT);
            surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
        }

        /*
         * Create an EGL surface we can render into.
         */
        eglSurface = surfaceFactory.createSurface(egl,
          eglDisplay, eglConfig, holder);

        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("createWindowSurface failed");
        }

        /*
         * Before we can issue GL commands, we need to make sure
         * the context is current and bound to a surface.
         */
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed.");
        }

        GL gl = eglContext.getGL();
        if (wrapper != null) {
            // When a wrapper is set, its result replaces the GL object, so every renderer call
            // goes through it.
            gl = wrapper.wrap(gl);
        }
        return gl;
    }

    /**
     * Display the current render surface.
     * @return false if the context has been lost.
     */
    public boolean swap()
    {
        boolean error;
        try {
            // An exception from the swap is ignored; the result comes from eglGetError below,
            // which also clears the pending error.
            egl.eglSwapBuffers(eglDisplay, eglSurface);
        } catch (final Exception e) {
        }
        /*
         * Check for EGL_CONTEXT_LOST, which means the context
         * and all associated data were lost.
         */
        error = egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
        return error;
    }

    public void destroySurface()
    {
        Log.d("EglHelper" + id, "destroySurface()");
        // Does nothing when there is no surface, so repeated calls have no effect.
        if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {

            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
              EGL10.EGL_NO_SURFACE,
              EGL10.EGL_NO_CONTEXT);

            surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);

            // Cleared so that later calls see no surface to unbind or destroy.
            eglSurface = null;
            Log.d("EglHelper" + id, "destroy()");

        }
    }

    /**
     * The context is destroyed while the display is still live, then the display is terminated.
     * egl and eglConfig are kept, so a later start reuses them.
     */
    public void finish()
    {
        Log.e("EglHelper" + id, "finish()");
        if (eglContext != null) {
            contextFactory.destroyContext(egl, eglDisplay, eglContext);
            eglContext = null;
        }
        if (eglDisplay != null) {
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
    }
}
