// Host example: does the React Native host's part and no more (a host activity as the current
// activity, the bridge's ReactApplicationContext around it, the module, launch(), ssoLogin(...) and
// the chosen start method). The app's own classes do everything after that.
package com.zalromex.Pcap.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridezo.pcapandroid.core.util.CoroutineAsyncTask;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.zalromex.Pcap.PcapSSOUtilityModule;
import com.zalromex.Pcap.R;
import com.zalromex.Pcap.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Start: {@code mvn -q test -Dtest=HostExample -Dstart.method=startNetWorth} signs in against the
 * stub server, calls the named {@code @ReactMethod}, opens the screen the app asks for, writes
 * target/screens/&lt;method&gt;.png and prints the texts on screen. Tests use the same steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostExample {
    public final StubServer server = new StubServer();
    public AppCompatActivity host;
    public PcapSSOUtilityModule module;
    /** The screen the app opened last (or the host while none is open). */
    public Activity screen;

    /** A promise that keeps what the module settled it with. */
    public static class Result implements Promise {
        public Object value;
        public String error;
        public boolean settled;
        @Override public void resolve(Object v) { value = v; settled = true; }
        @Override public void reject(String code, String message) { error = code + ": " + message; settled = true; }
        @Override public String toString() { return settled ? (error != null ? "rejected " + error : "resolved " + value) : "pending"; }
    }

    /** The host's part: its activity, the bridge context, the module, launch() and ssoLogin(). */
    public Result signIn(String samlResponse) {
        String root = server.start();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        ReactApplicationContext context = new ReactApplicationContext(host);
        context.setCurrentActivity(host);
        module = new PcapSSOUtilityModule(context);
        screen = host;
        module.launch();
        Result login = new Result();
        module.ssoLogin(root, samlResponse, login);
        waitForLoading();
        return login;
    }

    public Result signIn() {
        return signIn(server.state().mainUser().samlResponse());
    }

    /** Calls a module method by name, with a Result for its promise if it takes one. */
    public Result call(String name, Object... args) throws Exception {
        for (Method m : PcapSSOUtilityModule.class.getMethods()) {
            if (!m.getName().equals(name)) continue;
            Result result = new Result();
            Class<?>[] types = m.getParameterTypes();
            Object[] all = new Object[types.length];
            System.arraycopy(args, 0, all, 0, Math.min(args.length, types.length));
            if (types.length > 0 && types[types.length - 1] == Promise.class) all[types.length - 1] = result;
            m.invoke(module, all);
            waitForLoading();
            openStartedScreen();
            return result;
        }
        throw new IllegalArgumentException("No module method " + name);
    }

    /** Does what Android does for a startActivity call: builds the activity the app asked for. */
    public Activity openStartedScreen() throws Exception {
        Intent intent = startedIntent();
        if (intent == null) return screen;
        screen = build(intent).get();
        waitForLoading();
        return screen;
    }

    /** The next activity the app asked Android to start, or null. */
    public Intent startedIntent() {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (intent == null) intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent;
    }

    /** Builds the activity the intent names, created, resumed and shown. */
    public ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible();
    }

    /** Runs the main looper until the server calls in flight are answered and the screen settles. */
    public void waitForLoading() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = CoroutineAsyncTask.Companion.getCoroutineIdlingResource().isIdleNow() ? quiet + 1 : 0;
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** The texts of the visible text views of the current screen, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Writes the current screen to target/screens/&lt;name&gt;.png. */
    public File screenshot(String name) throws Exception {
        return screenshot(screen.getWindow().getDecorView(), name);
    }

    /** Writes a window (the screen's, or a dialog's over it) to target/screens/&lt;name&gt;.png. */
    public File screenshot(View root, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return file;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        String method = System.getProperty("start.method", "startNetWorth");
        System.out.println("ssoLogin: " + signIn(server.state().user(System.getProperty("start.user", "main")).samlResponse()));
        Result result = call(method);
        // A screen may open the next one as it starts (the accounts list opens add-account), as on a device.
        for (Activity shown = null; shown != screen; ) { shown = screen; openStartedScreen(); }
        System.out.println(method + ": " + result + " on " + screen.getClass().getName());
        System.out.println("screenshot: " + screenshot(method));
        for (String text : texts()) System.out.println("  " + text);
    }
}
