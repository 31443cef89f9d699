/*
 * Orders ServerConfig objects by name, ignoring case, so "alpha" sorts before "Beta". Other object
 * types cause a ClassCastException and a null name causes a NullPointerException.
 */
package com.seldetra.portforwarderultimate;

import java.util.Comparator;

final class ServerNameComparator implements Comparator {
    final DataAccess dataAccess;

    ServerNameComparator(DataAccess access) {
        super();
        dataAccess = access;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        ServerConfig config1 = (ServerConfig) obj1;
        ServerConfig config2 = (ServerConfig) obj2;
        return config1.name.compareToIgnoreCase(config2.name);
    }
}
