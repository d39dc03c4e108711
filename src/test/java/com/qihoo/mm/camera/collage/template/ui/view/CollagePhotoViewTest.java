package com.qihoo.mm.camera.collage.template.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.qihoo.mm.camera.collage.drag.DragAreaListener;
import com.qihoo.mm.camera.collage.drag.DragHost;
import com.qihoo.mm.camera.collage.drag.DragItem;
import com.qihoo.mm.camera.collage.drag.DragTouchController;
import com.qihoo.mm.camera.collage.template.bean.ImagePlaceholder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollagePhotoViewTest {

    private CollagePhotoView left;
    private CollagePhotoView right;
    private DragTouchController controller;
    private final Drawable red = new ColorDrawable(0xFFFF0000);
    private final Drawable blue = new ColorDrawable(0xFF0000FF);

    private CollagePhotoView slot(CollageLayout layout, float x, String src, Drawable photo) {
        ImagePlaceholder placeholder = new ImagePlaceholder();
        placeholder.src = src;
        CollagePhotoView view = new CollagePhotoView(layout.getContext());
        view.bindPlaceholder(placeholder, 100, 100);
        view.setImageDrawable(photo);
        layout.addView(view, new CollageLayout.LayoutParams(x, 0, x + 100, 100, 0, 0));
        return view;
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout workSpace = new FrameLayout(activity);
        CollageLayout layout = new CollageLayout(activity);
        layout.setWorkSpaceSize(200, 100);
        workSpace.addView(layout);
        activity.setContentView(workSpace);
        left = slot(layout, 0, "/a.jpg", red);
        right = slot(layout, 100, null, null);
        workSpace.measure(FrameLayout.MeasureSpec.makeMeasureSpec(200, FrameLayout.MeasureSpec.EXACTLY),
                FrameLayout.MeasureSpec.makeMeasureSpec(100, FrameLayout.MeasureSpec.EXACTLY));
        workSpace.layout(0, 0, 200, 100);
        controller = new DragTouchController(new DragAreaListener<DragItem>() {
            public void reset() {
            }

            public void onMove(float x, float y) {
            }

            public void onDrag(DragItem data, float dx, float x, float y) {
            }
        }, new DragHost() {
            public void setDragTouchListener(DragTouchController c) {
            }
        });
        controller.addDragItem(left);
        controller.addDragItem(right);
    }

    private void drag(CollagePhotoView from, float toX) {
        long t = SystemClock.uptimeMillis();
        controller.dispatchTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertTrue(controller.startDrag(from));
        controller.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 50, 0));
        controller.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void droppingAPhotoOnAnotherSlotSwapsThem() {
        // The collage is laid out on its work space: 200x100 units here.
        assertEquals(100, right.getLeft());

        // Onto the empty slot: the photo and its source move over.
        drag(left, 150);
        assertNull(left.getDrawable());
        assertNull(left.getPlaceholder().src);
        assertSame(red, right.getDrawable());
        assertEquals("/a.jpg", right.getPlaceholder().src);

        // Onto a slot with a photo: the two swap.
        left.setImageDrawable(blue);
        left.getPlaceholder().src = "/b.jpg";
        drag(right, 50);
        assertSame(red, left.getDrawable());
        assertEquals("/a.jpg", left.getPlaceholder().src);
        assertSame(blue, right.getDrawable());
        assertEquals("/b.jpg", right.getPlaceholder().src);
    }
}
