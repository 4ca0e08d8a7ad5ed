/*
 * Opens a screen that hosts one fragment chosen by class name. The static displayFragment helpers
 * put the fragment class name and a soft input mode into the intent extras. They start either this
 * activity or, on tablets, its dialog subclass. onCreate reads those extras back, creates the
 * fragment by reflection and adds it as the root, passing all the intent extras. Unless the intent
 * disables the timeout, initialize sends an unauthenticated user to the login flow; it then starts
 * the timed session and watches for session end, while resumed screens turn context prompt
 * notifications into dialogs.
 */
package com.bridezo.pcapandroid.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.bridezo.pcapandroid.contextprompt.ActivationRule;
import com.bridezo.pcapandroid.contextprompt.ContextPrompt;
import com.bridezo.pcapandroid.core.analytics.MixpanelEventFlag;
import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.manager.BaseLoginManager;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.manager.BaseTrackingEventManager;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.ui.contextprompt.ContextPromptDialogFragment;
import com.bridezo.pcapandroid.delegate.PCModuleDelegateManager;
import com.bridezo.pcapandroid.delegate.delegate.PCAppRouterManagerDelegate;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

public class TimeoutToolbarActivity extends BaseToolbarActivity {

    /**
     * Int extra that onCreate passes to the window's setSoftInputMode; when it is absent,
     * SOFT_INPUT_STATE_HIDDEN is used.
     */
    public final static String EXTRA_SOFT_INPUT_MODE          = "bridezo.extra.SOFT_INPUT_MODE";
    /**
     * Fully qualified fragment class name; onCreate sets up a view only if this names a loadable
     * class whose no-argument constructor yields a Fragment.
     */
    public final static String EXTRA_FRAGMENT_CLASS_NAME      = "bridezo.extra.FRAGMENT_CLASS_NAME";
    /**
     * Boolean extra; when true, onCreate sets ignoreTimeout before initialize runs, so the login
     * check and dirty-flag reset are skipped.
     */
    public final static String EXTRA_DISABLE_TIMEOUT          = "bridezo.extra.DISABLE_TIMEOUT";

