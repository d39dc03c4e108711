/*
 * Inflates a fixed set of share buttons into this scroll view. Each app's container is shown or
 * hidden according to the share types read at construction. Visible buttons get a tinted circle
 * with a pressed state, and this view as their click listener. One of two "more" containers is
 * shown, depending on how many types are available. Badges are set or cleared on demand, and
 * setShareDataType toggles the Snapchat button. onClick turns button ids into ShareType values for
 * the listener. Every other method relies on the views and list set up by initViews.
 */
package com.qihoo.mm.camera.collage.result.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.share.ShareHelper;
import com.qihoo.mm.camera.share.ShareHelper.ShareType;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;

import java.util.List;

/**
 * Horizontal row of share buttons for the apps listed by ShareHelper.getAvailableShareTypes(). Clicks are
 * forwarded as a ShareType.
 */
public class ShareAppListView extends HorizontalScrollView implements View.OnClickListener
{
  /**
   * Read in initViews and read again by setBadgeText. setShareDataType tests Snapchat against
   * whichever list was read last.
   */
  private List<ShareType> shareTypes;

  private ViewGroup rootLayout;
  private ImageButton instagramButton;
  private ImageButton facebookButton;
  private ImageButton twitterButton;
  private ImageButton snapchatButton;
  private ImageButton moreButton;
  private ImageButton more2Button;
  private ViewGroup instagramLayout;
  private ViewGroup facebookLayout;
  private ViewGroup twitterLayout;
  private ViewGroup snapchatLayout;
  private ViewGroup moreLayout;
  private ViewGroup more2Layout;
  private TextView instagramBadge;
  private TextView facebookBadge;
  private TextView twitterBadge;
  private TextView snapchatBadge;

  private long lastClickTime = 0L;
  /**
   * Receives the ShareType of each handled click. While it is null, clicks do nothing.
   */
  private ShareClickListener shareClickListener;

  public interface ShareClickListener
  {
    void onShareClick(ShareType type);
  }

  public ShareAppListView(Context context)
  {
    super(context);
    initViews(context);
  }

