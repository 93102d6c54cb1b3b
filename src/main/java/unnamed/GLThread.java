/*
 * Runs a GL render loop on its own thread, driven by flags that other threads set under one
 * monitor, stateLock, and the loop reads. Callbacks such as surfaceCreated, onWindowResize,
 * onPause and requestExitAndWait change the flags and call notifyAll; guardedRun waits on the same
 * monitor until it can draw or has events to run, then calls the renderer outside the lock.
 * GLThreadManager, which is also that lock object, records in owner whether this thread holds the
 * EGL context. On any exit the loop drops the surface and finishes the EglHelper.
 */
package unnamed;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class GLThread extends Thread
{
    /**
     * Either null or the thread holding the EGL context; only GLThreadManager's synchronized
     * methods change it.
     */
    private GLThread owner;

    // Internal watcher class to synchronize the EGL context
    private class GLThreadManager
    {
        /**
         * Called from run's finally block, so it happens on every exit path; setting exitRequested
         * here also ends the waits in surfaceDestroyed.
         */
        public synchronized void exit(final GLThread thread)
        {
            Log.i("GLThread", "exiting tid=" +  thread.getId());
            thread.exitRequested = true;
            if (owner == thread) {
                owner = null;
            }
            notifyAll();
        }

        /**
         * Grants the context when it is free or already held by the same thread; the loop sets
         * hasEglContext only on true.
         */
        public synchronized boolean requestEglContext(final GLThread thread)
        {
            boolean result;
            if ((owner == thread) || (owner == null)) {
                owner = thread;
                notifyAll();
                result = true;
            } else {
                result = false;
            }
            return result;
        }

        public synchronized void releaseEglContext(final GLThread thread)
        {
            if (owner == thread) {
                owner = null;
            }
            notifyAll();
        }
    }


    // Identities
    private final GLThreadManager stateLock;
    /**
     * Created inside guardedRun, so it exists only once the render thread has started.
     */
    private EglHelper eglHelper;
    private GLSurfaceView.Renderer renderer;

    /**
     * Written by surfaceCreated outside the lock and read by EglHelper.createSurface on the render
     * thread.
     */
    public SurfaceHolder holder;

    // Strategies
    private EglConfigChooser configChooser;
    private EglContextFactory contextFactory;
    private EglSurfaceFactory surfaceFactory;
    private GLWrapper glWrapper;

    // Flags
    private boolean sizeChanged;
    private boolean hasEglContext;
    private boolean hasSurface;
    /**
     * True once the loop has dropped the EGL surface after the window surface went away;
     * surfaceDestroyed waits for it, and the loop clears it when it rebuilds the surface.
     */
    private boolean surfaceReleased;
    private boolean paused;
    private boolean requestRender;
    /**
     * Lets one frame through in RENDERMODE_WHEN_DIRTY; cleared after each frame and set again by
     * onResume or a new context.
     */
    private boolean readyToRender;
    public boolean exitRequested;

    // Integers
    private int width;
    private int height;
    private int renderMode; //  @RenderMode

    // Collectors
    private ArrayList<Runnable> eventQueue;

    GLThread(
            GLSurfaceView.Renderer renderer,
            EglConfigChooser configChooser, EglContextFactory contextFactory,
            EglSurfaceFactory surfaceFactory, GLWrapper glWrapper)
    {
        stateLock = new GLThreadManager();
        sizeChanged = true;
        eventQueue = new ArrayList<>();
        exitRequested = false;
        width = 0;
        height = 0;
        readyToRender = true;
        renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glWrapper = glWrapper;
    }

    @Override
    public void run()
    {
        setName("GLThread " + getId());
        Log.i("GLThread", "starting tid=" + getId());
        try {
            guardedRun();
        } catch (InterruptedException e) {
            // fall thru and exit normally
        } finally {
            stateLock.exit(this);
        }
    }

    /**
     * Drops only the surface and the context ownership; the context itself lives until finish in
     * guardedRun's cleanup.
     */
    private void stopEglSurface()
    {
        if (hasEglContext) {
            hasEglContext = false;
            eglHelper.destroySurface();
            stateLock.releaseEglContext(this);
        }
    }

    private void guardedRun() throws InterruptedException
    {
        eglHelper = new EglHelper(configChooser,
          contextFactory, surfaceFactory,
          glWrapper);

        // Local shadows of the fields: the local sizeChanged means onSurfaceChanged is owed, while
        // this.sizeChanged means the window was resized.
        boolean sizeChanged = true;
        // True at the start so the first surface leads to onSurfaceCreated.
        boolean createEglContext = true;
        Runnable event = null;
        int w = 0;
        int h = 0;
        GL10 gl = null;

        try {
            while (true) {
                if (shouldExit()) {
                    return;
                }

                boolean createEglSurface = false;
                boolean eglContextCreated = false;
                boolean runEvents = false;

                synchronized (stateLock) {
                    while (true) {
                        // While paused, each pass releases the surface; stopEglSurface does
                        // nothing once hasEglContext is false.
                        if (paused) {

                            stopEglSurface();
                        }

                        if (!hasSurface) {
                            // surfaceReleased makes this run once per loss of the surface, and
                            // notifyAll wakes surfaceDestroyed, which is waiting for it.
                            if (!surfaceReleased) {
                                surfaceReleased = true;
                                stopEglSurface();
                                stateLock.notifyAll();
                            }
                        } else if (!hasEglContext) {
                            // start runs under the lock; eglContextCreated then forces a new
                            // surface and onSurfaceCreated outside the lock.
                            if (stateLock.requestEglContext(this)) {
                                hasEglContext = true;
                                eglHelper.start();
                                eglContextCreated = true;
                                readyToRender = true;
                            }
                        }

                        if (exitRequested) {
                            return;
                        }

                        if (requestRender) {
                            requestRender = false;
                            runEvents = true;
                            break;
                        }

                        // Drawing needs no pause, a surface, a context, a positive size, and
                        // either a pending frame or continuous mode. Example: in WHEN_DIRTY mode
                        // readyToRender is false after one frame, so the loop waits until onResume
                        // or a new context sets it.
                        if (!paused && hasSurface && hasEglContext && width > 0 && height > 0 && (
                          readyToRender || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
                            createEglSurface = this.sizeChanged;
                            w = width;
                            h = height;
                            this.sizeChanged = false;
                            readyToRender = false;
                            // After the surface is lost and comes back, the EGL surface is rebuilt
                            // even with no size change.
                            if (hasSurface && surfaceReleased) {
                                createEglSurface = true;
                                surfaceReleased = false;
                                stateLock.notifyAll();
                            }
                            break;
                        }

                        Log.i("GLThread", "waiting tid=" + getId());
                        // The public callbacks notify stateLock, which ends this wait so every
                        // condition above is checked again.
                        stateLock.wait();
                    }
                }

                if (runEvents) {
                    // Events run outside stateLock; popEvent locks this thread object instead.
                    while ((event = popEvent()) != null) {
                        event.run();
                        if (shouldExit()) {
                            return;
                        }
                    }
                    continue;
                }

                // A new context needs a new surface and a fresh onSurfaceCreated call.
                if (eglContextCreated) {
                    createEglSurface = true;
                    createEglContext = true;
                }

                if (createEglSurface) {
                    // A new EGL surface always leads to onSurfaceChanged with the saved size.
                    gl = (GL10) eglHelper.createSurface(holder);
                    sizeChanged = true;
                }

                if (createEglContext) {
                    renderer.onSurfaceCreated(gl, eglHelper.eglConfig);
                    createEglContext = false;
                }

                if (sizeChanged) {
                    renderer.onSurfaceChanged(gl, w, h);
                    sizeChanged = false;
                }

                if ((w > 0) && (h > 0)) {
                    renderer.onDrawFrame(gl);
                    eglHelper.swap();
                }
            }

        } finally {
            /*
             * clean-up everything...
             */

            synchronized (stateLock) {
                // Runs on every exit from the loop, including an exception from the renderer;
                // finish destroys the context and terminates the display.
                stopEglSurface();
                eglHelper.finish();
            }
        }
    }

    private boolean shouldExit()
    {
        synchronized (stateLock) {
            return exitRequested;
        }
    }

    public void setRenderMode(int renderMode)
    {
        // Accepts only values from RENDERMODE_WHEN_DIRTY to RENDERMODE_CONTINUOUSLY inclusive, 0
        // and 1 in GLSurfaceView.
        if (!((GLSurfaceView.RENDERMODE_WHEN_DIRTY <= renderMode) && (renderMode <= GLSurfaceView.RENDERMODE_CONTINUOUSLY))) {
            throw new IllegalArgumentException("renderMode");
        }
        synchronized (stateLock) {
            this.renderMode = renderMode;
            // Switching to when-dirty leaves the loop waiting; switching to continuous wakes it so
            // drawing resumes.
            if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                stateLock.notifyAll();
            }
        }
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        this.holder = holder;

        synchronized (stateLock) {
            Log.i("GLThread", "surfaceCreated tid=" + getId());
            hasSurface = true;
            stateLock.notifyAll();
        }
    }

    public void surfaceDestroyed()
    {
        // Surface will be destroyed when we return
        synchronized (stateLock) {
            Log.i("GLThread", "surfaceDestroyed tid=" + getId());
            hasSurface = false;
            stateLock.notifyAll();
            // Blocks the caller until the render thread has released the EGL surface, unless that
            // thread is dead or exiting; an interrupt is flagged again and the wait goes on.
            while ((!surfaceReleased) && isAlive() && !exitRequested) {
                try {
                    stateLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            if (!surfaceReleased && isAlive() && !exitRequested) {
                Log.i("GLThread", "surfaceDestroyed tid=" + isAlive());
                try {
                    stateLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void onPause()
    {
        synchronized (stateLock) {
            paused = true;
            stateLock.notifyAll();
            Log.i("GLThread", "onPause tid=" + getId());
        }
    }

    public void onResume()
    {
        synchronized (stateLock) {
            paused = false;
            // Resuming allows one frame even in when-dirty mode.
            readyToRender = true;
            stateLock.notifyAll();
            Log.i("GLThread", "onResume tid=" + getId());
        }
    }

    public void onWindowResize(int w, int h)
    {
        synchronized (stateLock) {
            width = w;
            height = h;
            // The loop reads this flag to rebuild the EGL surface and then call onSurfaceChanged
            // with the new size.
            sizeChanged = true;
            stateLock.notifyAll();
            Log.i("GLThread", "onWindowResize tid=" + getId());
        }
    }

    public void requestExitAndWait()
    {
        // don't call this from GLThread thread or it is a guaranteed
        // deadlock!
        synchronized (stateLock) {
            exitRequested = true;
            stateLock.notifyAll();
            Log.i("GLThread", "requestExitAndWait tid=" + getId());
        }
        try {
            join();
        } catch (InterruptedException e) {
            // An interrupt during join returns early with the interrupt flag restored.
            Thread.currentThread().interrupt();
        }
    }

    private Runnable popEvent()
    {
        // The queue is guarded by this thread object's monitor, not by stateLock, and events leave
        // it first in, first out.
        synchronized (this) {
            Runnable runnable = null;
            if (eventQueue.size() > 0) {
                runnable = eventQueue.remove(0);
            }
            return runnable;
        }
    }
}
