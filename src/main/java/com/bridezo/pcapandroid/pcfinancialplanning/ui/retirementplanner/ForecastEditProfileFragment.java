/*
 * Shows the people in the forecast profile as sections. Each onResume rebuilds the list: primary
 * user, then spouse when the main person is married and a spouse exists, then children, with an
 * extra entry that has no person. Tapping a row whose id resolves to a known person stores that id
 * in the activity-scoped controller view model and asks it for the edit-profile screen. The
 * adapter's add-child callback asks for the add-child screen instead. Screen changes go through
 * the shared view model rather than this fragment.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultListView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ForecastEditProfileFragment extends BaseFragment implements AdapterView.OnItemClickListener, ForecastEditProfileListAdapter.ForecastEditProfileListAdapterDelegate {

    private ForecastEditProfileListAdapter listAdapter = null;
    private DefaultListView listView;
    public ForecastEditPromptsControllerViewModel mControllerViewModel;

    @Override
    public void onCreate(Bundle savedWhatever) {
        super.onCreate(savedWhatever);

        // Scoping to the activity shares one controller instance with the other fragments of that
        // activity, which is how screen requests leave this fragment.
        mControllerViewModel = new ViewModelProvider(requireActivity()).get(ForecastEditPromptsControllerViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedWhatever) {
        super.onCreateView(inflater, container, savedWhatever);
        Context context = getActivity();
        setTitle(R.string.edit_profile);

        listView = new DefaultListView(context);
        ViewUtils.setDefaultBackgroundColor(listView);
        // The list gets the standard android.R.id.list id.
        listView.setId(android.R.id.list);
        rootView.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        listAdapter = new ForecastEditProfileListAdapter(context);
        listAdapter.setDelegate(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        // When a delegate is signed in, a header naming the main person is added above the list,
        // padded to the gutter width on both sides.
        if (PersonManager.getInstance().isDelegate()){
            TextView textView = ViewUtils.createFormTextHeaderView(context, ViewUtils.getDelegateFormHeader(context, PersonManager.getInstance().getMainPerson().name));
            int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);
            textView.setPadding(gutter, textView.getPaddingTop(), gutter, textView.getPaddingBottom());
            listView.addHeaderView(textView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getActivity().getWindow();
        // Keeps the keyboard hidden on entry and pans the window rather than resizing it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Context context = getActivity();
        PersonManager pm = PersonManager.getInstance();
        // The capacity of 3 matches the most sections built here: primary user, spouse and
        // children.
        ArrayList<ForecastEditProfileSection> sections = new ArrayList<>(3);
        ForecastEditProfileSection section;
        Person mainPerson = pm.getMainPerson();

        section = new ForecastEditProfileSection(context.getString(R.string.primary_user));
        section.addItem(new ForecastEditProfileSectionPerson(mainPerson.id, mainPerson.name.fullName()));
        sections.add(section);

        if (mainPerson.isMarried()) {
            Person spousePerson = pm.getSpousePerson(true);
            if (spousePerson != null) {
                section = new ForecastEditProfileSection(context.getString(R.string.spouse));
                // An empty spouse name falls back to the "spouse" label.
                section.addItem(new ForecastEditProfileSectionPerson(spousePerson.id, TextUtils.isEmpty(spousePerson.name.fullName()) ? context.getString(R.string.spouse) : spousePerson.name.fullName()));
                sections.add(section);
            }
        }

        section = new ForecastEditProfileSection(context.getString(R.string.children));
        ArrayList<Person> children = pm.getChildren();
        if (children != null && !children.isEmpty()) {
            if (children.size() == 1){
                Person person = children.get(0);
                section.addItem(new ForecastEditProfileSectionPerson(person.id, person.name.fullName()));
            }else if (children.size() > 1){
                // The reversed birthday order puts the latest birthday first; walking from the end
                // then adds children earliest-born first. For example, births in 2010, 2015 and
                // 2012 sort to 2015, 2012, 2010 and are added as 2010, 2012, 2015.
                Collections.sort(children, Collections.reverseOrder(SORT_CHILDREN));
                for (int i = children.size()-1; i >= 0; i--){
                    Person person = children.get(i);
                    section.addItem(new ForecastEditProfileSectionPerson(person.id, person.name.fullName()));
                }
            }
        }
        // An item with no person is always appended last in the children section, even when there
        // are no children.
        section.addItem(new ForecastEditProfileSectionPerson());
        sections.add(section);

        listAdapter.setSections(sections);
    }

    /**
     * Orders people by birthday ascending using the birthday's own compareTo.
     */
    public static Comparator<Person> SORT_CHILDREN = new Comparator<Person>() {
        @Override
        public int compare(Person person1, Person person2) {
            return person1.birthday.compareTo(person2.birthday);
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a positive id that resolves to a known person triggers navigation; all other rows
        // are ignored.
        if (id > 0 && PersonManager.getInstance().getPeoplePersonWithId(id) != null){
            mControllerViewModel.setPersonId(id);
            mControllerViewModel.updateScreenForAction(ForecastEditType.EDIT_PROFILE_LIST);
        }
    }

    @Override
    public void onForecastEditProfileListAdapterAddChild() {
        mControllerViewModel.updateScreenForAction(ForecastEditType.EDIT_PROFILE_ADD_CHILD);
    }
}
