/*
 * Builds the summary area of a context prompt as a vertical list of check-marked rows, one per
 * newline-separated line of the summary. It uses the same padding and margin scheme as the
 * bulleted variant, but builds each row with the text-only PCBulletTextView constructor and passes
 * no drawable.
 */
package com.bridezo.pcapandroid.core.ui.contextprompt

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bridezo.pcapandroid.contextprompt.ContextPrompt
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.ui.widget.PCBulletTextView
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.util.DeviceUtils

class CheckMarkContextPromptView(context: Context, contextPrompt: ContextPrompt, buttonListener: View.OnClickListener) : ContextPromptView(context, contextPrompt, buttonListener) {
    override fun createSummaryView() {
        val layout = LinearLayout(context)
        layout.setId(R.id.message_view_summary_view)
        // Side padding comes from the inherited screen margin, and bottom padding is added only on
        // tablets.
        layout.setPadding(
                horizontalScreenMargin,
                0,
                horizontalScreenMargin,
                if (DeviceUtils.isTablet(layout.context)) verticalPadding else 0
        )
        layout.setOrientation(LinearLayout.VERTICAL)
        // Set before the loop, which adds rows through this field.
        summaryView = layout

        // One check-marked row per line of the summary; the last one gets no bottom margin
        val lines = mContextPrompt.summary.split("\n")
        lines.forEachIndexed { index, s ->
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.bottomMargin = ViewUtils.verticalGroupingInnerPadding(context)
            val bulletedText = PCBulletTextView(context, s)
            // With three lines, only the third row has its bottom margin reset to 0.
            if (index == lines.size - 1) {
                layoutParams.bottomMargin = 0
            }
            bulletedText.layoutParams = layoutParams
            // Every row gets its own generated id.
            bulletedText.id = ViewUtils.generateViewId()
            (summaryView as LinearLayout).addView(bulletedText)
        }
    }
}
