/*
 * A LinearLayout whose touch interception can be forced. While the flag set by
 * setInterceptTouchEcent is true, it claims every touch event from its children. Otherwise it
 * intercepts as LinearLayout does.
 */
package com.qihoo.mm.camera.collage.result.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchManagerLinearLayout extends LinearLayout
{
  private boolean intercepting = false;

  public TouchManagerLinearLayout(Context context)
  {
    super(context);
  }

  public TouchManagerLinearLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public TouchManagerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    // Turning this on mid-gesture sends children ACTION_CANCEL, and the rest of the gesture goes
    // to this layout's onTouchEvent.
    return intercepting ?  true :super.onInterceptTouchEvent(ev);
  }

  public void setInterceptTouchEcent(boolean intercepting){
    this.intercepting = intercepting;
  }
}
