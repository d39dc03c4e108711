/*
 * Draws an endlessly wrapping vertical picker over a CircularList and turns drags, flings and
 * programmatic selection into one scroll offset. moveOffset adds to scrollOffset, wraps it by a
 * full lap of items, derives the current index and notifies the PickerAdapter on change. onDraw
 * reads the current item and its neighbors and shifts the text by the offset's remainder within a
 * row. A Scroller drives flings and snaps through computeScroll, and a selection made before
 * measurement waits for the first draw.
 */
package com.seltarix.widget.picker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.List;

public class PickerView<T> extends View {

    /**
     * Touch handling and computeScroll branch on Downed, Draged and Fling; Adsorb marks a snap to
     * the nearest row and SmoothMoveTo an animated selectItem.
     */
    private enum ScrollState {
        Downed, Draged, Fling, Adsorb, SmoothMoveTo
    }

    /**
     * Lets onDraw recolor only pixels already covered by text in the offscreen layer.
     */
    public static final PorterDuffXfermode SRC_IN_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    // 上下邻居项数目，为了显示时补充文字时需要，实际项数为itemCount
    private int neighborSize = 1;

    /**
     * 项版块高低
     */
    private int itemHeight = 0;

    /**
     * 项目总数
     */
    private int itemCount;

    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    // 中心项目的位置
    private int centerIndex = 0;

    // 除去补充项，第一项和最后一项的位置
    private int topIndex;
    private int bottomIndex;
    /**
     * 字体大小
     */
    private float textSize;

    /**
     * 邻居背景色
     */
    private int neighborBgColor = 0xfff1f8ff;

    /**
     * 当前选中项的背景色
     */
    private int currentBgColor = 0xff3f97f6;

    /**
     * 当前选中项字的颜色
     */
    private int currentTextColor = 0xffffffff;

    /**
     * 邻居的字颜色
     */
    private int neighborTextColor = 0xff82bff8;

    /**
     * 项矩形范围
     */
    private Rect[] itemRects;

    private ScrollState state = ScrollState.Downed;

    private Scroller scroller;

    /**
     * 和Fling配合使用
     */
    private int flingStartOffset = 0;

    /**
     * Scroll in pixels, kept within (-lap, lap) for lap = size * itemHeight; item i is centered at
     * offset -i * itemHeight, so dragging down (positive) reaches earlier items.
     */
    private int scrollOffset;

    private int pendingSelection = -1;

    private float density;

    private TextPaint textPaint;
    private Paint backgroundPaint;

    private ViewConfiguration viewConfiguration;

    private boolean edgeWidthAlpha;

    private int textOffset;

    private LinearGradient topGradient;
    private LinearGradient bottomGradient;

    private Paint indicatorPaint;

    private PickerAdapter<T> pickerAdapter;

    private VelocityTracker velocityTracker;

    private boolean needsLayout = true;
    private int downY;
    private int lastY;

    private CircularList<T> dataList;

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The new ring starts at its first item; scrollOffset and any running scroll are left as they
     * are.
     */
    public void setList(List<T> list) {
        dataList = CircularList.of(list);
    }

    /**
     * Keeps the old current value selected when its old index fits the new list, otherwise selects
     * the new list's last item; both go through selectItem without animation and may fire
     * onItemSelected, and a value absent from the new list moves nothing.
     */
    public void setList(CircularList<T> list) {
        T old = null;
        int currIndex = -1;
        if (dataList != null) {
            old = dataList.getCurrent();
            currIndex = dataList.getCurrentIndex();
        }

        dataList = list;

        if (old != null) {
            if (currIndex > -1 && currIndex < list.getSize()) {
                selectItem(old, false);
            } else {
                selectItem(list.tail.value, false);
            }
        }

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        invalidate();
    }

    public void setPickerAdapter(PickerAdapter<T> pickerAdapter) {
        this.pickerAdapter = pickerAdapter;
    }

