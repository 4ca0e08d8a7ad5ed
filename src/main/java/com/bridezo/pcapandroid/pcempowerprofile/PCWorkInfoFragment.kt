/*
 * Lists the main person's Empower context profiles by sponsor name and opens
 * PCWorkInfoDetailFragment for the row that is tapped. The adapter is created in onCreateView,
 * attached in onActivityCreated, and refilled in onResume, so the list reloads from PersonManager
 * each time the screen returns to the front. The tapped profile is passed as a serializable
 * argument under the key that the detail fragment reads.
 */
package com.bridezo.pcapandroid.pcempowerprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.person.EmpowerContextProfile
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.fragment.BaseListFragment
import com.bridezo.pcapandroid.core.ui.widget.DefaultListItem

class PCWorkInfoFragment : BaseListFragment() {

    lateinit var adapter: PCWorkInfoListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState).apply {
            // The adapter is lateinit, so it has to exist here, before onActivityCreated attaches
            // it and onResume fills it.
            adapter = PCWorkInfoListAdapter()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        listView.adapter = adapter
        // position indexes straight into the adapter's current list, which is the same list
        // getView draws from.
        listView.setOnItemClickListener { _, _, position, _ ->
            adapter.userContextProfileList[position].let {
                val b = Bundle().apply {
                    // The key has to match the one PCWorkInfoDetailFragment.initializePrompts
                    // reads. Otherwise the detail screen falls back to the first profile.
                    putSerializable(EmpowerContextProfile::class.java.simpleName, it)
                }
                (activity as? BaseToolbarActivity)?.addFragment(PCWorkInfoDetailFragment(), b)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        setTitle(R.string.empower_work_information)
        val profiles = PersonManager.getInstance().getMainPerson().empowerContextProfiles
        // Assigning the list goes through the adapter's setter, which redraws the rows.
        adapter.userContextProfileList = profiles
    }

    class PCWorkInfoListAdapter : BaseAdapter() {
        var userContextProfileList : List<EmpowerContextProfile> = emptyList()
            set(value) {
                field = value
                // Without this call, the ListView would keep showing the old rows after the list
                // is replaced.
                notifyDataSetChanged()
            }

        override fun getCount(): Int = userContextProfileList.size
        override fun getItem(position: Int): Any = userContextProfileList[position]
        /**
         * Row ids are simply the positions, so they do not stay the same when the list changes.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled row is reused when it is already a DefaultListItem. Otherwise a new one
            // is created from the parent's context.
            val item: DefaultListItem = (
                    (convertView as? DefaultListItem) ?:
                    DefaultListItem(parent!!.context)
                    )

            val profile = getItem(position) as EmpowerContextProfile
            // Only the sponsor name is shown; the other three fields are set to empty strings.
            item.setData(profile.sponsorName, "", "", "")
            return item
        }
    }
}
