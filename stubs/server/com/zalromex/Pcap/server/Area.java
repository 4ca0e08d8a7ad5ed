// Stands in for the app's server: one area (group of API paths) of the stub server.
package com.zalromex.Pcap.server;

/**
 * A group of API paths handled by one class (session, profile, accounts, ...). Areas are listed in
 * {@link StubServer#AREAS}; a new area is a new class plus one line there.
 */
public interface Area {
    void register(Routes routes);
}
