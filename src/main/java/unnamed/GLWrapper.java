/*
 * Lets EglHelper.createSurface replace the GL interface it returns, when a wrapper is set.
 */
package unnamed;

import javax.microedition.khronos.opengles.GL;

interface GLWrapper
{
    GL wrap(GL gl);
}
