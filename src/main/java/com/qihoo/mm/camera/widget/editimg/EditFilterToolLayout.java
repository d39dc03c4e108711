/*
 * Filter picker overlay. It loads filters into a FilterPanel and passes panel selections to a
 * FilterListener, showing the filter's name as it goes. It keeps currentFilter, the latest
 * selection, and lastFilter, a saved copy that restoreFilter selects again. The close, finish and
 * compare buttons forward to the listener, and usage stats are reported along the way. Show and
 * hide slide the panel and the button bar with animations that are created once and reused.
 */
package com.qihoo.mm.camera.widget.editimg;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.qihoo.mm.camera.FilterRepository;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterResources;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.widget.filterpanel.FilterPanel;
import com.qihoo.mm.camera.widget.filterpanel.FilterPanelListener;
import com.qihoo.mm.camera.widget.filterpanel.ItemCallback;
import com.qihoo.mm.camera.widget.preivewpanel.FilterSwitcher2;
import com.qihoo360.mobilesafe.util.MessageHandlerWrapper;

import java.util.List;

public class EditFilterToolLayout extends FrameLayout implements View.OnClickListener {
    private static String TAG = "EditFilterToolLayout";

    private FilterPanel filterPanel;

    private FilterSwitcher2 filterSwitcher;

    private View closeButton;

    private View finishButton;

    private View bottomLayout;

    private View buttonLayout;

    private DownUpView upDownView;

    private FilterListener listener;

    /**
     * Updated on every panel onBind; may be null until the panel first binds a filter.
     */
    private CameraFilter currentFilter;

    /**
     * Set only by saveCurrentFilter; null means restoreFilter falls back to the default filter.
     */
    private CameraFilter lastFilter;

    private AnimationSet showPanelSet, showBottomSet, fadeInSet, hidePanelSet, hideBottomSet, fadeOutSet;

    private Animation.AnimationListener showPanelListener, showBottomListener, hideLayoutListener, hideBottomListener;

    private MessageHandlerWrapper handler = new MessageHandlerWrapper();

    public EditFilterToolLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any pending show is removed before posting, so several calls within 200 ms produce a single
     * show.
     */
    public void showDelayed() {
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(showRunnable, 200L);
    }

    @Override
    public void onClick(View v) {
        // Stats are reported only when a listener is set, together with the callback.
        switch (v.getId()) {
            case R.id.filter_close:
                if (listener != null) {
                    StatsReporter.report(21020);
                    listener.onClose();
                }
                break;
            case R.id.filter_finish:
                if (listener != null) {
                    StatsReporter.report(21019);
                    listener.onFinish();
                }
                break;
        }
    }

    // false while restoring a filter, so its name is not shown again
    private boolean notifyOnSelect = true;

    public void selectTheme(String theme) {
        filterPanel.selectTheme(theme);
    }

    public void setOnFilterListener(FilterListener l) {
        this.listener = l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }


