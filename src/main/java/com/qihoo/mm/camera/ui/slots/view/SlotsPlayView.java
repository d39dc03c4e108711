/*
 * Hosts three slot reels and a blinking light strip from one layout, runs them together as one
 * spin and reports a single prize to an outside listener. spin clears the stored reel results,
 * speeds up the lights and starts the reels as rounds 1, 2 and 3. Each reel's end callback stores
 * that reel's prize in its result field. Reel 3 has the longest animation, so its callback slows
 * the lights again and works out the combined prize. Detaching cancels the reels, stops the lights
 * and drops the listener.
 */
package com.qihoo.mm.camera.ui.slots.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public class SlotsPlayView extends FrameLayout {

  private SlotsWheelView wheel1;
  private SlotsWheelView wheel2;
  private SlotsWheelView wheel3;

  private PlayListener playListener;
  private SlotsLightView lightView;

  /**
   * Each holds the prize value (5, 10, 30 or 100) that a wheel passed to onSpinEnd, not a symbol
   * index. spin resets it to 0 until that reel stops again.
   */
  private int result1;
  private int result2;
  private int result3;

  public SlotsPlayView(Context context) {
    this(context, null);
  }

  public SlotsPlayView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlotsPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateLayout(context);
  }

  private void inflateLayout(Context context) {
    LayoutInflater.from(context).inflate(R.layout.layout_slots_play_view, this);
    bindViews();
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
  }

  private void bindViews() {
    ImageView logoView = (ImageView) findViewById(R.id.swv_logo_img);
    logoView.setImageDrawable(AppContextHolder.getContext().getDrawable(R.drawable.ic_logo_slots));

    wheel1 = (SlotsWheelView) findViewById(R.id.swv_1);
    wheel2 = (SlotsWheelView) findViewById(R.id.swv_2);
    wheel3 = (SlotsWheelView) findViewById(R.id.swv_3);

    lightView = (SlotsLightView) findViewById(R.id.slv);

    wheel1.setOnPlayListener(new PlayListener() {
      @Override public void onSpinStart() {

      }

      @Override public void onSpinEnd(int result) {
        result1 = result;
      }
    });

    wheel2.setOnPlayListener(new PlayListener() {
      @Override public void onSpinStart() {

      }

      @Override public void onSpinEnd(int result) {
        result2 = result;
      }
    });

    wheel3.setOnPlayListener(new PlayListener() {
      @Override public void onSpinStart() {

      }

      // Reel 3 runs 4500 + 3 * 200 = 5100 ms, against 4700 ms for reel 1 and 4900 ms for reel 2,
      // so the other two results are normally stored before this runs.
      @Override public void onSpinEnd(int result) {
        result3 = result;

        lightView.startBlink(4000L);

        // The prize is paid only when all three wheels stop on the same symbol
        if (playListener != null) {
          // Example: results 30, 30, 30 give a prize of 30, while 30, 30, 10 give 0.
          playListener.onSpinEnd(
              result1 == result2 && result2 == result3 ? result1 : 0
          );
        }
      }
    });
  }

  public void setOnPlayListener(PlayListener playListener) {
    this.playListener = playListener;
  }

  public void startLights() {
    lightView.startBlink(4000L);
  }

  public void stopLights() {
    lightView.stopBlink();
  }

  public void spin(int bet) {
    // Cleared first so that values from the previous spin cannot produce a stale match.
    result1 = 0;
    result2 = 0;
    result3 = 0;

    // A faster 800 ms blink runs while the reels turn; reel 3's end callback switches back to 4000
    // ms.
    lightView.startBlink(800L);

    wheel1.spin(bet, 1);
    wheel2.spin(bet, 2);
    wheel3.spin(bet, 3);

    if (playListener != null) {
      playListener.onSpinStart();
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    wheel1.cancelSpin();
    wheel2.cancelSpin();
    wheel3.cancelSpin();

    lightView.stopBlink();

    setOnPlayListener(null);
  }

  public interface PlayListener {

    void onSpinStart();

    void onSpinEnd(int prize);
  }
}
