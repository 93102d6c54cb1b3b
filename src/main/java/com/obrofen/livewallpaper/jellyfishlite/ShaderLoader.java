/*
 * Builds a GLES 2.0 program from a vertex shader and a fragment shader read as text assets.
 * readAsset loads each source, compileShader turns it into a shader object, and createProgram
 * attaches, links and checks the pair. Failures are reported as 0 instead of an exception. Calls
 * need a current GL context on the calling thread and JellyfishRenderer.appContext set beforehand.
 */
package com.obrofen.livewallpaper.jellyfishlite;

import android.content.Context;
import android.opengl.GLES20;

import java.io.InputStream;

public class ShaderLoader {
    // Shader source is packaged as assets and loaded by base filename; "-vs"
    // and "-fs" are appended automatically for vertex and fragment shaders.

    public static int createProgram(String fname) {
        int status[] = new int[1];
        String vertex_source = readAsset(fname + "-vs");
        String fragment_source = readAsset(fname + "-fs");
        int vs = compileShader(GLES20.GL_VERTEX_SHADER, vertex_source);
        int fs = compileShader(GLES20.GL_FRAGMENT_SHADER, fragment_source);
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vs);
            GLES20.glAttachShader(program, fs);
            GLES20.glLinkProgram(program);
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                GLES20.glDeleteProgram(program);
                program = 0; // 0 signals a link failure
            }
        }
        // A shader attached to a program is freed with the program; one never attached at once.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        return program;
    }

    /**
     * Returns the shader handle, or 0 if creation or compilation fails; the compile info log is
     * not read.
     */
    private static int compileShader(int type, String src) {
        int[] status = new int[1];
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, src);
            GLES20.glCompileShader(shader);
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    private static String readAsset(String filename) {
        String out = "";
        // The .txt suffix completes the asset name, so "jelly" becomes jelly-vs.txt.
        String name = filename + ".txt";
        try {
            Context c = JellyfishRenderer.appContext;
            InputStream is = c.getAssets().open(name);
            // The buffer is sized from available() and filled by a single read call.
            int n = is.available();
            byte[] buf = new byte[n];
            is.read(buf);
            // The bytes decode with the platform default charset.
            out = new String(buf);
            is.close();
        } catch (Exception e) {
            // On any failure, out stays empty and that empty string is returned.
            e.printStackTrace();
        }
        return out;
    }
}