    /**
     * The Rects rebuilt by updateRects stay zero-sized until the next onMeasure fills them.
     */
    public void applyStyle(int currentBgColor, int neighborBgColor, int currentTextColor, int neighborTextColor,
                           float textSize, int neighborSize, boolean edgeWidthAlpha) {
        this.currentBgColor = currentBgColor;
        this.neighborBgColor = neighborBgColor;
        this.currentTextColor = currentTextColor;
        this.neighborTextColor = neighborTextColor;
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        textPaint.getFontMetrics(fontMetrics);
        // ascent is negative, so this is half its height: ascent -28 gives 14.
        this.textOffset = Math.round(0 - fontMetrics.ascent / 2);
        this.neighborSize = neighborSize;
        this.edgeWidthAlpha = edgeWidthAlpha;

        updateRects();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init() {
        viewConfiguration = ViewConfiguration.get(getContext());

        scroller = new Scroller(getContext());
        density = getResources().getDisplayMetrics().density;
        textSize = density * 14f;

        indicatorPaint = new Paint();
        indicatorPaint.setColor(Color.GREEN);

        textPaint = new TextPaint();
        backgroundPaint = new Paint();
        textPaint.setAntiAlias(true);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        boolean useGPU = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? false : true;
        if (useGPU) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, textPaint);
            this.setLayerType(View.LAYER_TYPE_HARDWARE, backgroundPaint);
        }

