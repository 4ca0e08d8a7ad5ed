package com.bridezo.pcapandroid.core.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ShowBackArrowInterface;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.ui.fragment.FragmentNavigationInterceptor;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.ui.widget.PCToolbar;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.DrawableUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base class for activity with action bar.
 */

public class BaseToolbarActivity extends AppCompatActivity implements ShowBackArrowInterface {
    public PCToolbar toolbar;
    public LinearLayout mainContentView;
    public PCProgressBar loadingView;
    public RelativeLayout fragmentContentView;

    /**
     * Property to track which page we enter from.
     */
    public String source = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means no preference. The orientation is only requested again when it differs from the
        // current request, which avoids a needless request.
        int preferredOrientation = getPreferredOrientation();
        if (preferredOrientation != -1 && preferredOrientation != getRequestedOrientation()) {
            setRequestedOrientation(preferredOrientation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reported only on API 28 and up, and only when the new configuration's color mode differs
        // from the system's. The posted flag is true for dark mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ApplicationUtils.getConfigurationColorMode(newConfig) != ApplicationUtils.getSystemColorMode()) {
            AnalyticsManager.getInstance();
            AnalyticsManager.postSetInterfaceStyle(this, !PCColors.isLightMode());
        }
    }

    /**
     * Tablets get SCREEN_ORIENTATION_UNSPECIFIED, which is -1, so onCreate leaves their
     * orientation alone. Phones are locked to portrait.
     */
    public int getPreferredOrientation() {
        return DeviceUtils.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * True while started or resumed, and false once the activity is stopped.
     */
    public boolean isActive() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Method to perform initialization.
     */
    public void initialize() {}

    /**
     * Only the last fragment in the manager's list is asked. If it intercepts, the press ends
     * there. Otherwise handleBackPress gets a chance before the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        // Let the top fragment intercept the back press first
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        boolean hasBypassedBackPress = false;
        if (!fragmentList.isEmpty()) {
            Fragment topFragment = fragmentList.get(fragmentList.size() - 1);
            if (topFragment instanceof FragmentNavigationInterceptor) {
                FragmentNavigationInterceptor interceptor = (FragmentNavigationInterceptor) topFragment;
                // Read before interceptBackPress runs, so the value reflects the state ahead of
                // this interception.
                boolean willInterceptFollowingBackPress = interceptor.willInterceptFollowingBackPress();
                hasBypassedBackPress = interceptor.shouldInterceptBackPress();
                if (hasBypassedBackPress) {
                    interceptor.interceptBackPress();
                    fragmentNavigationInterceptorDidInterceptBackPress(willInterceptFollowingBackPress);
                } else {
                    // The fragment declined, but it is still told about the press.
                    interceptor.bypassBackPress();
                }
            }
        }

        // An intercepted press skips both handleBackPress and the default behaviour.
        if (!hasBypassedBackPress && !handleBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * An interceptor exists and successfully intercepted back press.
     *
     * @param isFollowingBackPress Whether a following back press will be intercepted.
     */
    public void fragmentNavigationInterceptorDidInterceptBackPress(boolean isFollowingBackPress) {
    }

    /**
     * Method that can be overriden by subclasses to intercept backpress.
     * @return True to block the back press.
     */
    public boolean handleBackPress() {
        return false;
    }

    /**
     * Whether the navigation bar elevation is initialized.
     */
    public boolean hasInitializeNavBarElevation() {
        return true;
    }

    @Override
    public boolean onNavigateUp() {
        // Up navigation goes through the same path as a back press, including fragment
        // interception. It always reports the event as handled.
        onBackPressed();
        return true;
    }

    /**
     * Method to add the navigation bar to the parent view.
     *
     * @param parentView  Parent view.
     */
    public void addNavBarToParentView(ViewGroup parentView) {
        parentView.addView(toolbar);
    }

    /**
     * Method to create toolbar.
     */
    public void createToolbar() {
        // Must run before addNavBarToParentView, which adds this toolbar. setSupportActionBar has
        // to come before setBarIcon, because setBarIcon does nothing without a support action bar.
        toolbar = new PCToolbar(this);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbar.setLayoutParams(params);
        toolbar.setTitleTextColor(PCColors.toolbarTintColor());
        toolbar.setSubtitleTextColor(PCColors.toolbarTintColor());

        try {
            // If tinting the overflow icon fails, the error is printed and the default icon stays.
            toolbar.setOverflowIcon(DrawableUtils.setDrawableColor(this, R.drawable.ic_action_more_vert, PCColors.toolbarTintColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // set toolbar as action bar
        setSupportActionBar(toolbar);

        // set bar icon
        setBarIcon(R.drawable.ic_action_back);
    }

    /**
     * Method to set bar icon.
     *
     * @param drawableId  Icon drawable id.
     */
    public void setBarIcon(@DrawableRes int drawableId) {
        // Does nothing until a support action bar is set. If the icon fails to tint, only the
        // custom icon is lost; up navigation is still enabled.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            try {
                Drawable homeIcon = DrawableUtils.setDrawableColor(this, drawableId, PCColors.toolbarTintColor());
                actionBar.setHomeAsUpIndicator(homeIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Screens that drill down in place (allocation levels, a cash-flow or spending category) ask
     * for the up arrow, which goes back through the same path as a back press.
     */
    @Override
    public void showBackArrow() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Method to set toolbar background color.
     *
     * @param translucent  Not used.
     */
    public void setBarBackgroundColor(boolean translucent) {
        // The status bar is styled before the toolbar, and the opaque variant is always used here.
        setStatusBarColor(false);
        toolbar.applyStyle();
    }

    /**
     * Does nothing below API 21. The translucent status flag must be cleared and system bar
     * backgrounds drawn for the status bar color to take effect.
     */
    public void setStatusBarColor(boolean translucent) {
        // status bar color
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(PCColors.statusBarColor(translucent));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Dark status bar icons are used only in light mode on API 23+. The opaque case
                // replaces all system UI visibility flags with the light-status flag alone. The
                // translucent case clears only that flag and keeps the others.
                if (PCColors.isLightMode()) {
                    View decor = getWindow().getDecorView();
                    if (!translucent) {
                        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                }
            }
        }
    }

    /**
     * Method to create main content view.
     */
    public void createContentView() {
        // main container
        mainContentView = new LinearLayout(this);
        mainContentView.setId(ViewUtils.generateViewId());
        mainContentView.setOrientation(LinearLayout.VERTICAL);
        mainContentView.setBackgroundColor(PCColors.defaultBackgroundColor());
        mainContentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // toolbar
        createToolbar();
        // add nav bar to parent view
        addNavBarToParentView(mainContentView);

        // the content view of this activity
        fragmentContentView = new RelativeLayout(this);
        // addFragment replaces fragments into this container by its id, so it needs one.
        fragmentContentView.setId(ViewUtils.generateViewId());
        // A height of 0 with weight 1 makes the container fill the space left below the toolbar.
        mainContentView.addView(fragmentContentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // set the content view
        setContentView(mainContentView);
    }

    public void createLoadingView() {
        // loading spinner
        loadingView = new PCProgressBar(this);
        loadingView.setPadding(0, 0, 0, 0);
        loadingView.animate(false);
        // Fixed at 150 by 150 pixels and centred in the fragment container. The container must
        // already exist, so createContentView has to have run.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
        params.alignWithParent = true;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(params);
        fragmentContentView.addView(loadingView);
    }

    /**
     * Method to display loader.
     *
     * @param isOn  True to show loader, false to hide.
     */
    public void displayLoader(boolean isOn) {
        // The UI is disabled while loading. The spinner is created on first use, even when that
        // first call only hides it.
        enableUI(!isOn);
        if (loadingView == null) {
            createLoadingView();
        }
        loadingView.animate(isOn);
    }

    /**
     * Method to enable/disable the UI.
     *
     * @param enabled  True to enable UI, false to disable.
     */
    public void enableUI(boolean enabled) {}

    /**
     * Checks if this is the root of the stack.
     *
     * @return True if this is the root of the stack, false otherwise.
     */
    public boolean isRoot() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        // Zero or one back stack entry both count as root, so a single pushed fragment still
        // reports root.
        return fragmentCount <= 1;
    }

    /**
     * Method to check if the fragment with tag is visible.
     *
     * @param tag  Fragment tag to check.
     * @return True if visible, false otherwise.
     */
    public boolean isFragmentVisible(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /**
     * Method to find fragment identified by the specified id.
     *
     * @param id  Fragment id.
     * @return The fragment.
     */
    public Fragment findFragmentById(@IdRes int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Method to add a fragment as the root.
     * 1. Clear existing back stack.
     * 2. Add the fragment without adding it to the back stack.
     *
     * @param fragment  Fragment to add.
     * @param args      Fragment arguments.
     */
    public void addRootFragment(Fragment fragment, Bundle args) {
        // Clearing first leaves no entries beneath the new root. Since the root is not added to
        // the back stack, back from it falls through to the activity.
        clearFragmentBackStack();
        addFragment(fragment, args, false);
    }

    public void addFragment(Fragment fragment, Bundle args) {
        addFragment(fragment, args, true);
    }

    /**
     * Method to add fragment to content view.
     *
     * @param fragment     Fragment to add.
     * @param args         Fragment arguments.
     * @param addToBackStack  Whether to add the transaction to back stack.
     */
    public void addFragment(Fragment fragment, Bundle args, boolean addToBackStack) {
        // Uses the fragment's simple class name as the tag.
        addFragment(fragment, args, addToBackStack, fragment.getClass().getSimpleName());
    }

    /**
     * Method to add fragment to content view.
     *
     * @param fragment  Fragment to add.
     * @param args  Fragment arguments.
     * @param addToBackStack  Whether to add the transaction to back stack.
     * @param tag  Fragment tag. We use the Fragment class name if the tag is empty.
     */
    public void addFragment(Fragment fragment, Bundle args, boolean addToBackStack, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Arguments are only set when non-null, so passing null keeps whatever the fragment
        // already has.
        if (args != null) {
            fragment.setArguments(args);
        }

        // A null or empty tag falls back to the simple class name. That name also labels the back
        // stack entry.
        if (tag == null || tag.isEmpty()) {
            tag = fragment.getClass().getSimpleName();
        }

        // Replace removes whatever fragment currently sits in the container returned by
        // getMainContentView.
        transaction.replace(getMainContentView().getId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit is asynchronous and throws if called after the activity's state has been saved.
        transaction.commit();
    }

    /**
     * Overriding this changes the container that addFragment targets.
     */
    public View getMainContentView() {
        return fragmentContentView;
    }

    public void clearFragmentBackStack() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // Popping inclusively from the first entry empties the whole stack. Doing it
                // immediately means a following transaction starts from an empty stack. Failures
                // are logged, not rethrown.
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
                fragmentManager.popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {
            Log.e("BaseActionBarActivity", "clearFragmentBackStack: " + e.toString(), e.getCause());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button goes through onNavigateUp and so through onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            onNavigateUp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A helper function for setting menu item's icon color.
     *
     * @param menuItem   Menu item whose icon color will be set.
     * @param id         Drawable id or string id.
     */
    public void setMenuItemIcon(MenuItem menuItem, int id) {
        // No-op until createToolbar has run.
        if (toolbar == null) {
            return;
        }

        // A string resource sets the title; any other resource type is tinted and used as the
        // icon. An unknown id makes getResourceTypeName throw.
        if (getApplicationContext().getResources().getResourceTypeName(id).equals("string")) {
            menuItem.setTitle(id);
        } else {
            Drawable drawable = DrawableUtils.setDrawableColor(this, id, PCColors.toolbarTintColor());
            menuItem.setIcon(drawable);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch going down outside the focused edit text's visible screen bounds drops focus and
        // hides the keyboard. The event is still dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof AppCompatEditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setSource(String patternMediumContent) {
        this.source = patternMediumContent;
    }

    public String getSource() {
        return source;
    }

    /**
     * When a NAVIGATION_URI_QUERY map is present, source comes from it; otherwise from the
     * "source" extra, which may be null. Without extras, source keeps its current value.
     */
    public void readArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                Serializable navigationUriQuery = args.getSerializable("NAVIGATION_URI_QUERY");
                if (navigationUriQuery != null){
                    source = getSource(args);
                }
                else {
                    source = intent.getStringExtra("source");
                }
            }
        }
    }

    /**
     * An explicit "source" key wins. Otherwise utm_medium and utm_content are joined with an
     * underscore, which is kept even when one part is missing. For example, medium "email" with
     * content "banner" gives "email_banner", medium alone gives "email_", and content alone gives
     * "_banner". Returns null for null args, no map, an empty map, or neither value.
     */
    public static String getSource(Bundle args){
        if (args == null){
            return null;
        }

        Serializable navigationUriQuery = args.getSerializable("NAVIGATION_URI_QUERY");
        if (navigationUriQuery != null) {
            Map<String, String> params = (Map<String, String>) navigationUriQuery;
            if (!params.isEmpty()) {
                if (params.containsKey("source")) {
                    return params.get("source");
                }
                else {
                    String patternMedium = params.containsKey("utm_medium") ? params.get("utm_medium") : "";
                    String patternContent = params.containsKey("utm_content") ? params.get("utm_content") : "";

                    if (!TextUtils.isEmpty(patternMedium) && !TextUtils.isEmpty(patternContent)) {
                        return String.format(Locale.US, "%s_%s", patternMedium, patternContent);
                    }
                    else if (!TextUtils.isEmpty(patternMedium)) {
                        return String.format(Locale.US, "%s_", patternMedium);
                    }
                    else if (!TextUtils.isEmpty(patternContent)) {
                        return String.format(Locale.US, "_%s", patternContent);
                    }
                }
            }
        }

        return null;
    }
}