    /**
     * Forms keep the keyboard hidden at start and pan the window to keep the focused field visible
     * instead of resizing the layout.
     */
    private static int defaultFormSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
               WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    /**
     * For example, softInputMode(false) gives only SOFT_INPUT_STATE_HIDDEN, while
     * softInputMode(true) also ORs in SOFT_INPUT_ADJUST_PAN.
     */
    public static int softInputMode(boolean isForm) {
        return (isForm ? defaultFormSoftInputMode() : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static void displayFragment(Context context, Class fragmentClass, int softInputMode, Bundle extras)
    {
        displayFragment(context, fragmentClass.getName(), softInputMode, extras);
    }

    /**
     * Tablets get the dialog-styled subclass. A null extras bundle is replaced with a new one; a
     * supplied bundle is written into, and any values it already has under the two extra keys are
     * overwritten.
     */
    public static void displayFragment(Context context, String fragmentClassName, int softInputMode, Bundle extras) {
        Intent intent = null;
        if (DeviceUtils.isTablet(context)) {
            intent = new Intent(context, TimeoutToolbarActivityDialog.class);
        }
        else {
            intent = new Intent(context, TimeoutToolbarActivity.class);
        }

        if (extras == null)
        {
            extras = new Bundle();
        }
        extras.putString(EXTRA_FRAGMENT_CLASS_NAME, fragmentClassName);
        extras.putInt(EXTRA_SOFT_INPUT_MODE, softInputMode);

        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Passes a null key, so no ActivityRequestCode extra is added.
     */
    public static void displayFragmentForResult(Fragment fragment, Class fragmentClass, int softInputMode, Bundle extras, int requestCode) {
        displayFragmentForResult(fragment, fragmentClass, softInputMode, extras, requestCode, null);
    }

    /**
     * Uses the ordinal of ActivityRequestCode.UPDATE_VALUE as the request code and passes the key
     * on to be stored in the extras.
     */
    public static void displayFragmentForResult(Fragment fragment, Class fragmentClass, int softInputMode, Bundle extras, String key) {
        displayFragmentForResult(fragment, fragmentClass, softInputMode, extras, ActivityRequestCode.UPDATE_VALUE.ordinal(), key);
    }

    /**
     * Starts through the fragment rather than its activity, so the result is delivered to that
     * fragment's onActivityResult with the given request code.
     */
    public static void displayFragmentForResult(Fragment fragment, Class fragmentClass, int softInputMode, Bundle extras, int requestCode, String key) {
        Activity activity = fragment.getActivity();
        Intent intent = null;
        if (DeviceUtils.isTablet(activity)) {
            intent = new Intent(activity, TimeoutToolbarActivityDialog.class);
        }
        else {
            intent = new Intent(activity, TimeoutToolbarActivity.class);
        }
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(TimeoutToolbarActivity.EXTRA_FRAGMENT_CLASS_NAME, fragmentClass.getName());
        extras.putInt(TimeoutToolbarActivity.EXTRA_SOFT_INPUT_MODE, softInputMode);
        // A null or empty key adds nothing; otherwise the key is stored under the simple name of
        // ActivityRequestCode.
        if(!TextUtils.isEmpty(key)) {
            extras.putString(ActivityRequestCode.class.getSimpleName(), key);
        }
        intent.putExtras(extras);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Read by initialize, so it must be set before initialize runs; onCreate sets it from
     * EXTRA_DISABLE_TIMEOUT first.
     */
    public boolean ignoreTimeout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null)
        {
            // Handle DISABLE_TIMEOUT
            if (intent.getBooleanExtra(EXTRA_DISABLE_TIMEOUT, false)) {
                ignoreTimeout = true;
            }

            // Make sure the intent has the necessary items to populate a fragment.
            String fragmentClassName = intent.getStringExtra(EXTRA_FRAGMENT_CLASS_NAME);
            Log.d("TimeoutToolbarActivity","fragmentClassName: " + fragmentClassName);
            // initialize, createContentView and the root fragment are reached only when the name
            // resolves to a Fragment; otherwise onCreate does nothing more.
            if (fragmentClassName != null && !fragmentClassName.isEmpty())
            {
                Class clazz = null;
                try
                {
                    // Class.forName needs the binary class name, which the launch helpers supply
                    // through getName.
                    clazz = Class.forName(fragmentClassName);
                }
                catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                if (clazz != null)
                {
                    try
                    {
                        // newInstance needs an accessible no-argument constructor; a failure is
                        // caught below and only printed.
                        Object instance = clazz.newInstance();
                        if (instance != null && instance instanceof Fragment)
                        {
                            // If initialize calls launchLoginAndFinish and returns early, onCreate
                            // still goes on to build the content view and add the fragment.
                            initialize();
                            createContentView();

                            setBarBackgroundColor(false);

                            // Handle the software input mode.
                            int softInputMode = intent.getIntExtra(EXTRA_SOFT_INPUT_MODE, WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            getWindow().setSoftInputMode(softInputMode);

                            Fragment fragment = (Fragment)instance;
                            // All intent extras, including the class name and soft input mode
                            // keys, go to addRootFragment with the fragment; an empty bundle is
                            // used when the intent has none.
                            Bundle extras = intent.getExtras();
                            if (extras == null) {
                                extras = new Bundle();
                            }
                            addRootFragment(fragment, extras);
                        }
                    }
                    catch (InstantiationException e) {
                        e.printStackTrace();
                    }
                    catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume, pause, stop and user interaction are each reported to the profile manager.
        BaseProfileManager.getInstance().onActvityResumed();
        // The prompt observer exists only between onResume and onPause, so notifications that
        // arrive while paused open no dialog.
        PCBroadcastUtils.observe(this, "CONTEXT_PROMPT_NOTIFICATION", onContextPromptNotificationObserver);
    }

    @Override
    public void onPause() {
        BaseProfileManager.getInstance().onActvityPaused();
        super.onPause();
        PCBroadcastUtils.removeObserver("CONTEXT_PROMPT_NOTIFICATION", onContextPromptNotificationObserver);
    }

    @Override
    public void onStop() {
        BaseProfileManager.getInstance().onActvityStopped();
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        BaseProfileManager.getInstance().onUserInteraction();
    }

    @Override
    public void initialize() {
        super.initialize();

        // When the timeout is disabled, only the login check and dirty-flag reset are skipped;
        // pending navigation, the timer and the session-end observer still run.
        if (!ignoreTimeout) {
            // Handle the condition where the user is not authenticated.
            BaseLoginManager loginManager = BaseLoginManager.getInstance();
            if (!loginManager.isUserAuthenticatedLoginSuccess()) {
                // The return skips pending navigation, the timer and the session observer, since
                // the activity is finishing.
                launchLoginAndFinish();
                return;
            }
            MixpanelEventFlag.getInstance(getApplicationContext()).resetDirtyFlags();
        }
        // Handle any pending navigation
        setPendingNavigation();
        // Start the timer.
        BaseProfileManager.getInstance().startTimedSession();
        // Listen for session did end notifications.
        PCBroadcastUtils.observe(this, "USER_SESSION_DID_END", new PCObserver<Intent>() {
            @Override
            public void onChanged(Intent value) {
                // extra.IN_FOREGROUND defaults to false, so an intent without it takes the
                // background branch.
                if (value.getBooleanExtra("extra.IN_FOREGROUND", false)) {
                    // Return to the login page if the session was triggered in the foreground.
                    launchLoginAndFinish();
                } else {
                    // In the background case, a screen for which isActive is false only finishes,
                    // while one that is still active goes to login as in the foreground case.
                    if (!isActive()) {
                        // Avoid launching the login page if the app went to background on its own.
                        finish();
                    } else {
                        launchLoginAndFinish();
                    }
                }
            }
        });
    }

    /**
     * Hands the intent's data URI, if any, to the navigation manager; any exception is printed and
     * ignored, so setup continues.
     */
    public void setPendingNavigation() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                Uri uri = intent.getData();
                if (uri!=null) {
                    AppNavigationManager.getInstance().setPendingNavigation(this, uri, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When no router delegate is registered, nothing happens and the activity stays open.
     */
    public void launchLoginAndFinish() {
        PCAppRouterManagerDelegate delegate = PCModuleDelegateManager.getInstance().getDelegate(PCAppRouterManagerDelegate.class);
        if (delegate != null) {
            Intent intent = delegate.getStartActivityIntent(this);
            // NEW_TASK with CLEAR_TOP makes the start activity come to the top of its task,
            // closing any activities above an existing instance of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The action is set to the same name as the session-end broadcast observed in
            // initialize.
            intent.setAction("USER_SESSION_DID_END");

            // Make sure any pending navigation is brought through.
            Intent startIntent = getIntent();
            if (startIntent != null) {
                // setData also clears any type on the delegate's intent, and a null URI here is
                // copied as null.
                intent.setData(startIntent.getData());
            }

            startActivity(intent);
            // finish comes after startActivity, so this screen is removed once the start activity
            // is launched.
            finish();
        }
    }

    /**
     * The delegate is stored before the action is posted, so it is already in place if a prompt
     * notification follows.
     */
    public void postAppAction(ActivationRule.AppAction appAction, NavigationCode code, ContextPromptDelegate delegate) {
        setContextPromptDelegate(delegate);
        BaseTrackingEventManager.getInstance().postAppAction(appAction, code);
    }

    /**
     * Public and replaced on each postAppAction, so the activity holds one screen delegate at a
     * time.
     */
    public ContextPromptDelegate delegate;
    public void setContextPromptDelegate(ContextPromptDelegate delegate) {
        this.delegate = delegate;
    }
    /**
     * Receives the dialog fragment, its prompt data and the selected index, which arrives as
     * requestCode.
     */
    public interface ContextPromptDelegate {
        void contextPromptSelectedAction(ContextPromptDialogFragment contextPrompt, final ContextPrompt contextPromptData, int requestCode);
    }

    /**
     * Each CONTEXT_PROMPT_NOTIFICATION received while resumed builds a new dialog, so two
     * notifications open two dialogs.
     */
    private PCObserver<Intent> onContextPromptNotificationObserver = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            // The prompt is read under its simple class name key and stored back under the same
            // key in the dialog's arguments.
            ContextPrompt contextPrompt = (ContextPrompt) intent.getSerializableExtra(ContextPrompt.class.getSimpleName());

            ContextPromptDialogFragment contextPromptDialogFragment = new ContextPromptDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(ContextPrompt.class.getSimpleName(), contextPrompt);
            contextPromptDialogFragment.setArguments(bundle);
            // The delegate is read at show time, so the latest one set is used. The chosen button
            // goes to the tracking event manager that raised the prompt, then to the screen.
            final ContextPromptDelegate screenDelegate = delegate;
            contextPromptDialogFragment.setDelegate((fragment, data, index) -> {
                BaseTrackingEventManager.getInstance().contextPromptSelectedAction(data, index);
                if (screenDelegate != null) {
                    screenDelegate.contextPromptSelectedAction(fragment, data, index);
                }
            });
            // Shown with a null tag, so the dialog cannot be looked up later by tag.
            contextPromptDialogFragment.show(getSupportFragmentManager(), null);
        }
    };

}
