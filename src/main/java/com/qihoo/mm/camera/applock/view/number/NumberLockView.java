package com.qihoo.mm.camera.applock.view.number;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.mm.camera.R;

/**
 * A keypad view with the digit buttons 0 - 9 and a back button. The children are laid out in a grid of rows and
 * columns, and every tap is reported to a {@link NumberLockListener}.
 */
public class NumberLockView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {

	/*- INSTANCE VARIABLES -----------------------------------------------------------------------------------------------*/

    /**
     * The listener.
     */
    private NumberLockListener listener;

    /**
     * The actual text for buttons 0 - 9.
     */
    private TextView numberButtons[];

    /**
     * The backspace button.
     */
    private TextView backButton;

    /**
     * Whether we've recognized the first touch (used to raise {@link com.qihoo.mm.camera.applock.view.number.NumberLockView.NumberLockListener#onFirstTouch()}).
     */
    private boolean touchStarted;
    /**
     * The text of the last tapped number button.
     */
    private String password = "";
    /**
     * The measured width of the view.
     */
    private int measuredWidth;
    /**
     * The maximum height of the view (takes priority over {@link #heightRatio}.
     */
    private int maxHeight;
    /**
     * The maximum width of the view (takes priority over {@link #widthRatio}.
     */
    private int maxWidth;
    /**
     * The width of each cell.
     */
    private int cellWidth;
    /**
     * The height of each cell.
     */
    private int cellHeight;
    /**
     * The view that received a touch down event (used to ensure that touch up is on the same button down).
     */
    private TextView pressedButton = null;
    /**
     * The number of rows
     */
    private int rows = 3;
    /**
     * The number of columns.
     */
    private int columns = 3;
    /**
     * The left padding of the view.
     */
    private int paddingLeft = 0;
    /**
     * The top padding of the view.
     */
    private int paddingTop = 0;
    /**
     * The right padding of the view.
     */
    private int paddingRight = 0;
    /**
     * The bottom padding of the view.
     */
    private int paddingBottom = 0;
    /**
     * The measured height of the view.
     */
    private int measuredHeight;
    /**
     * The desired ratio of view height to view width.
     */
    private float heightRatio = 1.2f;
    /**
     * The desired ratio of view width to view height.
     */
    private float widthRatio = 1.2f;
    /**
     * Whether we should perform haptic feedback.
     */
    private boolean hapticEnabled = false;
    /**
     * The current horizontal spacing between cells.
     */
    private int horizontalSpacing;
    /**
     * The current vertical spacing between cells.
     */
    private int verticalSpacing;

	/*- PUBLIC METHODS ---------------------------------------------------------------------------------------------------*/

    /**
     * Instantiates a new number lock view at runtime.
     *
     * @param context the context
     */
    public NumberLockView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new number lock view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public NumberLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The numeric indices are positions within R.styleable.NumberLockView, not attribute
        // resource IDs.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberLockView);
        boolean equalSpacing = false;

        try {
            this.horizontalSpacing = a.getDimensionPixelSize(1, 0);
            this.verticalSpacing = a.getDimensionPixelSize(8, 0);
            this.rows = a.getInteger(6, this.rows);
            this.columns = a.getInteger(0, this.columns);
            // Rows and columns are forced to at least 1, since both are used as divisors in
            // measuring and layout.
            if (this.rows <= 0) this.rows = 1;
            if (this.columns <= 0) this.columns = 1;
            this.maxWidth = a.getDimensionPixelSize(5, 0);
            this.maxHeight = a.getDimensionPixelSize(3, 0);
            this.widthRatio = a.getFloat(2, 1.0f);
            this.heightRatio = a.getFloat(4, 1.0f);
            equalSpacing = a.getBoolean(7, equalSpacing);
        } finally {
            a.recycle();
        }

        // Padding is applied by hand in computeCellSize and onLayout, so the framework padding is
        // copied here and then zeroed to avoid counting it twice.
        this.paddingLeft = getPaddingLeft();
        this.paddingRight = getPaddingRight();
        this.paddingTop = getPaddingTop();
        this.paddingBottom = getPaddingBottom();
        setPadding(0, 0, 0, 0);

