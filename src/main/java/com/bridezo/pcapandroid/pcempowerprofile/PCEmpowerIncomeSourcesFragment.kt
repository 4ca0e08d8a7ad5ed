/*
 * Lists the main person's Empower context profiles, one row each titled by sponsor name, plus one
 * last spouse row when the main person is married and a spouse person is found. The adapter is
 * created in onCreateView, attached in onActivityCreated and refilled from PersonManager on every
 * onResume, so returning to the screen shows current data. Tapping a row opens
 * PCEmpowerIncomeSourceDetailFragment, passing either the row's profile with SPOUSE false or only
 * SPOUSE true.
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
import com.bridezo.pcapandroid.core.util.StringUtils

class PCEmpowerIncomeSourcesFragment : BaseListFragment() {

    /**
     * Set in onCreateView; onActivityCreated and onResume read it, so it must not be used before
     * onCreateView has run.
     */
    lateinit var adapter: PCIncomeSourcesListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState).also {
            adapter = PCIncomeSourcesListAdapter()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        listView.adapter = adapter

        listView.setOnItemClickListener { _, _, position, _ ->
            val row = adapter.rows[position]
            val bundle = Bundle()
            if (row.userContextProfile != null) {
                // The key is the profile class's simple name, so the detail fragment must read it
                // with that same key.
                bundle.putSerializable(EmpowerContextProfile::class.java.simpleName, row.userContextProfile)
                bundle.putBoolean("SPOUSE", false)
                (activity as? BaseToolbarActivity)?.apply { addFragment(PCEmpowerIncomeSourceDetailFragment(), bundle) }
            } else {
                // Row without a profile is the spouse entry
                bundle.putBoolean("SPOUSE", true)
                (activity as? BaseToolbarActivity)?.apply { addFragment(PCEmpowerIncomeSourceDetailFragment(), bundle) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.income_sources)
        // The rows setter calls notifyDataSetChanged, so assigning here redraws the list.
        adapter.rows = createRows()
    }

    data class Row(
            val title: String,
            val userContextProfile: EmpowerContextProfile? = null
    )

    fun createRows(): List<Row> {
        /**
         * Profile order is kept; with no profiles this list is empty and only a spouse row can
         * appear.
         */
        val mainPersonRows = PersonManager.getInstance().mainPerson.empowerContextProfiles.map {
            Row(title=it.sponsorName, userContextProfile = it)
        }

        var spouseRow : Row? = null
        if (PersonManager.getInstance().mainPerson.isMarried) {
            val person = PersonManager.getInstance().getSpousePerson(true)
            if (person != null) {
                var name = person.name?.firstName
                // A null or empty first name falls back to the generic spouse string.
                if (name.isNullOrEmpty()) {
                    name = StringUtils.getResourceString(R.string.spouse)
                }

                spouseRow = Row(
                        title = StringUtils.getResourceString(
                                R.string.empower_form_question_income_sources_with_person,
                                name
                        )
                )
            }
        }
        /**
         * The spouse row goes last: two profiles plus a spouse give three rows, with the spouse at
         * index 2.
         */
        return spouseRow?.let { mainPersonRows.plus(it) } ?: mainPersonRows
    }

    /**
     * Adapter for this List
     */
    class PCIncomeSourcesListAdapter : BaseAdapter() {

        var rows: List<Row> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getCount(): Int {
            return rows.count()
        }

        override fun getItem(position: Int): Any {
            return rows[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = if (convertView is DefaultListItem) {
                convertView
            } else {
                DefaultListItem(parent!!.context)
            }

            val row = getItem(position) as Row
            // Only the title is shown; the other three fields are blank.
            view.setData(row.title, "", "", "")

            return view
        }
    }
}
