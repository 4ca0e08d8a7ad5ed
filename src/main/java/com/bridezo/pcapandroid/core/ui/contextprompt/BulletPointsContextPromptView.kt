/*
 * Builds the summary area of a context prompt as a vertical list of bulleted rows, one row per
 * newline-separated line of the prompt's summary text. It overrides createSummaryView and stores
 * the finished layout in the inherited summaryView field. Every row gets the same small oval
 * bullet, tinted with the default text color.
 */
package com.bridezo.pcapandroid.core.ui.contextprompt

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bridezo.pcapandroid.contextprompt.ContextPrompt
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.ui.widget.PCBulletTextView
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.util.DeviceUtils
import com.bridezo.pcapandroid.util.DrawableUtils
import com.bridezo.pcapandroid.util.UIUtils

class BulletPointsContextPromptView(context: Context, contextPrompt: ContextPrompt, buttonListener: View.OnClickListener) : ContextPromptView(context, contextPrompt, buttonListener) {
    override fun createSummaryView() {
        // The same drawable instance is handed to every PCBulletTextView created in the loop
        // below.
        val circle = ShapeDrawable(OvalShape())
        // The 4 dp value sets both intrinsic width and height, so the oval is a circle 4 dp
        // across.
        val bulletRadius = UIUtils.dpToPixel(context, 4)
        circle.intrinsicWidth = bulletRadius
        circle.intrinsicHeight = bulletRadius
        DrawableUtils.setDrawableColor(circle, PCColors.defaultTextColor())

        val bulletedTextParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // This one params object, with its 8 dp top margin, is passed to every row's constructor.
        bulletedTextParams.topMargin = UIUtils.dpToPixel(context, 8)

        val layout = LinearLayout(context)
        layout.setId(R.id.message_view_summary_view)
        layout.setPadding(
                horizontalScreenMargin,
                0,
                horizontalScreenMargin,
                if (DeviceUtils.isTablet(layout.context)) verticalPadding else 0
        )
        layout.setOrientation(LinearLayout.VERTICAL)
        // Assigned before the loop because each row is added through summaryView.
        summaryView = layout

        // One bullet per line of the summary; the last one gets no bottom margin
        val lines = mContextPrompt.summary.split("\n")
        lines.forEachIndexed { index, s ->
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.bottomMargin = ViewUtils.verticalGroupingInnerPadding(context)
            val bulletedText = PCBulletTextView(context, circle, bulletedTextParams, s)
            // For "a\nb\nc", rows 0 and 1 keep the grouping padding as bottom margin and row 2
            // gets 0.
            if (index == lines.size - 1) {
                layoutParams.bottomMargin = 0
            }
            bulletedText.layoutParams = layoutParams
            // Each row gets a freshly generated id.
            bulletedText.id = ViewUtils.generateViewId()
            (summaryView as LinearLayout).addView(bulletedText)
        }
    }
}
