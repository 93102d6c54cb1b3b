package com.obrofen.livewallpaper.jellyfishlite;

/*
Static configuration values for layout, timing, and color parameters.
*/
public class JellyfishConfig {

    /**
     * These fields are static but not final, so code in the package can change them at runtime.
     * Color arrays hold four components; positions and vectors hold three.
     */
    public static class Tuning {
        static float[] backgroundColor={0.30f,0.80f,1.0f,0.60f};
        static float[] rimColor={0.70f,0.80f,1.1f,0.75f};
        static float[] shadowColor={0.15f,0.15f,0.20f,0.5f};
        static float[] diffuseColor={0.30f,0.40f,0.60f,0.50f};
        static float[] ambientColor={0.80f,0.80f,0.40f,1.0f};
        static float[] specularColor={0.70f,0.40f,0.40f,1.0f};
        static float[] cameraPosition={0,20.0f,-34.0f};

        static float maxScale=1.1f;
        static float minScale=0.1f;
        static float drift=0.02f;
        static float baseSpeed=1.0f;
        static int frameRate=30;
        static float maxDistance=200.0f;
        static float depthOffset = 3.0f;
        static float farPlane = 800.0f;
        static float lodDistance = 1.0f;
        static float lifetime = 1.0f;
        static float fadeRate = 0.1f;
        static float alphaThreshold = 0.6f;
        static float lightIntensity = 5.0f;
        static int tentacleCount = 20;
        static float turbulence = 0.05f;
        static float sizeMultiplier = 3.0f;
        static float[] gravityVector = {0, -0.01f, 0f};

        static int segmentCount=3;
        static float amplitude=0.5f;
        static float[] spreadVector={20.0f,15,20.0f};
        static float wobbleAmount=0.03f;
        static boolean enableWireframe=false;
        static boolean enableGlow=true;
        static boolean enableFog=true;
        static boolean enableSway=true;
        static boolean enableRipple=true;
        static float pulseFrequency = 2.0f;

    }

    /**
     * anchorOffset and translationOffset are three-component vectors. anchorOffset uses ints,
     * and translationOffset uses floats.
     */
    public static class SceneLayout {
        static int layerCount=5;
        static int referenceHeight=430;
        static int[] anchorOffset={0,0,80};
        static float[] translationOffset={0,0,-24.0f};
    }

}
