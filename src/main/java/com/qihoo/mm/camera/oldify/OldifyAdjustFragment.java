/*
 * Shows the picture in an AdjustView and runs the shared oldify engine's face detection on the
 * bitmap that view prepares, then places the left-eye, right-eye and mouth markers from the
 * result. The engine comes from the host activity through EffectHost. Its init result triggers
 * detectFace, and the face points arrive in onFace, where the marker updates are posted to the UI
 * thread. The Next button packs the current anchors and the bitmap size into a bundle for the
 * host, which moves on to the effect step. A one-time guide overlay and the loading view both
 * affect how the back key is handled.
 */
package com.qihoo.mm.camera.oldify;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.evrovo.xcamera.oldify.OldifyManager;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.fragment.BaseFragment;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.share.SharedPrefs;

public class OldifyAdjustFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Size of the bitmap passed to onPreset; both values stay 0 if Next is pressed before that
     * happens.
     */
    private int imageWidth;
    private int imageHeight;

    private String imagePath;
    private int pictureFrom;

    private AdjustView adjustView;
    private ImageView backButton;
    private LocaleTextView nextButton;
    private LoadingView loadingView;

    private View firstGuideView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oldify_adjust, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The keys come from OldifyEditActivity, which builds these arguments; without
            // arguments the path stays null.
            imagePath = bundle.getString(OldifyEditActivity.picturePathKey);
            pictureFrom = bundle.getInt(OldifyEditActivity.pictureFromKey);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }


    private EffectHost editorHost;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Set only when the host implements EffectHost; the preset callback reads it to get the
        // engine.
        if (activity instanceof EffectHost) {
            editorHost = (EffectHost) activity;
        }
    }

    private void initViews(View view)
    {
        loadingView = (LoadingView) view.findViewById(R.id.loading);
        adjustView = (AdjustView) view.findViewById(R.id.adjust_view);
        adjustView.setImage(imagePath);
        adjustView.setOnPresetListener(new AdjustView.OnPresetListener() {
            @Override
            public void onPreset(final Bitmap bitmap) {
                // The loading view stays up until detection finishes or fails. The size recorded
                // here is what Next sends on.
                showLoading();
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                filterProcessor = editorHost.getEffectProcessor();
                if (filterProcessor != null) {
                    // The callback is registered before init so the init result reaches it; a
                    // failed init just hides the loading view.
                    filterProcessor.addCallback(new BlankProcessListener() {

                        @Override
                        public void onResult(boolean success) {
                            if (success && bitmap != null) {
                                int bw = bitmap.getWidth();
                                int bh = bitmap.getHeight();
                                filterProcessor.detectFace(bw, bh, bitmap, null);
                            } else {
                                hideLoading();
                            }
                        }

                        @Override
                        public void onFace(final int[] tpoints) {
                            // Marker updates go through adjustView.post so they run on the UI
                            // thread.
                            adjustView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // An array of all zeros counts as no face and leaves the
                                    // markers untouched; an empty array gives count 0 equal to
                                    // length 0 and is treated the same way.
                                    int count = 0;
                                    for (int i = 0; i < tpoints.length; i++) {
                                        if (tpoints[i] == 0) {
                                            count++;
                                        }
                                    }
                                    if (count == tpoints.length) { // no anchors found
                                        hideLoading();
                                    } else {
                                        // Points come in x,y pairs: indices 0-1 are the left eye,
                                        // 2-3 the right eye and 4-5 the mouth.
                                        adjustView.setLeftEyeAt(tpoints[0], tpoints[1]);
                                        adjustView.setRightEyeAt(tpoints[2], tpoints[3]);
                                        adjustView.setMouthAt(tpoints[4], tpoints[5]);
                                        // The placed anchors become the baseline that Next
                                        // compares against.
                                        initialAnchor = adjustView.getAnchorInfo();
                                        hideLoading();
                                    }
                                }
                            });
                        }

                    });
                    filterProcessor.init();
                }
            }
        });
        backButton = (ImageView) view.findViewById(R.id.adjust_back);
        backButton.setOnClickListener(this);
        nextButton = (LocaleTextView) view.findViewById(R.id.adjust_next_btn);
        nextButton.setOnClickListener(this);
        showFirstGuide(view);
        bindBackKey();
    }

    private void showFirstGuide(View rootView) {
        // The guide shows only on the first visit: the pref defaults to true and is set to false
        // before inflating, and tapping the guide hides it.
        boolean needGuide = SharedPrefs.getBoolean(getActivity(), "oldify_first_adjust_tips", true);
        if (needGuide) {
            SharedPrefs.putBoolean(getActivity(), "oldify_first_adjust_tips", false);

            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.first_guide);
            StatsReporter.report(28009);

            firstGuideView = viewStub.inflate();
            firstGuideView.setVisibility(View.VISIBLE);
            firstGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    private OldifyManager filterProcessor;

    private void bindBackKey() {
        // The root view must be focusable and focused to receive key events, including Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Back is handled on key up. While loading is visible it is always consumed, so
                // the screen cannot be left mid-detection. Otherwise it only closes a visible
                // guide, and in every other case it passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    consumed = true;
                    if (loadingView.getVisibility() != View.VISIBLE)
                    {
                        if (firstGuideView != null && firstGuideView.getVisibility() == View.VISIBLE)
                        {
                            firstGuideView.setVisibility(View.GONE);
                        } else {
                            consumed = false;
                        }
                    }
                }
                return consumed;
            }
        });
    }


    private void showLoading() {
        // Posting runs the visibility change on the UI thread whatever thread makes the call; the
        // engine callbacks call hideLoading.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading() {
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adjust_back:
                // Back finishes the whole host activity, which runs its temporary-picture cleanup
                // in finish.
                getActivity().finish();
                break;
            case R.id.adjust_next_btn:
                AdjustView.AnchorInfo anchorInfo = adjustView.getAnchorInfo();
                // 28011 is reported on every Next. 28010 is reported only when detection set a
                // baseline and an anchor has since moved away from it.
                StatsReporter.report(28011);
                if (initialAnchor != null && !anchorInfo.equals(initialAnchor)) {
                    StatsReporter.report(28010);
                }

                Bundle bundle = new Bundle();
                bundle.putParcelable(OldifyEditActivity.anchorInfoKey, anchorInfo);
                bundle.putInt("imageWidth", imageWidth);
                bundle.putInt("imageHeight", imageHeight);
                // The host's onFragmentAction ignores the null action and opens the effect step
                // with this bundle.
                fragmentActionListener.onFragmentAction(null, bundle);
                break;
        }
    }

    private AdjustView.AnchorInfo initialAnchor;

}
