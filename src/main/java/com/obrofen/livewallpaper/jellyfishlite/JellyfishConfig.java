/*
 * Holds the scene's tunable constants as package-visible static fields in two nested holders:
 * Tuning for colors, counts, speeds, sizes and on/off switches, and SceneLayout for clipping
 * planes and camera placement. None of the fields is final, so any class in the package can
 * reassign one at run time, and later readers see the new value.
 */
package com.obrofen.livewallpaper.jellyfishlite;

/*
Static configuration values for layout, timing, and color parameters.
*/
public class JellyfishConfig {

    public static class Tuning {
        /**
         * Each color entry is a four-float array, and values are not clamped here, as the 1.1 in
         * fogTopColor shows.
         */
        static float[] fresnelColor={0.30f,0.80f,1.0f,0.60f};
        static float[] fogTopColor={0.70f,0.80f,1.1f,0.75f};
        static float[] fogBottomColor={0.15f,0.15f,0.20f,0.5f};
        static float[] lightSpecularColor={0.30f,0.40f,0.60f,0.50f};
        static float[] lightColor={0.80f,0.80f,0.40f,1.0f};
        static float[] ambientColor={0.70f,0.40f,0.40f,1.0f};
        /**
         * Positions here and the gravity and spread vectors below are three-float x, y, z arrays.
         */
        static float[] lightPosition={0,20.0f,-34.0f};

        static float jellyfishSizeRange=1.1f;
        static float driftFrequency=0.1f;
        static float jellyfishSpeed=0.02f;
        static float jellyfishAlpha=1.0f;
        /**
         * Counts are ints, and the remaining scalars are floats, including shaderType, which holds
         * 1.0f.
         */
        static int planktonCount=30;
        static float fogDistance=200.0f;
        static float specularPower = 3.0f;
        static float lightRadius = 800.0f;
        static float shaderType = 1.0f;
        static float planktonAlpha = 1.0f;
        static float planktonMinSize = 0.1f;
        static float planktonSizeRange = 0.6f;
        static float wobbleScale = 5.0f;
        static int rayCount = 20;
        static float raySpeed = 0.05f;
        static float rayAlpha = 3.0f;
        static float[] gravityVector = {0, -0.01f, 0f};

        static int jellyfishCount=3;
        static float jellyfishMinSize=0.5f;
        static float[] spreadVector={20.0f,15,20.0f};
        static float planktonSpeed=0.03f;
        static boolean showInPoints=false;
        static boolean showPlankton=true;
        static boolean showJellyfish=true;
        static boolean enableSway=true;
        static boolean showRays=true;
        static float fresnelPower = 2.0f;

    }

    /**
     * eyePosition and translationOffset are three-component vectors. eyePosition uses ints,
     * and translationOffset uses floats.
     */
    public static class SceneLayout {
        static int nearPlane=5;
        static int farPlane=430;
        static int[] eyePosition={0,0,80};
        static float[] translationOffset={0,0,-24.0f};
    }

}
