/*
 * Vertical panel that shows a row of theme sections above a row of filters and keeps the two rows
 * in step. setFilters builds both lists with FilterListBuilder and hands them to the two adapters.
 * Picking a section scrolls the filter row to that section's first filter, and picking a filter
 * highlights its section, scrolls both rows and reports the filter to the registered callback.
 * Random, next and previous selection all go through the element adapter. The shared instantScroll
 * flag makes the next scroll jump instead of animating.
 */
package com.qihoo.mm.camera.widget.filterpanel;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.List;
import java.util.Random;

public class FilterPanel extends LinearLayout {

    private RecyclerView sectionList;
    private RecyclerView elementList;
    private LayoutInflater inflater;
    private FilterSectionAdapter sectionAdapter;
    private ElementAdapter elementAdapter;
    private View shopButton;

    /**
     * One-shot flag set by selectTheme and selectFilter; whichever scroll runs next jumps with
     * scrollBy instead of animating, and that scroll clears the flag.
     */
    private boolean instantScroll;
    private FilterPanelListener statisticsListener;

    public FilterPanel(Context context) {
        this(context, null);
    }

    public FilterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        setOrientation(VERTICAL);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout into this view; the two lists, the shop button and the random button
        // are then looked up inside it.
        inflater.inflate(R.layout.filter_panel, this);
        sectionList = (RecyclerView) findViewById(R.id.filter_section_list);
        LinearLayoutManager mg = new LinearLayoutManager(context, HORIZONTAL, false);
        mg.setAutoMeasureEnabled(true);
        sectionList.setLayoutManager(mg);
        sectionAdapter = new FilterSectionAdapter(inflater, null);
        sectionList.setAdapter(sectionAdapter);
        elementList = (RecyclerView) findViewById(R.id.filter_element_list);
        // The filter row uses CustomLinearLayoutManager's own scroller for smoothScrollToPosition,
        // while the section row keeps the stock manager.
        LinearLayoutManager mg2 = new CustomLinearLayoutManager(context);
        mg2.setAutoMeasureEnabled(true);
        elementList.setLayoutManager(mg2);
        elementAdapter = new ElementAdapter(inflater, null);
        elementList.setAdapter(elementAdapter);
        elementList.setItemAnimator(new FilterItemAnimator());
        sectionAdapter.setListener(new FilterSectionAdapter.SectionListener() {
            private MarginLayoutParams sectionListLayoutParams;

            @Override
            public void onSelectionChanged() {
                if (statisticsListener != null) {
                    statisticsListener.onSectionChanged();
                }
            }

            @Override
            public void onSectionSelected(SectionItem section) {
                if (elementList.getChildCount() > 0) {
                    // The width and margins of the first laid-out filter are cached once and used
                    // for every filter, so the scroll maths below depends on all filters sharing
                    // one size.
                    if (sectionListLayoutParams == null) {
                        sectionListLayoutParams = (MarginLayoutParams) elementList.getChildAt(0).getLayoutParams();
                    }
                    // Finds the filter at the left edge by probing x = 0, then just past the right
                    // margin, then past the left padding as well, in case an earlier probe falls
                    // in a gap.
                    View visibleChild = elementList.findChildViewUnder(0, 0);
                    if (visibleChild == null) {
                        visibleChild = elementList.findChildViewUnder(sectionListLayoutParams.rightMargin + 1, 0);
                    }
                    if (visibleChild == null) {
                        visibleChild = elementList.findChildViewUnder(sectionListLayoutParams.rightMargin + 1 + elementList.getPaddingLeft(), 0);
                    }
                    if (visibleChild != null) {
                        int pos = elementList.findContainingViewHolder(visibleChild).getAdapterPosition();
                        // Distance in items from the visible filter to the section's first filter,
                        // then multiplied by the item stride. With a 60 px item, 4 px margins on
                        // each side, visible position 6 and section index 10, w is 4 × 68 = 272.
                        int dbPos = section.index - pos;
                        int w = dbPos * (sectionListLayoutParams.width + sectionListLayoutParams.rightMargin + sectionListLayoutParams.leftMargin);
                        int lp = section.index == 0 ? elementList.getPaddingLeft() : 0;
                        if (w > 0) {
                            if (instantScroll) {
                                instantScroll = false;
                                // Adds the visible filter's left offset and removes the left
                                // margin so the section's first filter lands at the left edge. In
                                // the example, with the visible filter 20 px off screen, the jump
                                // is 272 − 4 − 20 = 248 px.
                                elementList.scrollBy(w - sectionListLayoutParams.leftMargin + visibleChild.getLeft(), 0);
                            } else {
                                elementList.smoothScrollBy(w - sectionListLayoutParams.leftMargin + visibleChild.getLeft(), 0);
                            }
                        } else {
                            if (instantScroll) {
                                instantScroll = false;
                                elementList.scrollBy(w - sectionListLayoutParams.leftMargin + visibleChild.getLeft() - lp, 0);
                            } else {
                                elementList.smoothScrollBy(w - sectionListLayoutParams.leftMargin + visibleChild.getLeft() - lp, 0);
                            }
                        }
                    }

                }
            }
        });
        shopButton = findViewById(R.id.to_shop);
        shopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.startFilter(getContext());
                // The slide-in transition and the onShopClick report happen only when the view sits
                // in an Activity.
                if (v.getContext() instanceof Activity) {
                    if (statisticsListener != null) {
                        statisticsListener.onShopClick();
                    }
                    ((Activity) v.getContext()).overridePendingTransition(R.anim.in_from_right, 0);
                }
            }
        });
        View randomSelect = findViewById(R.id.filter_random_select);
        randomSelect.setOnClickListener(new OnClickListener() {
            // Last random pick, starting at 0; it is kept so that two clicks in a row pick
            // different filters.
            private int lastRandom;
            private Random random = new Random();

            @Override
            public void onClick(View v) {
                if (elementAdapter != null)
                    if (elementAdapter.getItemCount() > 2) {
                        // skip the first two items and the previous pick
                        int r = random.nextInt(elementAdapter.getItemCount());
                        // Draws again until the pick avoids positions 0 and 1 and, when more than
                        // three items exist, also avoids the previous pick. With exactly three
                        // items, position 2 is the only possible result.
                        while ((r == lastRandom && elementAdapter.getItemCount() > 3) || r == 0 || r == 1) {
                            r = random.nextInt(elementAdapter.getItemCount());
                        }
                        lastRandom = r;
                        elementAdapter.selectPosition(r);
                        if (statisticsListener != null) {
                            statisticsListener.onRandomPick();
                        }
                    }
            }
        });
    }

    public void setStoreEnable(boolean store) {
        shopButton.setVisibility(store ? VISIBLE : GONE);
    }

    public void selectDefault() {
        if (elementAdapter != null) {
            // Position 0 holds the original filter when the items come from setFilters.
            elementAdapter.selectPosition(0);
        }
    }

    public void selectTheme(String theme) {
        instantScroll = true;
        sectionAdapter.setSelectedByName(theme, true);
    }

    public void selectFilter(CameraFilter filter) {
        if (elementAdapter != null) {
            instantScroll = true;
            elementAdapter.selectFilter(filter);
        }
    }

    public void clearSelection() {
        elementAdapter.clearSelection();
    }

    public void reload() {
        if (elementAdapter != null)
            elementAdapter.reload();
    }

    public void resetElements() {
        elementAdapter.reset();
    }

    public void selectElementByName(String name) {
        elementAdapter.selectByName(name);
    }

    /**
     * Selects the next filter, from the last one back to the first, passing over the pro entry at 1.
     */
    public void showNextFilter() {
        int n = elementAdapter.getItemCount();
        if (n > 2) {
            // The modulo wraps the last position back to 0, and landing on the pro entry moves on
            // to 2. With 5 items, 4 goes to 0 and 0 goes to 2.
            int next = (elementAdapter.getSelectedPosition() + 1) % n;
            elementAdapter.selectPosition(next == 1 ? 2 : next);
        }
    }

    /**
     * Selects the previous filter, from the first one round to the last, passing over the pro entry.
     */
    public void showPreviousFilter() {
        int n = elementAdapter.getItemCount();
        if (n > 2) {
            // Adding n keeps the value non-negative before the modulo, so 0 wraps to n − 1.
            // Landing on the pro entry at 1 moves on to 0, so 2 goes to 0.
            int previous = (elementAdapter.getSelectedPosition() - 1 + n) % n;
            elementAdapter.selectPosition(previous == 1 ? 0 : previous);
        }
    }

    public void setFiltersByResource(List<CameraFilter> filterList, int resId) {
        // Turns the drawable resource into an android.resource URI, which becomes the original
        // filter's thumbnail.
        setFilters(filterList, resourceToUri(resId));
    }

    public void setFilters(List<CameraFilter> filterList, String packageName) {
        FilterListBuilder.Result result = new FilterListBuilder.Builder()
                .create()
                .build(filterList, packageName);
        // A null result, which comes from a null or empty list, leaves both adapters showing their
        // previous items.
        if (result != null) {
            sectionAdapter.setItems(result.sections);
            elementAdapter.setItems(result.items);
        }
    }

    private static String resourceToUri(int resId) {
        Context context = AppContextHolder.getContext();
        Resources res = context.getResources();
        String uri = "";
        try {
            uri = Uri.parse("android.resource://" + res.getResourcePackageName(resId) + "/" + res.getResourceTypeName(resId) + "/" + res.getResourceEntryName(resId)).toString();
        } catch (Exception e) {
            // do nothing
        }
        return uri;
    }

    public void setStatisticianListener(FilterPanelListener statistician) {
        statisticsListener = statistician;
    }

    public void setOnFilterSelectedListener(ItemCallback<CameraFilter> listener) {
        // Each call gives the adapter a new handler, so the handler's lastIndex starts again at 0.
        elementAdapter.setListener(new ElementSelectionHandler(listener));
    }

    /**
     * Adapter callback that keeps the section row in step with the filter row and forwards
     * selections to the outer callback. lastIndex holds the last position scrolled to and starts
     * at 0.
     */
    private class ElementSelectionHandler implements ElementAdapter.ElementListener {
        private ItemCallback<CameraFilter> listener;
        private int lastIndex;

        ElementSelectionHandler(ItemCallback<CameraFilter> listener) {
            this.listener = listener;

        }

        @Override
        public void onScrollIdle() {
            if (statisticsListener != null) {
                statisticsListener.onElementScrollIdle();
            }
        }

        @Override
        public void onSelected(FilterItem item) {
            // Highlights the filter's section, brings the filter and its section into view, then
            // reports the filter through onBind. A reselected filter is reported through onSelect
            // instead.
            String section = item.data.getResources().mThemeName;
            sectionAdapter.selectByName(section);
            scrollElementsTo(item.position);
            scrollSectionsTo(sectionAdapter.indexOfName(item.data.getResources().mThemeName));
            if (listener != null) {
                listener.onBind(item.data);
            }
        }

        @Override
        public void onReselected(FilterItem item) {
            if (listener != null) {
                listener.onSelect(item.data);
            }

        }

        private void scrollElementsTo(int position) {
            if (position < 0 || elementList.getChildCount() == 0) {
                return;
            }
            // The item size is taken from the first laid-out child, in the same way as in the
            // section listener.
            MarginLayoutParams mg = (MarginLayoutParams) elementList.getChildAt(0).getLayoutParams();
            final int n = elementAdapter.getItemCount();
            // wrapping between the first and the last item scrolls across the whole list
            if ((lastIndex == n - 1 && position == 0) || (lastIndex == 0 && position == n - 1)) {
                // Stride of one filter including both margins; b then estimates the width of the
                // whole row's content.
                int t = mg.width + mg.rightMargin;
                t = t + mg.leftMargin;
                int b = n * t;
                if (lastIndex == 0) {
                    if (instantScroll) {
                        // Scrolls right by the content width less the visible width (the view
                        // width minus both paddings), which lands at the end. With 20 items of 68
                        // px, a width of 400 and no padding, that is 1360 − 400 = 960 px.
                        elementList.scrollBy(b - elementList.getWidth() + elementList.getPaddingRight() + elementList.getPaddingLeft(), 0);
                        instantScroll = false;
                    } else {
                        elementList.smoothScrollBy(b - elementList.getWidth() + elementList.getPaddingRight() + elementList.getPaddingLeft(), 0);
                    }
                } else {
                    if (instantScroll) {
                        // The mirror case scrolls left by the same amount to land at the start.
                        elementList.scrollBy(elementList.getWidth() - b - elementList.getPaddingLeft() - elementList.getPaddingRight(), 0);
                        instantScroll = false;
                    } else {
                        elementList.smoothScrollBy(elementList.getWidth() - b - elementList.getPaddingLeft() - elementList.getPaddingRight(), 0);
                    }
                }
                lastIndex = position;
            } else {
                lastIndex = position;
                centerItem(position, elementList);
            }
        }

        private void scrollSectionsTo(int position) {
            RecyclerView.ViewHolder h = sectionList.findViewHolderForAdapterPosition(position);
            // A section already fully inside the row is left alone; a section that is not laid
            // out, or sticks out past either edge, is centred.
            if (h == null || h.itemView.getLeft() < 0 || h.itemView.getRight() > sectionList.getWidth()) {
                centerItem(position, sectionList);
            }
        }

        /**
         * Scrolls the list so the item at pos sits at its horizontal centre. It uses the item's
         * real bounds when the item is laid out, and an estimate from the item stride otherwise.
         */
        private void centerItem(int pos, RecyclerView list) {
            if (pos < 0 || list.getChildCount() == 0) {
                return;
            }
            // Half the list width; because a width is never negative, the unsigned shift equals
            // division by two.
            int scrollPos = (list.getWidth() >>> 1);
            MarginLayoutParams mg = (MarginLayoutParams) list.getChildAt(0).getLayoutParams();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
            if (holder == null) {
                // Uses the same three edge probes as the section listener to find a laid-out
                // reference item.
                View visibleChild = list.findChildViewUnder(0, 0);
                if (visibleChild == null) {
                    visibleChild = list.findChildViewUnder(mg.rightMargin + 1, 0);
                }
                if (visibleChild == null) {
                    visibleChild = list.findChildViewUnder(mg.rightMargin + 1 + list.getPaddingLeft(), 0);
                }
                if (visibleChild != null) {
                    RecyclerView.ViewHolder v = list.findContainingViewHolder(visibleChild);
                    // n becomes the pixel distance from the reference item to the target, counted
                    // in whole strides.
                    int n = pos - v.getAdapterPosition();
                    n = n * (mg.width + mg.rightMargin + mg.leftMargin);

                    if (n > 0) {
                        if (instantScroll) {
                            // Lines up the target's left edge as the section listener does, then
                            // shifts by half the list width less half an item, which centres the
                            // target.
                            list.scrollBy(n - mg.leftMargin + visibleChild.getLeft() - (list.getWidth() >>> 1) + (visibleChild.getWidth() >>> 1), 0);
                            instantScroll = false;
                        } else {
                            list.smoothScrollBy(n - mg.leftMargin + visibleChild.getLeft() - (list.getWidth() >>> 1) + (visibleChild.getWidth() >>> 1), 0);
                        }
                    } else {
                        if (instantScroll) {
                            // When scrolling back, the distance is measured from the reference
                            // item's right edge, and then the same half-width correction is
                            // applied.
                            list.scrollBy(n + visibleChild.getRight() + mg.leftMargin - (list.getWidth() >>> 1) - (visibleChild.getWidth() >>> 1), 0);
                            instantScroll = false;
                        } else {
                            list.smoothScrollBy(n + visibleChild.getRight() + mg.leftMargin - (list.getWidth() >>> 1) - (visibleChild.getWidth() >>> 1), 0);
                        }
                    }
                }
            } else {
                View visible = holder.itemView;
                // Exact case: off is the item's centre minus the list's centre. An item at left
                // 300 that is 60 px wide, in a 400 px list, gives 330 − 200 = 130 px to scroll
                // right.
                int center = visible.getLeft() + (visible.getWidth() >>> 1);
                int off = center - scrollPos;
                // Nothing scrolls when the item is already centred, so instantScroll stays set for
                // the next scroll.
                if (off != 0) {
                    if (instantScroll) {
                        list.scrollBy(off, 0);
                        instantScroll = false;
                    } else {
                        list.smoothScrollBy(off, 0);
                    }
                }
            }
        }

    }
}
