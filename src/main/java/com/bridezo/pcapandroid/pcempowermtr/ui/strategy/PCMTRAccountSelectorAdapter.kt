/*
 * Shows a list of accounts as rows, one PCAccountListItem per account, and reports the tapped
 * account's userAccountId to the listener. onCreateViewHolder makes empty rows, and
 * onBindViewHolder fills them through ViewHolder.bind with the account at that position.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.strategy

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bridezo.pcapandroid.core.ui.widget.PCAccountListItem
import com.bridezo.pcapandroid.pcempowermtr.ui.model.PCMTRAccount

class PCMTRAccountSelectorAdapter(
    private val accounts: List<PCMTRAccount>,
    private val listener: PCMTRAccountSelectorView.UserAccountIdClickedListener) : RecyclerView.Adapter<PCMTRAccountSelectorAdapter.ViewHolder>() {

    /**
     * A [RecyclerView.ViewHolder] implementation that holds [PCAccountListItem]
     */
    class ViewHolder(
        itemView: View,
        private val listener: PCMTRAccountSelectorView.UserAccountIdClickedListener): RecyclerView.ViewHolder(itemView) {

        /**
         * Every bind sets all four texts and the click handler again, so a recycled row never
         * keeps an earlier account's values or id.
         */
        fun bind(account: PCMTRAccount) {
            (itemView as PCAccountListItem).run {
                setTitle(account.accountTypeName)
                setSubTitle(account.name)
                setValue(account.amount)
                setSubValue(account.time)

                // The lambda captures this bind's account, so a tap reports the id of the account
                // currently shown, not one bound before.
                itemView.setOnClickListener {
                    listener.onUserAccountIdClicked(account.userAccountId)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // bind casts itemView to PCAccountListItem, so this must stay that type; it is built in
        // code with the parent's context.
        val item = PCAccountListItem(parent.context)
        return ViewHolder(item, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount limits position to 0 until accounts.size, so this index stays in range.
        holder.bind(accounts[position])
    }

    override fun getItemCount(): Int =
        accounts.size
}
