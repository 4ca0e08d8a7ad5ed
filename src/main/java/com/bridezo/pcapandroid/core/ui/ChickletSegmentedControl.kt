package com.bridezo.pcapandroid.core.ui

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.View

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.drawables.RectDrawable
import com.bridezo.pcapandroid.core.ui.widget.PCSegmentControl
import com.bridezo.pcapandroid.core.ui.widget.VerticalImageSpan
import com.bridezo.pcapandroid.core.util.StringUtils

/**
 * A segmented control which displays small squares ("chicklets") before each of the items.
 */
class ChickletSegmentedControl(context: Context) : PCSegmentControl(context) {

    private var chickletColors = emptyList<Int>()

    /**
     * @param tabTitles The strings to use for each item in the control.
     * @param chickletColors The color of the chicklet before each item in the control.
     */
    fun setupSegmentControl(tabTitles: List<String>, chickletColors: List<Int>) {
        // Stored before the tabs are built because createTab reads chickletColors by index. It
        // must have at least as many entries as tabTitles, or createTab throws an out-of-bounds
        // error.
        this.chickletColors = chickletColors
        super.setupSegmentControl(tabTitles)
    }

    override fun createTab(index: Int, title: String?): View {
        val titleView = super.createTab(index, title) as DefaultTextView
        // The height of "Wg" covers both ascender and descender, so the square matches the full
        // line height of the title font.
        val chickletSize = StringUtils.getBounds("Wg", titleView.typeface, titleView.textSize).height()

        val chickletDrawable = RectDrawable(0f, chickletColors[index], 0, 0f)
        chickletDrawable.setBounds(0, 0, chickletSize, chickletSize)

        // The leading "*" is only a placeholder character. The span over index 0 to 1 draws the
        // chicklet in its place, and the space keeps a gap before the title.
        val chickletTitle = SpannableString("* ${titleView.text}")
        chickletTitle.setSpan(VerticalImageSpan(chickletDrawable), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        titleView.text = chickletTitle

        return titleView
    }
}
