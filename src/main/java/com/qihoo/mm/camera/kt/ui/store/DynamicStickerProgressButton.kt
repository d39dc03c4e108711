/*
 * Renders a sticker store button whose label, background and view tag follow an integer state set
 * through setState. State 4 shows the apply label and tag, and states 0, 1, 2, 3 and 5 show the
 * free label and the download tag. Both drawables come from styled attributes, or from mutated
 * resource drawables when none are given. Every background change goes through setBackgroundCompat
 * so the view keeps its padding. onDraw can paint a partial progress fill under the text, sized
 * from progress over maxProgress, and sets progressFinished once the fill reaches the maximum.
 */
package com.qihoo.mm.camera.kt.ui.store

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.qihoo.mm.camera.R
import com.qihoo.mm.camera.kt.getColorCompat
import com.qihoo.mm.camera.kt.getDrawableCompat
import com.qihoo.mm.camera.locale.widget.LocaleTextView
import com.qihoo360.mobilesafe.util.AppContextHolder

class DynamicStickerProgressButton(context: Context, set: AttributeSet?, defStyle: Int): LocaleTextView(context, set, defStyle) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : this(context, set, -1)

    private var progress = 0.toFloat()
    private var progressFinished = false
    private var showProgress = false
    private val maxProgress = 1.0f

    /**
     * Stays -1 until setState is called, and -1 matches no branch there.
     */
    private var state = -1
    private var normalBackground: Drawable? = null
    private var progressDrawable: Drawable? = null

    init {
        set?.let {
            val typeArray = AppContextHolder.getContext().obtainStyledAttributes(set, R.styleable.DynamicStickerProgressButton)
            typeArray?.run {
                // Attribute index 1 supplies the normal background and index 0 the progress
                // drawable.
                normalBackground = getDrawable(1)
                progressDrawable = getDrawable(0)
                recycle()
            }
        }

        // mutate gives each fallback drawable its own state, so the bounds set in onDraw do not
        // change other users of the same resource.
        normalBackground = (normalBackground ?: run { getDrawableCompat(resources, R.drawable.rect_progress, context).mutate() })
        progressDrawable = (progressDrawable ?: run { getDrawableCompat(resources, R.drawable.rect_progressbg, context).mutate() })
        setBackgroundCompat(progressDrawable!!)
    }

    /**
     * Assigning a background can apply the drawable's own padding, so the current padding is read
     * first and put back afterwards.
     */
    private fun setBackgroundCompat(drawable: Drawable) {
            val paddingLeft = paddingLeft
            val paddingTop = paddingTop
            val paddingRight = paddingRight
            val paddingBottom = paddingBottom
            background = drawable
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        if (showProgress && progress > 0 && progress <= maxProgress && !progressFinished) {
            // For example, progress 0.5 on a 200px-wide view gives a fill 100px wide, drawn from
            // the left edge.
            val progressWidth = (progress / maxProgress * measuredWidth).toInt()
            progressDrawable!!.setBounds(0, 0, progressWidth, measuredHeight)
            progressDrawable!!.draw(canvas)
            // At the maximum the progress drawable becomes the background, and progressFinished
            // stops further fills until showFreeState clears it.
            if (progress == maxProgress) {
                setBackgroundCompat(progressDrawable!!)
                progressFinished = true
            }
        }
        // The superclass draws after the fill, so the text sits on top of it.
        super.onDraw(canvas)
    }

    fun setState(newState: Int) {
        state = newState
        // State 4 shows the apply action; the other known states reset to the download action.
        when (state) {
            0, 1, 2,
            3, 5 -> showFreeState()
            4 -> showApplyState()
        }
    }

    private fun showFreeState() {
        // Padding is zeroed first, so setBackgroundCompat saves and restores zero.
        setPadding(0, 0, 0, 0)
        setBackgroundCompat(normalBackground!!)
        setText(R.string.store_free)
        setTextColor(getColorCompat(AppContextHolder.getContext().resources,R.color.white,context))
        // Resetting progress and the finished flag lets a later download draw its fill from empty
        // again.
        progress = 0.toFloat()
        progressFinished = false
        invalidate()
        tag = ItemCallBackAction.ActionDownload
    }

    private fun showApplyState() {
        setPadding(0, 0, 0, 0)
        setBackgroundCompat(normalBackground!!)
        setText(R.string.store_apply)
        tag = ItemCallBackAction.ActionApply
    }
}
