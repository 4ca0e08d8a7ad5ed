package com.bridezo.pcapandroid.core.ui.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.util.ApplicationUtils
import com.bridezo.pcapandroid.util.DrawableUtils
import com.bridezo.pcapandroid.util.UIUtils

/**
 * Used to display a view that represents an 'active' state
 */
class AnimatedDotIndicatorView(context: Context) : FrameLayout(context) {

    companion object {
        /**
         * Lazy because it needs the application context. Its value is twice the gutter dimension.
         */
        val DEFAULT_SIZE: Int by lazy {
            UIUtils.getDimension(ApplicationUtils.getApplicationContext(), R.dimen.gutter) * 2
        }
    }

    /**
     * The color of the view
     */
    var color: Int = 0
        private set

    /**
     * A value to tell if the view is currently animating
     */
    private var isAnimating = false;

    /**
     * The size of the inner dot in the view
     */
    private var dotSize: Int = DEFAULT_SIZE / 2

    /**
     * The duration of each element of the overall animation
     */
    private var animationDuration = 1000L

    /**
     * The view that performs the actual animating
     */
    private lateinit var animatedDotView: View

    /**
     * The view that stays stationary
     */
    private lateinit var dotView: View

    /**
     * The set that actually runs the animation
     */
    private lateinit var mAnimatorSet: AnimatorSet


    init {
        id = ViewUtils.generateViewId()

// Configure the animated dot (which is just a circle)
        animatedDotView = View(context).apply {
            // Starts at DEFAULT_SIZE / 2. onMeasure resizes it to half the measured size.
            layoutParams = LayoutParams(dotSize, dotSize).apply {
                gravity = Gravity.CENTER
            }
        }
        // The animated dot is added first so the stationary dot draws on top of it.
        addView(animatedDotView)

// Configure the secondary dot (which is just a circle)
        dotView = View(context).apply {
            layoutParams = LayoutParams(dotSize, dotSize).apply {
                gravity = Gravity.CENTER
            }
        }
        addView(dotView)

// Define the main animation
        mAnimatorSet = AnimatorSet().apply {
            // Grow-and-fade phase, then shrink-back phase. At 1000 ms each, one cycle lasts 2 s.
            play(createAnimatorSet(scaleUp = true)).before(createAnimatorSet(scaleUp = false))
        }
    }

    /**
     * Update the colors of the 'dots'
     */
    fun updateColor(color: Int) {
        // color starts at 0, so a first call with 0 sets no background.
        if (this.color != color) {
            this.color = color

// update fill colors

            animatedDotView.background = ShapeDrawable(OvalShape()).apply {
                // 80% opacity, so the pulsing dot is lighter than the opaque stationary dot.
                DrawableUtils.setDrawableColor(this, PCColors.colorWithAlpha(this@AnimatedDotIndicatorView.color, 0.8F))
            }

            dotView.background = ShapeDrawable(OvalShape()).apply {
                DrawableUtils.setDrawableColor(this, this@AnimatedDotIndicatorView.color)
            }
        }

    }

    /**
     * This method creates one half of the main animation by running
     * the scale and alpha animations of the animated dot simultaneously
     */
    private fun createAnimatorSet(scaleUp: Boolean): AnimatorSet {
        val animatorList = ArrayList<Animator>()

        // At 2x scale the animated dot, half the view's size, spans the whole view. At the same
        // time its alpha goes to 0.3, then back to 0.8 while shrinking.
        ObjectAnimator.ofFloat(animatedDotView, View.SCALE_X, if (scaleUp) 2f else 1f).apply {
            duration = animationDuration
            animatorList.add(this)
        }
        ObjectAnimator.ofFloat(animatedDotView, View.SCALE_Y, if (scaleUp) 2f else 1f).apply {
            duration = animationDuration
            animatorList.add(this)
        }

        ObjectAnimator.ofFloat(animatedDotView, View.ALPHA, if (scaleUp) 0.3f else 0.8f).apply {
            duration = animationDuration
            animatorList.add(this)
        }

        // An interpolator set on the AnimatorSet applies to all of its child animators.
        return AnimatorSet().apply {
            interpolator = AccelerateDecelerateInterpolator()
            playTogether(animatorList)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
// Calculate the squared measured size
        val measureSize = Math.min(getMeasuredSize(widthMeasureSpec),
                getMeasuredSize(heightMeasureSpec))

// Resize the dots to half the measured size when it differs from the current dot size
        if (dotSize != measureSize / 2) {
            dotSize = measureSize / 2
            animatedDotView.layoutParams.width = dotSize
            animatedDotView.layoutParams.height = dotSize
            dotView.layoutParams.width = dotSize
            dotView.layoutParams.height = dotSize
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measureSize, measureSize)
    }

    /**
     * Method which retrieves the measured size of a dimension. The measured size is
     * where we constrain any input size to our guidelines.
     *
     * @param measureSpec The measure spec, or one of the dimensions of a [View.MeasureSpec]
     * @return The size of the dimension that we've forced our view to be within certain specifications.
     */
    private fun getMeasuredSize(measureSpec: Int): Int {
        val specSize = View.MeasureSpec.getSize(measureSpec)
        return when (View.MeasureSpec.getMode(measureSpec)) {
            View.MeasureSpec.EXACTLY -> specSize
            // AT_MOST is capped at DEFAULT_SIZE. UNSPECIFIED always gets DEFAULT_SIZE.
            View.MeasureSpec.AT_MOST -> Math.min(DEFAULT_SIZE, specSize)
            else -> DEFAULT_SIZE
        }
    }

    fun startAnimation() {
        // The guard keeps repeated calls from adding another looping listener.
        if (!isAnimating) {
            mAnimatorSet.start()
            mAnimatorSet.addListener(object : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator) {}

                // Restarting on end loops the animation indefinitely.
                override fun onAnimationEnd(animation: Animator) {
                    mAnimatorSet.start()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            isAnimating = true
        }
    }

    fun stopAnimation() {
        if (isAnimating) {
            // Listeners must be removed before end(), because end() fires onAnimationEnd, which
            // would restart the loop.
            mAnimatorSet.removeAllListeners()
            mAnimatorSet.end()
            isAnimating = false
        }
    }
}
