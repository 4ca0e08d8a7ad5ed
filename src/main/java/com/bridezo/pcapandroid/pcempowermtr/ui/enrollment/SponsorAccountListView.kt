/*
 * A vertical block that shows a sponsor title, a subtitle, a text table and an HTML footer, in
 * that order. setData hides each text part when its value is null or empty and always passes the
 * header and rows to the table. Links in the footer are rewritten into spans that report to the
 * callback set through setOnLinkClickedListener, passing the clicked view, the full URL and an id
 * taken from the URL's last path segment.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.enrollment

import android.content.Context
import android.net.Uri
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.table.HeaderData
import com.bridezo.pcapandroid.core.ui.table.PCTextTableView
import com.bridezo.pcapandroid.core.ui.table.RowData
import com.bridezo.pcapandroid.core.ui.table.TableViewAdapter
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.core.util.ViewUtils
import com.bridezo.pcapandroid.pcempowermtr.R

class SponsorAccountListView(context: Context) : LinearLayout(context) {

    private val innerPadding = ViewUtils.verticalGroupingInnerPadding(context)
    private val padding = context.resources.getDimensionPixelSize(R.dimen.gutter)

    private val titleTextView = DefaultTextView(context).apply {
        TextViewUtils.applyScreenTitleAttributes(this)
        setPadding(padding, innerPadding, padding, padding)
    }

    private val subtitleTextView = DefaultTextView(context).apply {
        setPadding(padding, 0, padding, innerPadding)
    }

    /**
     * Table built with column weights 3f and 2f and false as its third argument.
     */
    private val accountTable = PCTextTableView(context, TableViewAdapter(listOf(3f, 2f)), false)

    private val footerTextView = DefaultTextView(context).apply {
        setPadding(padding, padding, padding, 0)
        // Clickable and given LinkMovementMethod so the footer's link spans receive taps.
        isClickable = true
        movementMethod = LinkMovementMethod.getInstance()
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(titleTextView)
        addView(subtitleTextView)
        addView(accountTable)
        addView(footerTextView)
    }

    /**
     * Stays null until setOnLinkClickedListener is called; link taps before then do nothing.
     */
    private var onLinkClickedListener: ((View, String, String) -> Unit)? = null

    fun setData(
        sponsorName: CharSequence? = null, subtitle: CharSequence? = null, headerData: HeaderData? = null, rowData: List<RowData>, footer: CharSequence? = null
    ) {
        // A null or empty title hides the view instead of leaving a blank padded row.
        if (sponsorName.isNullOrEmpty()) {
            titleTextView.visibility = GONE
        } else {
            titleTextView.text = sponsorName
            titleTextView.visibility = VISIBLE
        }
        if (subtitle.isNullOrEmpty()) {
            subtitleTextView.visibility = GONE
        } else {
            subtitleTextView.text = subtitle
            subtitleTextView.visibility = VISIBLE
        }
        // The table is updated on every call, even when rowData is empty or headerData is null.
        accountTable.setData(headerData, rowData)
        if (footer.isNullOrEmpty()) {
            footerTextView.visibility = GONE
        } else {
            setTextWithHtmlLinks(footerTextView, footer.toString())
            footerTextView.visibility = VISIBLE
        }
    }

    fun setOnLinkClickedListener(onLinkClickedListener: (View, String, String) -> Unit) {
        this.onLinkClickedListener = onLinkClickedListener
    }

    private fun setTextWithHtmlLinks(textView: AppCompatTextView, html: String) {
        // Parses the footer HTML; anchors in it become URLSpans, which the loop below replaces.
        val sequence = SpannableStringBuilder(Html.fromHtml(html))
        val urls = sequence.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            // Replace each URL span with one that reports clicks to the listener without underline
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = span.url
                    // The id is the URL's last path segment, falling back to the full URL when
                    // that is null; a URL ending in /terms gives the id terms.
                    val id = runCatching { Uri.parse(url).lastPathSegment }.getOrNull() ?: url
                    onLinkClickedListener?.invoke(widget, url, id)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Keeps the link colour from the parent style but removes the underline.
                    ds.setUnderlineText(false)
                }
            }
            val start = sequence.getSpanStart(span)
            val end = sequence.getSpanEnd(span)
            // The replacement span takes the original range and flags, and the URLSpan is then
            // removed, so a tap reaches only the listener and does not also fire the URLSpan's own
            // click.
            val flags = sequence.getSpanFlags(span)
            sequence.setSpan(clickableSpan, start, end, flags)
            sequence.removeSpan(span)
        }
        textView.text = sequence
        // Set again here so links work whichever TextView this method is given.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
