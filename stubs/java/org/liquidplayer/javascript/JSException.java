// Stand-in for LiquidCore's JavaScript exception (org.liquidplayer.javascript, not served by
// Maven Central): a script error raised in the Rhino engine (org.mozilla:rhino).
package org.liquidplayer.javascript;

import org.mozilla.javascript.RhinoException;

public class JSException extends RuntimeException {
    private final String stack;

    JSException(RhinoException cause) {
        super(cause.details(), cause);
        String trace = cause.getScriptStackTrace();
        this.stack = cause.details() + (trace == null || trace.isEmpty() ? "" : "\n" + trace);
    }

    JSException(String message) {
        super(message);
        this.stack = message;
    }

    /** The error message followed by the script's stack trace. */
    public String stack() {
        return stack;
    }
}
