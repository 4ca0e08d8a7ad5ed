/*
 * Shows a table in a RecyclerView as one flat list: an optional header row first, then body rows
 * and section headers. setData replaces the whole list and redraws it. getItemViewType maps each
 * entry's subtype to a view type, and onCreateViewHolder builds the matching holder from that
 * type. onBindViewHolder then casts the holder by the same subtype, so the two mappings must stay
 * in step. Header and body rows share RowView, which lays out one weighted text cell per column.
 */
package com.bridezo.pcapandroid.core.ui.table

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView
import com.bridezo.pcapandroid.core.ui.widget.PCSectionHeaderListItem
import com.bridezo.pcapandroid.core.util.PCColors
import com.bridezo.pcapandroid.core.util.TextViewUtils
import com.bridezo.pcapandroid.util.UIUtils

/**
 * Each entry in columnWeights becomes one column, and every row and the header use the same
 * weights. The two factories let a caller supply its own cell views for the header and body rows.
 */
class TableViewAdapter(
    private val columnWeights: List<Float>,
    private val createHeaderTextView: (Context) -> TextView = { HeaderTextView(it) },
    private val createRowTextView: (Context) -> TextView = { RowTextView(it) }
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        @JvmField
        val SECTION_HEADER = 2
        private val HEADER = 0
        private val ROW = 1
    }

    // Adapter positions index this list directly. When a header is given it is always at position
    // 0.
    private val tableData = mutableListOf<TableData>()

    class HeaderViewHolder(private val headerView: RowView) : RecyclerView.ViewHolder(headerView) {
        fun bindTo(data: HeaderData) {
            headerView.setData(data)
        }
    }

    class RowViewHolder(private val rowView: RowView) : RecyclerView.ViewHolder(rowView) {
        fun bindTo(data: TableData) {
            rowView.setData(data)
        }
    }

    class SectionHeaderViewHolder(private val sectionHeaderView: PCSectionHeaderListItem) : RecyclerView.ViewHolder(sectionHeaderView) {
        private val padding = UIUtils.getDimension(sectionHeaderView.context, R.dimen.gutter)
        fun bindTo(data: TableData) {
            // Only the first two entries are used. For example, ["Assets", "Total"] gives a title
            // and a second text, while ["Assets"] gives a title and null.
            val columnText = data.columnText.take(2)

            if (columnText.isEmpty()) {
                // Holders are recycled, so the other branch must set VISIBLE again or a hidden
                // item would stay hidden.
                sectionHeaderView.visibility = View.GONE
            } else {
                sectionHeaderView.setData(
                    columnText.first().toString(),
                    columnText.getOrNull(1)?.toString()
                )
                // Vertical padding is half the gutter, so a gutter of 16 gives padding of 16, 8,
                // 16, 8.
                sectionHeaderView.setPadding(padding, padding/2, padding, padding/2)
                sectionHeaderView.setTextSize(DefaultTextView.getSmallTextSize())
                sectionHeaderView.visibility = View.VISIBLE
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: HeaderData?, rows: List<TableData>) {
        // Passing null for the header leaves the list with body rows only. notifyDataSetChanged
        // rebinds every row, which is why the lint warning is suppressed.
        tableData.clear()
        if (data != null) {
            tableData.add(data)
        }
        tableData.addAll(rows)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tableData.size

    // HEADER, ROW and SECTION_HEADER each build their own holder, and any other value throws.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER -> {
                HeaderViewHolder(
                    RowView(
                        parent.context,
                        columnWeights,
                        createHeaderTextView
                    )
                )
            }
            ROW -> {
                RowViewHolder(
                    RowView(
                        parent.context,
                        columnWeights,
                        createRowTextView
                    )
                )
            }
            SECTION_HEADER -> {
                SectionHeaderViewHolder(
                    PCSectionHeaderListItem(
                        parent.context
                    )
                )
            }
            else -> {
                throw IllegalStateException()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so each TableData subtype must be listed here.
        return when (tableData[position]) {
            is HeaderData -> HEADER
            is RowData -> ROW
            is SectionHeaderData -> SECTION_HEADER
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = tableData[position]
        // Each cast is valid only because getItemViewType sent this same subtype to the holder
        // built for it. A mismatch would throw ClassCastException.
        when (data) {
            is HeaderData -> {
                (holder as HeaderViewHolder).bindTo(data)
            }
            is RowData -> {
                (holder as RowViewHolder).bindTo(data)
            }
            is SectionHeaderData -> {
                (holder as SectionHeaderViewHolder).bindTo(data)
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    open class RowView(
        context: Context,
        weightList: List<Float>,
        createTextView: (Context) -> TextView
    ) : LinearLayout(context) {
        init {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            val padding = UIUtils.getDimension(context, R.dimen.gutter)
            setPadding(padding, padding, padding, padding)
            // Each cell has width 0 plus its weight, so it takes weight divided by the total
            // weight of the row. For example, weights [2, 1, 1] give the first column half the
            // width.
            weightList.forEachIndexed { index, weight ->
                val textView = createTextView(context)
                // The first column is aligned to the start and every later column to the end.
                textView.gravity = if (index == 0) Gravity.START else Gravity.END
                addView(
                    textView,
                    LayoutParams(0, LayoutParams.WRAP_CONTENT, weight)
                )
            }
        }

        fun setData(data: TableData) {
            // Text is matched to cells by index. Entries beyond the last cell are skipped, because
            // getChildAt returns null there and the safe cast stays null.
            data.columnText.forEachIndexed { index, text ->
                (getChildAt(index) as? TextView)?.text = text
            }
        }
    }

    // Header cells use small, single-line, all-caps text in the table header colour, and are
    // ellipsized.
    class HeaderTextView(context: Context) :
        DefaultTextView(context) {
        init {
            setSmallTextSize()
            setTextColor(PCColors.tableHeaderTextColor())
            setSingleLine(true)
            setAllCaps(true)
            setEllipsize()
        }
    }

    // Body cells use the list-item title style on a single line and are ellipsized.
    class RowTextView(context: Context) :
        DefaultTextView(context) {
        init {
            TextViewUtils.applyListItemTitleAttributes(this)
            setSingleLine(true)
            setEllipsize()
        }
    }
}
