/*
 * Draws a 24 dp coin icon over a vector background drawable, with a light diagonal band sweeping
 * across a circle and six stars fading in and out around it. onMeasure fixes the size and builds a
 * circular alpha mask, a rotated stripe bitmap and the star positions. onDraw combines the stripe
 * with the circle using SRC_IN inside an offscreen layer, then paints the stars on top. The scan
 * animator moves the stripe and triggers every redraw, while six alpha animators only update star
 * opacities that the next frame reads. Animators run only while the view is attached and VISIBLE,
 * switched by the attach, detach and visibility callbacks.
 */
package com.qihoo.mm.camera.kt.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v7.widget.VectorEnabledTintResources
import android.util.AttributeSet
import android.view.View

import com.qihoo.mm.camera.R

class LuckyAniView

@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    // True before the first attach and after each detach; applyVisibility checks it so that no
    // animator starts while the view is off-window.
    var hasDetached = true
    lateinit var drawable: Drawable

    lateinit var starDrawable1: BitmapDrawable
    lateinit var starDrawable2: BitmapDrawable
    lateinit var starDrawable3: BitmapDrawable
    lateinit var starDrawable4: BitmapDrawable
    lateinit var starDrawable5: BitmapDrawable
    lateinit var starDrawable6: BitmapDrawable
    var radius: Float = 0f
    var circleBitmap: Bitmap? = null
    var rectBitmap: Bitmap? = null
    // Used as both the x and the y offset in onDraw, so the stripe moves along the diagonal; the
    // scan animator sets it relative to radius.
    var animatorXY: Float = 0f

    // Star opacities from 0 to 255, written by the alpha animators; those listeners never call
    // invalidate, so new values show only when the scan animator's redraw runs.
    var alpha1 = 0
    var alpha2 = 0
    var alpha3 = 0
    var alpha4 = 0
    var alpha5 = 0
    var alpha6 = 0

    var starWidth: Int = 0
    var starHeight: Int = 0
    var pointF: PointF = PointF()
    var paint: Paint = Paint()
    val srcInXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    val rect = Rect()
    var bitmapPaint: Paint = Paint()

    // Three keyframes split each 2500 ms cycle: the value goes from 0 to 1 in the first half and
    // from 1 to 2.5 in the second. The listener moves the stripe only while the value is below 1,
    // so the second half holds it still as a pause between sweeps.
    val scanAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f, 2.5f)
    val alphaAnimator1: ValueAnimator = ValueAnimator.ofInt(0, 255)
    val alphaAnimator2: ValueAnimator = ValueAnimator.ofInt(0, 255)
    val alphaAnimator3: ValueAnimator = ValueAnimator.ofInt(0, 255)
    val alphaAnimator4: ValueAnimator = ValueAnimator.ofInt(0, 255)
    val alphaAnimator5: ValueAnimator = ValueAnimator.ofInt(0, 255)
    val alphaAnimator6: ValueAnimator = ValueAnimator.ofInt(0, 255)

    var pointF1: PointF = PointF()
    var pointF2: PointF = PointF()
    var pointF3: PointF = PointF()
    var pointF4: PointF = PointF()
    var pointF5: PointF = PointF()
    var pointF6: PointF = PointF()

    init {
        init()
    }

    private fun init() {
        val vectorResources = VectorEnabledTintResources(context, resources)
        drawable = vectorResources.getDrawable(R.drawable.ic_free_coins_24dp)
        val starBitmap = BitmapFactory.decodeResource(vectorResources, R.mipmap.star)
        starWidth = starBitmap.width
        starHeight = starBitmap.height
        starDrawable1 = BitmapDrawable(vectorResources, starBitmap)
        starDrawable2 = BitmapDrawable(vectorResources, starBitmap)
        starDrawable3 = BitmapDrawable(vectorResources, starBitmap)
        starDrawable4 = BitmapDrawable(vectorResources, starBitmap)
        starDrawable5 = BitmapDrawable(vectorResources, starBitmap)
        starDrawable6 = BitmapDrawable(vectorResources, starBitmap)
        // Stars 2, 4 and 5 get half-size bounds from the same bitmap. Every star's bounds start at
        // the origin because drawStar translates the canvas to each star's point.
        starDrawable1.setBounds(0, 0, starWidth, starHeight)
        starDrawable2.setBounds(0, 0, starWidth / 2, starHeight / 2)
        starDrawable3.setBounds(0, 0, starWidth, starHeight)
        starDrawable4.setBounds(0, 0, starWidth / 2, starHeight / 2)
        starDrawable5.setBounds(0, 0, starWidth / 2, starHeight / 2)
        starDrawable6.setBounds(0, 0, starWidth, starHeight)
        // The coin drawable fills the background, beneath everything onDraw paints.
        background = drawable

        scanAnimator.duration = 2500
        scanAnimator.repeatCount = ValueAnimator.INFINITE
        scanAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            if (value < 1) {
                // With density 2 the radius is 15. A value of 0 gives 1.8 × 0.55 × 15 = 14.85 px,
                // and a value near 1 gives 1.8 × −0.45 × 15 = −12.15 px, so the stripe travels
                // from lower right to upper left across the circle.
                animatorXY = 1.8f * (0.55f - value) * radius
            }
            // This invalidate is the only redraw trigger for the whole animation, star fades
            // included.
            invalidate()
        }
        alphaAnimator1.duration = 1800
        alphaAnimator1.repeatCount = ValueAnimator.INFINITE
        alphaAnimator1.repeatMode = ValueAnimator.REVERSE
        alphaAnimator1.addUpdateListener {
            alpha1 = it.animatedValue as Int
        }
        alphaAnimator2.duration = 1500
        alphaAnimator2.repeatCount = ValueAnimator.INFINITE
        alphaAnimator2.repeatMode = ValueAnimator.REVERSE
        alphaAnimator2.addUpdateListener {
            alpha2 = it.animatedValue as Int
        }
        alphaAnimator3.duration = 1200
        alphaAnimator3.repeatCount = ValueAnimator.INFINITE
        alphaAnimator3.repeatMode = ValueAnimator.REVERSE
        alphaAnimator3.addUpdateListener {
            alpha3 = it.animatedValue as Int
        }
        alphaAnimator4.duration = 1600
        alphaAnimator4.repeatCount = ValueAnimator.INFINITE
        alphaAnimator4.repeatMode = ValueAnimator.REVERSE
        alphaAnimator4.addUpdateListener {
            alpha4 = it.animatedValue as Int
        }
        alphaAnimator5.duration = 1400
        alphaAnimator5.repeatCount = ValueAnimator.INFINITE
        alphaAnimator5.repeatMode = ValueAnimator.REVERSE
        alphaAnimator5.addUpdateListener {
            alpha5 = it.animatedValue as Int
        }
        alphaAnimator6.duration = 2000
        alphaAnimator6.repeatCount = ValueAnimator.INFINITE
        alphaAnimator6.repeatMode = ValueAnimator.REVERSE
        alphaAnimator6.addUpdateListener {
            alpha6 = it.animatedValue as Int
        }
        // Start delays apply only to the first start after each startAnimators, so the stars light
        // up one after another; their different durations then keep them out of step.
        alphaAnimator1.startDelay = 0
        alphaAnimator2.startDelay = 1000
        alphaAnimator3.startDelay = 1500
        alphaAnimator4.startDelay = 2000
        alphaAnimator5.startDelay = 2500
        alphaAnimator6.startDelay = 3000
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // may be called from the View constructor, before the animators exist
        if (scanAnimator != null && changedView == this) {
            applyVisibility(visibility)
        }
    }

    private fun applyVisibility(visibility: Int) {
        //如果还没有 AttachWindow，那么直接取消当前运行中的 Animator
        if (hasDetached) {
            cancelRunningAnimators()
        } else {
            // Any other visibility value leaves the animators unchanged.
            when (visibility) {
                VISIBLE -> startAnimators()
                INVISIBLE -> stopAnimators()
                GONE -> stopAnimators()
                else -> {
                }
            }
        }
    }

    // The specs do not affect the size, so the view is always 24 dp square. Center and radius are
    // dp scaled by density; with density 2 the circle sits at (31, 31) with radius 15 inside a 48
    // px square.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = Math.round(24 * resources.displayMetrics.density)
        val centerX = 15.5f * resources.displayMetrics.density
        val centerY = 15.5f * resources.displayMetrics.density
        radius = 7.5f * resources.displayMetrics.density
        setMeasuredDimension(size, size)
        pointF.set(centerX, centerY)

        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        // The bitmaps used with !! in onDraw are created here on the first pass, and again on
        // later passes when the width spec is non-zero.
        if (circleBitmap == null || View.MeasureSpec.getSize(widthMeasureSpec) != 0) {
            // ALPHA_8 stores only coverage, which is all the SRC_IN mask in onDraw uses.
            circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8)
            val circleCanvas = Canvas(circleBitmap!!)
            bitmapPaint.setColor(Color.BLACK)
            circleCanvas.drawCircle(pointF.x, pointF.y, radius, bitmapPaint)
            // tan(67.5°) ≈ 2.414, plus 1.5, times radius: with radius 15 this gives 58 px, larger
            // than the circle, so the translated stripe still spans it.
            val rectSize = ((Math.tan(Math.toRadians(45 + 22.5)) + 1.5f) * radius).toInt()
            rectBitmap = Bitmap.createBitmap(rectSize, rectSize, Bitmap.Config.ARGB_8888)
            rectBitmap?.run {
                val lineWidth = 4f * resources.displayMetrics.density
                val rectCanvas = Canvas(this)
                rect.left = 0
                rect.right = width
                // A horizontal band lineWidth high is centered vertically, then rotated −45°
                // around the bitmap center to lie diagonally. With width 58 and lineWidth 8, the
                // band runs from top 25 to bottom 33.
                rect.top = ((width - lineWidth) / 2).toInt()
                rect.bottom = rect.top + lineWidth.toInt()
                bitmapPaint.setColor(Color.parseColor("#aaffffff"))
                rectCanvas.save()
                rectCanvas.rotate((-45).toFloat(), width / 2f, height / 2f)
                rectCanvas.drawRect(rect, bitmapPaint)
                rectCanvas.restore()
            }
            // Star offsets combine star size with small dp margins. Star 1 is placed from the
            // right edge and the other stars from the left.
            pointF1.x = (size - starWidth * 1.2f)
            pointF1.y = starHeight * 0f + resources.displayMetrics.density * 2
            pointF2.x = starWidth * 0.3f
            pointF2.y = starHeight * 0.2f + resources.displayMetrics.density * 4
            pointF3.x = starWidth * 0.6f
            pointF3.y = starHeight * 0.4f + resources.displayMetrics.density * 2
            pointF4.x = starWidth * 1.4f
            pointF4.y = starHeight * 0.7f + resources.displayMetrics.density * 5
            pointF5.x = starWidth * 0.5f
            pointF5.y = starHeight * 1.4f + resources.displayMetrics.density * 3
            pointF6.x = starWidth * 1.2f
            pointF6.y = starHeight * 1.2f + resources.displayMetrics.density * 4
        }
    }

    @SuppressLint("WrongConstant")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The offscreen layer confines SRC_IN to the circle mask drawn in this layer, so the
        // background already on the canvas does not count as destination.
        val layerId = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        paint.color = Color.BLACK
        paint.xfermode = null
        // Drawn with no xfermode, this sets the layer's destination coverage to the circle.
        canvas.drawBitmap(circleBitmap!!, 0f, 0f, paint)
        paint.xfermode = srcInXfermode
        paint.color = Color.WHITE
        canvas.save()
        canvas.translate(animatorXY, animatorXY)
        // SRC_IN keeps stripe pixels only where the circle is, so the band appears clipped to the
        // round shape.
        canvas.drawBitmap(rectBitmap!!, 0f, 0f, paint)
        canvas.restore()
        // The stars are drawn after the layer is merged, so they are not clipped to the circle.
        canvas.restoreToCount(layerId)
        drawStar(canvas, starDrawable1, pointF1, alpha1)
        drawStar(canvas, starDrawable2, pointF2, alpha2)
        drawStar(canvas, starDrawable3, pointF3, alpha3)
        drawStar(canvas, starDrawable4, pointF4, alpha4)
        drawStar(canvas, starDrawable5, pointF5, alpha5)
        drawStar(canvas, starDrawable6, pointF6, alpha6)
    }

    // Translating the canvas moves the drawable, whose bounds sit at the origin, to pointF. Save
    // and restore undo the move before the next star.
    private fun drawStar(canvas: Canvas, drawable: Drawable, pointF: PointF, alpha: Int) {
        canvas.save()
        canvas.translate(pointF.x, pointF.y)
        drawable.alpha = alpha
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        hasDetached = false
        // Reads the current visibility, so a view that is already VISIBLE starts animating as soon
        // as it is attached.
        applyVisibility(visibility)
    }

    // Cancels only animators that report running. applyVisibility uses this while detached, and
    // startAnimators uses it before restarting.
    fun cancelRunningAnimators() {
        if (scanAnimator.isRunning) scanAnimator.cancel()
        if (alphaAnimator1.isRunning) alphaAnimator1.cancel()
        if (alphaAnimator2.isRunning) alphaAnimator2.cancel()
        if (alphaAnimator3.isRunning) alphaAnimator3.cancel()
        if (alphaAnimator4.isRunning) alphaAnimator4.cancel()
        if (alphaAnimator5.isRunning) alphaAnimator5.cancel()
        if (alphaAnimator6.isRunning) alphaAnimator6.cancel()
    }

    fun startAnimators() {
        // Cancelling first means a repeated call restarts every animator from its first frame,
        // with its start delay.
        cancelRunningAnimators()
        scanAnimator.start()
        alphaAnimator1.start()
        alphaAnimator2.start()
        alphaAnimator3.start()
        alphaAnimator4.start()
        alphaAnimator5.start()
        alphaAnimator6.start()
    }

    fun stopAnimators() {
        scanAnimator.cancel()
        alphaAnimator1.cancel()
        alphaAnimator2.cancel()
        alphaAnimator3.cancel()
        alphaAnimator4.cancel()
        alphaAnimator5.cancel()
        alphaAnimator6.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hasDetached = true
        // Cancels every animator on detach whatever the visibility, so no listener keeps
        // invalidating a detached view.
        stopAnimators()
    }

    fun stopIfRunning() {
        cancelRunningAnimators()
    }

    // Applies the same attach and visibility rules as the callbacks, for callers that need them
    // without a visibility change.
    fun refreshVisibility() {
        applyVisibility(visibility)
    }

    companion object
}
