package com.qihoo.mm.camera.ui.crop.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewTest {

    /** 400x200: left half red, right half blue. */
    private static Bitmap halves() {
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(0, 0, 200, 200, p);
        p.setColor(Color.BLUE);
        c.drawRect(200, 0, 400, 200, p);
        return b;
    }

    private static GestureCropImageView laidOut(Bitmap bitmap) {
        CropView view = new CropView(RuntimeEnvironment.getApplication());
        int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 300, 300);
        view.getCropImageView().setImageBitmap(bitmap);
        return view.getCropImageView();
    }

    @Test
    public void ratioCropKeepsThePictureResolution() {
        GestureCropImageView image = laidOut(halves());
        image.setTargetAspectRatio(1f);
        image.wrapCropBounds();
        Bitmap out = image.getCroppedBitmap();
        // A square frame over a 2:1 picture takes its full height, from its middle.
        assertEquals(200, out.getWidth());
        assertEquals(200, out.getHeight());
        assertEquals(Color.RED, out.getPixel(50, 100));
        assertEquals(Color.BLUE, out.getPixel(150, 100));
    }

    @Test
    public void rotateAndFlipTurnTheCutPicture() {
        GestureCropImageView image = laidOut(halves());
        image.setTargetAspectRatio(0f);
        image.rotate(90);
        image.wrapCropBounds();
        Bitmap turned = image.getCroppedBitmap();
        // The 2:1 frame stays; the turned picture is scaled up to cover it, red now on top.
        assertEquals(2f, turned.getWidth() / (float) turned.getHeight(), 0.05f);
        assertEquals(Color.RED, turned.getPixel(turned.getWidth() / 2, turned.getHeight() / 4));
        assertEquals(Color.BLUE, turned.getPixel(turned.getWidth() / 2, turned.getHeight() * 3 / 4));

        GestureCropImageView flipped = laidOut(halves());
        flipped.setTargetAspectRatio(0f);
        flipped.flip();
        flipped.wrapCropBounds();
        Bitmap mirrored = flipped.getCroppedBitmap();
        assertEquals(Color.BLUE, mirrored.getPixel(mirrored.getWidth() / 4, mirrored.getHeight() / 2));
        assertEquals(Color.RED, mirrored.getPixel(mirrored.getWidth() * 3 / 4, mirrored.getHeight() / 2));
    }
}
