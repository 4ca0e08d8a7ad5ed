/*
 * Shows a ContextPrompt in a full-screen translucent dialog with a tinted backdrop. The prompt
 * view is pinned to the bottom under an empty, flexible area and slides up once it is laid out.
 * The prompt arrives serialized in the arguments, keyed by ContextPrompt's simple class name. The
 * view class is chosen by reflection from the prompt's viewClass. Button clicks go to the delegate
 * as a parsed action index. On tablets the prompt width is a fraction of the screen width,
 * recomputed on configuration changes.
 */
package com.bridezo.pcapandroid.core.ui.contextprompt

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.animation.ObjectAnimator
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.app.AppCompatDialogFragment

import com.bridezo.pcapandroid.contextprompt.ContextPrompt
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.util.DeviceUtils

class ContextPromptDialogFragment : AppCompatDialogFragment() {
    /**
     * Set in createContextPromptView; applyTabletConfiguration needs it initialized before it
     * runs.
     */
    private lateinit var mContextPromptView: View
    private var mTapOutsideDismiss: Boolean = false
    /**
     * Only set when arguments are present, and createRootView reads it, so the arguments must
     * carry the prompt.
     */
    private lateinit var mContextPrompt: ContextPrompt
    private lateinit var mContext: Context
    /**
     * While null, button clicks are ignored.
     */
    private var mDelegate: TimeoutToolbarActivity.ContextPromptDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the fragment to be attached to an activity, otherwise this throws.
        mContext = activity!!
        arguments?.let {
            val prompt = it.getSerializable(ContextPrompt::class.java.simpleName)
            mContextPrompt = (prompt as ContextPrompt)
        }
        // Back presses and the dialog's own outside-touch handling cannot dismiss it; the backdrop
        // click handler is the only dismissal path here.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createRootView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AppCompatDialog(mContext, android.R.style.Theme_Translucent_NoTitleBar)
        // Light mode dims with black at 25% alpha and dark mode with white, applied through the
        // window's decor background.
        val dimColor =
            if (PCColors.isLightMode()) PCColors.colorWithAlpha(
                Color.BLACK,
                BACKGROUND_OPACITY
            )
            else PCColors.colorWithAlpha(
                Color.WHITE,
                BACKGROUND_OPACITY
            )
        dialog.window?.decorView?.setBackgroundColor(dimColor)
        // statusBarColor needs API 21; the flag plus a transparent color lets the dim show behind
        // the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            dialog.window?.statusBarColor = Color.TRANSPARENT
        }
        return dialog
    }

    private fun createRootView(): View {
        val rootView = LinearLayout(mContext)
        rootView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rootView.orientation = LinearLayout.VERTICAL
        rootView.gravity = Gravity.CENTER_HORIZONTAL

        val transparentContainer = FrameLayout(mContext)
        // Zero height with weight 1 takes all leftover vertical space, which pushes the prompt
        // view to the bottom.
        transparentContainer.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
        transparentContainer.setOnClickListener {
            if (mTapOutsideDismiss) {
                // Dismisses only when mTapOutsideDismiss is true; otherwise the tap is consumed
                // and nothing happens.
                dismiss()
            }
        }

        rootView.addView(transparentContainer)

        // createContextPromptView already assigns the field; this stores the same returned view
        // again.
        mContextPromptView = createContextPromptView(mContextPrompt)
        rootView.addView(mContextPromptView)

        return rootView
    }

    private fun createContextPromptView(contextPrompt: ContextPrompt): View {
        mContextPromptView = getContextPromptView(contextPrompt)

        // On tablets the width comes from the screen fraction; on phones the view spans the full
        // width.
        if (DeviceUtils.isTablet(mContext)) {
            val config = resources.configuration
            applyTabletConfiguration(config)
        } else {
            mContextPromptView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        val contextPromptViewBackground = getContextPromptBackground()
        mContextPromptView.background = contextPromptViewBackground

        setContextPromptEnterAnimation(mContextPromptView)

        return mContextPromptView
    }

    private fun getContextPromptView(contextPrompt: ContextPrompt): View {
        val viewClass = contextPrompt.viewClass

        val onClickListener = View.OnClickListener {
            if (mDelegate != null) {
                // Button tags end with the index of the selected action
                val button = it.tag.toString().substringAfter("ContextPromptButton")
                if (!TextUtils.isEmpty(button) && button.toIntOrNull() != null) {
                    mDelegate?.contextPromptSelectedAction(this, contextPrompt, button.toInt())
                }
            }
        }
        return if (!TextUtils.isEmpty(viewClass)) {
            // viewClass names a ContextPromptView subclass in this package
            val constructor = Class.forName(
                ContextPromptDialogFragment::class.java.`package`!!.name + "." + viewClass
            ).getDeclaredConstructor(
                Context::class.java,
                ContextPrompt::class.java,
                View.OnClickListener::class.java
            )
            constructor.newInstance(mContext, contextPrompt, onClickListener) as ContextPromptView
        } else {
            // A null or empty viewClass falls back to the base ContextPromptView.
            ContextPromptView(mContext, contextPrompt, onClickListener)
        }
    }

    private fun getContextPromptBackground(): ShapeDrawable {
        // The radii come as x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top corners are rounded (30 px).
        val radii = floatArrayOf(
            CORNER_RADIUS,
            CORNER_RADIUS,
            CORNER_RADIUS,
            CORNER_RADIUS,
            0f,
            0f,
            0f,
            0f
        )
        val rectangle = RoundRectShape(radii, null, null)
        val contextPromptBackground = ShapeDrawable(rectangle)
        contextPromptBackground.paint.color = PCColors.defaultBackgroundColor()
        contextPromptBackground.paint.style = Paint.Style.FILL
        return contextPromptBackground
    }

    private fun setContextPromptEnterAnimation(target: View) {
        // Height is unknown until the first layout, so the animation waits for it. The listener
        // removes itself so the slide runs only once.
        target.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                target.removeOnLayoutChangeListener(this)

                // Starts shifted down by its own height and ends at its current offset; at 600 px
                // tall, it goes from 600 to 0 over 200 ms.
                val start = target.height.toFloat()
                val end = target.translationY
                val animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, start, end)
                animator.duration = SLIDE_IN_ANIMATION_DURATION
                animator.start()
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Recomputes the tablet width before the superclass handles the change.
        applyTabletConfiguration(newConfig)
        super.onConfigurationChanged(newConfig)
    }

    fun applyTabletConfiguration(config: Configuration) {
        if (DeviceUtils.isTablet(mContext)) {
            // In landscape a 1200 px screen gives 1020 px (0.85); in portrait it gives 1140 px
            // (0.95).
            val screenWidth = resources.displayMetrics.widthPixels
            val promptViewWidth = if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                (screenWidth * BANNER_SCALE_TABLET_LANDSCAPE).toInt()
            else
                (screenWidth * BANNER_SCALE_TABLET_PORTRAIT).toInt()

            mContextPromptView.layoutParams = LinearLayout.LayoutParams(
                promptViewWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Should be set before the user taps a button, since clicks with no delegate are dropped.
     */
    fun setDelegate(delegate: TimeoutToolbarActivity.ContextPromptDelegate?) {
        this.mDelegate = delegate
    }

    companion object {
        /**
         * Values are used directly as pixels, as the alpha fraction and as milliseconds.
         */
        const val CORNER_RADIUS: Float = 30f
        const val BACKGROUND_OPACITY: Float = 0.25f
        const val SLIDE_IN_ANIMATION_DURATION: Long = 200
        const val BANNER_SCALE_TABLET_LANDSCAPE = 0.85f
        const val BANNER_SCALE_TABLET_PORTRAIT = 0.95f
    }
}