        // With equal spacing the ratios follow the grid shape: 3 columns and 4 rows give
        // widthRatio 0.75 and heightRatio about 1.33.
        if (equalSpacing && this.horizontalSpacing == this.verticalSpacing) {

            this.widthRatio = ((float) this.columns / this.rows);
            this.heightRatio = ((float) this.rows / this.columns);
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(NumberLockListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.numberButtons = new TextView[]{
                (TextView) findViewById(R.id.numlock_b0),
                (TextView) findViewById(R.id.numlock_b1),
                (TextView) findViewById(R.id.numlock_b2),
                (TextView) findViewById(R.id.numlock_b3),
                (TextView) findViewById(R.id.numlock_b4),
                (TextView) findViewById(R.id.numlock_b5),
                (TextView) findViewById(R.id.numlock_b6),
                (TextView) findViewById(R.id.numlock_b7),
                (TextView) findViewById(R.id.numlock_b8),
                (TextView) findViewById(R.id.numlock_b9),
        };

        for (TextView button : this.numberButtons) {
            button.setOnClickListener(this);
            button.setOnTouchListener(this);
        }

        this.backButton = (TextView) findViewById(R.id.numlock_back);
        this.backButton.setOnClickListener(this);
        this.backButton.setOnTouchListener(this);
        this.backButton.setOnLongClickListener(this);
    }

    /**
     * Sets the background resource of all number buttons and the back button. Note that this must be set *after*
     * {@link #onFinishInflate()}.
     *
     * @param backgroundResId the background resource ID
     */
    public void setButtonBackgrounds(int backgroundResId) {
        for (TextView button : this.numberButtons) {
            button.setBackgroundResource(backgroundResId);
        }

        this.backButton.setBackgroundResource(backgroundResId);
    }

    /**
     * Sets the background drawable of all number buttons and the back button. Note that this must be set *after*
     * {@link #onFinishInflate()}.
     *
     * @param background the drawable
     */
    @SuppressWarnings("deprecation")
    public void setButtonBackgrounds(Drawable background) {
        for (TextView button : this.numberButtons) {
            applyBackground(button, background);
        }

        applyBackground(this.backButton, background);
    }

    public static void applyBackground(View view, Drawable drawable) {
        if (view == null)
            return;
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Gets the finger distance in inches. This uses a combination of the actual pixel size of a cell, the length of
     * the current text and the density reported by the OS.
     *
     * @return the finger distance, in inches
     */
    public float getFingerDistance() {
        // Average of the horizontal and vertical density. The cell average uses integer division
        // before the float conversion.
        float dpi = (getResources().getDisplayMetrics().xdpi + getResources().getDisplayMetrics().ydpi) / 2f;
        // For example, cells of 100 by 120 at 400 dpi with a one-character password give 110 / 400
        // = 0.275 inches.
        float pixels = (this.cellWidth + this.cellHeight) / 2;
        float pinCharacters = this.password.length();
        float inches = pixels / dpi * pinCharacters;

        return inches;
    }

    /**
     * Returns false so the buttons still get their own click and long-click handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Digit and back taps are reported from the touch stream, not from onClick.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!this.touchStarted) {
                this.touchStarted = true;
                if (this.listener != null) {
                    this.listener.onFirstTouch();
                }
            }

            // Only the first pressed button is tracked; other buttons pressed meanwhile are
            // ignored until it is released.
            if (this.pressedButton == null) {
                this.pressedButton = (TextView) view;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A tap counts only when the release lands on the button that was pressed.
            // ACTION_CANCEL on that button only ends the press, without a tap.
            if (this.pressedButton != null && this.pressedButton.equals(view)) {
                this.pressedButton = null;
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    return false;
                }

                if (view.getId() == this.backButton.getId()) {
                    onBackTap();
                } else {
                    onNumberTap(view);
                }
            }
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        if (this.hapticEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                    | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }

    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == this.backButton.getId()) {
            onBackLongPress();
        }
        if (this.hapticEnabled) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                    | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Occurs on a long press of the back button. Clears the current text and notifies the listener.
     */
    private void onBackLongPress() {
        this.pressedButton = null;
        clearPassword();
        if (this.listener != null) {
            this.listener.onClear();
        }
    }

    /**
     * Occurs on a single tap of the back button. Clears the current text and notifies the listener of a backspace.
     */
    private void onBackTap() {
        // Clears the whole stored text, not one character, and always notifies onBackspace, even
        // when nothing was stored.
        if (this.password.length() != 0) {
            clearPassword();
        }
        if (this.listener != null) {
            this.listener.onBackspace();
        }
    }

    /**
     * Occurs on a single tap of any of the number buttons. Stores the button's text and passes it to the listener.
     */
    private void onNumberTap(View view) {
        // password holds only the text of the last tapped button, not an accumulated PIN.
        final String text = ((TextView) view).getText().toString();
        setPassword(text);
        // Posted so the listener runs after the current touch event has finished dispatching.
        post(new Runnable() {
            @Override
            public void run() {
                if (NumberLockView.this.listener != null) {
                    NumberLockView.this.listener.onNumberEntered(text);
                }
            }
        });

    }

    /**
     * Gets the current text.
     *
     * @return the current text
     */
    public String getCurrentNumbers() {
        return this.password;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // With no size limit from the parent, resolveSize returns the spec size, which may be 0.
        this.measuredWidth = resolveSize(parentWidth, widthMeasureSpec);
        this.measuredHeight = resolveSize(parentHeight, heightMeasureSpec);
        // computeCellSize also rewrites measuredWidth and measuredHeight, so it must run before
        // setMeasuredDimension below.
        computeCellSize(this.measuredWidth, this.measuredHeight, this.maxWidth, this.maxHeight, this.widthRatio, this.heightRatio);
        // Every child is measured at exactly one cell.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(this.cellWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(this.cellHeight, MeasureSpec.EXACTLY);
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            measureChild(child, childWidthMeasureSpec, childHeightMeasureSpec);
        }

        setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    }

    /**
     * Computes the cell size, taking into account fixed dimensions and relative scales.
     *
     * @param width     the width
     * @param height    the height
     * @param maxWidth  the max width
     * @param maxHeight the max height
     * @param mw        the desired ratio of width to height
     * @param mh        the desired ratio of height to width
     */
    private void computeCellSize(int width, int height, int maxWidth, int maxHeight, float mw, float mh) {
        // Adjust both inputs if a max is supplied
        if (maxWidth != 0) {
            // A max of 0 means no limit.
            width = Math.min(width, maxWidth);
        }
        if (maxHeight != 0) {
            height = Math.min(height, maxHeight);
        }

        // Adjust for desired ratios.
        final float currentRatio = (float) height / width;
        final float widthRatio = (float) width / height;
        // Example with both ratios at 1, width 300 and height 500: 300 / 500 = 0.6 <= 1, so height
        // becomes min(500, 300) = 300.
        if (widthRatio <= mw) {

            // Too tall for the width, limit the height.
            height = Math.min(height, (int) (width * mh));
        } else if (currentRatio <= mh) {

            // Too wide for the height, limit the width.
            width = Math.min(width, (int) (height * mw));
        }

        // Inset by the spacing and padding provided.
        final int hSpacing = this.horizontalSpacing * (this.columns - 1);
        final int vSpacing = this.verticalSpacing * (this.rows - 1);
        // Continuing the example with 3 columns and spacing 10: 300 - 20 = 280, giving cellWidth
        // 93.
        width = width - this.paddingLeft - this.paddingRight - hSpacing;
        height = height - this.paddingTop - this.paddingBottom - vSpacing;

        // Calculate the width and height of each cell.
        this.cellWidth = width / this.columns;
        this.cellHeight = height / this.rows;

        // Re-calculate 'measured' size as the biggest value that falls under a full cell.
        width = this.cellWidth * this.columns;
        height = this.cellHeight * this.rows;
        // 93 * 3 + 20 = 299, so the reported width shrinks to whole cells plus spacing and
        // padding.
        this.measuredWidth = width + this.paddingLeft + this.paddingRight + this.horizontalSpacing * (this.columns - 1);
        this.measuredHeight = height + this.paddingTop + this.paddingBottom + this.verticalSpacing * (this.rows - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            // Place the button.
            final int row = (i / this.columns);
            final int column = i % this.columns;
            final int cellLeft = this.paddingLeft + (column * this.horizontalSpacing) + (column * this.cellWidth);
            final int cellTop = this.paddingTop + (row * this.verticalSpacing) + (row * this.cellHeight);
            final int cellRight = cellLeft + this.cellWidth;
            final int cellBottom = cellTop + this.cellHeight;
            child.layout(cellLeft, cellTop, cellRight, cellBottom);
        }
    }

    /**
     * Sets the horizontal content spacing.
     *
     * @param horizontalSpacing the horizontal spacing
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        // Takes effect only at the next measure and layout pass; no relayout is requested here.
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * Sets the vertical content spacing.
     *
     * @param verticalSpacing the vertical spacing
     */
    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * Sets the current password text; null is stored as an empty string.
     *
     * @param password the pin, as a string
     */
    public void setPassword(String password) {
        if (password == null) {
            password = "";
        }

        this.password = password;
    }

    /**
     * Clears the current password.
     */
    public void clearPassword() {
        setPassword(null);
    }

    /**
     * Gets the current password.
     */
    public String getPassword() {
        return this.password;
    }


    /**
     * Gets the width of this view excluding its padding.
     *
     * @return the unpadded width
     */
    public int getUnpaddedWidth() {
        // Uses the padding captured at construction, since the view's own padding is zeroed.
        return getWidth() - this.paddingLeft - this.paddingRight;
    }

    /**
     * Sets the visibility of the back button.
     *
     * @param visibility One of {@link View#VISIBLE}, {@link View#INVISIBLE}, or {@link View#GONE}.
     * @see View#setVisibility(int)
     */
    public void setBackButtonVisibility(int visibility) {
        if (this.backButton != null) {
            this.backButton.setVisibility(visibility);
        }
    }

    /**
     * Sets whether this view should perform haptic feedback on taps and long presses.
     * <p/>
     * The feedback is performed with {@link View#performHapticFeedback(int, int)}, bypassing view and global settings.
     *
     * @param isEnabled whether haptic feedback should be performed
     */
    public void setTactileFeedbackEnabled(boolean isEnabled) {
        this.hapticEnabled = isEnabled;
    }

	/*- INTERFACES -------------------------------------------------------------------------------------------------------*/

    /**
     * The listener interface so that an activity can handle events from this view.
     */
    public static interface NumberLockListener {

        /**
         * Occurs on the first touch event of the PIN entry.
         */
        void onFirstTouch();

        /**
         * Occurs on any number's tap or click.
         *
         * @param digit The current number
         */
        void onNumberEntered(String digit);

        /**
         * Occurs on any backspace's tap or click.
         */
        void onBackspace();

        /**
         * Occurs on any backspace's long press
         */
        void onClear();
    }
}
