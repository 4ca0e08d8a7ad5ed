/*
 * Holds one account's ids, type name, display name, and its amount and time as text.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.model

data class PCMTRAccount(val userAccountId: Long,
                        val accountId: String,
                        val accountTypeName: String,
                        val name: String,
                        val amount: String,
                        val time: String){}
