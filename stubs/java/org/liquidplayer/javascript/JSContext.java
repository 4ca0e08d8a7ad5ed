// Stand-in for LiquidCore's JavaScript context (org.liquidplayer.javascript, not served by Maven
// Central): a JavaScript global scope run by Rhino (org.mozilla:rhino), which does the
// JavaScript work. The context is itself the global object. Script errors go to the exception
// handler when one is set, else they are thrown as JSException.
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class JSContext extends JSObject {

    public interface IJSExceptionHandler {
        void handle(JSException exception);
    }

    /** Rhino contexts are per thread; every thread entering one gets these settings. */
    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setOptimizationLevel(-1); // interpreted: no bytecode generation (works on Android)
            cx.setLanguageVersion(Context.VERSION_ES6);
            return cx;
        }
    };

    private IJSExceptionHandler exceptionHandler;

    public JSContext() {
        super(null, newGlobalScope());
        context = this;
    }

    private static Scriptable newGlobalScope() {
        Context cx = FACTORY.enterContext();
        try {
            return cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    /** Enters a Rhino context on the calling thread; pair every call with {@link #exit()}. */
    static Context enter() {
        return FACTORY.enterContext();
    }

    static void exit() {
        Context.exit();
    }

    Scriptable scope() {
        return (Scriptable) value;
    }

    public void setExceptionHandler(IJSExceptionHandler handler) {
        exceptionHandler = handler;
    }

    /** Runs the script in the global scope and returns its completion value. */
    public JSValue evaluateScript(String script) {
        Context cx = enter();
        try {
            return new JSValue(this, cx.evaluateString(scope(), script, "script", 1, null), true);
        } catch (RhinoException e) {
            throwOrHandle(new JSException(e));
            return new JSValue(this, Undefined.instance, true);
        } finally {
            exit();
        }
    }

    void throwOrHandle(JSException exception) {
        if (exceptionHandler != null) {
            exceptionHandler.handle(exception);
        } else {
            throw exception;
        }
    }
}
