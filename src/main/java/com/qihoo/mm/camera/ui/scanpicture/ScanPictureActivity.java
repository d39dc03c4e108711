/*
 * Full-screen pager that shows a list of photos handed over through ScanPictureData, starting at
 * the photo named in the intent. A top bar holds back, camera and an "n/m" position label, and a
 * bottom bar holds delete, share and edit. Pages are ImageViews drawn from and returned to
 * ImageViewPool and filled by Glide, and a tap on a page slides both bars out or back in. Share
 * swaps the bars for a share panel, which Back or the done view closes. Deletion is confirmed in a
 * dialog, removes the file on an IO thread, then drops the photo from the list and rebuilds the
 * pager.
 */
package com.qihoo.mm.camera.ui.scanpicture;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.ListenerManager;
import com.qihoo.mm.camera.album.PhotoBean;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.collage.result.view.ShareAppListView;
import com.qihoo.mm.camera.collage.result.view.TouchManagerLinearLayout;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.share.ShareHelper;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.utils.MediaStoreUtils;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.utils.SpanUtils;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class ScanPictureActivity extends BaseActivity implements ShareAppListView.ShareClickListener {
    // 图片
    private List<PhotoBean> photos;
    /**
     * Mirrors photos.size(). getCount and the position label both read it, so it is decremented
     * together with every removal from photos.
     */
    private int photoCount;
    /**
     * Zero-based index of the shown page. handleDeleteResult sets it to -1 once no photo is left.
     */
    private int currentIndex = 0;
    private PictureAdapter adapter;

    // 顶部控件
    private ImageView backButton, cameraButton;
    private LocaleTextView numberText;

    // 底部控件
    private ImageView deleteButton, shareButton, editButton;

    private ViewPager viewPager;

    private Intent intent;

    // LocaleHelper
    private LocaleManager localeHelper = LocaleManager.getInstance();

    private RelativeLayout topLayout, bottomLayout;

    // 其他属性
    private boolean controlsVisible = true, shareShowing = false;
    /**
     * Shown by Glide while a page's bitmap is loading. It is built once in initData and shared by
     * all pages.
     */
    private Drawable placeholder = null;
    /**
     * True from the delete click until the dialog is answered, so onStop knows whether there is a
     * dialog to dismiss.
     */
    private boolean deleteDialogShowing = false;

    /**
     * Read once in initData. When true, onPageSelected skips all ad counting.
     */
    private boolean isVip = false;
    /**
     * Stays true until the first interstitial has been requested. While it is true, scrollCount is
     * compared against 3 instead of taken modulo 5.
     */
    private boolean firstAdPending = true;
    /**
     * Counts page changes since the first ad was requested; after that first request it is never
     * reset.
     */
    private int scrollCount = 0;

    // 分享
    private TouchManagerLinearLayout shareLayout;
    /**
     * Closes the share panel and slides the bars back in, just as Back does while the panel is
     * open.
     */
    private View doneView;

    // BusEvent
    public static class ScanResultEvent {

    }

    // Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;

        super.onCreate(savedInstanceState);

        // Registration lets onEventMainThread receive edit-save events. onDestroy undoes it.
        EventBus.getDefault().register(this);

        StatsReporter.report(20068);

        intent = getIntent();

        // initViews must run first, because bindListeners and initData both use the views it looks
        // up.
        initViews();
        bindListeners();
        initData();

    }

    private void initData() {
        isVip = VipUtil.isVip();
        controlsVisible = true;
        deleteDialogShowing = false;
        shareShowing = false;
        placeholder = DrawableUtils.createLogoPlaceholder();

        // The list is read and then the holder is cleared, so each handed-over list is used by one
        // viewer only. This activity then removes deleted photos from it directly.
        photos = ScanPictureData.getInstance().getPhotos();
        ScanPictureData.getInstance().clear();
        if (photos != null) {// 缓存不为null
            PhotoBean photoBean = (PhotoBean) getIntent().getSerializableExtra("photoBean");
            photoCount = photos.size();
            // Finds the start page by comparing paths. For example, with paths A, B, C and an
            // intent photo of C, currentIndex becomes 2 and the label reads "3/3". With no match
            // it stays 0.
            for (int i = 0; i < photos.size(); i++) {
                String pathString = photos.get(i).getPath();
                if (pathString.equals(photoBean.getPath())) {
                    currentIndex = i;
                    break;
                }
            }
            numberText.setText((currentIndex + 1) + "/" + photoCount);
            adapter = new PictureAdapter();
            viewPager.setAdapter(adapter);
            // Passing false jumps straight to the start page without a scroll animation.
            viewPager.setCurrentItem(currentIndex, false);
        } else {
            finish();
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // Id 1 is the delete confirmation. Under the managed-dialog API this dialog is created
            // once and reused by later showDialog(1) calls.
            case 1:
                dialog = createDeleteDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(20069);
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(20073);
                deleteDialogShowing = true;
                showDialog(1);
            }
        });

        viewPager.addOnPageChangeListener(pageChangeListener);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report(20078);
                // The bounds check skips the click when currentIndex is -1 or past the end of a
                // list shortened by deletions.
                if (photos != null && photos.size() > currentIndex) {
                    PhotoBean p = photos.get(currentIndex);
                    if (p != null) {
                        String path = p.getPath();
                        Goods goods = (Goods) intent.getSerializableExtra("extra_apply_goods");
                        // Goods are passed on only when the intent has from_apply true and a goods
                        // extra. Otherwise a plain edit is started.
                        if (intent.getBooleanExtra("from_apply", false) && goods != null) {
                            GoodsType type = (GoodsType) intent.getSerializableExtra("extra_apply_goods_type");
                            IntentLauncher.startEditWithGoods(context, path, null, goods, type);
                        } else {
                            IntentLauncher.startEdit(context, path, null, EditActivity.FromType.Other);
                        }
                    }
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(20090);
                // onDestroy posts ScanResultEvent only when this flag is set, so leaving by back
                // or delete posts nothing.
                resultFlag = RESULT_CAMERA;
                IntentLauncher.startHomeWithFrom(ScanPictureActivity.this, 6);
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(20076);
                // The share panel replaces the bars. pageClickListener ignores taps while
                // shareShowing is true.
                showShareLayer();
                hideControls();
            }
        });

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShareLayer();
                showControls();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The share panel is closed without animation whenever the activity leaves the screen.
        shareShowing = false;
        shareLayout.setVisibility(View.GONE);

        if (deleteDialogShowing) {
            deleteDialogShowing = false;

            try {
                // dismissDialog throws when no dialog with that id was shown through showDialog.
                // The catch keeps onStop from failing in that case.
                dismissDialog(1);
            } catch (Exception e) {
                // do nothing...
            }
        }

    }

    private static final int RESULT_CAMERA = 0x1;
    private int resultFlag = 0x0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resultFlag == RESULT_CAMERA) {
            EventBus.getDefault().post(new ScanResultEvent());
        }
        // ImageViewPool is a process-wide singleton, so clearing it releases views that would
        // otherwise outlive this activity.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        EventBus.getDefault().unregister(this);
        ImageViewPool.getInstance().clear();
    }

    @Override
    public void onShareClick(ShareHelper.ShareType appType) {
        // Always shares the photo currently on screen, looked up by currentIndex.
        if (photos != null && photos.size() > currentIndex) {
            PhotoBean photo = photos.get(currentIndex);
            if (photo != null) {
                String path = photo.getPath();
                ShareHelper.shareImage(this, appType, path);
            }
        }
    }

    class PictureAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses a recycled view when the pool has one, so swiping back and forth does not
            // keep creating views.
            ImageView imageView = ImageViewPool.getInstance().obtain();

            imageView.setOnClickListener(pageClickListener);

            String path = photos.get(position).getPath();
            // Glide is bound to the application context rather than this activity. The placeholder
            // shows until the bitmap arrives.
            Glide.with(AppContextHolder.getContext()).load(path).asBitmap().placeholder(placeholder).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view goes back to the pool so that a later instantiateItem can reuse it.
            ImageViewPool.getInstance().recycle((ImageView) object);
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager discard and rebuild every page on
            // notifyDataSetChanged. After a deletion, this is what shifts the following photos
            // into place.
            return POSITION_NONE;
        }
    }

    // 事件

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            StatsReporter.report(20091);
            // Reselecting the page already shown does not count toward ads.
            if (currentIndex != position) {
                if (!isVip) {
                    // Non-VIP users see an interstitial after the first 3 page changes, then every 5th
                    ++scrollCount;
                    if (firstAdPending) {
                        // Worked count: the first two changes only count. The third requests an ad
                        // and resets the count to 0, and later ads come at counts 5, 10, 15 and so
                        // on.
                        if (scrollCount >= 3) {
                            firstAdPending = false;
                            scrollCount = 0;
                            InterstitialAds.showAdIfReady(818, "ACTION_SCAN_PICTURE");
                        }
                    } else {
                        if (scrollCount % 5 == 0) {
                            InterstitialAds.showAdIfReady(818, "ACTION_SCAN_PICTURE");
                        }
                    }
                }
            }
            currentIndex = position;
            // Keeps the label in step with every page change, including swipes.
            numberText.setText((currentIndex + 1) + "/" + photoCount);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps on a page do nothing while the share panel is open.
            if (!shareShowing) {
                if (controlsVisible) {
                    StatsReporter.report(20071);
                    hideControls();
                } else {
                    showControls();
                }
            }
        }
    };

    // 对外接口 & 内部实现

    private Dialog createDeleteDialog() {
        final StandardDialog dialog = new StandardDialog(this);
        dialog.setMessage(localeHelper.getString(R.string.delete_photo_msg));
        dialog.setNoButtonText(localeHelper.getString(R.string.dialog_cancel));
        dialog.setYesButtonText(localeHelper.getString(R.string.delete));

        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report(20075);
                // The flag is cleared before dismissing, so onStop will not try to dismiss this
                // dialog again.
                deleteDialogShowing = false;
                dialog.dismiss();
                // Deletion starts only after the dialog is gone.
                deletePhoto();
            }
        });
        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report(20074);
                deleteDialogShowing = false;
                dialog.dismiss();
            }
        });

        return dialog;
    }

    private void deletePhoto() {
        if (photos != null && photos.size() > currentIndex) {
            PhotoBean photo = photos.get(currentIndex);
            if (photo != null) {
                String path = photo.getPath();

                // A path with no file on disk gets the failure toast, and the list is left
                // unchanged.
                if (FileUtils.fileExists(path)) {
                    deletePhotoFile(path);
                } else {
                    ToastHelper.getInstance().show(localeHelper.getString(R.string.photo_delete_failed));
                }
            }
        }
    }

    private void deletePhotoFile(final String path) {
        // Captures the index at the time of confirmation, because currentIndex can change before
        // the result comes back.
        final int deleteIndex = currentIndex;
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // The media store entry is deleted, the path is rescanned and the broadcast is
                    // sent only when the file itself was removed.
                    boolean isDelete = FileUtils.deleteFile(path);
                    if (isDelete) {
                        MediaStoreUtils.deleteImage(AppContextHolder.getContext(), path);
                        MediaStoreUtils.scanMediaFile(AppContextHolder.getContext(), path);
                        ListenerManager.getInstance().sendMediaBroadcast(context, path, true);
                    }
                    // Emits the result, or the error, and then completes. The subscriber receives
                    // these on the main thread.
                    subscriber.onNext(isDelete);
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        // Re-enables every control once the stream ends, whatever the result.
                        setAllEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setAllEnabled(true);
                        ToastHelper.getInstance().show(localeHelper.getString(R.string.photo_delete_failed));
                    }

                    @Override
                    public void onNext(Object isDelete) {
                        if (Boolean.TRUE.equals(isDelete)) {
                            // Restoring deleteIndex makes handleDeleteResult remove the photo that
                            // was shown when the deletion was confirmed.
                            currentIndex = deleteIndex;
                        }
                        // The Observable above only ever emits a Boolean, so this cast holds.
                        handleDeleteResult((Boolean) isDelete);
                    }

                    @Override
                    public void onStart() {
                        // All controls are locked while the deletion runs, so a second delete
                        // cannot start before the result arrives. Swipes still work, so the
                        // index of the deleted photo is kept in deleteIndex.
                        setAllEnabled(false);
                    }
                });
    }

    private void handleDeleteResult(Boolean isDelete) {
        if (isDelete != null && isDelete) {
            setAllEnabled(true);
            // Removes the entry from the list taken out of ScanPictureData and keeps photoCount
            // equal to its new size.
            photos.remove(currentIndex);
            photoCount--;

            // Step back when the last photo was removed; -1 means nothing is left
            if (currentIndex == photos.size()) {
                // Example: with three photos, deleting index 2 leaves size 2, so the index moves
                // back to 1. Deleting the only photo at index 0 leaves size 0, which also lands
                // here and gives -1.
                currentIndex--;
            } else if (photos.size() == 0) {
                currentIndex = -1;
            } else {
                currentIndex = currentIndex;
            }

            // With photos left, the pager is rebuilt and jumps to the new index. With none left,
            // the viewer closes.
            if (currentIndex != -1) {
                adapter.notifyDataSetChanged();
                viewPager.setCurrentItem(currentIndex, false);
            } else {
                finish();
            }

            // Example: deleting index 1 of three photos keeps the index at 1 and shows "2/2".
            numberText.setText((currentIndex + 1) + "/" + photoCount);
        } else {
            ToastHelper.getInstance().show(localeHelper.getString(R.string.photo_delete_failed));
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_scan_picture);
        viewPager = (ViewPager) findViewById(R.id.vp_picture);

        backButton = (ImageView) findViewById(R.id.iv_back);
        numberText = (LocaleTextView) findViewById(R.id.tv_num);
        cameraButton = (ImageView) findViewById(R.id.iv_camera);

        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        editButton = (ImageView) findViewById(R.id.iv_edit);

        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);

        // share area
        shareLayout = (TouchManagerLinearLayout) findViewById(R.id.collage_result_handlerview);

        String shareTips = localeManager.getString(R.string.share_app_tips_text);
        // Only the text after the first line break is colored white.
        int start = shareTips.indexOf("\n");
        int end = shareTips.length();
        SpannableString ss = SpanUtils.colorSpan(context, shareTips, start, end, R.color.white);
        LocaleTextView tipsView = (LocaleTextView) findViewById(R.id.collage_result_share_tips);
        tipsView.setLocalText(ss);

        ShareAppListView shareAppView = (ShareAppListView) findViewById(R.id.collage_result_app_view);
        shareAppView.setShareDataType(1);
        // Taps on app icons come back through onShareClick.
        shareAppView.setShareClickListener(this);

        doneView = findViewById(R.id.collage_result_done);
    }

    /**
     * Top-bar buttons, which are toggled separately so each bar's animation can enable its own
     * controls.
     */
    public void setButtonsEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
        cameraButton.setEnabled(enabled);
    }

    public void setActionsEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
        shareButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
    }

    /**
     * Locks or unlocks every control at once. deletePhotoFile uses it to block input while the
     * deletion runs.
     */
    public void setAllEnabled(boolean enabled) {
        setButtonsEnabled(enabled);
        setActionsEnabled(enabled);
        viewPager.setEnabled(enabled);
    }

    public void showShareLayer() {
        shareShowing = true;
        ClipboardManager clipManager = (ClipboardManager) AppContextHolder.getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        // Puts a fixed plain-text tag with an empty label on the clipboard each time the panel
        // opens.
        clipManager.setPrimaryClip(ClipData.newPlainText("", "#polacamera"));
        // The panel is made visible before its slide-in starts, so the animation is seen.
        shareLayout.setVisibility(View.VISIBLE);
        Animation shareAnim = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.share_in_from_bottom);
        shareLayout.startAnimation(shareAnim);
    }

    public void hideShareLayer() {
        shareShowing = false;
        Animation shareAnim = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.share_out_from_bottom);
        shareAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Views are not touched once the activity is finishing.
                if (!isFinishing()) {
                    shareLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        shareLayout.startAnimation(shareAnim);
    }

    public void showControls() {
        // The flag flips at once, so a second tap during the animation is already treated as a
        // hide.
        controlsVisible = true;
        Animation inFromTopAnim = AnimationUtils
                .loadAnimation(AppContextHolder.getContext(), R.anim.scan_picture_in_from_top);
        inFromTopAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isFinishing()) {
                    // Top buttons are enabled only after the slide-in ends, so a half-shown bar
                    // takes no clicks.
                    setButtonsEnabled(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topLayout.startAnimation(inFromTopAnim);

        Animation inFromBottomAnim = AnimationUtils.loadAnimation(AppContextHolder.getContext(),
                R.anim.scan_picture_in_from_bottom);
        inFromBottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isFinishing()) {
                    setActionsEnabled(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomLayout.startAnimation(inFromBottomAnim);
    }

    public void hideControls() {
        controlsVisible = false;
        Animation outFromTopAnim = AnimationUtils.loadAnimation(AppContextHolder.getContext(),
                R.anim.scan_picture_out_from_top);
        outFromTopAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Buttons are disabled as soon as the slide-out begins.
                setButtonsEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        topLayout.startAnimation(outFromTopAnim);

        Animation outFromBottomAnim = AnimationUtils.loadAnimation(AppContextHolder.getContext(),
                R.anim.scan_picture_out_from_bottom);
        outFromBottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setActionsEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomLayout.startAnimation(outFromBottomAnim);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // While the share panel is open, Back closes it and brings the bars back instead of
        // leaving, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && shareShowing) {
            hideShareLayer();
            showControls();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * EventBus delivers events to methods named onEventMainThread on the main thread. A saved edit
     * closes this viewer.
     */
    public void onEventMainThread(EditActivity.SaveEvent event) {
        finish();
    }
}
