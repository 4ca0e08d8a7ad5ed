package com.bridezo.pcapandroid.core.ui.widget

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.ui.banner.BannerViewCloseButton
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.util.UIUtils

/**
 * Object which represents a document list item, which is part of
 * the [DocumentPickerView]
 */
class DocumentPickerListItem(context: Context) : RelativeLayout(context) {

    /**
     * The actual document that is reflected in this list item
     */
    var document: DocumentPickerView.DocumentItem? = null
        set(value) {
            // A null document sets both texts to null, leaving them empty.
            titleView.text = value?.title
            subTitleView.text = value?.subTitle

            field = value
        }

    /**
     * The delegate that is triggered when actions related to this list item are triggered
     */
    var delegate: DocumentPickerView.DocumentPickerDelegate? = null

    /**
     * The button used to remove the document from the list
     */
    var removeButton: View

    /**
     * The title to be displayed in the list item
     */
    var titleView: DefaultTextView

    /**
     * The subtitle of the list item
     */
    var subTitleView: DefaultTextView

    init {
        val padding = TextViewUtils.innerVerticalPadding()

// Configure the remove button
        removeButton = BannerViewCloseButton(context, PCColors.defaultTextColor()).apply {
            val buttonPadding = UIUtils.getDimension(context, R.dimen.half_gutter)
            // The touch target is close_button_size plus half_gutter on each side. The padding
            // keeps the icon at close_button_size.
            val size = UIUtils.getDimension(context, R.dimen.close_button_size) + buttonPadding * 2

            layoutParams = LayoutParams(size, size).apply {
                addRule(ALIGN_PARENT_RIGHT)
                addRule(CENTER_VERTICAL)
            }

            // The id must exist before the title and subtitle are built, since both lay out
            // LEFT_OF it.
            id = ViewUtils.generateViewId()
            setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding)
            // A click does nothing when there is no document or no delegate.
            setOnClickListener { _ ->
                document?.let { document ->
                    delegate?.onRemoveDocumentClicked(document)
                }
            }
        }

// Configure the title view
        titleView = DefaultTextView(context).apply {
            TextViewUtils.applyListItemTitleAttributes(this)
            setPadding(0, 0, 0, padding)
            setAdjustedFontSize(TextViewUtils.LIST_ITEM_TITLE_FONT_SIZE.toFloat())
            // The title may wrap, but it stops left of the remove button.
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                addRule(LEFT_OF, removeButton.id)
                addRule(ALIGN_PARENT_LEFT)
                addRule(ALIGN_PARENT_TOP)
            }
        }

// Configure the subtitle view
        subTitleView = DefaultTextView(context).apply {
            TextViewUtils.applyListItemSubtitleAttributes(this)
            setPadding(0, padding, 0, 0)
            // The subtitle stays on one line and is cut off with a trailing ellipsis.
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
            setAdjustedFontSize(TextViewUtils.LIST_ITEM_SUBTITLE_FONT_SIZE.toFloat())
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                addRule(LEFT_OF, removeButton.id)
                addRule(ALIGN_PARENT_LEFT)
                addRule(BELOW, titleView.id)
            }
        }

// Add the views
        addView(removeButton)
        addView(titleView)
        addView(subTitleView)
    }
}
