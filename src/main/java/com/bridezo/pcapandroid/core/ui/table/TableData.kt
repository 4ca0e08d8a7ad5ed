/*
 * Closed set of table row kinds, each holding one CharSequence per column.
 */
package com.bridezo.pcapandroid.core.ui.table

sealed class TableData {
    abstract val columnText: List<CharSequence>
}
