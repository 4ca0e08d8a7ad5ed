/*
 * Overlays a centred PCProgressBar that starts hidden and not animating; displayLoader shows or
 * hides the overlay and starts or stops the bar's animation together.
 */
package com.bridezo.pcapandroid.core.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

@SuppressLint("ViewConstructor")
class PCLoaderView(context: Context, small: Boolean = false) : FrameLayout(context) {
    val progressBar: PCProgressBar

    init {
        progressBar = PCProgressBar(context)
        // Sizes are raw pixels: 100 by 100 when small, otherwise 150 by 150.
        progressBar.layoutParams = if (small) {
                                        LayoutParams(100, 100, Gravity.CENTER)
                                    } else {
                                        LayoutParams(150, 150, Gravity.CENTER)
                                    }
        progressBar.animate(false)
        addView(progressBar)

        // Because it is clickable, the visible overlay takes taps so they do not reach the views
        // beneath it.
        isClickable = true
        visibility = View.GONE
    }

    fun displayLoader(shouldDisplay: Boolean) {
        visibility = if (shouldDisplay) {
                View.VISIBLE
            } else {
                View.GONE
            }
        progressBar.animate(shouldDisplay)
    }
}
