/*
 * A section header row inside the table, holding one text per column.
 */
package com.bridezo.pcapandroid.core.ui.table

data class SectionHeaderData(override val columnText: List<CharSequence>) : TableData()
