package com.obrofen.livewallpaper.jellyfishlite;

import android.opengl.Matrix;

/**
 * Static helpers for 4x4 column-major matrices stored as float arrays.
 */
public class MatrixUtils {

    public static void copyFloats(float[] destination, float[] source, int length) {
        for (int i = 0; i < length; i++) destination[i] = source[i];
    }

    /**
     * Inverse the view matrix and reverse translation.
     *
     * @param m   View matrix
     * @param inv Inverted view matrix
     */
    public static void invertViewMatrix(float[] m, float[] inv) {

        transposeMatrix(m, inv);

        //Set last colums values to zero
        float[] lastCol = {m[12], m[13], m[14]}; //take the last columns before removing them
        // m and inv must be different arrays, because lastCol is read from m after the transpose;
        // an in-place transpose would already have moved the translation into m[3], m[7] and
        // m[11]. Zeroing those entries restores the bottom row to 0,0,0 plus the copied m[15]. The
        // new translation is -R^T * t, which is only a true inverse when the rotation part is
        // orthonormal. For example, an identity rotation with translation (1,2,3) gives
        // (-1,-2,-3).
        inv[3] = inv[7] = inv[11] = 0;


        //Reverse the translation (last column)
        inv[12] = -VectorUtils.dotProduct(Float.valueOf(inv[0]), Float.valueOf(inv[4]), Float.valueOf(inv[8]), lastCol);
        inv[13] = -VectorUtils.dotProduct(Float.valueOf(inv[1]), Float.valueOf(inv[5]), Float.valueOf(inv[9]), lastCol);
        inv[14] = -VectorUtils.dotProduct(Float.valueOf(inv[2]), Float.valueOf(inv[6]), Float.valueOf(inv[10]), lastCol);

    }

    /**
     * r must hold 16 floats. Aliasing is allowed only when r is exactly m.
     */
    public static void transposeMatrix(float[] m, float[] r) {

        // An in-place transpose swaps only the six pairs above and below the diagonal. The
        // diagonal stays put.
        if (m == r) { // operate on this matrix.
            float temp;
            temp = m[1];
            m[1] = m[4];
            m[4] = temp;

            temp = m[2];
            m[2] = m[8];
            m[8] = temp;

            temp = m[3];
            m[3] = m[12];
            m[12] = temp;

            temp = m[6];
            m[6] = m[9];
            m[9] = temp;

            temp = m[7];
            m[7] = m[13];
            m[13] = temp;

            temp = m[11];
            m[11] = m[14];
            m[14] = temp;

        } else { // operate on parameters matrix.

            r[0] = m[0];
            r[1] = m[4];
            r[2] = m[8];
            r[3] = m[12];

            r[4] = m[1];
            r[5] = m[5];
            r[6] = m[9];
            r[7] = m[13];

            r[8] = m[2];
            r[9] = m[6];
            r[10] = m[10];
            r[11] = m[14];

            r[12] = m[3];
            r[13] = m[7];
            r[14] = m[11];
            r[15] = m[15];

        }

    }

    /**
     * Create a rotation matrix from an orthonormal basis built out of the
     * direction from origin to direction and the given up vector.
     *
     * @param origin
     * @param direction
     * @param up  'up' vector
     */
    public static float[] createBasisMatrix(float[] origin, float[] direction, float[] up) {

        // The basis vectors are computed into the shared scratch vectors of VectorUtils.
        float[] fore = VectorUtils.normalizeInto(VectorUtils.directionBetween(origin, direction, VectorUtils.basisX), VectorUtils.basisX);
        // fore, side and top are the shared VectorUtils scratch arrays, so concurrent calls
        // overwrite each other. If up is parallel to fore, the cross product is zero and
        // normalizing it yields NaN.
        float[] side = VectorUtils.normalizeInto(VectorUtils.cross(up, fore, VectorUtils.basisY), VectorUtils.basisY);
        float[] top = VectorUtils.normalizeInto(VectorUtils.cross(fore, side, VectorUtils.basisZ), VectorUtils.basisZ);

        // Because the layout is column-major, each negated basis vector fills one column.
        float[] m1 = new float[]{
                -side[0], -side[1], -side[2], 0,
                -fore[0], -fore[1], -fore[2], 0,
                -top[0], -top[1], -top[2], 0,
                0, 0, 0, 1
        };

        // m2 is the identity, so result holds the same values as m1.
        float[] m2 = new float[]{
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        };

        float[] result = new float[16];
        Matrix.setIdentityM(result, 0);
        Matrix.multiplyMM(result, 0, m1, 0, m2, 0);

        return result;

    }

    /**
     * Multiply two 4x4 column-major matrices and return the product
     * <code>C = A * B</code> in a new array.
     *
     * @param A Transformation matrix A
     * @param B Transformation matrix B
     * @return The product of both matrices
     */
    public static float[] multiplyMatrices(float[] A, float[] B) {

        // C is a new array, so A and B are only read and may be the same array. In column-major
        // order, C[0] is row 0 of A dotted with column 0 of B.
        float[] C = new float[16];

        float a11 = A[0];
        float a12 = A[1];
        float a13 = A[2];
        float a14 = A[3];
        float a21 = A[4];
        float a22 = A[5];
        float a23 = A[6];
        float a24 = A[7];
        float a31 = A[8];
        float a32 = A[9];
        float a33 = A[10];
        float a34 = A[11];
        float a41 = A[12];
        float a42 = A[13];
        float a43 = A[14];
        float a44 = A[15];

        float b11 = B[0];
        float b12 = B[1];
        float b13 = B[2];
        float b14 = B[3];
        float b21 = B[4];
        float b22 = B[5];
        float b23 = B[6];
        float b24 = B[7];
        float b31 = B[8];
        float b32 = B[9];
        float b33 = B[10];
        float b34 = B[11];
        float b41 = B[12];
        float b42 = B[13];
        float b43 = B[14];
        float b44 = B[15];

        C[0] = a11 * b11 + a21 * b12 + a31 * b13 + a41 * b14;
        C[1] = a12 * b11 + a22 * b12 + a32 * b13 + a42 * b14;
        C[2] = a13 * b11 + a23 * b12 + a33 * b13 + a43 * b14;
        C[3] = b11 * a14 + b12 * a24 + a34 * b13 + a44 * b14;
        C[4] = a11 * b21 + a21 * b22 + a31 * b23 + a41 * b24;
        C[5] = a12 * b21 + a22 * b22 + a32 * b23 + a42 * b24;
        C[6] = a13 * b21 + a23 * b22 + a33 * b23 + a43 * b24;
        C[7] = a14 * b21 + a24 * b22 + a34 * b23 + a44 * b24;
        C[8] = a11 * b31 + a21 * b32 + a31 * b33 + a41 * b34;
        C[9] = a12 * b31 + a22 * b32 + a32 * b33 + a42 * b34;
        C[10] = a13 * b31 + a23 * b32 + a33 * b33 + a43 * b34;
        C[11] = a14 * b31 + a24 * b32 + a34 * b33 + a44 * b34;
        C[12] = a11 * b41 + a21 * b42 + a31 * b43 + a41 * b44;
        C[13] = a12 * b41 + a22 * b42 + a32 * b43 + a42 * b44;
        C[14] = a13 * b41 + a23 * b42 + a33 * b43 + a43 * b44;
        C[15] = a14 * b41 + a24 * b42 + a34 * b43 + a44 * b44;

        return C;

    }
}
