// Stands in for the app's server: one API path of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonElement;

/**
 * Computes the reply of one API path. The returned element becomes {@code spData} (null leaves
 * spData out); throwing {@link ApiError} answers {@code success:false}.
 */
@FunctionalInterface
public interface Endpoint {
    JsonElement handle(Call call);
}