    /**
     * Runs from onFinishInflate, so every child looked up here must exist in the inflated layout;
     * views are wired before loadFilters fills the panel.
     */
    private void initViews() {
        upDownView = (DownUpView) findViewById(R.id.up_down_view);
        upDownView.setOnUpDownListener(new DownUpView.UpDownListener() {

            @Override
            public void onUp() {
                if (listener != null) {
                    listener.onCompareReleased();
                }
            }

            @Override
            public void onDown() {
                if (listener != null) {
                    listener.onComparePressed();
                }
            }
        });
        buttonLayout = findViewById(R.id.filter_button_layout);
        bottomLayout = findViewById(R.id.filter_bottom_layout);
        filterSwitcher = (FilterSwitcher2) findViewById(R.id.edit_filter_switcher);
        closeButton = findViewById(R.id.filter_close);
        closeButton.setOnClickListener(this);
        finishButton = findViewById(R.id.filter_finish);
        finishButton.setOnClickListener(this);

        filterPanel = (FilterPanel) findViewById(R.id.filter_panel);
        filterPanel.setOnFilterSelectedListener(new ItemCallback() {
            @Override
            public void onSelect(Object item) {
                // A tap on a panel item opens the store for it rather than applying it.
                openStore((CameraFilter) item);
            }

            @Override
            public void onBind(Object item) {
                applySelection((CameraFilter) item);
            }

            // Once a listener is set, the listener is notified before the name is shown. The flag
            // is reset after each call, so a restore skips the name for one selection only.
            public void applySelection(CameraFilter filter) {
                //更改当前选中的
                currentFilter = filter;
                if (listener != null) {
                    listener.onFilterChanged(filter);
                    FilterResources info = filter.getResources();
                    if (info != null && notifyOnSelect) {
                        showFilterName(info.mName, info.getFullname());
                    }
                }
                notifyOnSelect = true;
            }

            public void openStore(CameraFilter filter) {
                // A filter that carries Goods opens its detail page; one without Goods opens the
                // filter store.
                StatsReporter.report(20092, 1L);
                Goods goods = filter.getGoods();
                if (goods != null) {
                    // jump to goods detail page
                    IntentLauncher.startStoreDetailFull(getContext(), goods,
                            GoodsType.FILTER, false, false, true);
                } else {
                    // jump to filter store
                    IntentLauncher.startFilter(getContext());
                }
            }
        });
        filterPanel.setStatisticianListener(new FilterPanelListener() {
            @Override
            public void onElementScrollIdle() {
                StatsReporter.report(21017);
            }

            @Override
            public void onSectionChanged() {
                StatsReporter.report(21018);
            }

            @Override
            public void onShopClick() {
                StatsReporter.report(20027);
            }

            @Override
            public void onRandomPick() {
                StatsReporter.report(21054);
            }
        });

        loadFilters();

        // onClick has no case for this view's id, so taps on the bottom layout are taken here and
        // do nothing.
        bottomLayout.setOnClickListener(this);
    }


    private void showFilterName(String fullname, String pinyin) {
        filterSwitcher.setTexts(fullname, pinyin);
    }


    public void refreshFilters() {
        loadFilters();
    }


    /**
     * Selects the default filter, then saves whatever currentFilter holds after that.
     */
    public void reset() {
        filterPanel.selectDefault();
        saveCurrentFilter();
    }

    /**
     * The flag is cleared before selecting, so the name label is not shown for the restored
     * filter.
     */
    public void restoreFilter() {
        notifyOnSelect = false;
        if (lastFilter == null) {
            filterPanel.selectDefault();
        } else {
            filterPanel.selectFilter(lastFilter);
        }
    }


    public String getCurrentID() {
        if (currentFilter != null) {
            return currentFilter.getId();
        }
        return null;
    }


    /**
     * With no earlier filter, it counts as changed only when the current filter is not the
     * original. Otherwise both ids must be non-empty to compare them; for example, "a" then "b"
     * gives true, and a null current filter or an empty id gives false.
     */
    public boolean isFilterChanged(CameraFilter before) {
        if (before == null) {
            if (currentFilter != null && !"id_origin".equals(currentFilter.getId())) {
                return true;
            }
        } else {
            if (currentFilter != null && !TextUtils.isEmpty(currentFilter.getId())) {
                String id = currentFilter.getId();
                String beforeId = before.getId();
                if (!TextUtils.isEmpty(beforeId)) {
                    return !id.equals(beforeId);
                }
            }
        }
        return false;
    }


    public static boolean isNotOrigin(CameraFilter filter) {
        return filter != null && !"id_origin".equals(filter.getId());
    }


    /**
     * Both branches test only currentFilter, so the argument does not affect the result.
     */
    public boolean isNonOriginFilter(CameraFilter filter) {
        if (filter == null) {
            return currentFilter != null && !"id_origin".equals(currentFilter.getId());
        } else {
            return currentFilter != null && !"id_origin".equals(currentFilter.getId());
        }
    }


    private void loadFilters() {
        List<CameraFilter> filters = FilterRepository.getFilters();
        filterPanel.setFiltersByResource(filters, R.mipmap.filter_or);
    }

