package com.bridezo.pcapandroid.core.net;

import com.bridezo.pcapandroid.core.model.PCError;

import java.util.List;

/**
 * Callback of a remote call made through WebServiceTask: onRemoteCallComplete receives the parsed
 * reply entity, onRemoteCallError the error code, a displayable message and the server's errors.
 */
public interface RemoteCallListener {

    void onRemoteCallComplete(Object result);

    void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors);
}
