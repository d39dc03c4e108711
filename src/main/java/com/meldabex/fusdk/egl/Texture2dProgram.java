package com.meldabex.fusdk.egl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * A GL program drawing one texture, a plain 2D one or the camera's external one, through a
 * texture matrix.
 */
public class Texture2dProgram {
    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT
    }

    private static final String VERTEX = "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\n"
            + "void main() {\n gl_Position = aPosition;\n vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n";
    private static final String FRAGMENT = "precision mediump float;\nvarying vec2 vTextureCoord;\n"
            + "uniform %s sTexture;\nvoid main() {\n gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";

    final int textureTarget;
    int program;
    final int positionLoc;
    final int texCoordLoc;
    final int texMatrixLoc;

    public Texture2dProgram(ProgramType type) {
        boolean ext = type == ProgramType.TEXTURE_EXT;
        textureTarget = ext ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        String fragment = String.format(FRAGMENT, ext ? "samplerExternalOES" : "sampler2D");
        if (ext) {
            fragment = "#extension GL_OES_EGL_image_external : require\n" + fragment;
        }
        program = GLES20.glCreateProgram();
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragment);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(textureTarget, textures[0]);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    void release() {
        GLES20.glDeleteProgram(program);
        program = -1;
    }
}
