package com.prirara.module.ads.card2;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prirara.module.ads.R;
import com.prirara.module.ads.helper.AdCardHelper;
import com.prirara.module.ads.card.AdShowReporter;
import com.prirara.module.ads.helper.AdTypeHelper;
import com.prirara.module.ads.helper.ComplainHelper;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.Complain;
import com.prirara.module.ads.utils.AdGuard;
import com.prirara.module.ads.utils.AnimHelper;
import com.prirara.module.ads.utils.ViewHelper;
import com.prirara.module.kit.tools.SystemKit;
import com.prirara.module.kit.tools.glide.GlideUtils;
import com.meldabex.adv.help.entity.AdvData;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import magic.widget.AdvIconView;
import magic.widget.ads.AdvImageView;
import magic.widget.ads.AdvTextView;
import magic.widget.ads.listener.AdRenderable;
import magic.widget.fillet.FilletFrameLayout;

abstract class BaseAdvCard extends AbstractAdCard implements View.OnClickListener, AdRenderable {
    List<View> views = new ArrayList<>();
    FrameLayout imageLayout;
    private FrameLayout btnLayout;
    AdvIconView icon;
    AdvTextView title;
    AdvTextView desc;
    AdvTextView button;
    AdvTextView btnDesc;
    AdvTextView link;
    private RatingBar ratingBar;
    private TextView tipsView;
    private ImageView complainView;
    FrameLayout imageContainer;
    AdvIconView imageView;
    private AdvImageHolder imageHolder;
    private AdvButtonHolder buttonHolder;
    private Complain.ComplainListener reportListener;

    @Override
    public void setItemData(Object data, Object config) {
        bindData((AdvData) data, (AdvCardConfig) config);
    }

    BaseAdvCard(View itemView, AdvData data, AdvCardConfig config) {
        super(itemView, data, config);
    }

