// Stand-in for LiquidCore's JavaScript function (org.liquidplayer.javascript, not served by
// Maven Central): a function of the Rhino engine (org.mozilla:rhino), called from Java.
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class JSFunction extends JSObject {

    JSFunction(JSContext ctx, Function function) {
        super(ctx, function);
    }

    /**
     * Calls the function with thiz as "this" (the global object when null) and the arguments
     * converted for JavaScript. A script error goes to the context's exception handler and the
     * result is then undefined.
     */
    public JSValue call(JSObject thiz, Object... args) {
        Context cx = JSContext.enter();
        try {
            Object[] jsArgs = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < jsArgs.length; i++) {
                jsArgs[i] = toJS(context, args[i]);
            }
            Scriptable thisObject = thiz == null ? context.scope() : thiz.object();
            Object result = ((Function) object()).call(cx, context.scope(), thisObject, jsArgs);
            return new JSValue(context, result, true);
        } catch (RhinoException e) {
            context.throwOrHandle(new JSException(e));
            return new JSValue(context, Undefined.instance, true);
        } finally {
            JSContext.exit();
        }
    }
}