  public ShareAppListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initViews(context);
  }

  public ShareAppListView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void initViews(Context context)
  {
    // Adds the layout's views as children of this scroll view, which the lookups below depend on.
    inflate(context, R.layout.collage_share_app_list_layout, this);
    rootLayout = (ViewGroup) findViewById(R.id.root_layout);
    instagramButton = (ImageButton) findViewById(R.id.edit_share_in);
    facebookButton = (ImageButton) findViewById(R.id.edit_share_fb);
    twitterButton = (ImageButton) findViewById(R.id.edit_share_twitter);
    snapchatButton = (ImageButton) findViewById(R.id.edit_share_msg);
    moreButton = (ImageButton) findViewById(R.id.edit_share_more);
    more2Button = (ImageButton) findViewById(R.id.edit_share_more2);
    instagramLayout = (ViewGroup) findViewById(R.id.edit_share_in_layout);
    facebookLayout = (ViewGroup) findViewById(R.id.edit_share_fb_layout);
    twitterLayout = (ViewGroup) findViewById(R.id.edit_share_twitter_layout);
    snapchatLayout = (ViewGroup) findViewById(R.id.edit_share_msg_layout);
    moreLayout = (ViewGroup) findViewById(R.id.edit_share_more_layout);
    more2Layout = (ViewGroup) findViewById(R.id.edit_share_more2_layout);
    instagramBadge = (TextView) findViewById(R.id.edit_share_in_badge);
    facebookBadge = (TextView) findViewById(R.id.edit_share_fb_badge);
    twitterBadge = (TextView) findViewById(R.id.edit_share_twitter_badge);
    snapchatBadge = (TextView) findViewById(R.id.edit_share_msg_badge);
    // indexOf returns -1 when a type is absent; presence is tested with equals.
    shareTypes = ShareHelper.getAvailableShareTypes();

    // These calls change only the container layouts. applyButtonBackgrounds tests the app buttons' own
    // visibility, and the more layouts' to pick the more button that is shown.
    if (-1 != shareTypes.indexOf(ShareType.Instagram))
    {
      instagramLayout.setVisibility(View.VISIBLE);
    }
    else
    {
      instagramLayout.setVisibility(View.GONE);
    }

    if (-1 != shareTypes.indexOf(ShareType.Facebook))
    {
      facebookLayout.setVisibility(View.VISIBLE);
    }
    else
    {
      facebookLayout.setVisibility(View.GONE);
    }

    if (-1 != shareTypes.indexOf(ShareType.Twitter))
    {
      twitterLayout.setVisibility(View.VISIBLE);
    }
    else
    {
      twitterLayout.setVisibility(View.GONE);
    }

    if (-1 != shareTypes.indexOf(ShareType.Snapchat))
    {
      snapchatLayout.setVisibility(View.VISIBLE);
    }
    else
    {
      snapchatLayout.setVisibility(View.GONE);
    }

    // Two or more types show moreLayout, whose button is tinted grey below. One or none shows
    // more2Layout, whose button gets a click listener but keeps its own background. The app
    // containers are set separately from this choice.
    if (shareTypes.size() > 1)
    {
      moreLayout.setVisibility(View.VISIBLE);
      more2Layout.setVisibility(View.GONE);
    }
    else
    {
      moreLayout.setVisibility(View.GONE);
      more2Layout.setVisibility(View.VISIBLE);
    }

    // This must follow the visibility settings, since it reads moreLayout's visibility to choose
    // the more button.
    applyButtonBackgrounds();
  }

  public void setBadgeText(String badgeText)
  {
    // Rereads the list, so badges follow the current availability even if it changed after the
    // containers were set.
    shareTypes = ShareHelper.getAvailableShareTypes();
    if (-1 != shareTypes.indexOf(ShareType.Instagram))
    {
      instagramBadge.setVisibility(VISIBLE);
      instagramBadge.setText(badgeText);
    }
    else
    {
      instagramBadge.setVisibility(GONE);
      // Hidden badges are also emptied, as clearBadges does.
      instagramBadge.setText("");
    }

    if (-1 != shareTypes.indexOf(ShareType.Facebook))
    {
      facebookBadge.setVisibility(VISIBLE);
      facebookBadge.setText(badgeText);
    }
    else
    {
      facebookBadge.setVisibility(GONE);
      facebookBadge.setText("");
    }

    if (-1 != shareTypes.indexOf(ShareType.Twitter))
    {
      twitterBadge.setVisibility(VISIBLE);
      twitterBadge.setText(badgeText);
    }
    else
    {
      twitterBadge.setVisibility(GONE);
      twitterBadge.setText("");
    }

    if (-1 != shareTypes.indexOf(ShareType.Snapchat))
    {
      snapchatBadge.setVisibility(VISIBLE);
      snapchatBadge.setText(badgeText);
    }
    else
    {
      snapchatBadge.setVisibility(GONE);
      snapchatBadge.setText("");
    }
  }

  /**
   * Hides and empties all four badges whatever the share list holds.
   */
  public void clearBadges(){
    instagramBadge.setVisibility(GONE);
    instagramBadge.setText("");
    facebookBadge.setVisibility(GONE);
    facebookBadge.setText("");
    twitterBadge.setVisibility(GONE);
    twitterBadge.setText("");
    snapchatBadge.setVisibility(GONE);
    snapchatBadge.setText("");
  }

  private void applyButtonBackgrounds()
  {
    Resources res = getResources();
    // The same transparent drawable is passed to every pressed selector below, paired each time
    // with that button's tinted circle.
    ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.transparent));

    // Instagram
    if (instagramButton.getVisibility() == View.VISIBLE)
    {
      // Each branch loads the white circle again and tints it with that app's color. The test uses
      // the button's own visibility, not its container's. So a button inside a hidden container is
      // still styled and wired.
      Drawable background = getResources().getDrawable(R.drawable.white_circle_drawable);
      Drawable instagramDrawable = DrawableUtils.tintDrawable(background, res.getColor(R.color.color_007BB5));
      instagramButton.setBackground(DrawableUtils.createPressedSelector(instagramDrawable, colorDrawable));
      // This method runs only from initViews. A button that was not visible then gets no click
      // listener, and showing it later does not add one.
      instagramButton.setOnClickListener(this);
    }

    // Facebook
    if (facebookButton.getVisibility() == View.VISIBLE)
    {
      Drawable background = getResources().getDrawable(R.drawable.white_circle_drawable);
      Drawable fbDrawable = DrawableUtils.tintDrawable(background, res.getColor(R.color.color_39579A));
      facebookButton.setBackground(DrawableUtils.createPressedSelector(fbDrawable, colorDrawable));
      facebookButton.setOnClickListener(this);
    }

    // Twitter
    if (twitterButton.getVisibility() == View.VISIBLE)
    {
      Drawable background = getResources().getDrawable(R.drawable.white_circle_drawable);
      Drawable twitterDrawable = DrawableUtils.tintDrawable(background, res.getColor(R.color.color_69ACE0));
      twitterButton.setBackground(DrawableUtils.createPressedSelector(twitterDrawable, colorDrawable));
      twitterButton.setOnClickListener(this);
    }

    // Snapchat
    if (snapchatButton.getVisibility() == View.VISIBLE)
    {
      Drawable background = getResources().getDrawable(R.drawable.white_circle_drawable);
      Drawable snapchatDrawable = DrawableUtils.tintDrawable(background, res.getColor(R.color.color_91BA73));
      snapchatButton.setBackground(DrawableUtils.createPressedSelector(snapchatDrawable, colorDrawable));
      snapchatButton.setOnClickListener(this);
    }

    // Other
    if (moreLayout.getVisibility() == View.VISIBLE)
    {
      Drawable background = getResources().getDrawable(R.drawable.white_circle_drawable);
      Drawable moreDrawable = DrawableUtils.tintDrawable(background, res.getColor(R.color.color_989898));
      moreButton.setBackground(DrawableUtils.createPressedSelector(moreDrawable, colorDrawable));
      moreButton.setOnClickListener(this);
    }
    else
    {
      // more2Button keeps whatever background the layout gave it; only its clicks are wired.
      more2Button.setOnClickListener(this);
    }
  }

  public void setShareClickListener(ShareClickListener shareClickListener)
  {
    this.shareClickListener = shareClickListener;
  }

  // Data type 2 hides the Snapchat button, any other type shows it
  public void setShareDataType(int shareType){
    // Acts only when Snapchat is in the list read last; otherwise the button is left as it is.
    // Only the button changes, and its container keeps its visibility.
    if (shareType == 2){
      if (-1 != shareTypes.indexOf(ShareType.Snapchat))
      {
        snapchatButton.setVisibility(GONE);
      }
    }
    else {
      if (-1 != shareTypes.indexOf(ShareType.Snapchat))
      {
        snapchatButton.setVisibility(VISIBLE);
      }
    }
  }

   @Override
  public void onClick(View view)
  {
    // Maps the clicked button's id to a ShareType; any other id is ignored.
    switch (view.getId())
    {
    case R.id.edit_share_in: // Instagram
      if (shareClickListener != null)
      {
        shareClickListener.onShareClick(ShareType.Instagram);
      }
      break;

    case R.id.edit_share_fb: // Facebook
      if (shareClickListener != null)
      {
        shareClickListener.onShareClick(ShareType.Facebook);
      }
      break;

    case R.id.edit_share_twitter: // Twitter
      if (shareClickListener != null)
      {
        shareClickListener.onShareClick(ShareType.Twitter);
      }
      break;

    case R.id.edit_share_msg: // SnapChat
      if (shareClickListener != null)
      {
        shareClickListener.onShareClick(ShareHelper.ShareType.Snapchat);
      }
      break;

    // Both more buttons report Other, whichever of the two is shown.
    case R.id.edit_share_more:
    case R.id.edit_share_more2: // others
      if (shareClickListener != null)
      {
        shareClickListener.onShareClick(ShareHelper.ShareType.Other);
      }
      break;

    default:
      break;
    }
  }

  /**
   * Adds nothing to the default detach handling.
   */
  @Override protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
  }
}
