/*
 * Profile settings screen listing household, contact info (address by default), an optional work
 * section, savings and income sources, plus, in the PC flavor, risk tolerance with its current
 * value and objectives. Clicks are matched by preference title against string resources and open
 * the matching fragment through TimeoutToolbarActivity; several targets come from
 * BaseAppRouterManager and open only in the PC flavor. If the profile is still loading when the
 * activity is created, the screen is disabled until the profile refresh broadcast reaches the
 * shared observer, which rebuilds it. Delegate users get an info menu item that shows a delegate
 * header dialog.
 */
package com.bridezo.pcapandroid.core.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.BaseAppRouterManager;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.TimeoutToolbarActivity;
import com.bridezo.pcapandroid.core.ui.forms.HouseholdFragment;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;

public class SettingsProfileFragment extends DefaultSettingsFragment
{
	private static final String TAG = SettingsProfileFragment.class.getSimpleName();

	@Override
	public PreferenceScreen createPreferenceScreen(Bundle savedInstanceState) {
		// Menu support is turned on here because this method runs from onCreatePreferences, before
		// the options menu is built.
		setHasOptionsMenu(true);
		PreferenceScreen preferenceScreen = super.createPreferenceScreen(savedInstanceState);
		preferenceScreen.setTitle(R.string.profile);
		return preferenceScreen;
	}

	@Override
	public void setupObserver() {
		super.setupObserver();

		BaseProfileManager profileManager = BaseProfileManager.getInstance();
		// When the profile is not loading, no observer is needed; the loadScreenData call from
		// onResume shows the current data.
		if(!profileManager.isUserProfileLoading()) {
			return;
		}

		// Registers the base class observer, which re-enables the screen, reloads it and
		// unregisters itself on the first broadcast.
		PCBroadcastUtils.observe(this, "action.PROFILE_REFRESH", mProfileRefreshObserver);
		isRequestLoading(true);
	}

