// Stand-in for LiquidCore's JavaScript object (org.liquidplayer.javascript, not served by Maven
// Central): an object of the Rhino engine (org.mozilla:rhino) with property access by name and
// by index.
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class JSObject extends JSValue {

    /** A new empty object ({}) in the context. */
    public JSObject(JSContext ctx) {
        this(ctx, newObject(ctx));
    }

    JSObject(JSContext ctx, Scriptable object) {
        super(ctx, object, true);
    }

    private static Scriptable newObject(JSContext ctx) {
        Context cx = JSContext.enter();
        try {
            return cx.newObject(ctx.scope());
        } finally {
            JSContext.exit();
        }
    }

    Scriptable object() {
        return (Scriptable) value;
    }

    /** The property's value; undefined when the object has no such property. */
    public JSValue property(String name) {
        JSContext.enter();
        try {
            Integer index = arrayIndex(name);
            Object v = index != null ? ScriptableObject.getProperty(object(), index)
                    : ScriptableObject.getProperty(object(), name);
            return new JSValue(context, v == Scriptable.NOT_FOUND ? Undefined.instance : v, true);
        } finally {
            JSContext.exit();
        }
    }

    /** Sets the property to the value converted for JavaScript (see JSValue). */
    public void property(String name, Object value) {
        JSContext.enter();
        try {
            Object v = toJS(context, value);
            Integer index = arrayIndex(name);
            if (index != null) {
                ScriptableObject.putProperty(object(), index, v);
            } else {
                ScriptableObject.putProperty(object(), name, v);
            }
        } finally {
            JSContext.exit();
        }
    }

    /** The names of the object's own enumerable properties (array indexes as "0", "1", …). */
    public String[] propertyNames() {
        JSContext.enter();
        try {
            Object[] ids = object().getIds();
            String[] names = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                names[i] = String.valueOf(ids[i]);
            }
            return names;
        } finally {
            JSContext.exit();
        }
    }

    /** The value at the index (an array element); undefined when there is none. */
    public JSValue propertyAtIndex(int index) {
        JSContext.enter();
        try {
            Object v = ScriptableObject.getProperty(object(), index);
            return new JSValue(context, v == Scriptable.NOT_FOUND ? Undefined.instance : v, true);
        } finally {
            JSContext.exit();
        }
    }

    private static Integer arrayIndex(String name) {
        if (name == null || name.isEmpty() || name.length() > 9) {
            return null;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isDigit(name.charAt(i))) {
                return null;
            }
        }
        if (name.length() > 1 && name.charAt(0) == '0') {
            return null;
        }
        return Integer.parseInt(name);
    }
}
