/*
 * Builds a rating dialog from its own layout: a title, a white close button that dismisses it, a
 * message, a row of five emoji icons and a button bar. All views are looked up once, when the
 * dialog is constructed, so the setters can be used before the dialog is shown. When the dialog is
 * attached to its window, its width is set to the screen width minus 60dp. startEmojiAnimation
 * chains five scale-in animations so that each icon appears only after the previous one has
 * finished. Every button call is forwarded to the bar view, which the layout must provide as a
 * DialogButtonHost.
 */
package com.qihoo.mm.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class RateDialog extends Dialog implements DialogButtonHost {
    private final Context                 context;
    private       View                    rootView;
    /**
     * The view with id btns_bar, cast to DialogButtonHost; the four button methods below forward
     * to it unchanged.
     */
    private       DialogButtonHost        buttonsBar       = null;
    private       LocaleTextView          titleView;
    private       ImageView               closeButton;
    private       LocaleTextView          messageView;

    private       ImageView               tortureIcon;
    private       ImageView               sadIcon;
    private       ImageView               smileIcon;
    private       ImageView               lovelyIcon;
    private       ImageView               gelasmusIcon;
    /**
     * Holds the icons in display order, torture, sad, smile, lovely, gelasmus; the animation chain
     * indexes this array from 0 to 4.
     */
    private       ImageView[]             emojiIcons;


    public RateDialog(Context context) {
        super(context, R.style.App_Dialog);
        this.context = context;
        initViews(context);
    }

    /**
     * Inflating again would replace every field and the content view, dropping any text or
     * listeners that were set before.
     */
    public void initViews(Context context) {
        this.rootView =
                LayoutInflater.from(context).inflate(R.layout.layout_rate_dialog, null, false);
        buttonsBar = (DialogButtonHost) this.rootView.findViewById(R.id.btns_bar);
        titleView = (LocaleTextView) this.rootView.findViewById(R.id.tv_title);
        closeButton = (ImageView) this.rootView.findViewById(R.id.tv_close);
        // Tints the close icon with the white color resource, whatever colors the drawable itself
        // uses.
        closeButton.setColorFilter(this.context.getResources().getColor(R.color.white));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        messageView = (LocaleTextView) this.rootView.findViewById(R.id.msg);

        tortureIcon=(ImageView)this.rootView.findViewById(R.id.torture);
        sadIcon=(ImageView)this.rootView.findViewById(R.id.sad);
        smileIcon=(ImageView)this.rootView.findViewById(R.id.smile);
        lovelyIcon=(ImageView)this.rootView.findViewById(R.id.lovely);
        gelasmusIcon=(ImageView)this.rootView.findViewById(R.id.gelasmus);
        emojiIcons=new ImageView[]{tortureIcon,sadIcon,smileIcon,lovelyIcon,gelasmusIcon};

        // The inflated view becomes the whole dialog content, with the style chosen in the
        // constructor.
        setContentView(this.rootView);
    }

    /**
     * Layout params only exist once the content view has been added to the window, which is why
     * the width is set here and not in initViews. The cast assumes the parent is a FrameLayout.
     * Example: on a 1080px screen at density 3, 60dp is 180px, giving a width of 900px.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) this.rootView.getLayoutParams();
        lp.width = ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, 60.0f);
        this.rootView.setLayoutParams(lp);
    }

    public void startEmojiAnimation() {
        // The chain below reads indexes 0 to 4 directly, so it runs only with exactly five icons.
        if (emojiIcons == null || emojiIcons.length!=5) {
            return;
        }
        // each icon scales in after the previous one has finished
        this.animateScaleIn(emojiIcons[0], new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each icon is made visible as its own animation starts, so icons further down the
                // chain stay as the layout set them until their turn.
                emojiIcons[0].setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateScaleIn(emojiIcons[1], new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        emojiIcons[1].setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animateScaleIn(emojiIcons[2], new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                emojiIcons[2].setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                animateScaleIn(emojiIcons[3], new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        emojiIcons[3].setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The last link: after this animation ends nothing more is
                                        // started, so the whole chain takes about 5 × 200 ms = 1
                                        // s.
                                        animateScaleIn(emojiIcons[4], new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                emojiIcons[4].setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Scales the view from zero to full size around its own center over 200 ms, slowing down as it
     * grows. setFillAfter keeps the icon at full size once the animation ends, and the listener is
     * what lets startEmojiAnimation chain the next icon.
     */
    public void animateScaleIn(ImageView imageView,Animation.AnimationListener animationListener) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setAnimationListener(animationListener);
        imageView.setAnimation(scaleAnimation);
        scaleAnimation.start();
    }

    /**
     * Does nothing when the title view was not found in the layout.
     */
    public void setTitleText(String text) {
        if (this.titleView != null) {
            this.titleView.setLocalText(text);
        }
    }

    public void setMessageText(String text) {
        if (this.messageView != null) {
            this.messageView.setLocalText(text);
        }
    }

    @Override
    public void setButtonText(int... resIds) {
        this.buttonsBar.setButtonText(resIds);
    }

    @Override
    public void setButtonOnClickListener(View.OnClickListener... listeners) {
        this.buttonsBar.setButtonOnClickListener(listeners);
    }

    @Override
    public void setButtonText(CharSequence... texts) {
        this.buttonsBar.setButtonText(texts);
    }

    @Override
    public void setButtonTextColor(int... resIds) {
        this.buttonsBar.setButtonTextColor(resIds);
    }
}
