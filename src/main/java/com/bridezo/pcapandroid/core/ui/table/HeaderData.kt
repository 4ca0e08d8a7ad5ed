/*
 * One header row for the table, holding one text per column.
 */
package com.bridezo.pcapandroid.core.ui.table

data class HeaderData(override val columnText: List<CharSequence>) : TableData()
