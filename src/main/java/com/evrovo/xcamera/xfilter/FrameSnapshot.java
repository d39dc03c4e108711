/*
 * Renders a GLSurfaceView.Renderer into an EGL window surface of fixed size and reads the drawn
 * frame back as an ARGB Bitmap. The constructor builds the EGL core and surface, makes the surface
 * current, and records the calling thread's name. setRenderer and drawAndCapture call the renderer
 * only from a thread with that name, because the surface is current only there. drawAndCapture
 * runs onDrawFrame and then readBitmap, which reads the pixels with glReadPixels. The expected
 * order is construct, setRenderer, drawAndCapture as often as needed, then release, which frees
 * the surface before the core.
 */
package com.evrovo.xcamera.xfilter;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.meldabex.fusdk.egl.EglCore;
import com.meldabex.fusdk.egl.WindowSurface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FrameSnapshot {

    GLSurfaceView.Renderer renderer;
    EglCore core;
    WindowSurface surface;
    String threadName;
    int width,height;

    public FrameSnapshot(int width,int height){
        core = new EglCore(null, 1);
        try {
            this.surface = new WindowSurface(core,width,height);
        } catch (RuntimeException e) {
            // fall back to sharing the context that is current on this thread; it is read before
            // the first core is released, which makes no context current here
            EGLContext current = EGL14.eglGetCurrentContext();
            core.release();
            core = new EglCore(current, 0);
            this.surface = new WindowSurface(core, width, height);
        }
        this.width = width;
        this.height = height;
        // Makes the surface current on the constructing thread, so later GL calls from this thread
        // draw into it; threadName identifies that thread.
        this.surface.makeCurrent();
        threadName = Thread.currentThread().getName();
    }




    public void setRenderer(GLSurfaceView.Renderer renderer){
        this.renderer = renderer;
        String name;
        name = Thread.currentThread().getName();
        // The check compares thread names; on any other name the renderer is still stored, but its
        // setup callbacks are not run.
        if(name.equals(threadName)){
            // Null GL10 and EGLConfig are passed, so the renderer must not rely on them; the
            // viewport size comes from the constructor.
            this.renderer.onSurfaceCreated(null,null);
            this.renderer.onSurfaceChanged(null,width,height);
        }
    }

    public Bitmap drawAndCapture(){
        Bitmap bitmap = null;
        String name;
        // Returns null when there is no renderer, when called from a different thread name, or
        // when readBitmap fails.
        if(renderer != null){
            name = Thread.currentThread().getName();
            if(name.equals(threadName)){
                renderer.onDrawFrame(null);
                bitmap = readBitmap();
            }
        }
        return bitmap;
    }

    public void release(){
        surface.release();
        core.release();
    }

    public Bitmap readBitmap() {
        // Each array holds width*height pixels and the direct buffer holds 4 bytes per pixel, e.g.
        // 640x480 gives 307200 ints and 1228800 bytes.
        int bitmapBuffer[] = new int[this.width * this.height];
        int bitmapSource[] = new int[this.width * this.height];
        ByteBuffer bb = ByteBuffer.allocateDirect(this.width * this.height * 4);
        // Little-endian order turns the RGBA bytes of each pixel into the int 0xAABBGGRR.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bb);
        bb.rewind();
        bb.asIntBuffer().get(bitmapSource);
        // swap red and blue so the RGBA pixels become ARGB ints
        for (int i = 0, k = 0; i < this.height; i++, k++) {
            for (int j = 0; j < this.width; j++) {
                int pix = bitmapSource[i * this.width + j];
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                // Example: bytes R=0x11 G=0x22 B=0x33 A=0xFF read as 0xFF332211; pb=0x33,
                // pr=0x00110000, and the kept 0xFF002200 combine into 0xFF112233.
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                bitmapBuffer[k * this.width + j] = pix1;
            }
        }
        try {
            return Bitmap.createBitmap(bitmapBuffer, width, height, Bitmap.Config.ARGB_8888);
        }
        catch(Throwable t){
            return null;
        }
    }
}
