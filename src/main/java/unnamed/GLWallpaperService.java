/*
 * Adapts GLSurfaceView-style rendering to a wallpaper engine. Each GLEngine forwards the Engine
 * lifecycle to its GLThread: surface creation, resizing, destruction and visibility. That thread
 * is built from the renderer, a config chooser and the context and surface factories.
 */
package unnamed;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A live wallpaper drawn with OpenGL ES 2 by a GLSurfaceView.Renderer on its own GLThread.
 */
public abstract class GLWallpaperService extends WallpaperService
{
    /**
     * Owns one GLThread, started by setRenderer, and hands it the surface, size and visibility
     * changes; destroying the engine ends the thread.
     */
    public class GLEngine extends Engine
    {
        /**
         * Null until setRenderer runs, yet every callback below uses it, so a subclass must call
         * setRenderer in onCreate, before the surface exists.
         */
        private GLThread glThread;

        public void setRenderer(GLSurfaceView.Renderer renderer)
        {
            glThread = new GLThread(renderer,
                    new BaseConfigChooser.SimpleConfigChooser(true), new DefaultEglContextFactory(),
                    new DefaultEglSurfaceFactory(), null);
            glThread.start();
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            // Visibility maps to onResume and onPause of the GL thread.
            if (visible) {
                glThread.onResume();
            } else {
                glThread.onPause();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder)
        {
            super.onSurfaceCreated(holder);
            glThread.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            super.onSurfaceChanged(holder, format, width, height);
            glThread.onWindowResize(width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            // The GL thread hears of the loss before the base engine handles it, while the surface
            // is still valid.
            glThread.surfaceDestroyed();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            // Waits for the GL thread to end, so the renderer stops before the engine is gone.
            glThread.requestExitAndWait();
        }
    }
}
