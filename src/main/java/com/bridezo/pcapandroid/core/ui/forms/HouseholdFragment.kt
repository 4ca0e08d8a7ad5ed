/*
 * Lists the household members, then one trailing row with an add-member button. onCreate reads the
 * navigation mode from the fragment arguments. onActivityCreated builds the adapter and connects
 * both ways of opening a HouseholdProfileFragment: tapping a person row edits that person, and the
 * button opens an empty profile. onResume reloads the people from the person manager and hands
 * them to the adapter. In the household-income wizard, a Next menu item moves on to the router's
 * income-sources fragment.
 */
package com.bridezo.pcapandroid.core.ui.forms

import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bridezo.pcapandroid.core.R
import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager
import com.bridezo.pcapandroid.core.manager.PersonManager
import com.bridezo.pcapandroid.core.model.NavigationCode
import com.bridezo.pcapandroid.core.model.person.Person
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity
import com.bridezo.pcapandroid.core.ui.fragment.BaseListFragment
import com.bridezo.pcapandroid.core.ui.widget.DefaultListItem
import com.bridezo.pcapandroid.core.util.ButtonUtils
import com.bridezo.pcapandroid.core.util.PersonUtils
import com.bridezo.pcapandroid.core.util.StringUtils

class HouseholdFragment : BaseListFragment() {

    /**
     * The click handler indexes into this list by row position, so it must hold the same people,
     * in the same order, as the adapter.
     */
    val household: ArrayList<Person> = ArrayList(0)
    /**
     * Of all the values, only AppNavigationScreenFPHouseholdIncomeWizard changes behaviour, by
     * adding the Next menu item.
     */
    var appNavigationScreen: NavigationCode = NavigationCode.AppNavigationScreenNone

    /**
     * Assigned in onActivityCreated, which runs before onResume in the fragment lifecycle, so
     * onResume can use it.
     */
    lateinit var adapter: HouseholdListAdapter

    override fun onResume() {
        super.onResume()

        setTitle(R.string.household)
        household.clear()
        // The list is refilled in place on each resume, so edits made in a pushed profile screen
        // show up on return.
        household.addAll(PersonUtils.getPersonManager().householdPersons)
        // The adapter's setter calls notifyDataSetChanged, so this assignment also redraws the
        // list.
        adapter.household = household
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The enum is passed as its ordinal and mapped back through values(). If there are no
        // arguments or no key, the result is AppNavigationScreenNone.
        appNavigationScreen = NavigationCode.values()[arguments?.getInt("NAVIGATION_CODE_ORDINAL", NavigationCode.AppNavigationScreenNone.ordinal) ?: NavigationCode.AppNavigationScreenNone.ordinal]
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Called by the button row, this opens a profile form with no promptPerson set.
        adapter = HouseholdListAdapter({
            val householdProfileFragment = HouseholdProfileFragment()
            (activity as BaseToolbarActivity).addFragment(householdProfileFragment, null)
        })

        listView.adapter = adapter
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            // the last row holds the add button, not a person
            if (i < household.size) {
                val householdProfileFragment = HouseholdProfileFragment()
                householdProfileFragment.promptPerson = household[i]
                (activity as BaseToolbarActivity).addFragment(householdProfileFragment, null)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (appNavigationScreen == NavigationCode.AppNavigationScreenFPHouseholdIncomeWizard) {
            menu.add(0, R.id.menu_next, Menu.CATEGORY_CONTAINER, R.string.btn_next).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_next) {
            // newInstance is called only when the router supplies a factory; otherwise null is
            // passed on to addFragment.
            val householdIncomeSourcesFragment = BaseAppRouterManager.getInstance().householdIncomeSourcesFragment?.newInstance() as Fragment?
            (activity as BaseToolbarActivity).addFragment(householdIncomeSourcesFragment, null)
        }

        // Every item, Next included, still reaches the superclass handler.
        return super.onOptionsItemSelected(item)
    }

    /**
     * delegate is run when the add button in the last row is tapped.
     */
    class HouseholdListAdapter(var delegate: (() -> Unit)?) : BaseAdapter() {
        var household: List<Person> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Positions below the size are person rows, and position equal to the size is the
            // button row.
            if (position < household.size) {
                    // A recycled view is reused only if it is a DefaultListItem, so the button
                    // row's LinearLayout is never filled with person data.
                    val view = (convertView as? DefaultListItem) ?: DefaultListItem(parent!!.context)

                    val primaryPerson = PersonManager.getInstance().mainPerson
                    val spousePerson = getItem(position)

                    val relationship = Person.relationshipValue(spousePerson.relationship)

                    // In delegate mode the label names the main person, using the relationship_to
                    // format with their first name; otherwise it shows only the relationship
                    // value.
                    val relationshipDetail = if (PersonManager.getInstance().isDelegate) {
                        StringUtils.getResourceString(R.string.relationship_to, relationship, primaryPerson.name.firstName)
                    } else {
                        relationship
                    }
                    val subtitle = ""
                    val rightTop = ""
                    view.setData(spousePerson.name.fullName(), relationshipDetail, subtitle, rightTop)
                return view
            }

            // The button row is rebuilt on every call and convertView is not used.
            val buttonContainer = LinearLayout(parent!!.context)
            buttonContainer.gravity = Gravity.CENTER_HORIZONTAL

            val addHouseholdMember = ButtonUtils.rectButtonWithTitle(parent.context, R.string.add_household_member, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true)
            ButtonUtils.setLayoutParamMargins(addHouseholdMember, false)
            addHouseholdMember.setOnClickListener {
                delegate?.invoke()
            }
            buttonContainer.addView(addHouseholdMember)
            return buttonContainer
        }

        /**
         * Valid only for positions below household.size.
         */
        override fun getItem(position: Int) = household[position]

        override fun getItemId(position: Int) = position.toLong()

        /**
         * The extra row is the add button, so an empty household still shows one row.
         */
        override fun getCount() = household.size + 1
    }
}
