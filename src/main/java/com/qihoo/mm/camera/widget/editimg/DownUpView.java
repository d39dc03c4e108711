/*
 * A full-size touch view that reports press and release to one listener, with cancel counted as a
 * release.
 */
package com.qihoo.mm.camera.widget.editimg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DownUpView extends View {
    private boolean canClick = true;

    public void setCanClick(boolean val) {
        canClick = val;
    }

    public interface UpDownListener {
        public void onUp();

        public void onDown();
    }

    private UpDownListener listener;

    public void setOnUpDownListener(UpDownListener l) {
        listener = l;
    }

    public DownUpView(Context context) {
        super(context);
    }

    public DownUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always returns true so the view keeps receiving the whole gesture. canClick is checked on
     * each event, so disabling it while a finger is down also suppresses onUp.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (canClick) {
                    if (listener != null) {
                        listener.onDown();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (canClick) {
                    if (listener != null) {
                        listener.onUp();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
