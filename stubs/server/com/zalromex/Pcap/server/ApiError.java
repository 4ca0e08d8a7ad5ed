// Stands in for the app's server: an error a handler answers with (spHeader.success=false).
package com.zalromex.Pcap.server;

/**
 * Thrown by a handler to answer {@code spHeader: {success:false, errors:[{code, message}]}}. The
 * app shows the message of the last error whose code is not 900.
 */
public class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** No session cookie, or the session ended. */
    public static final int SESSION_NOT_VALID = 202;
    /** The request was understood but names something that does not exist or is not allowed. */
    public static final int INVALID_REQUEST = 400;
    /** A required parameter is missing or malformed. */
    public static final int INVALID_PARAMETER = 401;
    /** The path is not an API this server knows. */
    public static final int UNKNOWN_API = 404;
    /** The handler failed. */
    public static final int SERVER_ERROR = 500;

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public static ApiError notFound(String what, Object id) {
        return new ApiError(INVALID_REQUEST, "No " + what + " with id " + id);
    }

    public static ApiError badParam(String name, String why) {
        return new ApiError(INVALID_PARAMETER, "Parameter " + name + " " + why);
    }
}
