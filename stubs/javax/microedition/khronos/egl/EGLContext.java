package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL (there is no GPU driver under Robolectric): getEGL() hands out
 * StandInEgl instead of the native implementation. Test class path only.
 */
public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = new StandInEgl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
