/*
 * Shows a theme's photos as pages that switch automatically, plus its name, a challengers count
 * and an all-photos link, and passes every tap to a ChallengePanelController. The layout inflated
 * in the constructor supplies these views, and two SwitcherItemView pages are added to the
 * ImageListSwitcher. setData fills the switcher and the two labels from a ThemeGroup. onLayout
 * picks three or four photos per page from the panel width, asks the switcher to page its list
 * again when that count changes, and sets the switcher's right margin. The host calls
 * startAutoSwitch and stopAutoSwitch to start and stop paging.
 */
package com.qihoo.mm.camera.widget.challengepanel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.ImageItem;
import com.qihoo.mm.camera.bean.ThemeGroup;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class ChallengePanel extends LinearLayout implements View.OnClickListener, SwitcherItemView.OnItemClickListener {

    private TextView tipsView;
    private TextView challengersView;
    private View allPhotoView;
    private ImageListSwitcher imageSwitcher;
    private SwitcherItemView firstItemView;
    private SwitcherItemView secondItemView;
    /**
     * Receives every tap on the panel; while it is null, taps on photos, labels and the icon do
     * nothing.
     */
    private ChallengePanelController controller;

    public ChallengePanel(Context context) {
        this(context, null);
    }

    public ChallengePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChallengePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.challenge_panel, this, true);
        imageSwitcher = (ImageListSwitcher)findViewById(R.id.img_list_switcher);
        imageSwitcher.setInAnimation(context, R.anim.img_switcher_int_from_top);
        imageSwitcher.setOutAnimation(context, R.anim.img_switcher_out_from_bottom);
        // A ViewSwitcher holds two children, the current and the next; ImageListSwitcher fills the
        // current one in setData and the next one before each switch.
        firstItemView = new SwitcherItemView(context);
        secondItemView = new SwitcherItemView(context);
        firstItemView.setOnItemClickListener(this);
        secondItemView.setOnItemClickListener(this);
        imageSwitcher.addView(firstItemView);
        imageSwitcher.addView(secondItemView);
        allPhotoView = findViewById(R.id.all_photo);
        tipsView = (TextView)findViewById(R.id.challenge_tips);
        challengersView = (TextView)findViewById(R.id.challenge_challengers);
        allPhotoView.setOnClickListener(this);
        challengersView.setOnClickListener(this);
        tipsView.setOnClickListener(this);
        // The challengers count, the tips text and the icon all lead to onChallengeClick.
        findViewById(R.id.challenge_icon).setOnClickListener(this);
    }

    public void stopAutoSwitch() {
        imageSwitcher.stopAutoSwitch();
    }

    public void startAutoSwitch() {
        imageSwitcher.startAutoSwitch();
    }

    /**
     * A null group leaves the panel as it was. The images list itself goes to the switcher, which
     * pads it with nulls. A missing name shows empty text, and a missing count is formatted into
     * challengers_num as "0".
     */
    public void setData(ThemeGroup themeGroup) {
        if (themeGroup != null) {
            imageSwitcher.setData(themeGroup.images);
            String tipsText = "";
            if (!TextUtils.isEmpty(themeGroup.themeName)) {
                tipsText = themeGroup.themeName;
            }
            tipsView.setText(tipsText);
            String peopleNum = "0";
            if (!TextUtils.isEmpty(themeGroup.peopleNum)) {
                peopleNum = themeGroup.peopleNum;
            }
            String challengerText = getResources().getString(R.string.challengers_num, peopleNum);
            challengersView.setText(challengerText);
        }
    }

    @Override
    public void onPhotoClick(ImageItem item) {
        if (controller != null) {
            controller.onPhotoClick(item);
        }
    }

    @Override
    public void onClick(View v) {
        if (controller != null) {
            switch (v.getId()) {
                case R.id.all_photo:
                    controller.onAllPhotoClick();
                    break;
                case R.id.challenge_challengers:
                case R.id.challenge_tips:
                case R.id.challenge_icon:
                    controller.onChallengeClick();
                    break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemWidth = ScreenUtil.dpToPx(60.0F);
        int panelWidth = getWidth();
        // itemsPerPage is static, so each layout decides it again from four for this panel's width.
        int pagedFor = ImageListSwitcher.itemsPerPage;
        ImageListSwitcher.itemsPerPage = 4;
        // Example with 120 px items: a 1080 px panel gives (1080 - 5*120) / 4 = 120 px of spacing,
        // so four photos per page are kept.
        int spacingWidth = (panelWidth - (ImageListSwitcher.itemsPerPage + 1) * itemWidth) / ImageListSwitcher
                .itemsPerPage;
        // Too narrow for four photos: fall back to three per page
        if (spacingWidth < ScreenUtil.dpToPx(2.0F)) {
            // Example: 600 px wide gives 0 px, then (600 - 4*120) / 3 = 40 px.
            ImageListSwitcher.itemsPerPage = 3;
            // Both pages drop their fourth photo slot and the spacer before it, so three photos
            // fill the row.
            firstItemView.hideGap();
            secondItemView.hideGap();
            spacingWidth = (panelWidth - (ImageListSwitcher.itemsPerPage + 1) * itemWidth) / ImageListSwitcher
                    .itemsPerPage;
        }
        // Photos given before this layout were padded and paged for the old size: page them again.
        if (ImageListSwitcher.itemsPerPage != pagedFor) {
            // setData returns at once for a null or empty list, so a layout before any data only
            // changes the count.
            imageSwitcher.setData(imageSwitcher.items);
        }
        super.onLayout(changed, l, t, r, b);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)imageSwitcher.getLayoutParams();
        // Keeps one item width plus one spacing free to the right of the switcher. Set after the
        // children are laid out, so the request stays pending and the switcher is measured again.
        if (params.rightMargin != spacingWidth + itemWidth) {
            params.rightMargin = spacingWidth + itemWidth;
            imageSwitcher.setLayoutParams(params);
        }
    }

    /**
     * The controller can be set or replaced at any time; each tap goes to whichever controller is
     * set at that moment.
     */
    public void setChallengePanelController(ChallengePanelController controller) {
        this.controller = controller;
    }
}
