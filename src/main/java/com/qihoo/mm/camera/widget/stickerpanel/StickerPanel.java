/*
 * Vertical panel with a horizontal section strip above an element strip, fed by setStickers
 * through the data builder. Tapping an element selects its theme among the sections, centers both
 * strips on it and reports a preview. Tapping a section scrolls the element strip to that theme's
 * first sticker. selectTheme arms pendingScroll so that the next scroll it causes jumps instead of
 * animating, and the scroll path that uses the flag clears it.
 */
package com.qihoo.mm.camera.widget.stickerpanel;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.widget.filterpanel.CustomLinearLayoutManager;
import com.qihoo.mm.camera.widget.filterpanel.FilterItemAnimator;

import java.util.List;

public class StickerPanel extends LinearLayout {

    private RecyclerView sectionList;
    private RecyclerView elementList;
    private StickerSectionAdapter sectionAdapter;
    private StickerElementAdapter elementAdapter;

    private LayoutInflater inflater;
    /**
     * Set by selectTheme so that the next scroll by either strip jumps with scrollBy instead of
     * smoothScrollBy; whichever scroll path runs first clears it.
     */
    private boolean pendingScroll;
    private StatisticianListener statisticianListener;

    public StickerPanel(Context context) {
        this(context, null);
    }

    public StickerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        setOrientation(VERTICAL);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sticker_panel, this);

        sectionList = (RecyclerView) findViewById(R.id.sticker_section_list);
        LinearLayoutManager sectionLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        sectionLayoutManager.setAutoMeasureEnabled(true);
        sectionList.setLayoutManager(sectionLayoutManager);
        // Both adapters start with null items and show nothing until setStickers is called.
        sectionAdapter = new StickerSectionAdapter(inflater, null);
        sectionList.setAdapter(sectionAdapter);

        elementList = (RecyclerView) findViewById(R.id.sticker_element_list);
        LinearLayoutManager elementLayoutManager = new CustomLinearLayoutManager(context);
        elementLayoutManager.setAutoMeasureEnabled(true);
        elementList.setLayoutManager(elementLayoutManager);
        elementAdapter = new StickerElementAdapter(inflater, null);
        elementList.setAdapter(elementAdapter);
        elementList.setItemAnimator(new FilterItemAnimator());

        sectionAdapter.setListener(new StickerBaseAdapter.ItemListener<StickerSectionItem>() {

            // Width and margins of the first laid-out element, cached on first use and applied to
            // every element, so all element rows must share one size.
            private ViewGroup.MarginLayoutParams layoutParams;

            @Override
            public void onItemSelected(StickerSectionItem data) {
                // There is nothing to measure against until the element strip has laid out a
                // child.
                if (elementList.getChildCount() <= 0) {
                    return;
                }
                if (layoutParams == null) {
                    layoutParams = (ViewGroup.MarginLayoutParams) elementList.getChildAt(0).getLayoutParams();
                }
                // Looks for the leftmost visible child at x 0, then just past the right margin,
                // then also past the left padding, in case x 0 falls in a gap.
                View view = elementList.findChildViewUnder(0, 0);
                if (view == null) {
                    view = elementList.findChildViewUnder(layoutParams.rightMargin + 1, 0);
                }
                if (view == null) {
                    view = elementList.findChildViewUnder(layoutParams.rightMargin + 1 + elementList.getPaddingLeft(), 0);
                }
                if (view == null) {
                    return;
                }

                final RecyclerView.ViewHolder elementViewHolder = elementList.findContainingViewHolder(view);
                // This is the number of element slots between the visible left child and the
                // section's first sticker. Example: first at 12, left child at 4, slot width 80
                // gives 8 slots and a width of 640.
                final int itemIndex = data.firstElementPosition - elementViewHolder.getAdapterPosition();
                final int width = (layoutParams.width + layoutParams.rightMargin + layoutParams.leftMargin) * itemIndex;

                // Padding is only subtracted for a target at position 0; builder data starts
                // sections at element 2, so for them this is 0.
                final int paddingLeft = data.firstElementPosition == 0 ? elementList.getPaddingLeft() : 0;
                // The offset lines the target's left edge up with the strip start, e.g. with the
                // 640 from above, leftMargin 10 and the left child at -30: 640 - 10 - 30 = 600.
                if (width > 0) {
                    // A jump armed by selectTheme is used up here and done at once, while a tap
                    // animates.
                    if (pendingScroll) {
                        pendingScroll = false;
                        elementList.scrollBy(width - layoutParams.leftMargin + view.getLeft(), 0);
                    } else {
                        elementList.smoothScrollBy(width - layoutParams.leftMargin + view.getLeft(), 0);
                    }
                } else {
                    if (pendingScroll) {
                        pendingScroll = false;
                        elementList.scrollBy(width - layoutParams.leftMargin + view.getLeft() - paddingLeft, 0);
                    } else {
                        elementList.smoothScrollBy(width - layoutParams.leftMargin + view.getLeft() - paddingLeft, 0);
                    }
                }
            }

            // A section tap reports onSectionSelected. Element taps report onElementSelected
            // instead.
            @Override
            public void onSelectionChanged() {
                if (statisticianListener != null) {
                    statisticianListener.onSectionSelected();
                }
            }

            // Sections have no preview action.
            @Override
            public void onItemPreview(StickerSectionItem data) {

            }
        });

        // The transition override needs an Activity, so for any other context it is skipped, along
        // with the stat.
        findViewById(R.id.to_shop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentLauncher.startStickers(getContext());
                if (view.getContext() instanceof Activity) {
                    if (statisticianListener != null) {
                        statisticianListener.onShopOpened();
                    }
                    ((Activity) view.getContext()).overridePendingTransition(R.anim.in_from_right, 0);
                }
            }
        });
    }

    public void setStickers(List<Sticker> stickers) {
        // The builder strips invalid stickers from the given list, and a null or empty list leaves
        // both strips as they were.
        final StickerDataBuilder.StickerData data = StickerDataBuilder.getInstance().buildStickerData(stickers);
        if (data != null) {
            sectionAdapter.setItems(data.sections);
            elementAdapter.setItems(data.elements);
        }
    }

    public void selectTheme(String theme) {
        // The flag must be set before selecting because the section adapter calls the scroll
        // listener during this call. If the theme is already selected, no scroll happens and the
        // flag stays set for the next scroll.
        pendingScroll = true;
        sectionAdapter.setSelectedTheme(theme, true);
    }

    public void setStatisticianListener(StatisticianListener listener) {
        this.statisticianListener = listener;
    }

    public void setOnStickerSelectedListener(StickerSelectListener<Sticker> listener) {
        elementAdapter.setListener(new StickerSelectionCallback(listener));
    }

    /**
     * Handles element selections: it syncs the section strip, centers both strips and forwards to
     * the StickerSelectListener. An element selection goes to onStickerPreview and the promotional
     * row's preview goes to onStickerSelected.
     */
    private class StickerSelectionCallback implements StickerBaseAdapter.ItemListener<StickerElementItem> {

        private StickerSelectListener<Sticker> selectListener;

        StickerSelectionCallback(StickerSelectListener<Sticker> listener) {
            this.selectListener = listener;
        }

        @Override
        public void onItemSelected(StickerElementItem data) {
            // selectTheme does not arm the section adapter's scroll, so this section change does
            // not move the element strip.
            sectionAdapter.selectTheme(data.data.themeShortName);
            centerElement(data.position);
            // indexOfTheme gives -1 for a theme with no section, and centerView then returns
            // without scrolling.
            centerSection(sectionAdapter.indexOfTheme(data.data.themeShortName));
            if (selectListener != null) {
                selectListener.onStickerPreview(data.data);
            }
        }

        @Override
        public void onItemPreview(StickerElementItem data) {
            if (selectListener != null) {
                selectListener.onStickerSelected(data.data);
            }
        }

        private void centerElement(int position) {
            centerView(position, elementList);
        }

        private void centerSection(int position) {
            final RecyclerView.ViewHolder viewHolder = sectionList.findViewHolderForAdapterPosition(position);
            // A section is only recentred when it is not laid out or sits partly outside the
            // strip.
            if (viewHolder == null || viewHolder.itemView.getLeft() < 0 || viewHolder.itemView.getRight() > sectionList.getWidth()) {
                centerView(position, sectionList);
            }
        }

        private void centerView(int position, RecyclerView recyclerView) {
            if (position < 0 || recyclerView.getChildCount() == 0) {
                return;
            }
            // Half the strip width, which is the x the target's center is moved to.
            final int center = recyclerView.getWidth() >>> 1;

            final MarginLayoutParams layoutParams = (MarginLayoutParams) recyclerView.getChildAt(0).getLayoutParams();
            final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);

            // When the target is not laid out, its distance is estimated from the leftmost visible
            // child using the first child's slot width.
            if (viewHolder == null) {
                View view = recyclerView.findChildViewUnder(0, 0);
                if (view == null) {
                    view = recyclerView.findChildViewUnder(layoutParams.rightMargin + 1, 0);
                }
                if (view == null) {
                    view = recyclerView.findChildViewUnder(layoutParams.rightMargin + 1 + recyclerView.getPaddingLeft(), 0);
                }
                if (view == null) {
                    return;
                }

                final RecyclerView.ViewHolder layoutViewHolder = recyclerView.findContainingViewHolder(view);
                final int width = (layoutParams.width + layoutParams.rightMargin + layoutParams.leftMargin) * (position - layoutViewHolder.getAdapterPosition());
                // Forward case, e.g. slot 100, target 10, left child 4, leftMargin 10, left child
                // at -20, strip 1080 and child 80: 600 - 10 - 20 - 540 + 40 = 70.
                if (width > 0) {
                    if (pendingScroll) {
                        recyclerView.scrollBy(width - layoutParams.leftMargin + view.getLeft() - (recyclerView.getWidth() >>> 1)
                                + (view.getWidth() >>> 1), 0);
                        pendingScroll = false;
                    } else {
                        recyclerView.smoothScrollBy(width - layoutParams.leftMargin + view.getLeft() - (recyclerView.getWidth() >>> 1)
                                + (view.getWidth() >>> 1), 0);
                    }
                } else {
                    // The backward case measures from the left child's right edge instead.
                    if (pendingScroll) {
                        recyclerView.scrollBy(width + view.getRight() + layoutParams.leftMargin - (recyclerView.getWidth() >>> 1)
                                - (view.getWidth() >>> 1), 0);
                        pendingScroll = false;
                    } else {
                        recyclerView.smoothScrollBy(width + view.getRight() + layoutParams.leftMargin - (recyclerView.getWidth() >>> 1)
                                - (view.getWidth() >>> 1), 0);
                    }
                }
            } else {
                final View view = viewHolder.itemView;
                final int left = view.getLeft();
                // For a laid-out target, scroll by the gap between its center and the strip
                // center, e.g. left 700, width 100 and strip 1080 give 750 - 540 = 210.
                final int current = (view.getWidth() >>> 1) + left;
                if (center != current) {
                    if (pendingScroll) {
                        recyclerView.scrollBy(current - center, 0);
                        pendingScroll = false;
                    } else {
                        recyclerView.smoothScrollBy(current - center, 0);
                    }
                }
            }
        }

        @Override
        public void onSelectionChanged() {
            if (statisticianListener != null) {
                statisticianListener.onElementSelected();
            }
        }
    }
}
