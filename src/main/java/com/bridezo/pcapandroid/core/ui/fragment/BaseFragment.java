/*
 * Base fragment that pulls an optional navigation delegate from its arguments and turns on the
 * options menu in onCreate. It keeps isActive true between onResume and onPause, and can show the
 * soft keyboard on resume. It posts view-tracking and analytics events each time it starts.
 * onCreateView builds a full-size RelativeLayout rootView with the default background but returns
 * the superclass result, so subclasses add their content to rootView and return it themselves.
 * Helpers set the title, menu icons and date selector through whatever host activity it runs in.
 */
package com.bridezo.pcapandroid.core.ui.fragment;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.manager.BaseTrackingEventManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;
import com.bridezo.pcapandroid.core.ui.PCEmpowerNavigationDelegate;
import com.bridezo.pcapandroid.core.ui.banner.NavigationCodeInterface;
import com.bridezo.pcapandroid.core.ui.daterangeselector.DateRangeDialogFragment;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.UIUtils;

public class BaseFragment extends Fragment implements NavigationCodeInterface {

    /**
     * When true, onResume opens the soft keyboard for the view that currently has focus; set
     * through setShowKeyboardOnResume.
     */
    public boolean showKeyboardOnResume;

    public RelativeLayout rootView;

    /**
     * Stays null unless the arguments hold a PCEmpowerNavigationDelegate under that class's simple
     * name.
     */
    public PCEmpowerNavigationDelegate empowerNavigationDelegate;

    public boolean isActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The instanceof test also rules out null, and it stops a value of another type stored
        // under the same key from causing a ClassCastException in the cast below.
        if (arguments != null && arguments.getSerializable(PCEmpowerNavigationDelegate.class.getSimpleName()) != null && arguments.getSerializable(PCEmpowerNavigationDelegate.class.getSimpleName()) instanceof PCEmpowerNavigationDelegate) {
            this.empowerNavigationDelegate = (PCEmpowerNavigationDelegate) arguments.getSerializable(PCEmpowerNavigationDelegate.class.getSimpleName());
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to a stopped fragment posts another view event.
        sendEventTracking();
    }

    public Application getApplication() {
        // getActivity() is null while the fragment is detached, so this call needs an attached
        // fragment.
        return getActivity().getApplication();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(showKeyboardOnResume) {
            showKeyboardOnResume();
        }
        this.isActive = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams rootViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootViewLayoutParams);
        rootView.setBackgroundColor(PCColors.defaultBackgroundColor());
        // rootView is built here, but the superclass view is what gets returned.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void showKeyboardOnResume() {
        View currentFocusedView = this.getActivity().getCurrentFocus();
        // With nothing focused there is no target for the keyboard, so nothing happens.
        if(currentFocusedView != null) {
            UIUtils.showSoftKeyboard(this.getActivity(), currentFocusedView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setShowKeyboardOnResume(boolean value) {
        showKeyboardOnResume = value;
    }

    /**
     * Empty default; subclasses override it to enable or disable their own controls.
     */
    public void setUIElementsEnabled(boolean enabled) {

    }

    public void goBack() {
        FragmentActivity mainActivity = this.getActivity();
        // Sends the back action through the activity, the same way the system back key does.
        mainActivity.onBackPressed();
    }

    public ActionBar getActionBar() {

        // instanceof is false for a null activity, so a detached fragment or a host that is not
        // AppCompat gets null.
        if( this.getActivity() instanceof AppCompatActivity ) {
            return((AppCompatActivity) this.getActivity()).getSupportActionBar();
        }

        return null;
    }

    public void setTitle(String title) {

        // A null action bar makes actionBar.setTitle throw NullPointerException, and the catch
        // then puts the title on the activity itself.
        try {

            ActionBar actionBar = this.getActionBar();
            actionBar.setTitle(title);
        }
        catch(NullPointerException e) {
            this.getActivity().setTitle(title);
        }
    }

    public void setTitle(int resourceId) {
        String title = this.getString(resourceId);
        this.setTitle(title);
    }

    public void setMenuItemIcon(MenuItem item, int resourceId) {
        FragmentActivity activity = getActivity();
        // A BaseToolbarActivity applies the icon itself; any other host gets a plain setIcon on
        // the item.
        if (activity instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) activity).setMenuItemIcon(item, resourceId);
        } else {
            item.setIcon(resourceId);
        }
    }

    public void addDateSelector(Menu menu, DateRangeType initialDateRange) {
        DateRangeDialogFragment.addDateSelectorMenuItem(getActivity(), menu, initialDateRange);
    }

    @Override
    public NavigationCode navigationCodeForScreen() {
        // Default screen code; subclasses override it, and both tracking calls below use it.
        return NavigationCode.AppNavigationScreenNone;
    }

    // event tracking

    public void sendEventTracking() {
        // The component string is built from the screen code, the concrete subclass and the
        // optional extra path, which is null unless overridden.
        String componentString = BaseTrackingEventManager.getInstance().
                getTrackingEventComponent(this.navigationCodeForScreen(), this.getClass(), this.getEventTrackingExtraPath());
        BaseTrackingEventManager.getInstance().postViewTrackingEvent(componentString, null);
        sendMixpanelEvent();
    }

    public void sendMixpanelEvent() {
        AnalyticsManager.getInstance().postViewEvent(getActivity().getApplicationContext(), navigationCodeForScreen());
    }

    /**
     * Subclasses override this to add a path segment to the tracking component.
     */
    public String getEventTrackingExtraPath() {
        return null;
    }
}