        updateRects();
    }

    private void updateRects() {
        // Center row plus neighborSize rows on each side, plus one hidden row above and below for
        // text sliding in; neighborSize 1 gives 5 rows, centerIndex 2, topIndex 1, bottomIndex 3.
        this.itemCount = neighborSize * 2 + 1 + 2;
        centerIndex = neighborSize + 1;
        topIndex = 1;
        bottomIndex = itemCount - 1 - 1;
        itemRects = new Rect[itemCount];
        for (int i = 0; i < itemRects.length; i++) {
            itemRects[i] = new Rect();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only itemCount - 2 rows are visible: 300px with 5 rows gives itemHeight 100, and rows
        // starting at (i - 1) * itemHeight put row 0 at -100 and row 4 at 300, off screen.
        itemHeight = Math.round((float) getMeasuredHeight() / (itemCount - 2));
        for (int i = 0; i < itemRects.length; i++) {
            itemRects[i].left = 0;
            itemRects[i].right = getMeasuredWidth();
            itemRects[i].top = (i - 1) * itemHeight;
            itemRects[i].bottom = itemRects[i].top + itemHeight;
        }

        needsLayout = true;

        // 边缘渐变过渡

        int resColor = neighborBgColor << 8 >> 8;
        // Gradients fade from a color derived from neighborBgColor at the outer edge (0 to 0.1) to
        // the neighbor text color from the middle of the row on.
        int[] colors = new int[]{resColor, resColor, neighborTextColor, neighborTextColor};
        float[] positions = new float[]{0.0F, 0.1F, 0.5F, 1.0F};

        if (edgeWidthAlpha) {
            topGradient = new LinearGradient(0, itemRects[topIndex].top, 0, itemRects[topIndex].bottom, colors,
                    positions, Shader.TileMode.CLAMP);

            bottomGradient = new LinearGradient(0, itemRects[bottomIndex].bottom, 0, itemRects[bottomIndex].top,
                    colors, positions, Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Done here because itemHeight is known after measurement and the pending item must be
        // current before any row is read.
        if (needsLayout) {
            applyPendingSelection();
            needsLayout = false;
        }

        int width = getMeasuredWidth();
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 画背景
        for (int i = 0; i < itemCount; i++) {
            Rect rect = itemRects[i];
            if (i < centerIndex) {
                backgroundPaint.setColor(neighborBgColor);
            } else if (i > centerIndex) {
                backgroundPaint.setColor(neighborBgColor);
            } else {
                backgroundPaint.setColor(currentBgColor);
            }
            canvas.drawRect(itemRects[i], backgroundPaint);
        }

        // 画文字
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        for (int i = 0; i < itemCount; i++) {
            Rect rect = itemRects[i];

            int y = rect.centerY() + textOffset;
            int x = rect.centerX();
            T item;
            if (i < centerIndex) {
                // Row centerIndex - 1 maps to getPrevious(0), since getPrevious walks times + 1
                // links.
                item = dataList.getPrevious(centerIndex - i - 1);
            } else if (i > centerIndex) {
                item = dataList.getNext(i - centerIndex - 1);
            } else {
                item = dataList.getCurrent();
            }
            textPaint.setColor(0xff000000);
            textPaint.setXfermode(null);
            // All text shifts by the offset's remainder within one row while the tint rects below
            // do not, so text moving between rows takes the color of the row it is over.
            canvas.drawText(pickerAdapter != null ? pickerAdapter.formatItem(item) : item.toString(), x, y + scrollOffset % itemHeight,
                    textPaint);
        }

        for (int i = 0; i < itemCount; i++) {
            int resColor;
            LinearGradient shader = null;
            if (i < centerIndex) {
                resColor = neighborTextColor;
                if (i == topIndex && edgeWidthAlpha) {
                    shader = topGradient;
                }
            } else if (i > centerIndex) {
                resColor = neighborTextColor;
                if (i == bottomIndex & edgeWidthAlpha) {
                    shader = bottomGradient;
                }
            } else {
                resColor = currentTextColor;
            }
            textPaint.setXfermode(SRC_IN_XFERMODE);
            textPaint.setColor(resColor);
            textPaint.setShader(shader);
            canvas.drawRect(itemRects[i], textPaint);
        }
        textPaint.setShader(null);
        canvas.restoreToCount(sc);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) y;
                state = ScrollState.Downed;
                // A new press stops any fling or snap so the finger takes over from the current
                // offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                obtainVelocityTracker();
                velocityTracker.addMovement(event);
                // 防止父容器拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                obtainVelocityTracker();
                velocityTracker.addMovement(event);
                if (state == ScrollState.Draged) {
                    velocityTracker.computeCurrentVelocity(1000, viewConfiguration.getScaledMaximumFlingVelocity());
                    float vel = velocityTracker.getYVelocity();
                    // Velocity is in pixels per second, capped at the system maximum; below the
                    // minimum fling speed the drag just snaps to the nearest row.
                    if (viewConfiguration.getScaledMinimumFlingVelocity() > Math.abs(vel)) {
                        snapToItem();
                        invalidate();
                    } else {
                        state = ScrollState.Fling;
                        flingStartOffset = scrollOffset;
                        if (!scroller.isFinished()) {
                            scroller.abortAnimation();
                        }
                        // Unbounded fling from the current offset; computeScroll feeds its
                        // movement into moveOffset and snaps when it ends.
                        scroller.fling(0, flingStartOffset, 0, (int) vel, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                        invalidate();
                    }
                } else if (state == ScrollState.Downed) {
                    snapToItem();
                    invalidate();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                obtainVelocityTracker();
                velocityTracker.addMovement(event);
                if (state == ScrollState.Downed) {
                    int deltaY = (int) y - downY;
                    int touchSlop = viewConfiguration.getScaledTouchSlop();
                    // Crossing the slop applies the whole distance from the press at once, so the
                    // row catches up with the finger.
                    if (Math.abs(deltaY) > touchSlop) {
                        state = ScrollState.Draged;
                        moveOffset(deltaY);
                    }
                } else if (state == ScrollState.Draged) {
                    int diffY = (int) y - lastY;
                    moveOffset(diffY);
                }
                lastY = (int) y;
                invalidate();
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private void obtainVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Finds the item by equality and ignores absent items. Before measurement the index is queued;
     * otherwise the target is -index * itemHeight, reached at once through moveOffset, which may
     * fire onItemSelected, or by animation.
     */
    public void selectItem(T item, boolean smooth) {
        int index = dataList.indexOf(item);
        if (index >= 0) {
            if (itemHeight == 0) {
                pendingSelection = index;
            } else {
                int destOff = itemHeight * -index;
                if (!smooth) {
                    this.moveOffset(destOff - scrollOffset);
                    invalidate();
                } else {
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }

                    // Takes the shorter way round: with itemHeight 100 and 24 items (lap 2400),
                    // going from -200 to index 23 (destOff -2300) gives forward 300 and backward
                    // -2100, so the target is 100, which moveOffset maps to index 23.
                    int lap = itemHeight * dataList.getSize();
                    // The double modulo keeps forward in 0..lap-1 although Java's % keeps the
                    // dividend's sign.
                    int forward = ((destOff - scrollOffset) % lap + lap) % lap;
                    int backward = forward - lap;
                    int target = scrollOffset + (forward <= -backward ? forward : backward);

                    state = ScrollState.SmoothMoveTo;
                    flingStartOffset = scrollOffset;
                    scroller.startScroll(0, scrollOffset, 0, target - scrollOffset);
                    invalidate();
                }

            }
        }
    }

    /**
     * Needs a nonempty list and a nonzero itemHeight, or the modulo and division throw. Wrapping
     * by a full lap leaves offset % itemHeight unchanged, so nothing jumps on screen. Division
     * truncates: with 24 items of 100px, offset -250 gives 24 + 2 = 26, index 2, and 150 gives
     * index 23.
     */
    private void moveOffset(int y) {
        scrollOffset += y;
        scrollOffset = scrollOffset % (dataList.getSize() * itemHeight);
        int distance = dataList.getSize() - scrollOffset / itemHeight;
        int idx = distance % dataList.getSize();
        if (dataList.setCurrentIndex(idx)) {
            if (pickerAdapter != null)
                pickerAdapter.onItemSelected(dataList.getCurrent());
        }
    }

    /**
     * Same mapping without calling the adapter, so a queued selection reports nothing.
     */
    private void moveOffsetSilently(int y) {
        scrollOffset += y;
        scrollOffset = scrollOffset % (dataList.getSize() * itemHeight);
        int distance = dataList.getSize() - scrollOffset / itemHeight;
        int idx = distance % dataList.getSize();
        dataList.setCurrentIndex(idx);
    }

    private void applyPendingSelection() {
        if (pendingSelection > -1) {
            // This delta makes scrollOffset exactly -pendingSelection * itemHeight.
            moveOffsetSilently(-pendingSelection * itemHeight - scrollOffset);
            invalidate();
            pendingSelection = -1;
        }
    }

    /**
     * rem and div truncate toward zero, so remainders up to half a row round toward zero and
     * larger ones away: with itemHeight 100, 260 snaps to 300, -260 to -300 and -240 to -200.
     */
    private void snapToItem() {
        state = ScrollState.Adsorb;
        flingStartOffset = scrollOffset;
        int rem = scrollOffset % itemHeight;
        int div = scrollOffset / itemHeight;

        int adjustOffset = 0;

        if (Math.abs(rem) <= itemHeight / 2) {
            adjustOffset = itemHeight * div;
        } else if (rem > itemHeight / 2) {
            adjustOffset = itemHeight * (div + 1);
        } else if (rem < 0 && rem < -itemHeight / 2) {
            adjustOffset = itemHeight * (div - 1);
        }

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (adjustOffset != scrollOffset) {
            scroller.startScroll(0, scrollOffset, 0, adjustOffset - scrollOffset);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Applies only the change since the last frame, because moveOffset wraps scrollOffset and
        // the scroller's absolute y cannot be assigned.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            moveOffset(y - flingStartOffset);
            flingStartOffset = y;
            invalidate();
        } else {
            // A finished fling becomes a snap; snapToItem sets Adsorb, so this runs once per
            // fling.
            if (scroller.isFinished() && state == ScrollState.Fling) {
                snapToItem();
                invalidate();
            }
        }
    }

}
