package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for a device's EGL driver. It offers two configs (RGB565 with a 16-bit depth buffer,
 * RGBA8888 with 24-bit depth and stencil), matches them against an attribute list as EGL does,
 * and keeps track of contexts, surfaces and swapped frames. Drawing itself goes to Robolectric's
 * GLES20, which has no GPU behind it either.
 */
public class StandInEgl implements EGL10 {

    private static final int ES2_BIT = 4;

    /** Frames swapped onto a window surface since the class was loaded. */
    public static volatile int framesSwapped = 0;
    /** The client version of the last context made, 0 before any. */
    public static volatile int contextClientVersion = 0;

    private final EGLDisplay display = new EGLDisplay() { };
    private final EGLConfig[] offered = {
            config(5, 6, 5, 0, 16, 0), config(8, 8, 8, 8, 24, 8) };
    private int error = EGL_SUCCESS;
    /** Set by eglInitialize and cleared by eglTerminate; contexts need it, as on a device. */
    private volatile boolean initialized = false;

    static class Context extends EGLContext {
        final int clientVersion;

        Context(int clientVersion) {
            this.clientVersion = clientVersion;
        }

        /**
         * Every call on the returned GL10 throws, where a device hands back a working GL object.
         */
        @Override
        public GL getGL() {
            // The renderer draws through GLES20 and never calls the GL10 object it is handed.
            return (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                    (proxy, method, args) -> {
                        throw new UnsupportedOperationException("GL10." + method.getName());
                    });
        }
    }

    static class Config extends EGLConfig {
        final Map<Integer, Integer> attribs = new HashMap<>();
    }

    private static Config config(int r, int g, int b, int a, int depth, int stencil) {
        Config c = new Config();
        c.attribs.put(EGL_RED_SIZE, r);
        c.attribs.put(EGL_GREEN_SIZE, g);
        c.attribs.put(EGL_BLUE_SIZE, b);
        c.attribs.put(EGL_ALPHA_SIZE, a);
        c.attribs.put(EGL_DEPTH_SIZE, depth);
        c.attribs.put(EGL_STENCIL_SIZE, stencil);
        c.attribs.put(EGL_RENDERABLE_TYPE, ES2_BIT);
        return c;
    }

    private static boolean matches(Config c, int[] attribList) {
        for (int i = 0; attribList != null && attribList[i] != EGL_NONE; i += 2) {
            Integer have = c.attribs.get(attribList[i]);
            int want = attribList[i + 1];
            // Any attribute this stub does not hold makes a config fail to match. EGL instead
            // accepts every defined attribute and reports an error only for unknown ones.
            if (have == null) {
                return false;
            }
            boolean ok = attribList[i] == EGL_RENDERABLE_TYPE ? (have & want) == want : have >= want;
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    @Override
    public boolean eglInitialize(EGLDisplay d, int[] majorMinor) {
        if (majorMinor != null) {
            // Always reports EGL 1.4, whatever the device's driver would report.
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        initialized |= d == display;
        return d == display;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay d, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        int n = 0;
        // Matches come back in the fixed order of offered, RGB565 first. EGL sorts configs with
        // more colour bits ahead.
        for (EGLConfig c : offered) {
            if (matches((Config) c, attribList)) {
                if (configs != null && n < configSize) {
                    configs[n] = c;
                }
                n++;
            }
        }
        numConfig[0] = configs == null ? n : Math.min(n, configSize);
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
        Integer v = ((Config) config).attribs.get(attribute);
        if (v == null) {
            return false;
        }
        value[0] = v;
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig config, EGLContext shareContext, int[] attribList) {
        if (!initialized) {
            error = 0x3001; // EGL_NOT_INITIALIZED
            return EGL_NO_CONTEXT;
        }
        // The config and share context are ignored.
        int version = 1;
        for (int i = 0; attribList != null && attribList[i] != EGL_NONE; i += 2) {
            if (attribList[i] == 0x3098) {
                version = attribList[i + 1];
            }
        }
        contextClientVersion = version;
        return new Context(version);
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig config, Object nativeWindow, int[] attribList) {
        if (nativeWindow == null) {
            error = 0x300B; // EGL_BAD_NATIVE_WINDOW
            return EGL_NO_SURFACE;
        }
        return new EGLSurface() { };
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
        // Binds nothing and always succeeds, whereas EGL makes the context current on the calling
        // thread.
        return true;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface surface) {
        // Only counts: every call succeeds whatever surface is passed, and nothing is shown.
        framesSwapped++;
        return true;
    }

    @Override
    public int eglGetError() {
        int e = error;
        error = EGL_SUCCESS;
        return e;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay d, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay d) {
        initialized = false;
        return true;
    }
}
