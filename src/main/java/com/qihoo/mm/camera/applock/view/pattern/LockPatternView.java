/*
 * Draws a 3x3 grid of dots that the user joins by dragging, records the joined cells in order, and
 * reports progress to an OnPatternListener. Touch events flow from onTouchEvent through
 * handleDown, handleMove and handleUp into detectCells. detectCells maps a point to a grid cell,
 * fills in a skipped middle cell, and appends both to the pattern list and the selectedCells grid.
 * Each new cell gets a ripple view added to the parent layout, and the cell-added and detected
 * callbacks wait for those ripples to finish. onDraw snapshots the grid through DrawState and
 * paints dots, the joining path and optional numbers; ANIMATE mode replays a set pattern on a 700
 * ms per-cell timer.
 */
package com.qihoo.mm.camera.applock.view.pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import com.qihoo.mm.camera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * Implements Handler.Callback so the main-thread handler created in the constructor can deliver
 * deferred parent layout requests back to this view.
 */
public class LockPatternView extends RelativeLayout implements Handler.Callback {
    protected Bitmap dotBitmap;
    protected Paint pathPaint;
    /**
     * Grid flags for the cells of shadowPattern, kept in step with it by setShadowPattern; drawn
     * faded where the live pattern has not touched the cell.
     */
    private boolean[][] shadowCells;
    private List<Cell> shadowPattern;
    private ColorFilter dotColorFilter;
    private ColorFilter touchedColorFilter;
    /**
     * One of ASPECT_SQUARE, ASPECT_LOCK_WIDTH or ASPECT_LOCK_HEIGHT; onMeasure applies no aspect
     * rule for any other value.
     */
    private int aspect;
    /**
     * Dot bitmap size, taken once in the constructor; drawing and measuring keep using it after
     * the bitmap itself is recycled and reloaded.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private boolean inStealthMode;
    private boolean touchEnabled;
    private boolean tactileFeedbackEnabled;
    private boolean hidePathAndArrow;
    /**
     * Size of one grid cell, a third of the padded view area, recomputed by layoutCells.
     */
    private float cellWidth;
    private float cellHeight;
    /**
     * True from the first hit cell of a gesture until the finger lifts; while true, the path is
     * extended to the finger and pattern completion is not reported.
     */
    private boolean patternInProgress;
    /**
     * Last finger position, or in ANIMATE mode the interpolated trace point; this is the free end
     * of the drawn path.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Row-major 3x3 flags mirroring pattern, so membership checks take constant time; detectCell
     * refuses any cell already set here.
     */
    private boolean[][] selectedCells;
    private Paint bitmapPaint;
    private DisplayMode displayMode;
    private boolean numberVisible;
    private OnPatternListener listener;
    /**
     * elapsedRealtime reading taken when ANIMATE mode is set; onDraw measures the replay cycle
     * from it.
     */
    private long animationStartTime;
    /**
     * Cells in the order they were joined. Listeners receive this list itself; getPattern hands
     * out a copy.
     */
    private ArrayList<Cell> pattern;
    private final Context context;
    /**
     * Row-major 3x3 grid in which the whole top row and the two side cells of the middle row are
     * set.
     */
    public static final boolean[][] patternMaskA = {
            {
                    true, true, true
            },
            {
                    true, false, true
            },
            {
                    false, false, false
            }
    };
    /**
     * Row-major 3x3 grid in which the middle-row center and the whole bottom row are set.
     */
    public static final boolean[][] patternMaskB = {
            {
                    false, false, false
            },
            {
                    false, true, false
            },
            {
                    true, true, true
            }
    };
    /**
     * shadowState is filled by setShadowPattern with faded on, while patternState is refreshed
     * from the live pattern on every layout and draw.
     */
    private DrawState shadowState;
    private DrawState patternState;
    /**
     * Stroke width is cellWidth × diameterFactor × strokeFactor; with the defaults and a 200 px
     * cell that is 200 × 0.25 × 0.1 = 5 px.
     */
    private float diameterFactor;
    /**
     * Fraction of a cell, centered, that counts as a hit; it also scales the suggested minimum
     * size.
     */
    private float hitFactor;
    private float strokeFactor;
    /**
     * Reused across draws and rewound before each rebuild, so drawing allocates no new Path.
     */
    private final Path path;
    /**
     * Scratch rectangle for partial redraws during handleMove.
     */
    private final Rect invalidateRect;
    private final Matrix matrix;
    private final Matrix bitmapMatrix;
    /**
     * Optional 3x3 grid; a true entry hides that dot, and any non-null grid suppresses the path.
     */
    private boolean[][] disabledCells;
    private Handler handler;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attr) {
        super(context, attr);
        // Capacity 9 matches the grid, the most cells a pattern can hold since each cell can be
        // selected once.
        pattern = new ArrayList<Cell>(9);
        shadowPattern = new ArrayList<Cell>(9);
        pathPaint = new Paint();
        // Keyed by Cell; because Cell.of hands out one shared instance per grid position,
        // identity-based hashing finds the same entry each time.
        rippleBackgrounds = new HashMap<Cell, CustomRippleBackground>();
        shadowState = new DrawState();
        patternState = new DrawState();
        bitmapPaint = new Paint();
        selectedCells = new boolean[3][3];
        shadowCells = new boolean[3][3];
        // Negative values mark that no touch has been seen yet.
        lastTouchX = -1;
        lastTouchY = -1;
        displayMode = DisplayMode.CORRECT;
        touchEnabled = true;
        inStealthMode = false;
        tactileFeedbackEnabled = false;
        patternInProgress = false;
        numberVisible = false;
        hidePathAndArrow = true;
        diameterFactor = 0.25f;
        // Path alpha out of 255; it is reapplied whenever the path color changes, because setColor
        // also replaces the alpha.
        pathAlpha = 178;
        hitFactor = 0.6f;
        strokeFactor = 0.1f;
        path = new Path();
        invalidateRect = new Rect();
        matrix = new Matrix();
        bitmapMatrix = new Matrix();
        disabledCells = null;
        // Bound to the main looper so queued layout requests run on the UI thread, whichever
        // thread builds the view.
        handler = new Handler(Looper.getMainLooper(), this);
        // RelativeLayout is a ViewGroup, which skips onDraw by default; clearing this flag makes
        // onDraw run.
        setWillNotDraw(false);
        this.context = context;
        aspect = 0;
        setClickable(true);
        // Both init calls must run before the size loop below, which needs dotBitmap loaded.
        initPathPaint();
        initResources();
        // Largest width and height over the dot bitmaps; a null bitmap leaves both at zero.
        Bitmap dotBitmap[] = {
                this.dotBitmap
        };
        for (int j = 0; j < dotBitmap.length; j++) {
            Bitmap bitmap = dotBitmap[j];
            if (bitmap != null) {
                bitmapWidth = Math.max(bitmapWidth, bitmap.getWidth());
                bitmapHeight = Math.max(bitmapHeight, bitmap.getHeight());
            }
        }

    }

    /**
     * Configures the stroke used for the joining line; rounded joins and caps keep segments
     * meeting at a cell center from showing corners.
     */
    protected void initPathPaint() {
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setColor(defaultPathColor);
        pathPaint.setAlpha(pathAlpha);
        pathPaint.setStyle(android.graphics.Paint.Style.STROKE);
        pathPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        pathPaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
    }

    /**
     * Alpha is set after the color because setColor replaces the alpha with the color's own.
     */
    public void setPathPaintColor(int color) {
        pathPaint.setColor(color);
        pathPaint.setAlpha(pathAlpha);
    }

    public int getAspect() {
        return aspect;
    }

    /**
     * Takes effect at the next measure, which requestLayout schedules.
     */
    public void setAspect(int aspect) {
        this.aspect = aspect;
        requestLayout();
    }

    /**
     * Takes effect on the next draw; it scales the stroke width and the invalidation margin, and
     * nothing here redraws.
     */
    public final void setDiameterFactor(float diameterFactor) {
        this.diameterFactor = diameterFactor;
    }

    /**
     * LightingColorFilter multiplies each channel by its first argument and adds the second; both
     * filters multiply by the bitmap's top-left pixel, so they differ only in the color they add.
     */
    protected void initResources() {
        dotBitmap = loadBitmap(R.mipmap.applock_indicator_code_lock_point_area_default_holo_new);
        dotColorFilter = new LightingColorFilter(dotBitmap.getPixel(0, 0), 0xFFFFFFFF);
        touchedColorFilter = new LightingColorFilter(dotBitmap.getPixel(0, 0), defaultPathColor);
    }

    /**
     * Needs dotBitmap loaded; it is null between onDetachedFromWindow and the next
     * onAttachedToWindow.
     */
    public void setDotColor(int color) {
        this.dotColorFilter = new LightingColorFilter(this.dotBitmap.getPixel(0, 0), color);
        invalidate();
    }

    /**
     * Recolors touched dots and the path together.
     */
    public void setTouchedColor(int color) {
        this.touchedColorFilter = new LightingColorFilter(this.dotBitmap.getPixel(0, 0), color);
        setPathPaintColor(color);
        invalidate();
    }

    /**
     * Color given to every ripple view: existing ones through setRippleColor and new ones in
     * showRipple.
     */
    private int rippleColor = defaultPathColor;

    /**
     * Applies the color to each ripple already created and resets its alpha to 20, the same value
     * showRipple gives new ones.
     */
    public void setRippleColor(int color) {
        this.rippleColor = color;
        Iterator iterator = this.rippleBackgrounds.entrySet().iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            Entry entry = (Entry) iterator.next();
            CustomRippleBackground rippleView = (CustomRippleBackground) entry.getValue();
            if (rippleView != null) {
                rippleView.setColor(this.rippleColor);
                rippleView.setRippleAlpha(20);
            }
        } while (true);
        invalidate();
    }

    protected final Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(getContext().getResources(), resId);
    }

    /**
     * In stealth mode the path and the touched-dot tint show only when displayMode is WRONG; no
     * redraw is requested here.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        listener = onPatternListener;
    }

    /**
     * Replaces the pattern, rebuilds selectedCells from the list and then applies displayMode,
     * which redraws. A duplicate in the list sets the same flag twice but appears twice in
     * pattern.
     */
    public void setPattern(DisplayMode displayMode, List<Cell> list) {
        this.pattern.clear();
        pattern.addAll(list);
        clearSelectedCells();
        Cell cell;
        // The increment clause flags each cell after the body fetches it, so every listed cell
        // ends up marked.
        for (Iterator iterator = list.iterator(); iterator
                .hasNext(); selectedCells[cell.getRow()][cell.getColumn()] = true) {
            cell = (Cell) iterator.next();
        }

        setDisplayMode(displayMode);
    }

    /**
     * Loads a faded guide pattern drawn under the live one. No redraw is requested here, so it
     * shows on the next draw.
     */
    public void setShadowPattern(List<Cell> list) {
        this.shadowPattern.clear();
        shadowPattern.addAll(list);
        clearShadowCells();
        Cell cell;
        for (Iterator iterator = list.iterator(); iterator
                .hasNext(); shadowCells[cell.getRow()][cell.getColumn()] = true) {
            cell = (Cell) iterator.next();
        }

        shadowState.update(shadowPattern, shadowCells, true);
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        // ANIMATE replays the stored pattern. The trace starts at the first cell center, and
        // selectedCells is cleared so onDraw can relight cells one step at a time from
        // animationStartTime.
        if (displayMode == DisplayMode.ANIMATE) {
            if (pattern.size() == 0) {
                throw new IllegalStateException(
                        "you must have a pattern to animate if you want to set the display mode to animate");
            }
            animationStartTime = SystemClock.elapsedRealtime();
            Cell cell = pattern.get(0);
            lastTouchX = cellCenterX(cell.column);
            lastTouchY = cellCenterY(cell.row);
            clearSelectedCells();
        }
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * A shallow copy, so callers may change the list without touching the view's pattern.
     */
    public List<Cell> getPattern() {
        return (List<Cell>) pattern.clone();
    }

    /**
     * Runs from a ripple's animation-end callback, not when the cell is detected, so listeners
     * hear of each cell after its ripple finishes.
     */
    private void notifyCellAdded() {
        if (listener != null) {
            listener.onPatternCellAdded(pattern);
        }
        announce(cellAddedDescription);
    }

    /**
     * Every notify method except notifyCellAdded stops all ripple animations after informing the
     * listener and accessibility services.
     */
    private void notifyPatternStart() {
        if (listener != null) {
            listener.onPatternStart();
        }
        announce(patternStartedDescription);
        cancelRipples();
    }

    /**
     * Called from checkPatternComplete only once no ripple is still running.
     */
    private void notifyPatternDetected() {
        if (listener != null) {
            listener.onPatternDetected(pattern);
        }
        announce(patternCompletedDescription);
        cancelRipples();
    }

    private void notifyPatternCleared() {
        if (listener != null) {
            listener.onPatternCleared();
        }
        announce(patternClearedDescription);
        cancelRipples();
    }

    /**
     * Public reset to a blank CORRECT grid; resetPattern does the same work through
     * clearPatternState.
     */
    public void clearPattern() {
        displayMode = DisplayMode.CORRECT;
        resetPattern();
        invalidate();
    }

    public void resetPattern() {
        clearPatternState();
    }

    /**
     * Leaves the listener uninformed and patternInProgress untouched; callers that need either
     * handle them themselves, as the cancel branch of onTouchEvent does.
     */
    private void clearPatternState() {
        cancelRipples();//清楚波纹
        this.pattern.clear();
        clearSelectedCells();
        displayMode = DisplayMode.CORRECT;
        invalidate();
    }

    private void clearSelectedCells() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                selectedCells[i][j] = false;
            }

        }

    }

    private void clearShadowCells() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                shadowCells[i][j] = false;
            }

        }

    }

    /**
     * Stops the animation of every ripple view but keeps them in rippleBackgrounds and in the
     * parent, so showRipple reuses them for the same cell later.
     */
    public void cancelRipples() {
        Iterator iterator = rippleBackgrounds.entrySet().iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            Entry entry = (Entry) iterator.next();
            CustomRippleBackground ripple = (CustomRippleBackground) entry.getValue();
            ripple.stopRippleAnimation();
        } while (true);
    }

    /**
     * Hidden views stop taking touches, and any visibility change
     * drops the current pattern. rippleBackgrounds is assigned in the constructor body after
     * super(), and the check guards a call arriving before that.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
        if (rippleBackgrounds != null) {
            resetPattern();
            cancelRipples();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cells are recomputed only when the bounds changed; onSizeChanged also relays out, so
        // both paths can run for one resize.
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            layoutCells(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutCells(w, h);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case MSG_REQUEST_LAYOUT:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestLayout();
                }
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Posting, rather than calling requestLayout directly, keeps the parent request out of the
     * layout pass that called layoutCells; even a zero delay waits for the queue.
     */
    private void requestLayoutDelayed(int millis) {
        handler.sendEmptyMessageDelayed(MSG_REQUEST_LAYOUT, millis);
    }

    /**
     * Chooses the measured size for one axis from the parent's spec and the wanted size. Example:
     * AT_MOST 800 with wanted 180 gives 800, UNSPECIFIED gives 180, and EXACTLY 500 gives 500.
     */
    private int resolveDimension(int spec, int dimension) {
        int ret = 0;
        int parmedDimension = MeasureSpec.getSize(spec);
        int specMode = MeasureSpec.getMode(spec);
        switch (specMode) {
            // Parent has imposed an exact size on us
            case MeasureSpec.EXACTLY:
                ret = parmedDimension;
                break;
            // Parent has imposed a maximum size on us
            case MeasureSpec.AT_MOST:
                ret = Math.max(parmedDimension, dimension);
                break;
            // Parent asked to see how big we want to be
            case MeasureSpec.UNSPECIFIED:
                ret = dimension;
                break;
        }
        return ret;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // Three dots' width scaled by hitFactor; a 100 px bitmap gives 100 × 3 × 0.6 = 180.
        return (int) ((float) (bitmapWidth * 3) * hitFactor);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return (int) ((float) (bitmapWidth * 3) * hitFactor);
    }

    /**
     * Resolves each axis against its spec, then applies aspect. Example: a resolved 1080×1500
     * becomes 1080×1080 for ASPECT_SQUARE and ASPECT_LOCK_WIDTH, and stays 1080×1500 for
     * ASPECT_LOCK_HEIGHT, since only the width is clamped there.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int suggestedMinimumWidth = getSuggestedMinimumWidth();
        int suggestedMinimumHeight = getSuggestedMinimumHeight();
        suggestedMinimumWidth = resolveDimension(widthMeasureSpec, suggestedMinimumWidth);
        suggestedMinimumHeight = resolveDimension(heightMeasureSpec, suggestedMinimumHeight);
        switch (aspect) {
            case ASPECT_SQUARE:
                suggestedMinimumWidth = suggestedMinimumHeight = Math.min(suggestedMinimumWidth, suggestedMinimumHeight);
                break;

            case ASPECT_LOCK_WIDTH:
                suggestedMinimumHeight = Math.min(suggestedMinimumWidth, suggestedMinimumHeight);
                break;

            case ASPECT_LOCK_HEIGHT:
                suggestedMinimumWidth = Math.min(suggestedMinimumWidth, suggestedMinimumHeight);
                break;
            default:
                break;
        }
        setMeasuredDimension(suggestedMinimumWidth, suggestedMinimumHeight);
    }

    /**
     * Splits the padded area into thirds and refreshes patternState with the new sizes, which
     * layoutRipple reads. It then repositions every ripple and queues a parent layout so those
     * margins apply. Example: 600 px wide with 30 px padding on each side gives cellWidth 180.
     */
    private void layoutCells(int width, int height) {
        cellWidth = (width - getPaddingLeft() - getPaddingRight()) / 3f;
        cellHeight = (height - getPaddingTop() - getPaddingBottom()) / 3f;
        patternState.update(pattern, selectedCells, false);
        for (Iterator<Entry<Cell, CustomRippleBackground>> iterator = rippleBackgrounds.entrySet().iterator(); iterator
                .hasNext(); ) {
            Entry<Cell, CustomRippleBackground> entry = iterator.next();
            Cell cell = entry.getKey();
            CustomRippleBackground rippleView = entry.getValue();
            if (cell == null || rippleView == null) {
                continue;
            }

            layoutRipple(cell, rippleView);
        }
        requestLayoutDelayed(0);
    }

    /**
     * Returns null when the point hits no free cell. Otherwise it returns the cells appended to
     * the pattern, in order: a skipped middle cell first when there is one, then the hit cell.
     */
    private List<Cell> detectCells(float x, float y) {
        List<Cell> cells = null;
        Cell cell = detectCell(x, y);
        if (cell != null) {
            cells = new ArrayList<Cell>();
            Cell shadow = null;
            // A jump of two rows, two columns or both, with no one-step offset on the other axis,
            // passes over a middle cell. From (0,0): to (2,2) gives (1,1), to (0,2) gives (0,1),
            // and to (2,1) moves neither axis, so shadow stays (0,0).
            if (pattern.isEmpty() == false) {
                Cell lastTouchedCell = pattern.get(pattern.size() - 1);
                int dRow = cell.row - lastTouchedCell.row;
                int dClmn = cell.column - lastTouchedCell.column;

                int shadowRow = lastTouchedCell.row;
                int shadowClmn = lastTouchedCell.column;
                if (Math.abs(dRow) == 2 && Math.abs(dClmn) != 1) {
                    shadowRow = lastTouchedCell.row + ((dRow > 0) ? 1 : -1);
                }

                if (Math.abs(dClmn) == 2 && Math.abs(dRow) != 1) {
                    shadowClmn = lastTouchedCell.column + ((dClmn > 0) ? 1 : -1);
                }
                shadow = Cell.of(shadowRow, shadowClmn);
            }

            // When no middle cell was passed, shadow is the last cell itself, which is already
            // selected, so nothing extra is added.
            if (shadow != null && !selectedCells[shadow.row][shadow.column]) {
                addCell(shadow);
                cells.add(shadow);
            }
            addCell(cell);
            cells.add(cell);
            if (tactileFeedbackEnabled) {
                vibrate(50);
            }
        }
        return cells;
    }

    /**
     * Any exception from the vibrator service is ignored, so haptics never interrupt touch
     * handling.
     */
    public void vibrate(int millis) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(millis);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Keeps selectedCells and pattern in step; every path that adds a cell during a gesture goes
     * through here.
     */
    private void addCell(Cell cell) {
        selectedCells[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
    }

    private HashMap<Cell, CustomRippleBackground> rippleBackgrounds;

    /**
     * Reuses a cell's ripple view if one exists, repositioning it. Otherwise it creates one, adds
     * it to this view's parent rather than to this view, and records it. The animation starts only
     * when hidePathAndArrow is true.
     */
    private void showRipple(Cell cell) {
        CustomRippleBackground rippleView;
        if (rippleBackgrounds.containsKey(cell)) {
            rippleView = rippleBackgrounds.get(cell);
            layoutRipple(cell, rippleView);
        } else {
            rippleView = new CustomRippleBackground(context, cell);
            rippleView.setColor(rippleColor);
            rippleView.setRippleAlpha(20);
            // When the ripple finishes, the cell is reported; if the finger is already up this may
            // be the last ripple, so completion is checked again.
            rippleView.setRippleAnimationListener(new CustomRippleBackground.RippleAnimationListener() {
                @Override
                public void onRippleAnimationEnd() {
                    notifyCellAdded();
                    if (!isPatternInProgress()) {
                        checkPatternComplete();
                    }
                }
            });
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null && parent instanceof ViewGroup) {
                parent.addView(rippleView);
            }
            layoutRipple(cell, rippleView);
            // Stored even when there is no parent to hold it, so the map keeps one ripple per
            // touched cell.
            rippleBackgrounds.put(cell, rippleView);
        }
        if (hidePathAndArrow) {
            rippleView.startRippleAnimation();
        }
    }

    /**
     * Places the ripple over the cell in the parent's coordinates: the view's own offset plus its
     * padding plus whole cells, minus the parent's padding because margins start inside it.
     * Example: view left 40, padding 10, cell width 100, column 2 and parent padding 16 give a
     * leftMargin of 10 + 40 + 200 − 16 = 234.
     */
    private void layoutRipple(Cell cell, CustomRippleBackground rippleView) {
        int viewTop = getTop();
        int viewLeft = getLeft();
        float top = patternState.paddingTop;
        float cellHeight = patternState.cellHeight;
        float left = patternState.paddingLeft;
        float cellWidth = patternState.cellWidth;
        float x = left + viewLeft + ((float) cell.column * cellWidth);
        float y = top + viewTop + ((float) cell.row * cellHeight);
        LayoutParams lp = (LayoutParams) rippleView.getLayoutParams();
        // A view just created has no layout params, so a fresh set sized to one cell is made.
        if (lp == null) {
            lp = new LayoutParams((int) (this.cellWidth), (int) (this.cellHeight));
        }

        int paddingLeft = 0;
        int paddingTop = 0;
        ViewParent parent = getParent();
        if (parent instanceof View) {
            View view = (View) parent;
            paddingLeft = view.getPaddingLeft();
            paddingTop = view.getPaddingTop();
        }
        lp.leftMargin = (int) x - paddingLeft;
        lp.topMargin = (int) y - paddingTop;
        // Size comes from the live cellWidth while position uses the patternState copy;
        // layoutCells refreshes patternState first so the two agree.
        lp.width = (int) (this.cellWidth);
        lp.height = (int) (this.cellHeight);
        getMeasuredWidth();
        rippleView.setLayoutParams(lp);
    }

    /**
     * Needs a hit in both a row band and a column band, and returns null for a cell already
     * selected; the column is checked only after a row hit.
     */
    private Cell detectCell(float x, float y) {
        int row = rowAt(y);
        if (row >= 0) {
            int column = columnAt(x);
            if (column >= 0 && !selectedCells[row][column]) {
                return Cell.of(row, column);
            }
        }
        return null;
    }

    /**
     * Each row's hit band is the middle hitFactor share of the cell. Example: cellHeight 150 and
     * top padding 0 give bands 30–120, 180–270 and 330–420, so y = 150 falls between rows and
     * returns -1.
     */
    private int rowAt(float y) {
        int row = -1;
        float bandHeight = this.cellHeight * this.hitFactor;//hitFactor = 0.6f;
        float inset = (this.cellHeight - bandHeight) / 2.0f;
        float firstTop = getPaddingTop() + inset;
        for (int i = 0; i < 3; i++) {
            float top = firstTop + i * cellHeight;
            float bottom = top + bandHeight;
            if (y >= top && y <= bottom) {
                row = i;
                break;
            }
        }
        return row;
    }

    /**
     * Same band test as rowAt, across columns.
     */
    private int columnAt(float x) {
        int column = -1;
        float bandWidth = this.cellWidth * this.hitFactor;
        float inset = (this.cellWidth - bandWidth) / 2.0f;
        float firstLeft = getPaddingLeft() + inset;
        for (int i = 0; i < 3; i++) {
            float left = firstLeft + i * cellWidth;
            float right = left + bandWidth;
            if (x >= left && x <= right) {
                column = i;
                break;
            }
        }
        return column;
    }

    /**
     * Returns true for down, move, up and cancel while touch is enabled, even for downs that miss
     * every cell, so the gesture keeps arriving here; a disabled view returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        boolean enabled = touchEnabled && isEnabled();
        if (!enabled) {
            handled = false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (handleDown(event)) {
                        // Once a cell is hit, ancestors are asked not to intercept the rest of the
                        // gesture.
                        requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    handleUp(event);
                    break;
                // A cancelled gesture discards the pattern and reports it cleared, with no
                // completion callback.
                case MotionEvent.ACTION_CANCEL:
                    clearPatternState();
                    patternInProgress = false;
                    notifyPatternCleared();
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
    }

    /**
     * Replays the batched historical points before the current one, so a fast swipe cannot skip a
     * cell between samples.
     */
    private void handleMove(MotionEvent event) {
        final int historySize = event.getHistorySize();
        for (int i = 0; i < historySize + 1; i++) {
            float x = i < historySize ? event.getHistoricalX(i) : event.getX();
            float y = i < historySize ? event.getHistoricalY(i) : event.getY();
            // The pattern grows by 0, 1 or 2 cells at this point.
            int sizeBefore = pattern.size();
            List<Cell> _cells = detectCells(x, y);
            Cell cell = null, extra = null;
            if (_cells != null) {
                // When two cells come back, cell is the skipped middle one and extra is the cell
                // under the finger.
                if (_cells.size() == 1) {
                    cell = _cells.get(0);
                } else if (_cells.size() == 2) {
                    cell = _cells.get(0);
                    extra = _cells.get(1);
                }
            }
            int sizeAfter = pattern.size();
            // A pattern of exactly one after a hit means this move hit the first cell, for
            // instance when the down landed between cells.
            if (cell != null && sizeAfter == 1) {
                patternInProgress = true;
                notifyPatternStart();
            }
            float dx = Math.abs(x - lastTouchX);
            float dy = Math.abs(y - lastTouchY);
            if (cell != null) {
                showRipple(cell);
            }
            if (extra != null) {
                showRipple(extra);
            }
            // Redraws only after moving more than 1% of a cell width (2 px for a 200 px cell) or
            // after a new cell, which skips redraws for jitter.
            if (dx + dy > cellWidth * 0.01f || sizeAfter > sizeBefore) {
                float oldX = lastTouchX;
                float oldY = lastTouchY;
                lastTouchX = x;
                lastTouchY = y;
                if (patternInProgress && sizeAfter > 0) {
                    final List<Cell> pattern = this.pattern;
                    // Margin added around the segments; with the defaults it equals the stroke
                    // width.
                    final float radius = (diameterFactor * cellWidth) * strokeFactor;
                    final Cell lastCell = pattern.get(sizeAfter - 1);
                    float startX = cellCenterX(lastCell.column);
                    float startY = cellCenterY(lastCell.row);

                    float left, top, right, bottom;

                    final Rect invalidateRect = this.invalidateRect;

                    if (startX < x) {
                        left = startX;
                        right = x;
                    } else {
                        left = x;
                        right = startX;
                    }

                    if (startY < y) {
                        top = startY;
                        bottom = y;
                    } else {
                        top = y;
                        bottom = startY;
                    }

                    // The dirty area covers the segments from the last cell center to both the new
                    // and the previous finger point, so the old line end is erased as the new one
                    // is drawn.
                    invalidateRect.set((int) (left - radius), (int) (top - radius), (int) (right + radius), (int) (bottom + radius));

                    if (startX < oldX) {
                        left = startX;
                        right = oldX;
                    } else {
                        left = oldX;
                        right = startX;
                    }

                    if (startY < oldY) {
                        top = startY;
                        bottom = oldY;
                    } else {
                        top = oldY;
                        bottom = startY;
                    }

                    invalidateRect.union((int) (left - radius), (int) (top - radius), (int) (right + radius), (int) (bottom + radius));
                    // After a new cell the rectangle is replaced, not extended, by the box from
                    // the previous last cell to the newest cell, grown by half a cell each way, so
                    // the new dot and the segment into it repaint.
                    if (cell != null) {
                        float left2 = cellCenterX((extra != null ? extra : cell).column);
                        float top2 = cellCenterY((extra != null ? extra : cell).row);
                        float left3, top3;
                        // index works out to sizeBefore - 1, the last cell before this point.
                        // sizeAfter >= 2 implies sizeBefore >= 1, since two cells are only added
                        // when the pattern already had one.
                        if (sizeAfter >= 2) {
                            int index = sizeAfter - 1 - (sizeAfter - sizeBefore);
                            final Cell lastCell2 = pattern.get(index);
                            left3 = cellCenterX(lastCell2.column);
                            top3 = cellCenterY(lastCell2.row);

                            if (left2 < left3) {
                                left = left2;
                                right = left3;
                            } else {
                                left = left3;
                                right = left2;
                            }

                            if (top2 < top3) {
                                top = top2;
                                bottom = top3;
                            } else {
                                top = top3;
                                bottom = top2;
                            }
                        } else {
                            left = left2;
                            right = left2;
                            top = top2;
                            bottom = top2;
                        }
                        final float widthOffset = cellWidth / 2f;
                        final float heightOffset = cellHeight / 2f;
                        invalidateRect.set((int) (left - widthOffset), (int) (top - heightOffset), (int) (right + widthOffset), (int) (bottom + heightOffset));
                    }
                    invalidate(invalidateRect);
                } else {
                    // With no active pattern the whole view redraws.
                    invalidate();
                }
            }
        }
    }

    /**
     * Puts the text on the view only for the accessibility event and then clears it, so the view
     * carries no lasting description.
     */
    private void announce(CharSequence text) {
        setContentDescription(text);
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        setContentDescription(null);
    }

    /**
     * Reports detection only when no ripple is still animating; otherwise the last ripple's end
     * callback calls this again. An empty ripple map reports at once.
     */
    private synchronized void checkPatternComplete() {
        boolean anyAnimationRunning = false;
        Iterator iterator = rippleBackgrounds.entrySet().iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            Entry entry = (Entry) iterator.next();
            CustomRippleBackground rippleView = (CustomRippleBackground) entry.getValue();
            anyAnimationRunning = anyAnimationRunning | rippleView.isRippleAnimationRunning();
        } while (true);
        if (!anyAnimationRunning) {
            notifyPatternDetected();
        }

    }

    /**
     * A lift with no cells selected reports nothing.
     */
    private void handleUp(MotionEvent motionevent) {
        if (!pattern.isEmpty()) {
            patternInProgress = false;
            checkPatternComplete();
            invalidate();
        }
    }

    /**
     * Every down starts from a cleared pattern. A hit starts a new gesture and returns true; a
     * miss reports the pattern cleared and returns false, though later moves can still begin one.
     */
    private boolean handleDown(MotionEvent event) {
        boolean hit = false;
        clearPatternState();
        float x = event.getX();
        float y = event.getY();
        List<Cell> _cells = detectCells(x, y);
        Cell cell = null, extra = null;
        if (_cells != null) {
            if (_cells.size() == 1) {
                cell = _cells.get(0);
            } else if (_cells.size() == 2) {
                cell = _cells.get(0);
                extra = _cells.get(1);
            }
        }
        if (cell != null) {
            hit = true;
            patternInProgress = true;
            displayMode = DisplayMode.CORRECT;
            notifyPatternStart();
        } else {
            patternInProgress = false;
            notifyPatternCleared();
        }
        if (extra != null) {
            showRipple(extra);
        }
        if (cell != null) {
            showRipple(cell);
            final float centerX = cellCenterX(cell.column);
            final float centerY = cellCenterY(cell.row);
            final float invalidWidthOffset = cellWidth / 2f;
            final float invalidHeightOffset = cellHeight / 2f;
            // Only the touched cell's area is redrawn.
            invalidate((int) (centerX - invalidWidthOffset), (int) (centerY - invalidHeightOffset),
                    (int) (centerX + invalidWidthOffset), (int) (centerY + invalidHeightOffset));
        }
        // Set on both hit and miss, so the first move measures its distance from the down point.
        lastTouchX = x;
        lastTouchY = y;
        return hit;
    }

    /**
     * Center of a column in view coordinates; with padding 30 and cellWidth 180, column 1 is at 30
     * + 180 + 90 = 300.
     */
    private float cellCenterX(int column) {
        return getPaddingLeft() + ((float) column * cellWidth) + (cellWidth / 2.0f);
    }

    private float cellCenterY(int row) {
        return getPaddingTop() + ((float) row * cellHeight) + (cellHeight / 2.0f);
    }

    /**
     * Refreshes patternState and advances the ANIMATE replay if active. It then draws with bitmap
     * filtering on for the scaled dots and restores the paint's earlier filter flag.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        patternState.update(pattern, selectedCells, false);
        Path path;
        DrawState state;
        DrawState shadowState;
        // In ANIMATE mode a cycle lasts 700 ms per cell plus one extra 700 ms slot with every cell
        // lit. Example: 4 cells give a 3500 ms cycle; at 1750 ms litCount = 2, cells 0 and 1 are lit
        // and the trace is halfway from cell 1 to cell 2.
        if (displayMode == DisplayMode.ANIMATE) {
            int cellCount = patternState.count;
            List<Cell> cells = patternState.cells;
            // This is selectedCells itself, so the clearing and relighting below update the grid
            // every frame.
            boolean cellStates[][] = patternState.cellStates;
            long stepMillis = ANIMATION_DURATION_MILLIS;
            int elapsed = (int) (SystemClock.elapsedRealtime() - animationStartTime) % ((int) stepMillis * (cellCount + 1));
            int litCount = elapsed / (int) stepMillis;
            clearSelectedCells();
            int index = 0;
            do {
                if (index >= litCount) {
                    break;
                }
                Cell cell = cells.get(index);
                cellStates[cell.getRow()][cell.getColumn()] = true;
                index++;
            } while (true);
            // No trace runs during the first slot, when no cell is lit yet, or the last, when
            // every cell is lit. At elapsed 1750 with 700 ms steps, progress is 350 / 700 = 0.5.
            final boolean tracing = litCount > 0 && litCount < cellCount;
            if (tracing) {
                float progress = (float) (elapsed % (int) stepMillis) / (float) stepMillis;
                Cell from = cells.get(litCount - 1);
                float fromX = cellCenterX(from.column);
                float fromY = cellCenterY(from.row);
                Cell to = cells.get(litCount);
                float dx = (cellCenterX(to.column) - fromX) * progress;
                float dy = (cellCenterY(to.row) - fromY) * progress;
                lastTouchX = fromX + dx;
                lastTouchY = fromY + dy;
            }
            // Requests the next frame, keeping the replay running while ANIMATE is set.
            invalidate();
        }
        path = this.path;
        state = this.patternState;
        shadowState = this.shadowState;
        final float radius = (cellWidth * diameterFactor) * strokeFactor;
        pathPaint.setStrokeWidth(radius);
        boolean hasFilter = (bitmapPaint.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0;
        bitmapPaint.setFilterBitmap(true);
        drawPattern(path, canvas, bitmapPaint, state, shadowState);
        bitmapPaint.setFilterBitmap(hasFilter);
    }

    /**
     * Visits every cell by its top-left corner. Shadow cells not yet touched use the faded paint;
     * cells flagged in disableCells, which must be 3x3 when given, are skipped.
     */
    private void drawCells(Canvas canvas, Paint normalPaint, Paint dottedPaint, DrawState state, DrawState shadowState,
                           boolean[][] disableCells, boolean hidePathArrow) {
        float top = state.paddingTop;
        float cellHeight = state.cellHeight;
        float left = state.paddingLeft;
        float cellWidth = state.cellWidth;
        final boolean[][] cellStates = state.cellStates;
        final boolean[][] shadowStates = shadowState.cellStates;
        for (int i = 0; i < 3; i++) {
            final float y = top + cellHeight * i;
            for (int j = 0; j < 3; j++) {
                final float x = left + cellWidth * j;
                boolean shadow = false;
                if (shadowStates != null) {
                    shadow = shadowStates[i][j];
                }
                final boolean touch = cellStates[i][j];
                final Paint _paint = (!touch && shadow) ? dottedPaint : normalPaint;
                if (disableCells != null ? !disableCells[i][j] : true) {
                    drawDot(canvas, (int) x, (int) y, touch || shadow, _paint, normalPaint, hidePathArrow);
                }
            }

        }
    }

    /**
     * Labels cells 1–9 in row-major order: row 1, column 2 gives 1 × 3 + 2 + 1 = 6.
     */
    private void drawNumbers(Canvas canvas, Paint normalPaint, Paint dottedPaint, DrawState state, DrawState shadowState) {
        float top = state.paddingTop;
        float cellHeight = state.cellHeight;
        float left = state.paddingLeft;
        float cellWidth = state.cellWidth;
        final boolean[][] cellStates = state.cellStates;
        final boolean[][] shadowStates = shadowState.cellStates;
        for (int i = 0; i < 3; i++) {
            final float y = top + cellHeight * i;
            for (int j = 0; j < 3; j++) {
                final float x = left + cellWidth * j;
                boolean shadow = false;
                if (shadowStates != null) {
                    shadow = shadowStates[i][j];
                }
                final boolean touch = cellStates[i][j];
                drawNumber(canvas, (int) x, (int) y, touch || shadow, i * 3 + j + 1);
            }
        }
    }

    /**
     * Text shrinks by the same factor as the dots, capped at 1; cellWidth 100 with a 120 px bitmap
     * gives 60 / 120 = 0.5. A new Paint is built and its colors resolved on every call.
     */
    private void drawNumber(Canvas canvas, int x, int y, boolean pressed, int number) {
        float scale = Math.min(cellWidth * 0.6f / bitmapWidth, 1.0f);
        float textSize = context.getResources().getDimension(R.dimen.privacy_pattern_number_text_size);
        Paint drawPaint = new Paint();
        if (pressed) {
            drawPaint.setColor(context.getResources().getColor(R.color.privacy_pattern_number_pressed));
        } else {
            drawPaint.setColor(context.getResources().getColor(R.color.privacy_pattern_number_normal));
        }
        drawPaint.setTextSize(textSize * scale);
        drawText(canvas, String.valueOf(number), x, y, drawPaint);
    }

    /**
     * x and y are the cell's top-left; the text is centered horizontally and its font box
     * vertically. Example: cellHeight 100 with font top −30 and bottom 8 gives height 38 and
     * baseline 100 − 31 − 8 = 61.
     */
    private void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        float baseLine = cellHeight - (cellHeight - textHeight) / 2 - fm.bottom;
        canvas.drawText(text, x + cellWidth / 2, y + baseLine, paint);
    }

    /**
     * Joins cell centers in pattern order, stopping at the first cell not lit in cellStates, which
     * in ANIMATE mode limits the line to cells already replayed. Nothing draws in stealth mode
     * unless displayMode is WRONG.
     */
    private void drawPathLine(Path path, Canvas canvas, DrawState state) {
        final boolean[][] cellStates = state.cellStates;
        final boolean faded = state.faded;
        int count = state.count;
        boolean draw = !inStealthMode || displayMode == DisplayMode.WRONG;
        List<Cell> cells = state.cells;
        if (draw) {
            boolean anyCircle = false;
            for (int i = 0; i < count; i++) {
                Cell cell = cells.get(i);
                if (!cellStates[cell.row][cell.column]) {
                    break;
                }
                anyCircle = true;
                final float centerX = cellCenterX(cell.column);
                final float centerY = cellCenterY(cell.row);
                if (i == 0) {
                    path.moveTo(centerX, centerY);
                } else {
                    path.lineTo(centerX, centerY);
                }
            }
            // The loose end runs to the finger or to the animation trace point, and only once a
            // cell is on the path.
            if ((patternInProgress || displayMode == DisplayMode.ANIMATE) && anyCircle && !faded) {
                path.lineTo(lastTouchX, lastTouchY);
            }

            // A faded state draws at a tenth of the path alpha, 17 with the default 178.
            if (faded) {
                final Paint fadedPaint = new Paint(pathPaint);
                fadedPaint.setAlpha((int) (pathPaint.getAlpha() * 0.1f));
                canvas.drawPath(path, fadedPaint);
            } else {
                canvas.drawPath(path, pathPaint);
            }
        }
    }

    /**
     * The fade paint is a copy at a tenth of the alpha. With hideTouchDot true, drawDot draws no
     * bitmap, so the first drawCells pass draws dots only when hidePathAndArrow is false; the
     * second pass always does.
     */
    private void drawPattern(Path path, Canvas canvas, Paint normalPaint, DrawState state, DrawState shadowState) {
        final Paint fadeNormalPaint = new Paint(normalPaint);
        fadeNormalPaint.setAlpha((int) (normalPaint.getAlpha() * 0.1f));
        drawCells(canvas, normalPaint, fadeNormalPaint, state, shadowState, this.disabledCells, hidePathAndArrow);
        drawCells(canvas, normalPaint, fadeNormalPaint, state, shadowState, this.disabledCells, false);
        // The line is drawn only when there are no disabled cells and hidePathAndArrow is set.
        if (this.disabledCells == null && hidePathAndArrow) {
            path.rewind();
            drawPathLine(path, canvas, state);
        }
        if (numberVisible) {
            drawNumbers(canvas, normalPaint, fadeNormalPaint, state, shadowState);
        }
    }

    /**
     * Sets the tint on normalDot, the shared bitmap paint, so each call must set the filter before
     * drawing. Untouched dots, and touched ones in stealth mode outside WRONG, get dotColorFilter;
     * touched dots otherwise get touchedColorFilter in every mode.
     */
    private void drawDot(Canvas canvas, int x, int y, boolean accessed, Paint normalDot, Paint fadedDot, boolean hideTouchDot) {
        Bitmap bitmapStyle;
        if (!accessed || inStealthMode && displayMode != DisplayMode.WRONG) {
            bitmapStyle = dotBitmap;
            normalDot.setColorFilter(dotColorFilter);
        } else {
            if (patternInProgress) {
                bitmapStyle = dotBitmap;
                normalDot.setColorFilter(touchedColorFilter);
            } else if (displayMode == DisplayMode.WRONG) {
                bitmapStyle = dotBitmap;
                normalDot.setColorFilter(touchedColorFilter);
            } else if (displayMode == DisplayMode.CORRECT || displayMode == DisplayMode.ANIMATE) {
                bitmapStyle = dotBitmap;
                normalDot.setColorFilter(touchedColorFilter);
            } else {
                throw new IllegalStateException("unknown display mode " + displayMode);
            }
        }
        // The matrix moves the bitmap's center to the cell's center and scales it about that
        // center to at most 60% of the cell. Example: cellWidth 100 and bitmapWidth 120 give scale
        // 0.5 and a translate of (100 − 120) / 2 = −10 plus x.
        float scaleX = Math.min(cellWidth * 0.6f / bitmapWidth, 1.0f);
        float scaleY = Math.min(cellHeight * 0.6f / bitmapHeight, 1.0f);
        bitmapMatrix.setTranslate((int) ((cellWidth - bitmapWidth) / 2f) + x, (int) ((cellHeight - bitmapHeight) / 2f) + y);
        bitmapMatrix.preTranslate(bitmapWidth / 2, bitmapHeight / 2);
        bitmapMatrix.preScale(scaleX, scaleY);
        bitmapMatrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
        if (hideTouchDot) {
            if (false) {
                canvas.drawBitmap(null, bitmapMatrix, fadedDot);
            }
        } else if (bitmapStyle != null) {
            canvas.drawBitmap(bitmapStyle, bitmapMatrix, normalDot);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Saves the pattern as text through PatternConverter, together with the mode ordinal and
        // three flags; the listener, colors and shadow pattern are not saved.
        Parcelable parcelable = super.onSaveInstanceState();
        return new SavedState(parcelable, PatternConverter.serializePattern(pattern), displayMode.ordinal(),
                touchEnabled, inStealthMode, tactileFeedbackEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setPattern(DisplayMode.CORRECT, PatternConverter.parsePattern(savedState.getPatternData()));
        // The mode is assigned directly after setPattern, so the ANIMATE setup in setDisplayMode
        // (the empty check and start time) does not run on restore.
        displayMode = DisplayMode.values()[savedState.getDisplayModeOrdinal()];
        touchEnabled = savedState.isTouchEnabled();
        inStealthMode = savedState.isInStealthMode();
        tactileFeedbackEnabled = savedState.isTactileFeedbackEnabled();
    }

    public boolean isPatternInProgress() {
        return patternInProgress;
    }

    public void setNumberVisible(boolean visible) {
        numberVisible = visible;
    }

    /**
     * Also ties haptics to this flag: hiding turns vibration off and showing turns it on,
     * overriding setTactileFeedbackEnabled.
     */
    public void setHidePathAndArrow(boolean hidePathAndArrow) {
        this.hidePathAndArrow = hidePathAndArrow;
        if (hidePathAndArrow) {
            tactileFeedbackEnabled = false;
        } else {
            tactileFeedbackEnabled = true;
        }
    }

    /**
     * The array reference is kept as given and takes effect on the next draw; it must be 3x3 when
     * non-null.
     */
    public void setPatternDisableCells(boolean[][] disabledCells) {
        this.disabledCells = disabledCells;
    }

    /**
     * Reloads the dot bitmap released on detach; the size fields and color filters from
     * construction are reused.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dotBitmap == null) {
            dotBitmap = loadBitmap(R.mipmap.applock_indicator_code_lock_point_area_default_holo_new);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees the dot bitmap's pixels while the view is off screen.
        super.onDetachedFromWindow();
        if (dotBitmap != null) {
            if (!dotBitmap.isRecycled()) {
                dotBitmap.recycle();
            }
            dotBitmap = null;
        }
    }

    /**
     * Parcel form of the saved fields; the reading constructor must consume them in the order
     * writeToParcel writes them.
     */
    private static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private final String patternData;
        private final int displayModeOrdinal;
        private final boolean touchEnabled;
        private final boolean inStealthMode;
        private final boolean tactileFeedbackEnabled;

        private SavedState(Parcelable superState, String patternData, int displayMode, boolean touchEnabled,
                           boolean inStealthMode, boolean tactileFeedbackEnabled) {
            super(superState);
            this.patternData = patternData;
            this.displayModeOrdinal = displayMode;
            this.touchEnabled = touchEnabled;
            this.inStealthMode = inStealthMode;
            this.tactileFeedbackEnabled = tactileFeedbackEnabled;
        }

        private SavedState(Parcel in) {
            super(in);
            this.patternData = in.readString();
            this.displayModeOrdinal = in.readInt();
            // Booleans travel as boxed values through writeValue, so they are read back with
            // readValue and unboxed.
            this.touchEnabled = (Boolean) in.readValue((ClassLoader) null);
            this.inStealthMode = (Boolean) in.readValue((ClassLoader) null);
            this.tactileFeedbackEnabled = (Boolean) in.readValue((ClassLoader) null);
        }

        public String getPatternData() {
            return patternData;
        }

        public int getDisplayModeOrdinal() {
            return displayModeOrdinal;
        }

        public boolean isTouchEnabled() {
            return touchEnabled;
        }

        public boolean isInStealthMode() {
            return inStealthMode;
        }

        public boolean isTactileFeedbackEnabled() {
            return tactileFeedbackEnabled;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(patternData);
            dest.writeInt(displayModeOrdinal);
            dest.writeValue(touchEnabled);
            dest.writeValue(inStealthMode);
            dest.writeValue(tactileFeedbackEnabled);
        }
    }

    /**
     * onPatternStart follows a gesture's first hit cell, and onPatternCleared a missed down or a
     * cancel. onPatternCellAdded follows each finished ripple, and onPatternDetected the lift once
     * ripples end. The list arguments are the view's live pattern.
     */
    public static interface OnPatternListener {

        public abstract void onPatternStart();

        public abstract void onPatternCleared();

        public abstract void onPatternCellAdded(List<Cell> list);

        public abstract void onPatternDetected(List<Cell> list);
    }

    /**
     * Snapshot used by drawing and ripple layout. The cell list and grid are held by reference,
     * while sizes and padding are copied at update time and go stale until the next update.
     */
    private class DrawState {

        private boolean[][] cellStates;
        private int count;
        private int paddingTop;
        private int paddingLeft;
        private boolean faded;
        private List<Cell> cells;
        private float cellWidth;
        private float cellHeight;

        private DrawState() {
        }

        private void update(List<Cell> _cells, boolean[][] _cellStates, boolean _faded) {
            cells = _cells;
            cellStates = _cellStates;
            count = _cells.size();
            cellWidth = LockPatternView.this.cellWidth;
            cellHeight = LockPatternView.this.cellHeight;
            paddingTop = LockPatternView.this.getPaddingTop();
            paddingLeft = LockPatternView.this.getPaddingLeft();
            faded = _faded;
        }
    }

    /**
     * CORRECT is the default and ANIMATE replays the pattern; WRONG also overrides stealth mode,
     * so the path and tint show.
     */
    public static enum DisplayMode {
        CORRECT, ANIMATE, WRONG;

        private DisplayMode() {
        }
    }

    /**
     * Nine instances, one per position, created once. Cell.of always returns the same object for a
     * position, so identity comparison and identity hashing in rippleBackgrounds work without
     * equals or hashCode.
     */
    public static class Cell {

        static Cell CELLS[][] = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++)
                for (int column = 0; column < 3; column++)
                    CELLS[row][column] = new Cell(row, column);

        }

        int row;
        int column;

        private Cell(int row, int column) {
            checkRange(row, column);
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * Throws IllegalArgumentException for a row or column outside 0–2.
         */
        public synchronized static Cell of(int row, int column) {
            checkRange(row, column);
            return CELLS[row][column];
        }

        private static void checkRange(int row, int column) {
            if (row < 0 || row > 2)
                throw new IllegalArgumentException("row must be in range 0-2");
            if (column < 0 || column > 2)
                throw new IllegalArgumentException("column must be in range 0-2");
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * Spoken through announce for accessibility services.
     */
    private static final CharSequence cellAddedDescription = "Cell added";
    private static final CharSequence patternClearedDescription = "Pattern cleared";
    private static final CharSequence patternCompletedDescription = "Pattern completed";
    private static final CharSequence patternStartedDescription = "Pattern started";
    private static final int defaultPathColor = Color.parseColor("#FAFAFA");
    private static final int MSG_REQUEST_LAYOUT = 1;
    /**
     * Values for setAspect; 0 is also the field's default, so views start square.
     */
    private static final int ASPECT_SQUARE = 0;
    private static final int ASPECT_LOCK_WIDTH = 1;
    private static final int ASPECT_LOCK_HEIGHT = 2;
    /**
     * Length in milliseconds of each step of the ANIMATE replay.
     */
    private static final int ANIMATION_DURATION_MILLIS = 700;
    /**
     * Set once in the constructor to 178, before initPathPaint reads it.
     */
    private final int pathAlpha;
}