    /**
     * Looks up the card's child views and must run before bindData, because bindData dereferences
     * imageHolder whenever imageLayout exists. The holders are created only on the first call that
     * finds their layout, so later calls keep the existing holders.
     */
    public void initViews() {
        imageLayout = (FrameLayout) ViewHelper.findView(itemView, R.id.ads_image_layout);
        btnLayout = (FrameLayout) ViewHelper.findView(itemView, R.id.ads_btn_layout);
        icon = (AdvIconView) ViewHelper.findView(itemView, R.id.ads_icon);
        title = (AdvTextView) ViewHelper.findView(itemView, R.id.ads_title);
        desc = (AdvTextView) ViewHelper.findView(itemView, R.id.ads_desc);
        btnDesc = (AdvTextView) ViewHelper.findView(itemView, R.id.ads_btn_desc);
        link = (AdvTextView) ViewHelper.findView(itemView, R.id.ads_link);
        ratingBar = (RatingBar) ViewHelper.findView(itemView, R.id.ads_rating);
        tipsView = (TextView) ViewHelper.findView(itemView, R.id.ads_tips);
        complainView = (ImageView) ViewHelper.findView(itemView, R.id.ads_complain);
        if (imageLayout != null && imageHolder == null) {
            imageHolder = new AdvImageHolder(imageLayout, (AdvData) data, (AdvCardConfig) config);
        }
        if (btnLayout != null && buttonHolder == null) {
            buttonHolder = new AdvButtonHolder(btnLayout, (AdvData) data, (AdvCardConfig) config);
        }
        imageContainer = (FrameLayout) ViewHelper.findView(itemView, R.id.ads_image_container);
        imageView = new AdvImageView(itemView.getContext());
        if (imageContainer != null) {
            imageContainer.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        button = (AdvTextView) ViewHelper.findView(itemView, R.id.ads_btn);
    }

    @Override
    public void bindData(AdvData data, AdvCardConfig config) {
        super.bindData(data, config);
        // The list is rebuilt on every bind so a rebound card does not keep views from earlier
        // data. bindClickListeners walks this list, so it should run after this method.
        views.clear();
        bindContent();
        // imageHolder is non-null here because initViews creates it whenever imageLayout is
        // found.
        if (imageLayout != null) {
            imageHolder.bindData(data, config);
            imageLayout.setOnClickListener(this);
            views.add(imageLayout);
        }
        if (btnLayout != null) {
            buttonHolder.bindData(data, config);
        }
        if (imageContainer != null) {
            views.add(imageContainer);
        }
        if (button != null) {
            views.add(button);
        }
    }

    @Override
    public void startFlashAnimator() {
        playImageAnimation();
    }

    private void bindContent() {
        // A view joins the views list only when it is shown with content. An empty title leaves
        // the layout's text and keeps the title out of the list.
        if (title != null && !TextUtils.isEmpty(((AdvData) data).title)) {
            title.setText(Html.fromHtml(((AdvData) data).title));
            // A color of 0 means "keep the layout color", so fully transparent black can never be
            // set from config.
            if (((AdvCardConfig) config).titleColor != 0) {
                title.setTextColor(((AdvCardConfig) config).titleColor);
            }
            views.add(title);
        }
        if (desc != null && !TextUtils.isEmpty(((AdvData) data).des)) {
            desc.setText(Html.fromHtml(((AdvData) data).des));
            if (((AdvCardConfig) config).textColor != 0) {
                desc.setTextColor(((AdvCardConfig) config).textColor);
            }
            views.add(desc);
        }
        if (icon != null && ((AdvData) data).icon != null) {
            GlideUtils.loadCircleImage(icon, ((AdvData) data).icon, R.mipmap.app_icon_square);
            views.add(icon);
        }
        if (btnDesc != null && !TextUtils.isEmpty(((AdvData) data).btnDesc)) {
            btnDesc.setVisibility(View.VISIBLE);
            btnDesc.setText(((AdvData) data).btnDesc);
            views.add(btnDesc);
        }
        // The link line is shown only for type 2 data with a non-empty openUrl.
        if (link != null && !TextUtils.isEmpty(((AdvData) data).openUrl) && ((AdvData) data).type == 2) {
            link.setVisibility(View.VISIBLE);
            link.setText(((AdvData) data).openUrl);
            views.add(link);
        }
        if (ratingBar != null) {
            // A starLevel of 0 is treated as missing and shows the full five stars.
            if (((AdvData) data).starLevel != 0f) {
                ratingBar.setRating(((AdvData) data).starLevel);
            } else {
                ratingBar.setRating(5.0f);
            }
        }
        // The complain icon is shown only when config enables it and sid is not 29. Every other
        // case falls through to hiding it.
        if (complainView != null && ((AdvCardConfig) config).isComplain
                && 29 != ((AdvData) data).sid) {
            // Even when hidden here, the click listener below is still attached.
            if (AdTypeHelper.isComplainHidden((AdvData) data) || ((AdvCardConfig) config).imageStyle == AdvCardConfig.IMAGE_STYLE_CARD) {
                complainView.setVisibility(View.GONE);
            } else {
                // Image styles 2 and 3 always get a tint, falling back to ads_ff. Other styles are
                // tinted only when complainColor is set.
                if (((AdvCardConfig) config).imageStyle == AdvCardConfig.IMAGE_STYLE_ROTATE
                        || ((AdvCardConfig) config).imageStyle == AdvCardConfig.IMAGE_STYLE_SAWTOOTH) {
                    if (((AdvCardConfig) config).complainColor != 0) {
                        complainView.setColorFilter(((AdvCardConfig) config).complainColor);
                    } else {
                        complainView.setColorFilter(context.getResources().getColor(R.color.ads_ff));
                    }
                } else if (((AdvCardConfig) config).complainColor != 0) {
                    complainView.setColorFilter(((AdvCardConfig) config).complainColor);
                }
            }
            complainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComplainHelper.showComplain(v, getItemView(), imageLayout, (AdvData) data, reportListener,
                            ((AdvCardConfig) config).isDialogComplain);
                }
            });
        } else if (complainView != null) {
            complainView.setVisibility(View.GONE);
        }
        if (tipsView != null) {
            tipsView.setVisibility(((AdvCardConfig) config).iconPoint == AdvCardConfig.ICON_POINT_HAVE ?
                    View.VISIBLE : View.GONE);
        }

        // These helpers run on every bind, whichever views the layout holds.
        AdCardHelper.bindCard(itemView, (AdvData) data);
        AdvImageHolder.loadImage(imageView, itemView, (AdvData) data);
        AdvButtonHolder.bindButton(itemView, (AdvData) data, (AdvCardConfig) config);
    }

    @Override
    public void onClick(View v) {
        handleClick(v, cardLayout, true);
    }

    @Override
    public void addClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void addReportListener(Complain.ComplainListener listener) {
        this.reportListener = listener;
    }

    /**
     * Mode 1 scales and mode 2 rotates the image in over 800 ms, making it visible only as the
     * animation starts. Any other value shows it at once and waits 400 ms. Every path ends in
     * onImageAnimEnd.
     */
    private void playImageAnimation() {
        if (imageLayout != null) {
            if (((AdvCardConfig) config).imageAnimator == 1) {
                AnimHelper.scaleInView(imageLayout, 800, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        imageLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onImageAnimEnd();
                    }
                });
            } else if (((AdvCardConfig) config).imageAnimator == 2) {
                AnimHelper.rotateInView(imageLayout, 800, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        imageLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onImageAnimEnd();
                    }
                });
            } else {
                imageLayout.setVisibility(View.VISIBLE);
                AnimHelper.animateValue(400, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onImageAnimEnd();
                    }
                });
            }
        }
    }

    /**
     * Either holder is null when its layout was not found in the card.
     */
    private void onImageAnimEnd() {
        if (imageHolder != null) {
            imageHolder.finishAnimation();
        }
        if (buttonHolder != null) {
            buttonHolder.finishAnimation();
        }
    }

    @Override
    public void executeClick() {
        // Does nothing without data or while AdGuard blocks.
        if (data == null || AdGuard.isBlocked()) {
            return;
        }
        clicked = true;
        // The title is the main view only when isTitleClickView says so; otherwise the whole card
        // is.
        View mainView = AdTypeHelper.isTitleClickView((AdvData) data) ? title : cardLayout;
        AdShowReporter.getInstance().bindAd((AdvData) data, cardLayout, mainView);
        // The show is not reported while the keyguard is locked.
        if (!SystemKit.isKeyguardLocked(context)) {
            AdShowReporter.getInstance().reportShow(context);
        }
    }

    @Override
    public void performClick(View view, boolean isUser) {
        // The tapped view is passed as both the clicked view and the click source.
        super.handleClick(view, view, isUser);
    }

    /**
     * Tags every collected view with the current data. Only AdvTextView, AdvIconView and
     * FilletFrameLayout also get the perform-click callback.
     */
    void bindClickListeners() {
        for (View v : views) {
            if (v != null) {
                v.setTag(R.id.tag_ads, data);
                if (v instanceof AdvTextView) {
                    ((AdvTextView) v).setOnPerformClick(this);
                }
                if (v instanceof AdvIconView) {
                    ((AdvIconView) v).setOnPerformClick(this);
                }
                if (v instanceof FilletFrameLayout) {
                    ((FilletFrameLayout) v).setOnPerformClick(this);
                }
            }
        }
    }
}
