/*
 * Shows a bottom-anchored dialog with one or two promotional images taken from an OutsideConfig
 * passed in the fragment arguments. initViews builds two page holders before loadImages runs, so
 * Glide has ImageViews to load into. loadImages also sets singleImage, which the ViewPager adapter
 * reads for its page count. When both image URLs are present, a main-thread Handler flips pages
 * every five seconds. It is started in onStart, cleared in onStop and onDestroy, and paused while
 * a page is touched. Tapping a page opens InsideStoreActivity on page 0 or 1, and an EventBus
 * DismissEvent closes the dialog.
 */
package com.qihoo.mm.camera.ui.inside;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.BaseDialogFragment;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.OutsideConfig;
import com.qihoo.mm.camera.ui.coin.NoCoinDialog.DismissEvent;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页活动弹框
 */
public class HomeActivitiesDialog extends BaseDialogFragment {

    private ViewPager viewPager;
    DismissListener dismissListener;
    private ImageView deleteButton;
    private OutsideConfig config;
    /**
     * Set by loadImages before the adapter is created; BannerAdapter.getCount reads it to show one
     * page or two.
     */
    private boolean singleImage = false;

    /**
     * Created only in onStart and only when both image URLs are non-empty, so it stays null for
     * single-image or empty configs.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.App_Dialog);
        // Registration here is paired with the unregister in onDestroy; onEventMainThread only
        // receives DismissEvent while registered.
        EventBus.getDefault().register(this);
        // The fragment must be created with arguments holding the config under this key; a missing
        // entry leaves config null.
        config = (OutsideConfig) getArguments().getSerializable("outsideConfig");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and the window sized only when no container is supplied;
        // otherwise the given container is returned untouched.
        if (container == null) {
            final Window window = this.getDialog().getWindow();
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Consuming the back key means the dialog can only close through the close
                    // button, a page tap that dismisses, or a DismissEvent.
                    if (i == KeyEvent.KEYCODE_BACK) {
                     /* 不响应back退出键*/
                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });
            // Passing the content view with attachToRoot false gives the inflated layout proper
            // params without adding it to the window yet.
            container = (ViewGroup) inflater.inflate(R.layout.dialog_home_activities,
                    (ViewGroup) window.findViewById(android.R.id.content), false);
            window.setBackgroundDrawable(new ColorDrawable(0));
            container.setBackgroundColor(getResources().getColor(R.color.transparent));
            WindowManager wm = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
            int height = wm.getDefaultDisplay().getHeight();
            WindowManager.LayoutParams p = window.getAttributes();
            p.gravity = Gravity.BOTTOM;
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The dialog takes the bottom 84.375% of the screen height, e.g. a 1920 px display
            // gives (int)(0.84375 × 1920) = 1620 px.
            p.height = (int) (0.84375 * height);
            window.setAttributes(p);

            // Order matters: initViews assigns deleteButton, viewPager and pages, which
            // bindCloseButton and loadImages both use.
            initViews(container);
            bindCloseButton();
            loadImages();
        }

        return container;
    }

    private void bindCloseButton() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report(25023);
                StatsReporter.report(25024);
                ToastHelper.getInstance().show(R.string.activity_in_application_toast);
                // Dismissing also runs onDismiss, which notifies dismissListener.
                dismiss();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void loadImages(){
        // Picks one of four cases; e.g. imga empty and imgb set gives singleImage true with imgb
        // loaded into page 0. A null config loads nothing and leaves singleImage false, so two
        // blank pages show.
        if(config != null) {
            if(TextUtils.isEmpty(config.imga) && TextUtils.isEmpty(config.imgb)) {
                dismiss();
            }
            else if(!TextUtils.isEmpty(config.imga) && TextUtils.isEmpty(config.imgb)) {
                singleImage = true;
                loadImage(config.imga);
            }
            else if(!TextUtils.isEmpty(config.imgb) && TextUtils.isEmpty(config.imga)) {
                singleImage = true;
                loadImage(config.imgb);
            }
            else {
                singleImage = false;
                loadBothImages(config.imga, config.imgb);
            }
        }

        // Created only after singleImage is decided because getCount reads it.
        BannerAdapter adapter = new BannerAdapter();
        viewPager.setAdapter(adapter);
    }

    public void loadBothImages(String urla, String urlb) {

        // Indexes 0 and 1 rely on initViews having built exactly two holders.
        Glide.with(AppContextHolder.getContext()).load(urla).into(pages.get(0).getBackground());
        Glide.with(AppContextHolder.getContext()).load(urlb).into(pages.get(1).getBackground());
    }

    public void loadImage(String url) {
        // A lone image always goes into page 0, the only position the adapter exposes when
        // singleImage is true.
        Glide.with(AppContextHolder.getContext()).load(url).into(pages.get(0).getBackground());
    }

    List<PageHolder> pages = new ArrayList<>();

    private void initViews(View contentView) {
        // Two holders are always built, even when only one image exists; the adapter then shows
        // just the first.
        for(int n = 0; n < 2; n++) {
            PageHolder p = new PageHolder();
            // The touch listener returns false, so the click listener below still receives taps.
            p.getView().setOnTouchListener(new PauseOnTouchListener());
            p.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In the imgb-only case the image sits on page 0 but is handled like the
                    // second page: clipboard copy, those stat events and store page 1.
                    if(singleImage && config != null && !TextUtils.isEmpty(config.imgb) && TextUtils.isEmpty(config.imga)) {
                        ClipboardManager cmb = (ClipboardManager) (AppContextHolder.getContext().getSystemService(Context
                                .CLIPBOARD_SERVICE));
                        cmb.setPrimaryClip(ClipData.newPlainText("", "#polacamera"));
                        String str = AppContextHolder.getContext().getResources().getString(R.string.polacamera_copied_toast);
                        // The toast joins the first two lines of the string with a space; a string
                        // with fewer than two lines shows no toast.
                        String[] srrs = str.split("\n");
                        if (srrs.length >= 2) {
                            ToastHelper.getInstance().show(srrs[0] + " " + srrs[1]);
                        }
                        StatsReporter.report(25022);
                        StatsReporter.report(25028);
                        Intent intent = new Intent(AppContextHolder.getContext(), InsideStoreActivity.class);
                        intent.putExtra("page_num", 1);
                        intent.putExtra("out_side_config", config);
                        startActivity(intent);
                    }
                    else if(view == pages.get(0).getView()) {
                        StatsReporter.report(25021);
                        Intent intent = new Intent(AppContextHolder.getContext(), InsideStoreActivity.class);
                        intent.putExtra("page_num", 0);
                        intent.putExtra("out_side_config", config);
                        startActivity(intent);
                    }
                    else {
                        ClipboardManager cmb = (ClipboardManager) (AppContextHolder.getContext().getSystemService(Context
                                .CLIPBOARD_SERVICE));
                        cmb.setPrimaryClip(ClipData.newPlainText("", "#polacamera"));
                        String str = AppContextHolder.getContext().getResources().getString(R.string.polacamera_copied_toast);
                        String[] srrs = str.split("\n");
                        if (srrs.length >= 2) {
                            ToastHelper.getInstance().show(srrs[0] + " " + srrs[1]);
                        }

                        StatsReporter.report(25022);
                        StatsReporter.report(25028);
                        Intent intent = new Intent(AppContextHolder.getContext(), InsideStoreActivity.class);
                        intent.putExtra("page_num", 1);
                        intent.putExtra("out_side_config", config);
                        startActivity(intent);
                    }
                    // Recorded after every branch, so any page tap marks the activities as
                    // visited.
                    SharedPrefs.putBoolean(AppContextHolder.getContext(), "is_already_into_activities", true);

                }
            });
            pages.add(p);
        }
        deleteButton = (ImageView) contentView.findViewById(R.id.iv_delete);
        viewPager = (ViewPager) contentView.findViewById(R.id.vp);
    }

    @Override
    public void onDestroy() {
        // Mirrors the onStart condition, since the handler exists only when both URLs are set.
        if(!TextUtils.isEmpty(config.imga) && !TextUtils.isEmpty(config.imgb)) {
            if(handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public interface DismissListener {
        void onDismissed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing pending messages stops auto-paging while the dialog is not visible; onStart
        // schedules it again.
        if(!TextUtils.isEmpty(config.imga) && !TextUtils.isEmpty(config.imgb)) {
            if(handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onStart() {
        super.onStart();
        if(!TextUtils.isEmpty(config.imga) && !TextUtils.isEmpty(config.imgb)) {
            if(handler == null) {
                // handleMessage reposts itself each time, forming a repeating five-second loop
                // until its messages are removed.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        int current = viewPager.getCurrentItem();
                        // Alternates between the two pages: position 0 goes to 1, and position 1
                        // goes back to 0.
                        int targetPosition = current < 1 ? current + 1 : 0;
                        viewPager.setCurrentItem(targetPosition);
                        handler.sendEmptyMessageDelayed(0, 5000);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 5000);
            }

            else {
                // Pending messages are cleared before reposting so only one paging loop runs after
                // a restart.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    }

    /**
     * EventBus delivers this on the main thread, so dismiss runs on the UI thread whichever thread
     * posted the event.
     */
    public void onEventMainThread(DismissEvent e) {
        dismiss();
    }

    class PageHolder {
        View view;
        ImageView background;
        public PageHolder() {
            // Uses getActivity(), so holders can only be built while the fragment is attached.
            this.view = View.inflate(getActivity(), R.layout.holder_inside_home_pop, null);
            this.background = (ImageView) view.findViewById(R.id.iv_background);
        }

        public View getView() {
            return this.view;
        }

        public ImageView getBackground() {
            return this.background;
        }
    }

    class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return singleImage ? 1 : 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view objects are reused for each position; destroyItem removes them from
            // the pager so they can be added again later.
            PageHolder p = pages.get(position);
            View pageView = p.getView();
            container.addView(pageView);

            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Pauses auto-paging while a finger is down: ACTION_DOWN clears pending flips, and ACTION_UP
     * or ACTION_CANCEL schedules a fresh five-second delay.
     */
    class PauseOnTouchListener implements  View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(!TextUtils.isEmpty(config.imga) && !TextUtils.isEmpty(config.imgb)) {
                        if(handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if(!TextUtils.isEmpty(config.imga) && !TextUtils.isEmpty(config.imgb)) {
                        if(handler != null) {
                            handler.sendEmptyMessageDelayed(0, 5000);
                        }
                    }
                    break;
            }
            return false;
        }
    }
}
