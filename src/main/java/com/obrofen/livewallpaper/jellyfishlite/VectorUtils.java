/*
 * Provides three-float vector math as static helpers. The plain versions allocate a new array,
 * while the Into versions write into a caller-supplied result and return it, which lets calls nest
 * as directionBetween does. basisX, basisY and basisZ are shared mutable statics, so two callers
 * using them at the same time would overwrite each other's values.
 */
package com.obrofen.livewallpaper.jellyfishlite;

public class VectorUtils {

    // Scratch vectors reused by MatrixUtils.createBasisMatrix
    static float[] basisX = new float[]{0, 0, 0};
    static float[] basisY = new float[]{0, 0, 0};
    static float[] basisZ = new float[]{0, 0, 0};

    public static float[] newVector(float x, float y, float z) {
        float[] vector = new float[]{x, y, z};
        return vector;
    }

    public static float[] zero() {
        float[] vector = new float[]{0, 0, 0};
        return vector;
    }

    /**
     * The boxed Float arguments unbox in the arithmetic, so a null one throws
     * NullPointerException; (1,2,3)·(4,5,6) gives 32.
     */
    public static float dotProduct(Float x, Float y, Float z, float[] vector) {

        return x * vector[0] + y * vector[1] + z * vector[2];

    }


    public static float[] subtract(float[] v1, float[] v2) {

        float[] vector = new float[]{0, 0, 0};
        vector[0] = v1[0] - v2[0];
        vector[1] = v1[1] - v2[1];
        vector[2] = v1[2] - v2[2];

        return vector;

    }

    /**
     * result may be v1 or v2, because each component reads only its own index before writing it.
     */
    public static float[] subtractInto(float[] v1, float[] v2, float[] vector) {

        vector[0] = v1[0] - v2[0];
        vector[1] = v1[1] - v2[1];
        vector[2] = v1[2] - v2[2];

        return vector;

    }

    public static float length(float[] vector) {
        // For example, (3,4,0) has length 5.
        return (float) Math.sqrt((double) ((vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2])));
    }

    public static float[] normalize(float[] vector) {

        float[] result = new float[]{0, 0, 0};
        float len = length(vector);
        // A zero-length vector gives Infinity here, and its components become NaN.
        len = (float) (1.0 / len);
        result[0] = vector[0] * len;
        result[1] = vector[1] * len;
        result[2] = vector[2] * len;

        return result;
    }

    /**
     * This works in place, because the length is taken before any component is overwritten.
     */
    public static float[] normalizeInto(float[] vector, float[] result) {
        float len = length(vector);
        len = (float) (1.0 / len);
        result[0] = vector[0] * len;
        result[1] = vector[1] * len;
        result[2] = vector[2] * len;

        return result;
    }

    public static float[] scale(float[] vector, float scalar) {

        float[] result = new float[]{0, 0, 0};
        result[0] = vector[0] * scalar;
        result[1] = vector[1] * scalar;
        result[2] = vector[2] * scalar;

        return result;
    }

    public static float[] scaleInto(float[] vector, float scalar, float[] result) {


        result[0] = vector[0] * scalar;
        result[1] = vector[1] * scalar;
        result[2] = vector[2] * scalar;

        return result;
    }

    public static float[] addInto(float[] v1, float[] v2, float[] result) {

        result[0] = v1[0] + v2[0];
        result[1] = v1[1] + v2[1];
        result[2] = v1[2] + v2[2];

        return result;
    }

    /**
     * The result points from v2 toward v1: v1 (0,0,10) and v2 (0,0,0) give (0,0,1).
     */
    public static float[] directionBetween(float[] v1, float[] v2, float[] result) {
        return normalizeInto(subtractInto(v1, v2, result), result);
    }

    /**
     * result must be a different array from v1 and v2, because result[0] is written before later
     * lines read index 0 of the inputs; (1,0,0)×(0,1,0) gives (0,0,1).
     */
    public static float[] cross(float[] v1, float[] v2, float[] result) {

        result[0] = v1[1] * v2[2] - v1[2] * v2[1];
        result[1] = v1[2] * v2[0] - v1[0] * v2[2];
        result[2] = v1[0] * v2[1] - v1[1] * v2[0];

        return result;
    }

}
