/*
 * Places a square color swatch and a single-line label side by side, sizing the swatch from the
 * label's text height. layoutBullet sets that size during init and again whenever setTextSize
 * changes the font, and subclasses override it to adjust spacing. Both the swatch and the whole
 * item report custom baselines, so a baseline-aligned parent lines items up by their text.
 */
package com.bridezo.pcapandroid.core.ui.chart

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.drawables.RectDrawable
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils

// Displays the color bullet and label text for a single chart legend item
@SuppressLint("ViewConstructor")
open class AnnotatedChartLegendItemView(context: Context, color: Int, value: String) : LinearLayout(context) {
    /**
     * Reports its own height as its baseline. In the item's baseline-aligned row, this puts the
     * swatch's bottom edge on the label's text baseline.
     */
    class BulletView(context: Context) : View(context) {
        var bulletSize = 0
        override fun getBaseline(): Int {
            return bulletSize
        }
    }

    val labelText = DefaultTextView(context).apply {
        setPadding(context.resources.getDimensionPixelSize(R.dimen.gutter) / 2, 0, 0, 0)
        TextViewUtils.applyListItemSubtitleAttributes(this)
        TextViewUtils.applyDefaultTextColor(this)
        setSingleLine()
        // Long labels are cut in the middle, so both the start and the end stay visible.
        ellipsize = TextUtils.TruncateAt.MIDDLE
        text = value
        id = View.generateViewId()
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    val bulletView: BulletView = BulletView(context).apply {
        background = RectDrawable(0F, color, 0, 0F)
        id = View.generateViewId()
    }

    /**
     * layoutBullet runs here because it needs both labelText and bulletView, which are initialized
     * above this block. An override in a subclass also runs here, during construction.
     */
    init {
        layoutBullet()
        addView(bulletView)
        addView(this.labelText)
        gravity = Gravity.END
    }

    open fun layoutBullet() {
        // "Wg" has both a capital and a descender, so the swatch side spans roughly the full glyph
        // height at the current font size.
        val bulletSize = StringUtils.getBounds("Wg", labelText.typeface, labelText.textSize).height()
        bulletView.bulletSize = bulletSize
        bulletView.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            width = bulletSize
            height = bulletSize
        }
    }

    fun setTextSize(textSize: Float) {
        labelText.textSize = textSize
        // The swatch is resized after the font change so it keeps matching the new text height.
        layoutBullet()
    }

    fun setLabelText(value: String): Unit {
        this.labelText.text = value
    }

    fun setLegendColor(color: Int): Unit {
        bulletView.background = RectDrawable(0F, color, 0, 0F)
    }

    /**
     * Reports the label's baseline, so parents align this item with other text by its label rather
     * than by the swatch.
     */
    override fun getBaseline(): Int {
        return labelText.baseline
    }
}
