/*
 * Shows the aged-face result for a photo and saves it. When the host activity is an EffectHost,
 * onActivityCreated registers a callback on its shared OldifyManager and sends the eye and mouth
 * anchor points from the fragment arguments to adjustFace. The loading dialog stays up until
 * onAdjusted reveals the GL view. Tapping an age item calls adjustAge; saving calls obtainResult,
 * and the onBitmap callback copies and optionally watermarks the image before opening the
 * save-result screen and finishing the activity. The saved flag, set by either save path, decides
 * in onDestroy whether the queued interstitial is discarded.
 */
package com.qihoo.mm.camera.oldify;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovo.xcamera.baseblend.BasicGLSurfaceView;
import com.evrovo.xcamera.oldify.OldifyManager;
import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.adv.placement.AdPlacementManager;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;
import com.qihoo.mm.camera.ui.fragment.BaseFragment;
import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class OldifyEffectFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backButton;
    private LocaleTextView saveButton;
    private BasicGLSurfaceView effectView;
    private OldifyManager effectProcessor;
    private LoadingDialog loadingDialog;

    private int imageWidth;
    private int imageHeight;
    private int fromType;

    /**
     * Holds an index into the adapter's effect list. It is -1 until initViews sets the default of
     * 2, and it is compared against tapped positions so that re-tapping the current item does not
     * run adjustAge again.
     */
    private int selectedEffect = -1;

    private AdjustView.AnchorInfo anchorInfo;

    /**
     * Becomes true once the user chooses to save, either from the save button or from the exit
     * dialog's yes, and is never reset afterwards within this instance.
     */
    private  boolean saved =false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saved =false;
        // Non-VIP users get an interstitial queued for this action, which onDestroy discards again
        // if nothing was saved.
        if(!VipUtil.isVip()){
            InterstitialAds.showAdForAction(context, 577, "ACTION_OLDIFY");
            AdPlacementManager.showAdPlacement(SaveImageType.Oldify);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oldify_effect, container, false);
        Bundle args = getArguments();
        // Without arguments the size fields stay 0 and anchorInfo stays null, yet initViews and
        // onActivityCreated read them anyway, so callers must supply the arguments.
        if (null != args) {
            fromType = args.getInt(OldifyEditActivity.pictureFromKey);
            anchorInfo = args.getParcelable(OldifyEditActivity.anchorInfoKey);
            imageWidth = args.getInt("imageWidth");
            imageHeight = args.getInt("imageHeight");
        }

        // initViews runs after the arguments are read because the preview size is computed from
        // imageWidth and imageHeight.
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The rest of this method needs effectProcessor, so nothing further happens unless the
        // activity supplies the shared processor.
        if (!(activity instanceof EffectHost)) {
            return;
        }
        effectProcessor = ((EffectHost) activity).getEffectProcessor();
        // Only the two callbacks this screen reacts to are overridden; onResult and onFace stay
        // empty from BlankProcessListener.
        effectProcessor.addCallback(new BlankProcessListener() {


            @Override
            public void onAdjusted() {
                showEffect();
            }

            @Override
            public void onBitmap(Bitmap bitmap) {
                // The result is drawn into a fresh ARGB_8888 bitmap of the same size, with
                // anti-aliasing and bitmap filtering, so the watermark can be painted on top and
                // the source bitmap can be recycled.
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();


                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bmp);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                RectF canvasRect = new RectF(0, 0, width, height);
                // On OutOfMemoryError the partly drawn copy is discarded and nothing is saved.
                try {
                    canvas.drawBitmap(bitmap, null, canvasRect, null);
                    // Watermarking stays on unless the user turned the setting off, because a
                    // missing preference defaults to true.
                    if (SharedPrefs.getBoolean(context, "key_settings_mark_switch", true)) {
                        // watermark
                        BitmapUtil.drawWatermark(context, canvas, width, height);
                    }
                    if (null != bitmap) {
                        bitmap.recycle();
                    }
                } catch (OutOfMemoryError e) {
                    bmp.recycle();
                    // Dialog work is posted through effectView so that it runs on the UI thread,
                    // whatever thread delivered this callback.
                    effectView.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                    return;
                }

                saveAndFinish(bmp);

            }

        });


        // The anchors are packed as left eye x,y, then right eye x,y, then mouth x,y, and
        // adjustFace receives them in this fixed order.
        Point leftEye = anchorInfo.getLeftEye();
        Point rightEye = anchorInfo.getRightEye();
        Point mouth = anchorInfo.getMouth();
        int[] face = {
                leftEye.x,
                leftEye.y,
                rightEye.x,
                rightEye.y,
                mouth.x,
                mouth.y
        };
        // The loading dialog opens before adjustFace and is closed by showEffect when onAdjusted
        // arrives.
        showLoading();
        effectProcessor.adjustFace(face);
    }


    private void showEffect() {
        effectView.post(new Runnable() {
            @Override
            public void run() {
                if (effectView.getVisibility() != View.VISIBLE) {
                    effectView.setVisibility(View.VISIBLE);
                }
                hideLoading();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events. Back is handled on
        // ACTION_UP only, so the down event falls through unconsumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    showExitDialog();
                    return true;
                }
                return false;
            }
        });
    }

    private void initViews(View parent) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        backButton = (ImageView) parent.findViewById(R.id.iv_oldify_effect_back);
        saveButton = (LocaleTextView) parent.findViewById(R.id.iv_oldify_effect_save);
        effectView = (BasicGLSurfaceView) parent.findViewById(R.id.iv_oldify_effect_show);

        ViewGroup.LayoutParams params = effectView.getLayoutParams();
        int screenWidth = ScreenUtil.getScreenWidth();

        // The preview area is the screen height minus 90dp and 56dp, which are reserved for the
        // rest of the layout.
        int screenHeight = ScreenUtil.getScreenHeight()
                - ScreenUtil.dpToPx(getActivity(), 90.0F)
                - ScreenUtil.dpToPx(getActivity(), 56.0F);


        // The image is fitted into, say, a 1080-wide, 1500-high area (screenRatio 1.39). A
        // 4000x3000 landscape image gets 1080x810. A 3000x4000 portrait image has ratio 1.33,
        // which is at most 1.39, so it gets 1080x1440. A 1000x2000 image has ratio 2, so it is
        // height-limited to 750x1500.
        float imageRatio = imageHeight / (float) imageWidth;
        float screenRatio = screenHeight / (float) screenWidth;
        if (imageWidth >= imageHeight) {
            params.width = screenWidth;
            params.height = (int) (screenWidth * imageRatio);
        } else {
            if (imageRatio <= screenRatio) {
                // specify width
                params.width = screenWidth;
                params.height = (int) (screenWidth * imageRatio);

            } else {
                params.width = (int) (screenHeight / imageRatio);
                params.height = screenHeight;
            }
        }

        effectView.setLayoutParams(params);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        RecyclerView effectRecyclerView = (RecyclerView) parent.findViewById(R.id.recycler_view_oldify_effect);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecyclerView.setNestedScrollingEnabled(false);
        effectRecyclerView.setLayoutManager(manager);

        // the third effect is selected by default
        final EffectAdapter effectAdapter = new EffectAdapter(getActivity());
        effectRecyclerView.setAdapter(effectAdapter);
        // selectEffect(2) and selectedEffect = 2 must stay in step, since the click listener
        // compares each tapped position against selectedEffect.
        effectAdapter.selectEffect(2);
        selectedEffect = 2;
        effectAdapter.setOnEffectClickListener(new EffectAdapter.OnEffectClickListener() {
            @Override
            public void onEffectSelected(View view, int position, EffectItem item) {
                // Only a change of item reaches adjustAge, and it passes that item's years: 20, 40
                // or 60.
                if (selectedEffect != position) {
                    selectedEffect = position;
                    if (effectProcessor != null) {
                        effectProcessor.adjustAge(item.getYears());
                    }

                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Discards the interstitial queued in onCreate when the user left without saving.
        if(!saved) {
            InterstitialAds.discardAd(577);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_oldify_effect_back:
                StatsReporter.report(28013);

                showExitDialog();
                break;
            case R.id.iv_oldify_effect_save:
                if(!saved){
                    saved = true;
                }
                // Reports 2 - selectedEffect, so the 60-year item reports 0 and the 20-year item
                // reports 2.
                StatsReporter.report(28012, 2  - selectedEffect);

                saveImage();
                break;
        }

    }

    /**
     * Asks whether to save before leaving. Yes marks the image as saved and runs the same save
     * path as the save button; no finishes the activity without saving.
     */
    private void showExitDialog() {
        final StandardDialog dialog = new StandardDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.oldify_dialog_save_tips));
        dialog.setNoButtonText(getResources().getString(R.string.dialog_no));
        dialog.setYesButtonText(getResources().getString(R.string.dialog_yes));

        dialog.show();
        StatsReporter.report(28014);

        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!saved){
                    saved = true;
                }
                StatsReporter.report(28015);

                dialog.dismiss();
                saveImage();
            }
        });
        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(28016);

                dialog.dismiss();
                getActivity().finish();
            }
        });
    }

    /**
     * Shows the loading dialog and asks the processor for the final image, which arrives later
     * through the onBitmap callback registered in onActivityCreated.
     */
    private void saveImage() {
        showLoading();
        effectProcessor.obtainResult();
    }


    /**
     * Runs on the UI thread through effectView.post: it closes the loading dialog, hands the
     * bitmap to the save-result screen, then finishes this activity.
     */
    private void saveAndFinish(final Bitmap bitmap) {
        effectView.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                IntentLauncher.startSaveImageResult(getActivity(), false, bitmap, true, null, SaveImageType.Oldify);
                getActivity().finish();
            }
        });
    }



    /**
     * Skips showing the dialog when the activity is gone or finishing, so no dialog is opened over
     * a closing activity.
     */
    private void showLoading() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Dismisses the dialog only while it is showing, so repeated calls from showEffect, the
     * out-of-memory path and saveAndFinish have no further effect.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

}
