/*
 * Strategy that picks the EGLConfig; EglHelper.start calls it only while no config is chosen.
 */
package unnamed;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

interface EglConfigChooser
{
    EGLConfig chooseConfig(
            EGL10 egl,
            EGLDisplay display);
}