	@Override
	public boolean onPreferenceTreeClick(Preference preference) {
		// Routing compares display text, so changing one of these string resources changes
		// routing, and a preference with no title would throw here.
		String preferenceTitle = preference.getTitle().toString();
		// Matches only while getContactInfoTitle returns the address string; a subclass that
		// returns another title does not route to address editing here.
		if (preferenceTitle.equals(getString(R.string.address))) {
			if(FlavorUtils.isPC()) {
				Class klass = BaseAppRouterManager.getInstance().getEditAddressFragment();
				if (klass != null) {
					TimeoutToolbarActivity.displayFragment(getContext(),
							klass,
							TimeoutToolbarActivity.softInputMode(true),
							null);
				} else {
					Log.e(TAG, "EditAddressFragment is null.");
				}
			}
		} else if (preferenceTitle.equals(getString(R.string.household))) {
			TimeoutToolbarActivity.displayFragment(getContext(),
					HouseholdFragment.class,
					TimeoutToolbarActivity.softInputMode(true),
					null);
		} else if (preferenceTitle.equals(getString(R.string.income_sources))) {
			if(FlavorUtils.isPC()) {
				Class klass = BaseAppRouterManager.getInstance().getHouseholdIncomeSourcesFragment();
				if (klass != null) {
					TimeoutToolbarActivity.displayFragment(getContext(),
							klass,
							TimeoutToolbarActivity.softInputMode(true),
							null);
				} else {
					Log.e(TAG, "HouseholdIncomeSourcesFragment is null.");
				}
			}
		} else if(preferenceTitle.equals(getString(R.string.savings))) {
			if(FlavorUtils.isPC()) {
				Class klass = BaseAppRouterManager.getInstance().getProfileSavingsFragment();
				if (klass != null) {
					TimeoutToolbarActivity.displayFragment(getContext(),
							klass,
							TimeoutToolbarActivity.softInputMode(true),
							null);
				} else {
					Log.e(TAG, "ProfileSavingsFragment is null.");
				}
			}
		} else if(preferenceTitle.equals(getString(R.string.objectives))) {
			// Unlike the other router targets, objectives is not limited to the PC flavor at click
			// time, though the preference is only added in that flavor; the log records the flavor
			// for this reason.
			Class klass = BaseAppRouterManager.getInstance().getProfileObjectivesFragment();
			if (klass != null) {
				TimeoutToolbarActivity.displayFragment(getContext(),
						klass,
						TimeoutToolbarActivity.softInputMode(true),
						null);
			} else {
				Log.e(TAG, "profileObjectivesFragment is null. isPC = " + FlavorUtils.isPC());
			}
		} else if(preferenceTitle.equals(getString(R.string.form_question_risktolerance))) {
			// Assumes the host is a BaseToolbarActivity.
			BaseAppRouterManager.getInstance().goToRiskAssessment((BaseToolbarActivity) getActivity());
		}

		// These preferences carry no fragment name, so the base class passes them to the library's
		// default handling, and its result is returned.
		return super.onPreferenceTreeClick(preference);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		PersonManager pm = PersonManager.getInstance();
		// Only delegates get the info item, shown always as an icon.
		if (pm.isDelegate()) {
			MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_disclaimer, Menu.CATEGORY_CONTAINER, "");
			((BaseToolbarActivity)getActivity()).setMenuItemIcon(menuItem, R.drawable.ic_info);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_disclaimer) {
			// The dialog header is built from the main person's name.
			AlertUtils.displayDialog(getActivity(),
					ViewUtils.getDelegateFormHeader(getActivity(), PersonManager.getInstance().getMainPerson().name),
					android.R.string.ok, null);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void loadScreenData() {
		super.loadScreenData();
		final Context context = getContext();
		// Besides onResume, the refresh observer can call this; without a context no preferences
		// can be built.
		if(context == null) {
			return;
		}
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		// Clearing first keeps repeated calls on resume and refresh from duplicating entries.
		if(preferenceScreen.getPreferenceCount() != 0) {
			preferenceScreen.removeAll();
		}

		// householdPreference
		Preference householdPreference = new Preference(context);
		setPreferenceTitle(householdPreference, R.string.household);
		// Keys are the title text, so each preference's key stays unique only while its title is
		// unique.
		householdPreference.setKey(householdPreference.getTitle().toString());
		preferenceScreen.addPreference(householdPreference);

		Preference contactInfoPreference = new Preference(context);
		setPreferenceTitle(contactInfoPreference, getContactInfoTitle());
		contactInfoPreference.setKey(contactInfoPreference.getTitle().toString());
		preferenceScreen.addPreference(contactInfoPreference);

		// Subclasses insert work preferences between contact info and savings; the default adds
		// nothing.
		addWorkInfoSection(context, preferenceScreen);

		Preference savingsPreference = new Preference(context);
		setPreferenceTitle(savingsPreference, R.string.savings);
		savingsPreference.setKey(savingsPreference.getTitle().toString());
		preferenceScreen.addPreference(savingsPreference);

		Preference incomeSourcesPreference = new Preference(context);
		setPreferenceTitle(incomeSourcesPreference, R.string.income_sources);
		incomeSourcesPreference.setKey(incomeSourcesPreference.getTitle().toString());
		preferenceScreen.addPreference(incomeSourcesPreference);

		if (FlavorUtils.isPC()) {
			Preference riskTolerancePref = new Preference(context);
			setPreferenceTitle(riskTolerancePref, R.string.form_question_risktolerance);
			riskTolerancePref.setKey(riskTolerancePref.getTitle().toString());
			preferenceScreen.addPreference(riskTolerancePref);
			String riskTolerance = Person.riskToleranceDisplayValue(PersonManager.getInstance().getMainPerson().riskToleranceIndex());
			// The summary is set only when the risk index maps to a non-empty display value.
			if (!TextUtils.isEmpty(riskTolerance)) {
				setPreferenceSummary(riskTolerancePref, riskTolerance);
			}

			Preference objectivesPreference = new Preference(context);
			setPreferenceTitle(objectivesPreference, R.string.objectives);
			objectivesPreference.setKey(objectivesPreference.getTitle().toString());
			preferenceScreen.addPreference(objectivesPreference);
		}
	}

	/**
	 * Subclasses may swap the contact title, which changes which click branch matches it.
	 */
	@StringRes
	public int getContactInfoTitle() {
		return R.string.address;
	}

	public void addWorkInfoSection(Context context, PreferenceScreen preferenceScreen) {}
}
