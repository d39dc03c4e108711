/*
 * Builds and shows the morning or evening weather heads-up card. showNotification returns false
 * early if a VIP user's window policy forbids it, the screen is landscape, or the cloud switch is
 * off. Otherwise it inflates the shared layout, fills in the artwork, title, subtitle and logo,
 * and wraps the result in a swipeable container. It then hands that container to HeadsUpManager to
 * show for five seconds. A click opens the target screen and dismisses the card; a swipe only
 * dismisses it, and both go through the dismiss broadcast.
 */
package com.qihoo.mm.camera.ui.weather;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo.mm.camera.notify.HeadsUpNotifier;
import com.qihoo.mm.camera.notify.HeadsUpSlideContainer;
import com.qihoo.mm.camera.notify.NotifyCenter;
import com.qihoo.mm.camera.notify.SwipeLayout;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.utils.vip.VipNotifyPolicy;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class MorningNightNotifier {

  private ViewGroup createContainerView() {
    LayoutInflater inflater = LayoutInflater.from(AppContextHolder.getContext());
    return (ViewGroup) inflater.inflate(R.layout.headsup_float_notify_layout, null);
  }

  /**
   * notifyId picks the style: 4130 gives the morning artwork and action, and 4131 the night ones.
   * Any other id leaves container null, so the method returns false. target is read only for those
   * two ids and must then be non-null.
   */
  public boolean showNotification(final int notifyId, String title, String subtitle, String date,
                                  int logoResId, Intent target) {
    final Context context = AppContextHolder.getContext();
    boolean isVip = VipUtil.isVip();
    if (isVip) {
      boolean isAllowed = VipNotifyPolicy.isWindowAllowed(context);
      if (!isAllowed) {
        return false;
      }
    }
    boolean isLandscape = HeadsUpNotifier.getInstance().isLandscape(context);
    if (isLandscape) {
      return false;
    }
    if (!isEnabled()) {
      return false;
    }
    ViewGroup container = null;
    String action = "";
    switch (notifyId) {
      case 4130:
        container = createContainerView();
        ImageView ivBg =  (ImageView) container.findViewById(R.id.notify_bg_icon);
        ImageView ivText =  (ImageView) container.findViewById(R.id.notify_text_icon);
        ImageView ivLogo =  (ImageView) container.findViewById(R.id.notify_logo);
        TextView tvTitle =  (TextView) container.findViewById(R.id.notify_title);
        TextView tvSubtitle =  (TextView) container.findViewById(R.id.notify_subtitle);
        ImageView ivMore =  (ImageView) container.findViewById(R.id.notify_more);
        // Decoding the artwork can run out of memory. In that case a flat background color
        // replaces it, the text is still set, and later images in this block may stay unset.
        try {
          ivBg.setImageResource(R.mipmap.notify_morning_bg);
          ivLogo.setImageResource(logoResId);
          ivMore.setImageResource(R.mipmap.notify_morning_bg_more_normal);
        } catch (OutOfMemoryError error) {
          ivBg.setBackgroundColor(0xFF95D4CF);
        }
        tvTitle.setText(title);
        tvSubtitle.setText(subtitle);
        action = "com.qihoo.mm.camera.weather.ACTION_MORNING";
        break;
      case 4131:
        container = createContainerView();
        ivBg = (ImageView) container.findViewById(R.id.notify_bg_icon);
        ivText = (ImageView) container.findViewById(R.id.notify_text_icon);
        ivLogo = (ImageView) container.findViewById(R.id.notify_logo);
        tvTitle = (TextView) container.findViewById(R.id.notify_title);
        tvSubtitle = (TextView) container.findViewById(R.id.notify_subtitle);
        ivMore = (ImageView) container.findViewById(R.id.notify_more);
        try {
          ivBg.setImageResource(R.mipmap.notify_night_bg);
          ivLogo.setImageResource(logoResId);
          ivMore.setImageResource(R.mipmap.notify_night_bg_more_normal);
        } catch (OutOfMemoryError error) {
          ivBg.setBackgroundColor(0xFF45279F);
        }
        tvTitle.setText(title);
        tvSubtitle.setText(subtitle);
        action = "com.qihoo.mm.camera.weather.ACTION_EVENING";
        break;
    }
    if (container != null) {
      // The launch intent carries the action chosen above together with the bundle extra taken
      // from target.
      Intent launchIntent = IntentLauncher.createBundleIntent(action, target.getBundleExtra("extras_bundle"));
      launchIntent.putExtra("extras_from_where", 2);
      HeadsUpSlideContainer headsUpSlideContainer = new HeadsUpSlideContainer(context);
      FrameLayout.LayoutParams playLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT);
      // A 4 dp gap on each side keeps the card off the screen edges.
      int margin = ScreenUtil.dpToPx(context, 4.0F);
      playLayoutParams.rightMargin = playLayoutParams.leftMargin = margin;
      headsUpSlideContainer.addView(container, playLayoutParams);
      // The container is shifted up by 4 dp, the same amount as the side margin.
      ViewHelper.setTranslationY(headsUpSlideContainer, -ScreenUtil.dpToPx(context, 4.0F));
      WindowManager.LayoutParams params = HeadsUpManager.createLayoutParams();
      params.windowAnimations = R.style.headsUpStyle;
      headsUpSlideContainer.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // The activity starts from the application context. The NotifyCenter entry with the same
          // id is cancelled along with the floating card.
          context.startActivity(launchIntent);
          NotifyCenter.getInstance().cancel(notifyId);
          HeadsUpManager.postDismiss(notifyId);
          NotifyStatsReporter.reportNotifyClick(notifyId);
        }
      });
      headsUpSlideContainer.setOnSwipeListener(new SwipeLayout.SwipeListener() {
        @Override
        public void onSwiped() {
          HeadsUpManager.postDismiss(notifyId);
        }
      });
      // Returns what showView reports, so false also covers the window manager refusing the view.
      return HeadsUpManager.getInstance().showView(notifyId, headsUpSlideContainer, params, 5000L);
    }
    return false;
  }

  /**
   * Switch for the floating card alone; a missing key defaults to 1, so the card stays on unless
   * the config says 0.
   */
  public static boolean isEnabled() {
    return CloudConfigManager.getIntConfig("tag_notify",
        "key_notify_morning_and_night_floaw_window", 1) != 0;
  }

}
