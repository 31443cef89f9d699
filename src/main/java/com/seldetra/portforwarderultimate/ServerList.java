/*
 * Serializable container for all server configurations. The list starts empty rather than null.
 */
package com.seldetra.portforwarderultimate;

import java.io.Serializable;
import java.util.ArrayList;

public final class ServerList implements Serializable {
	public ArrayList<ServerConfig> servers = new ArrayList<ServerConfig>();
}
