// Stand-in for LiquidCore's JavaScript array (org.liquidplayer.javascript, not served by Maven
// Central): an array of the Rhino engine (org.mozilla:rhino) filled from Java.
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSArray<T> extends JSObject {

    /** A new empty array ([]) in the context, meant to hold elements of the given class. */
    public JSArray(JSContext ctx, Class<T> cls) {
        super(ctx, newArray(ctx));
    }

    private static Scriptable newArray(JSContext ctx) {
        Context cx = JSContext.enter();
        try {
            return cx.newArray(ctx.scope(), 0);
        } finally {
            JSContext.exit();
        }
    }

    public int size() {
        JSContext.enter();
        try {
            return (int) Context.toNumber(ScriptableObject.getProperty(object(), "length"));
        } finally {
            JSContext.exit();
        }
    }

    /** Appends the element. */
    public boolean add(T element) {
        add(size(), element);
        return true;
    }

    /**
     * Inserts the element at the index, moving later elements up by one. As with JavaScript's
     * splice, an index past the end appends.
     */
    public void add(int index, T element) {
        JSContext.enter();
        try {
            int length = size();
            if (index > length) {
                index = length;
            }
            for (int i = length - 1; i >= index; i--) {
                ScriptableObject.putProperty(object(), i + 1, ScriptableObject.getProperty(object(), i));
            }
            ScriptableObject.putProperty(object(), index, toJS(context, element));
        } finally {
            JSContext.exit();
        }
    }
}
