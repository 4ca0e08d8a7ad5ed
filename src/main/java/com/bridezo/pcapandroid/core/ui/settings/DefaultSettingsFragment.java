/*
 * Base fragment for settings screens built from preferences. It starts with an empty preference
 * screen, and on each resume it sets the action bar title from that screen's title, or from the
 * default settings string when the title is empty, then calls loadScreenData and handleDeepLink.
 * Subclasses supply content through the hooks createPreferenceScreen, loadScreenData,
 * handleDeepLink and setupObserver; setupObserver runs once the activity is created, after any
 * deep-link navigation code has been read from the arguments. A click on a preference that names a
 * fragment class creates that fragment by reflection and hands it to the hosting
 * BaseToolbarActivity. Static helpers color preference titles and summaries, and each start posts
 * view tracking and analytics events.
 */
package com.bridezo.pcapandroid.core.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.manager.BaseTrackingEventManager;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.banner.NavigationCodeInterface;
import com.bridezo.pcapandroid.core.ui.widget.PCDividerItemDecoration;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

public class DefaultSettingsFragment extends PreferenceFragmentCompat implements NavigationCodeInterface
{
	public DefaultSettingsFragment() {}
	/**
	 * Stays at the none code unless the arguments carry a navigation code ordinal that is a valid
	 * index.
	 */
	public NavigationCode deepLinkNavigationCode = NavigationCode.AppNavigationScreenNone;
	public @Nullable Intent appStoreIntent = null;
	/**
	 * True only between onResume and onPause.
	 */
	public boolean isActive;
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// The root key is ignored; the screen always comes from the overridable
		// createPreferenceScreen.
		setPreferenceScreen(createPreferenceScreen(savedInstanceState));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(getArguments() != null) {
			int ordinal = getArguments().getInt("NAVIGATION_CODE_ORDINAL", -1);
			// A missing key yields -1 and is skipped, as is any ordinal at or past the array
			// length, so a bad argument never causes an index exception.
			if (ordinal >= 0 && ordinal < AppNavigationUtils.NAVIGATION_CODES.length) {
				deepLinkNavigationCode = AppNavigationUtils.NAVIGATION_CODES[ordinal];
			}
		}
		// Runs after the deep-link code is set, so a subclass observer can already read it.
		setupObserver();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen posts the view events again.
		sendEventTracking();
	}

	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
		int titleId = R.string.settings;
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		CharSequence title = preferenceScreen.getTitle();
		// A subclass that titles its screen in createPreferenceScreen gets that title here; an
		// empty or null title falls back to the settings string.
		if(title != null && title.length() > 0) {
			setTitle(title.toString());
		} else {
			setTitle(getString(titleId));
		}
		// Content is loaded before handleDeepLink so deep-link handling sees the rebuilt
		// preferences.
		loadScreenData();
		handleDeepLink();
	}

	@Override
	public void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	public boolean onPreferenceTreeClick(Preference preference) {
		String fragmentString = preference.getFragment();
		// Only preferences that carry a fragment class name are handled here; all others go
		// straight to the library's default handling.
		if(fragmentString != null && !fragmentString.isEmpty()) {
			Class fragmentClass = null;
			try {
				fragmentClass = Class.forName(fragmentString);
			} catch (ClassNotFoundException e) {
				// A class name that cannot be found is only logged, and the click falls through to
				// the default handling below.
				e.printStackTrace();
			}
			if (fragmentClass != null) {
				try {
					Object object = fragmentClass.newInstance();
					// Classes that are not Fragments, or that fail to instantiate, fall through;
					// once a fragment is created the click is consumed even if the host is not a
					// BaseToolbarActivity.
					if (object != null && object instanceof Fragment) {
						Fragment fragment = (Fragment) object;
						addFragment(fragment, null);
						return true;
					}
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return super.onPreferenceTreeClick(preference);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
		recyclerView.addItemDecoration(new PCDividerItemDecoration());
	}

	/**
	 * Fires on a profile refresh broadcast: it re-enables the screen, rebuilds its content and
	 * then unregisters itself, so each registration handles one broadcast.
	 */
	public PCObserver<Intent> mProfileRefreshObserver = new PCObserver<Intent>() {
		public void onChanged(Intent intent) {
			isRequestLoading(false);
			loadScreenData();
			PCBroadcastUtils.removeObserver("action.PROFILE_REFRESH", this);
		}
	};

	// subclasses should override to create screen
	public void loadScreenData() {}
	public void handleDeepLink() {}
	public void setupObserver() {}
	/**
	 * Default screen is empty and uses the preference manager's context.
	 */
	public PreferenceScreen createPreferenceScreen(Bundle savedInstanceState) {
		final PreferenceManager preferenceManager = getPreferenceManager();
		return preferenceManager.createPreferenceScreen(preferenceManager.getContext());
	}

	public void goBack() {
		getActivity().onBackPressed();
	}
	
	/**
	 * Null when the host is not an AppCompatActivity or has no support action bar.
	 */
	public ActionBar getActionBar() {
		if (getActivity() instanceof AppCompatActivity) {
			return ((AppCompatActivity) getActivity()).getSupportActionBar();
		}
		
		return null;
	}

	/**
	 * A null action bar surfaces as a NullPointerException, which is caught so that setting the
	 * title does nothing.
	 */
	public void setTitle(int resource) {
		try {
			getActionBar().setTitle(resource);
		} catch (NullPointerException e){
			// ignored when there is no action bar yet
		}
	}

	public void setTitle(String title) {
		try {
			getActionBar().setTitle(title);
		} catch (NullPointerException e){
			// ignored when there is no action bar yet
		}
	}
	
	/**
	 * Does nothing when the host is not a BaseToolbarActivity.
	 */
	public void addFragment(Fragment fragment, Bundle args) {
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseToolbarActivity) {
			((BaseToolbarActivity) activity).addFragment(fragment, args);
		}
	}
	
	public void postPreferenceTreeClickAnalytics(Preference preference) {
		AnalyticsManager.getInstance().clickSettingsSection(getActivity().getApplicationContext(),
				preference.getTitle().toString());
	}

	/**
	 * Assumes the host is a BaseToolbarActivity; disabling the screen blocks preference clicks
	 * while the loader shows.
	 */
	public void isRequestLoading(boolean isLoading) {
		((BaseToolbarActivity)getActivity()).displayLoader(isLoading);
		getPreferenceScreen().setEnabled(!isLoading);
	}

	// subclasses may override to enable or disable their own UI elements
	public void setUIElementsEnabled(boolean enabled) {
	}

	/**
	 * Subclasses override this; both tracking calls use its result.
	 */
	public NavigationCode navigationCodeForScreen() {
		return NavigationCode.AppNavigationScreenNone;
	}
	public void sendEventTracking() {
		// The component is keyed by the navigation code and the runtime class, so each subclass is
		// tracked under its own class.
		String trackingEventComponent = BaseTrackingEventManager.getInstance().getTrackingEventComponent(navigationCodeForScreen(), getClass(), null);
		BaseTrackingEventManager.getInstance().postViewTrackingEvent(trackingEventComponent, null);
		sendMixpanelEvent();
	}

	public void sendMixpanelEvent() {
		AnalyticsManager.getInstance().postViewEvent(getActivity().getApplicationContext(), navigationCodeForScreen());
	}

	public static void setPreferenceTitle(Preference preference, int stringResourceId, Object... args) {
		setPreferenceTitle(preference, StringUtils.getResourceString(stringResourceId, args));
	}

	public static void setPreferenceTitle(Preference preference, String title) {
		SpannableString preferenceTitle = new SpannableString(title);
		// The span covers the whole string, so the entire title takes the default text color.
		preferenceTitle.setSpan(new ForegroundColorSpan(PCColors.defaultTextColor()), 0, preferenceTitle.length(), 0);
		preference.setTitle(preferenceTitle);
	}

	public static void setPreferenceSummary(Preference preference, int stringResourceId, Object... args) {
		// Formats the string resource with the given arguments, then colors it the same way as
		// titles.
		setPreferenceSummary(preference, StringUtils.getResourceString(stringResourceId, args));
	}

	public static void setPreferenceSummary(Preference preference, String summary) {
		SpannableString preferenceSummary = new SpannableString(summary);
		preferenceSummary.setSpan(new ForegroundColorSpan(PCColors.defaultTextColor()), 0, preferenceSummary.length(), 0);
		preference.setSummary(preferenceSummary);
	}
}
