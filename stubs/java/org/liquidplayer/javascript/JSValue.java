// Stand-in for LiquidCore's JavaScript value (org.liquidplayer.javascript, not served by Maven
// Central): wraps a value of the Rhino engine (org.mozilla:rhino) living in a JSContext.
// Java numbers become JavaScript numbers, Strings strings, Booleans booleans, JSValues their
// own value.
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class JSValue {
    protected JSContext context;
    /** The Rhino value: null, Undefined, Boolean, Number, CharSequence or Scriptable. */
    final Object value;

    public JSValue(JSContext ctx, Object val) {
        this(ctx, toJS(ctx, val), true);
    }

    JSValue(JSContext ctx, Object rhinoValue, boolean raw) {
        this.context = ctx;
        this.value = rhinoValue;
    }

    /** Converts a Java value for use in the engine. */
    static Object toJS(JSContext ctx, Object val) {
        if (val == null) {
            return null;
        }
        if (val instanceof JSValue) {
            return ((JSValue) val).value;
        }
        if (val instanceof Number) {
            return ((Number) val).doubleValue();
        }
        if (val instanceof Boolean || val instanceof String) {
            return val;
        }
        if (val instanceof CharSequence || val instanceof Character) {
            return val.toString();
        }
        JSContext.enter();
        try {
            return Context.javaToJS(val, ctx.scope());
        } finally {
            JSContext.exit();
        }
    }

    public boolean isObject() {
        return value instanceof Scriptable && !Undefined.isUndefined(value);
    }

    public boolean isNull() {
        return value == null;
    }

    public boolean isUndefined() {
        return Undefined.isUndefined(value);
    }

    public boolean isString() {
        return value instanceof CharSequence;
    }

    public boolean isNumber() {
        return value instanceof Number;
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public JSObject toObject() {
        if (value instanceof Scriptable && !Undefined.isUndefined(value)) {
            return new JSObject(context, (Scriptable) value);
        }
        Context cx = JSContext.enter();
        try {
            return new JSObject(context, Context.toObject(value, context.scope()));
        } catch (RhinoException e) {
            throw new JSException(e);
        } finally {
            JSContext.exit();
        }
    }

    public JSFunction toFunction() {
        if (value instanceof Function) {
            return new JSFunction(context, (Function) value);
        }
        throw new JSException("TypeError: " + this + " is not a function");
    }

    public Double toNumber() {
        Context cx = JSContext.enter();
        try {
            return Context.toNumber(value);
        } finally {
            JSContext.exit();
        }
    }

    public Boolean toBoolean() {
        return Context.toBoolean(value);
    }

    @Override
    public String toString() {
        Context cx = JSContext.enter();
        try {
            return Context.toString(value);
        } catch (RhinoException e) {
            return String.valueOf(value);
        } finally {
            JSContext.exit();
        }
    }
}
