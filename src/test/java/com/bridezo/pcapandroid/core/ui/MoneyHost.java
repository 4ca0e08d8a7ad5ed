package com.bridezo.pcapandroid.core.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalromex.Pcap.host.HostExample;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The host example with the activity stack a device keeps: a screen the app starts pauses the one
 * below it, and when it finishes the one below resumes (so it shows what changed meanwhile).
 */
public class MoneyHost extends HostExample {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /**
     * The app keeps its managers (and the context and broadcast registry they use) in static fields,
     * which outlive a test in the shared Robolectric sandbox. Each test starts the app afresh, as a new
     * process would: those fields are cleared before signing in.
     */
    private static final String[] SINGLETON_CLASSES = {
            "com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils",
            "com.bridezo.pcapandroid.util.broadcast.PCBroadcastManager",
            "com.bridezo.pcapandroid.core.manager.AccountManager",
            "com.bridezo.pcapandroid.core.manager.AccountHistoryManager",
            "com.bridezo.pcapandroid.core.manager.AppNavigationManager",
            "com.bridezo.pcapandroid.core.manager.BaseAppRouterManager",
            "com.bridezo.pcapandroid.core.manager.BaseLoginManager",
            "com.bridezo.pcapandroid.core.manager.BaseProfileManager",
            "com.bridezo.pcapandroid.core.manager.BaseTrackingEventManager",
            "com.bridezo.pcapandroid.core.manager.CompletenessMeterManager",
            "com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager",
            "com.bridezo.pcapandroid.core.manager.GrantManager",
            "com.bridezo.pcapandroid.core.manager.HoldingsManager",
            "com.bridezo.pcapandroid.core.manager.MessageManager",
            "com.bridezo.pcapandroid.core.manager.PersonManager",
            "com.bridezo.pcapandroid.core.manager.QuoteManager",
            "com.bridezo.pcapandroid.core.manager.RemoteConfigManager",
            "com.bridezo.pcapandroid.core.manager.TransactionManager",
            "com.bridezo.pcapandroid.core.analytics.AnalyticsManager",
            "com.bridezo.pcapandroid.core.analytics.GAManager",
            "com.bridezo.pcapandroid.core.ui.transactiondetails.PCTransactionDetailsViewModelUtils",
    };

    @Override
    public Result signIn(String samlResponse) {
        for (String name : SINGLETON_CLASSES) {
            try {
                for (java.lang.reflect.Field f : Class.forName(name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!java.lang.reflect.Modifier.isStatic(m) || java.lang.reflect.Modifier.isFinal(m) || f.getType().isPrimitive()) continue;
                    Class<?> type = f.getType();
                    if (type.isAssignableFrom(f.getDeclaringClass()) || android.content.Context.class.isAssignableFrom(type)
                            || type.getSimpleName().endsWith("Manager")) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return super.signIn(samlResponse);
    }

    @Override
    public Activity openStartedScreen() throws Exception {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (intent == null) intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return screen;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.peek().pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
        stack.push(controller);
        screen = controller.get();
        waitForLoading();
        return screen;
    }

    /** Lets the app work (looper and server calls) until the condition holds, at most 20 s. */
    public boolean waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            waitForLoading();
        }
        return condition.getAsBoolean();
    }

    /** After the current screen finished itself: the one below comes back to the front. */
    public Activity returnToPrevious() {
        ActivityController<? extends Activity> done = stack.pop();
        done.pause().stop().destroy();
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.resume();
            screen = below.get();
        } else {
            screen = host;
        }
        waitForLoading();
        return screen;
    }
}