    /**
     * Posted so the selection runs after the current layout pass.
     */
    public void reselectCurrentFilter() {
        post(new Runnable() {
            @Override
            public void run() {
                filterPanel.selectFilter(currentFilter);
            }
        });
    }

    /**
     * A null filter is ignored. After 300 ms the filter is selected on the panel and currentFilter
     * is saved as lastFilter.
     */
    public void setSelectedFilter(final CameraFilter filter) {
        if (filter != null) {
            filterPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterPanel.selectFilter(filter);
                    saveCurrentFilter();
                }
            }, 300L);
        }
    }


    public void saveCurrentFilter() {
        lastFilter = currentFilter;
    }

    /**
     * The animations and listeners are created the first time and reused. Whichever ends first,
     * the 200 ms slide on the button layout or the 300 ms slide on the panel, sets its view GONE:
     * the button layout's animation hides this whole layout, and the panel's hides the button
     * layout.
     */
    public void hide() {
        if (hideBottomListener == null) {
            hideBottomListener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    buttonLayout.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationStart(Animation animation) {

                }
            };
        }
        if (hideLayoutListener == null) {
            hideLayoutListener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationStart(Animation animation) {

                }
            };
        }
        if (hidePanelSet == null) {
            hidePanelSet = new AnimationSet(true);
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF,
                    0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F);
            // Each TranslateAnimation moves its view down by one of its own heights.
            hidePanelSet.setDuration(200);
            hidePanelSet.addAnimation(ta);
            hidePanelSet.setAnimationListener(hideLayoutListener);
        }
        if (hideBottomSet == null) {
            hideBottomSet = new AnimationSet(true);
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF,
                    0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F);
            hideBottomSet.setDuration(300);
            hideBottomSet.setAnimationListener(hideBottomListener);
            hideBottomSet.addAnimation(ta);
        }
        if (fadeOutSet == null) {
            fadeOutSet = new AnimationSet(true);
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0f);
            fadeOutSet.setDuration(300);
            fadeOutSet.addAnimation(alpha);
        }
        buttonLayout.startAnimation(hidePanelSet);
        filterPanel.startAnimation(hideBottomSet);
    }


    /**
     * Makes this layout and the button layout visible before animating, so both slide up from one
     * view height below: the panel over 200 ms and the button bar over 300 ms.
     */
    public void show() {
        if (showBottomListener == null) {
            showBottomListener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationStart(Animation animation) {

                }
            };
        }
        if (showPanelListener == null) {
            showPanelListener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationStart(Animation animation) {

                }
            };
        }
        if (showPanelSet == null) {
            showPanelSet = new AnimationSet(true);
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF,
                    0F, Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F);
            showPanelSet.setDuration(200);
            showPanelSet.addAnimation(ta);
            showPanelSet.setAnimationListener(showPanelListener);
        }
        if (showBottomSet == null) {
            showBottomSet = new AnimationSet(true);
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF,
                    0F, Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F);
            showBottomSet.setDuration(300);
            showBottomSet.addAnimation(ta);
            showBottomSet.setAnimationListener(showBottomListener);
        }
        if (fadeInSet == null) {
            fadeInSet = new AnimationSet(true);
            AlphaAnimation alpha = new AlphaAnimation(0.4f, 1.0f);
            fadeInSet.setDuration(300);
            fadeInSet.addAnimation(alpha);
        }
        setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        filterPanel.startAnimation(showPanelSet);
        buttonLayout.startAnimation(showBottomSet);
    }

    /**
     * Cancels a show still pending from showDelayed; it has no effect on an animation already
     * running.
     */
    public void cancelPending() {
        if (handler != null) {
            handler.removeCallbacks(showRunnable);
        }
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };


    public interface FilterListener {
        public void onFilterChanged(CameraFilter filter);

        public void onClose();

        public void onFinish();

        public void onComparePressed();

        public void onCompareReleased();

    }

}
