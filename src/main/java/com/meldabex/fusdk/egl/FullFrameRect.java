package com.meldabex.fusdk.egl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport with its program.
 */
public class FullFrameRect {
    private static final FloatBuffer VERTICES = buffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    private static final FloatBuffer TEX_COORDS = buffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});

    private Texture2dProgram program;

    public FullFrameRect(Texture2dProgram program) {
        this.program = program;
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }

    public int createTextureObject() {
        return program.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        GLES20.glUseProgram(program.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(program.textureTarget, textureId);
        GLES20.glUniformMatrix4fv(program.texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(program.positionLoc);
        GLES20.glVertexAttribPointer(program.positionLoc, 2, GLES20.GL_FLOAT, false, 8, VERTICES);
        GLES20.glEnableVertexAttribArray(program.texCoordLoc);
        GLES20.glVertexAttribPointer(program.texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, TEX_COORDS);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(program.positionLoc);
        GLES20.glDisableVertexAttribArray(program.texCoordLoc);
        GLES20.glBindTexture(program.textureTarget, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * @param doEglCleanup true to delete the program too (needs the context to be current)
     */
    public void release(boolean doEglCleanup) {
        if (program != null) {
            if (doEglCleanup) {
                program.release();
            }
            program = null;
        }
    }
}
