/*
 * Shows a vertical picker with an optional title, a list of chosen documents and a select button.
 * It keeps the chosen DocumentItem entries in its own list and rebuilds the row views from that
 * list. Every mutating method edits the list and then calls refreshDocumentList, which recreates
 * one row per entry through makeListItem. The button forwards taps to the delegate, and each row
 * gets the delegate held when it was built, so set the delegate before adding documents.
 */
package com.bridezo.pcapandroid.core.ui.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.StringUtils
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.util.UIUtils

open class DocumentPickerView(context: Context) : LinearLayout(context) {

    /**
     * This is a plain class, so equality is by reference, and removeDocument only removes the
     * exact instance that was added.
     */
    class DocumentItem(var title: String?, var subTitle: String?)

    var delegate: DocumentPickerDelegate? = null
    /**
     * When true, the list holds at most one document: setDocuments keeps only the first item and
     * addDocument replaces the current one.
     */
    var isSingleDocument = false
    /**
     * This is read only once, in init, to pick the button's bottom margin, so assigning it later
     * does not change the layout.
     */
    var isOuterBottom = true
    private val documents = mutableListOf<DocumentItem>()
    private var smallPadding: Int = 0

    private var titleView: TextView? = null
    private var documentLayout: ViewGroup? = null
    private lateinit var selectButton: Button

    init {
        smallPadding = UIUtils.getDimension(context, R.dimen.gutter)

        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        titleView = DefaultTextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            TextViewUtils.applyInputTitleAttributes(this)
            visibility = View.GONE
        }

        documentLayout = LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = VERTICAL
            visibility = View.GONE
        }

        selectButton = ButtonUtils.rectButtonWithTitle(context, StringUtils.getResourceString(R.string.select), ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true).apply {
            ButtonUtils.setLayoutParamMargins(this, true, isOuterBottom)
            setOnClickListener {
                delegate?.onPickDocumentClicked()
            }
        }

        addView(titleView)
        addView(documentLayout)
        addView(selectButton)
    }

    /**
     * Setting null or an empty string hides the title view instead of showing a blank line.
     */
    var title: String?
        set(title) {
            titleView?.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            titleView?.text = title
        }
        get() {
            return titleView?.text?.toString()
        }

    var buttonText: String?
        set(appearance) {
            selectButton.text = appearance
        }
        get() {
            return selectButton.text?.toString()
        }

    fun setDocuments(files: List<DocumentItem>) {
        documents.clear()
        if (files.isNotEmpty()) {
            // For example, with three files in single mode only files[0] is kept.
            if (isSingleDocument) {
                documents.add(files[0])
            } else {
                documents.addAll(files)
            }
        }

        refreshDocumentList()
    }

    fun addDocument(file: DocumentItem) {
        if (isSingleDocument) {
            documents.clear()
        }
        documents.add(file)
        refreshDocumentList()
    }

    fun removeDocument(file: DocumentItem) {
        documents.remove(file)
        refreshDocumentList()
    }

    fun removeDocumentAt(index: Int) {
        // Throws IndexOutOfBoundsException when index is outside 0 until the current count.
        documents.removeAt(index)
        refreshDocumentList()
    }

    fun removeAllDocuments() {
        documents.clear()
        refreshDocumentList()
    }

    fun refreshDocumentList() {
        documentLayout?.let {
            // An empty list only hides the container; child views are cleared and rebuilt only on
            // the non-empty path.
            if (documents.isEmpty()) {
                it.visibility = View.GONE
            } else {
                it.removeAllViews()
                it.visibility = View.VISIBLE
                // Each row is followed by a separator, so two documents produce four children.
                documents.forEach { file ->
                    it.addView(makeListItem(file))
                    ViewUtils.addSeparatorLine(documentLayout)
                }
            }
        }
    }

    /**
     * Subclasses may override this to supply another row view; the default adds vertical gutter
     * padding and passes on the current delegate.
     */
    open fun makeListItem(file: DocumentItem): View {
        return DocumentPickerListItem(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(0, smallPadding, 0, smallPadding)
            document = file
            delegate = this@DocumentPickerView.delegate
        }
    }

    /**
     * This class itself invokes only onPickDocumentClicked; rows built by makeListItem receive the
     * same delegate object.
     */
    interface DocumentPickerDelegate {
        fun onPickDocumentClicked()
        fun onRemoveDocumentClicked(file: DocumentItem)
    }
}
