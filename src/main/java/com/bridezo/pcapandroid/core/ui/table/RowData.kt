/*
 * One ordinary body row of the table, holding one text per column.
 */
package com.bridezo.pcapandroid.core.ui.table

data class RowData(override val columnText: List<CharSequence>) : TableData()
