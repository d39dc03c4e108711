/*
 * Crop screen that receives a bitmap through BitmapHolder and lets the user zoom, rotate, flip and
 * pick an aspect ratio. It then saves the cropped result and returns the file path to the
 * launching activity. start() stores the bitmap and launches for a result, and onCreate takes the
 * bitmap from the holder or finishes if none is there. Ratio items from RatioAdapter and the
 * rotate controls drive the GestureCropImageView and OverlayView. Saving runs on an RxJava io
 * thread behind a blocking loading overlay. The result comes back on the main thread as either
 * RESULT_OK with a "path" extra or a failure toast.
 */
package com.qihoo.mm.camera.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.filterdata.CameraPicQuality;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.ui.body.view.StretchCallback;
import com.qihoo.mm.camera.ui.crop.view.CropView;
import com.qihoo.mm.camera.ui.crop.view.GestureCropImageView;
import com.qihoo.mm.camera.ui.crop.view.OverlayView;
import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo.mm.camera.utils.MediaStoreUtils;
import com.qihoo.mm.camera.widget.compoundlayout.CompoundLayout;
import com.qihoo.mm.camera.widget.compoundlayout.RadioLayout;
import com.qihoo.mm.camera.widget.editimg.RotateScaleView;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ClickGuard;
import com.qihoo360.mobilesafe.util.ToastHelper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class CropActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private RadioLayout ratioBtnLayout;
    private RadioLayout rotateBtnLayout;
    private ImageView ratioBtn;
    private ImageView rotateBtn;

    private ImageView angleImg, flipImg;


    private OverlayView overlayView;
    private View rotateLayout;
    private ViewStub loadingStub;
    private GestureCropImageView cropImageView;
    private RotateScaleView rotateScrollWheel;

    /**
     * The bitmap travels in the static BitmapHolder rather than in the intent, so it must be set
     * before the activity starts; onCreate reads it and then clears it.
     */
    public static void start(final Activity activity, Bitmap bitmap, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, CropActivity.class);
        BitmapHolder.setBitmap(bitmap);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        // A recreated instance finds no bitmap, because the holder was cleared on first load, so
        // it closes. finish() does not return, so the setup below still runs once.
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.crop_activity);

        initViews();

        // Must run after initViews, because it needs cropImageView to be assigned.
        loadCachedBitmap();

        // Covers launches where BitmapHolder was empty. The views are built by then, and the
        // activity closes on the next frame.
        if (cropImageView.getImageBitmap() == null) {
            finish();
        }
    }

    /**
     * Takes the bitmap at most once. Clearing the holder drops its static reference, so a later
     * launch without start() finds null.
     */
    private void loadCachedBitmap() {
        Bitmap bitmap = BitmapHolder.getBitmap();
        if (bitmap != null) {
            cropImageView.setImageBitmap(bitmap);
            BitmapHolder.clear();
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        angleImg = (ImageView) findViewById(R.id.angle_img);
        angleImg.setOnClickListener(this);
        flipImg = (ImageView) findViewById(R.id.flip_img);
        flipImg.setOnClickListener(this);

        ratioBtnLayout = (RadioLayout) findViewById(R.id.ratio_btn_layout);
        rotateLayout = findViewById(R.id.roate_layout);
        ratioBtn = (ImageView) findViewById(R.id.ratio_btn);
        ratioBtnLayout.setOnCheckedChangeListener(new CompoundLayout.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundLayout layout, boolean isChecked) {
                if (isChecked) {
                    ratioBtn.setImageResource(R.drawable.ic_crop_green);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    ratioBtn.setImageResource(R.drawable.ic_crop);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        rotateBtnLayout = (RadioLayout) findViewById(R.id.roate_btn_layout);
        rotateBtn = (ImageView) findViewById(R.id.roate_btn);
        rotateBtnLayout.setOnCheckedChangeListener(new CompoundLayout.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundLayout layout, boolean isChecked) {
                if (isChecked) {
                    rotateBtn.setImageResource(R.drawable.ic_rotate_green);
                    rotateLayout.setVisibility(View.VISIBLE);
                } else {
                    rotateBtn.setImageResource(R.drawable.ic_rotate);
                    rotateLayout.setVisibility(View.GONE);
                }
            }
        });

        ratioBtnLayout.setChecked(true);

        rotateScrollWheel = (RotateScaleView) findViewById(R.id.rotate_scroll_wheel);
        // While the wheel is dragged, each change passes its right value to rotate(). When the
        // drag ends, wrapCropBounds brings the image back to cover the crop frame.
        rotateScrollWheel.setOnSeekBarChangeListener(new StretchCallback() {
            @Override
            public void onRangeChanged(int leftValue, int rightvalue) {
                cropImageView.rotate(rightvalue);
            }

            @Override
            public void onLineMoved(int addValue) {

            }

            @Override
            public void onSketchStart() {

            }

            @Override
            public void onSketchEnd() {
                cropImageView.wrapCropBounds();
            }
        });

        loadingStub = (ViewStub) findViewById(R.id.loading_view);
        // cropImageView is first assigned here, after the listeners above that use it were
        // attached; those listeners only fire later, on user input.
        CropView cropView = (CropView) findViewById(R.id.cropImageView);
        cropImageView = cropView.getCropImageView();
        cropImageView.setRotateEnabled(false);
        cropImageView.setMaxScaleMultiplier(10f);// 缩放比例
        cropImageView.setImageToWrapCropBoundsAnimDuration(500);// 滑动到剪切框内的动画时长

        overlayView = cropView.getOverlayView();

        View close = findViewById(R.id.close);
        close.setOnClickListener(this);

        View ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);

        // Must stay after cropImageView and overlayView are assigned. selectRatio(0) inside calls
        // the ratio listener at once, and that listener uses both.
        setupRatioList();
    }

    public void setupRatioList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        RatioAdapter adapter = new RatioAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new RatioAdapter.RatioSelectListener() {
            @Override
            public void onRatioSelected(View clickView, int position, RatioItem item) {
                // brokenLine marks the free item, which gets freestyle mode 1 and target ratio 0.
                // Any other item gets mode 0 and its own ratio; for example, 16:9 gives 16/9 ≈
                // 1.78. Either way, wrapCropBounds refits the image to the new frame.
                if (item.brokenLine) {
                    overlayView.setFreestyleCropMode(1);
                    cropImageView.setTargetAspectRatio(0);
                    cropImageView.wrapCropBounds();
                } else {
                    overlayView.setFreestyleCropMode(0);
                    cropImageView.setTargetAspectRatio(item.ratio);
                    cropImageView.wrapCropBounds();
                }
            }
        });
        adapter.selectRatio(0);
    }

    @Override
    public void onClick(View v) {
        // ClickGuard drops taps that come too soon after the previous one, so a double tap on ok
        // does not start two saves.
        if (ClickGuard.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.close: {
                finish();
                break;
            }

            case R.id.angle_img: {
                // Quarter turn, then re-wrap so the rotated image still fills the crop frame.
                cropImageView.rotate(90);
                cropImageView.wrapCropBounds();
                break;
            }
            case R.id.flip_img: {
                cropImageView.flip();
                cropImageView.wrapCropBounds();
                break;
            }

            case R.id.ok: {
                saveCroppedImage();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The overlay is shown first, then the crop and the file write run on the io thread, and the
     * path is delivered on the main thread. The unsubscribed checks sit before the costly crop and
     * before the disk write, so an unsubscribe from onDestroy skips whatever is left.
     */
    public void saveCroppedImage() {
        showLoading();
        saveSubscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
                CameraPicQuality quality = SharedPrefs.getPicQuality(AppContextHolder.getContext());
                // Creates the folder if it is absent; the file name comes from the current time in
                // milliseconds.
                new File(CameraStorage.getCroppedDir()).mkdirs();
                String path = CameraStorage.getCroppedDir() + File.separator + CameraStorage.getImageFileName(System.currentTimeMillis());


                if (subscriber.isUnsubscribed()) {
                    return;
                }
                // On success the file is scanned and inserted into the media store, then the path
                // is emitted, followed by completion. A false result becomes onError.
                if (BitmapUtil.saveBitmap(croppedBitmap, path, quality, true)) {
                    MediaStoreUtils.scanMediaFile(AppContextHolder.getContext(), path);
                    MediaStoreUtils.insertImage(AppContextHolder.getContext(), path);
                    subscriber.onNext(path);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Exception("saveBitmapWithQuality failed !!"));
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onStart() {
            }

            // Runs after onNext, which has already finished the activity on success; here it only
            // removes the overlay.
            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.photo_save_failed));
            }

            // Returns the path to the caller under the "path" key with RESULT_OK and closes the
            // screen. An empty path counts as a failed save.
            @Override
            public void onNext(String path) {
                if (path == null || TextUtils.isEmpty(path)) {
                    ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.photo_save_failed));
                } else {
                    Intent intent = new Intent();
                    final Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Inflated lazily from loadingStub on the first save and reused after that.
     */
    private View loadingLayout;

    private Subscription saveSubscription;

    private void showLoading() {
        if (loadingLayout == null) {
            // A ViewStub can be inflated only once, so the null check on loadingLayout keeps a
            // second save from calling this again.
            loadingStub.inflate();
            loadingLayout = findViewById(R.id.loading_layout);
            // Consuming clicks keeps taps from reaching the controls underneath while a save is
            // running.
            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });
        }
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unsubscribing stops results from reaching a destroyed activity; after that, the image is
     * detached from the view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
        }
        cropImageView.setImageBitmap(null);
    }

}
