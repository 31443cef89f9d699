/*
 * Serializable record of one saved server, used by both the port forwarder and the dynamic DNS
 * code. Each type has its own constructor, and fields a constructor does not take keep their
 * initial values: a pf1 record has an empty dydns section, and a dydns1 record has an empty rule
 * list, forceIptables false and forceSuperUser true. All fields are public and mutable, and
 * viewServerDyDNS builds a fresh record on every save rather than changing one.
 */
package com.seldetra.portforwarderultimate;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One saved server record, port forwarder (type "pf1") or dynamic DNS updater (type "dydns1").
 * It is written inside ServerList, so every field must be serializable.
 */
public final class ServerConfig implements Serializable {

	/**
	 * Commands, status broadcasts and editor lookups all find a server by this string;
	 * viewServerDyDNS gives a server a new random one on every save.
	 */
	public String uniqueId = "";
	public String name = "";
	/**
	 * viewMain.openEditor tests only for "dydns1"; any other value opens the port forwarder
	 * editor.
	 */
	public String type = "";

	// Set on the loaded list only, never saved.
	public boolean running = false;

	public boolean loggingEnabled = true;
	public boolean logErrorsOnly = false;
	public boolean vibrateOnConnect = false;
	public boolean startOnBoot = false;
	/**
	 * Read by viewMain on a clean start, which sends start for every server that has this set.
	 */
	public boolean startDirectly = false;
	public boolean wifiAutoStart = false;
	public String wifiName = "";

	// pf1
	public ArrayList<ForwardRule> rules = new ArrayList<ForwardRule>();
	public boolean forceIptables = false;
	public boolean forceSuperUser = true;

	// dydns1
	public boolean strictSsl = false;
	public String password = "";
	public String updateUrl = "";
	/**
	 * Index into the provider spinner; -1 is stored when nothing was selected, and an out-of-range
	 * value is skipped when the spinner is filled again.
	 */
	public int providerPosition = 0;
	public String username = "";
	public String hostname = "";
	/**
	 * Minutes; the record default and the editor default are both 10.
	 */
	public int updateIntervalMinutes = 10;
	public boolean useLocalIp = false;
	public boolean alwaysUpdate = false;
	/**
	 * Neither constructor sets this; viewServerDyDNS assigns it after construction.
	 */
	public boolean updateOnConnectivityChange = false;

	// Set by the test button on its throw-away record.
	public boolean isTest = false;
	/**
	 * These fields have no constructor parameter and keep their initial values unless set
	 * directly.
	 */
	public boolean showNotification = true;
	public boolean storeResult = true;
	public boolean enabled = true;
	public boolean startedOnBoot = false;
	public boolean active = true;
	public int timeout = 0;

	/**
	 * Port forwarder constructor.
	 */
	public ServerConfig(String uniqueId, String name, String type, boolean wifiAutoStart, String wifiName, boolean loggingEnabled, boolean logErrorsOnly, boolean vibrateOnConnect, boolean startOnBoot, ArrayList<ForwardRule> rules, boolean startDirectly, boolean forceIptables, boolean forceSuperUser) {
		this.uniqueId = uniqueId;
		this.name = name;
		this.type = type;
		this.wifiAutoStart = wifiAutoStart;
		this.wifiName = wifiName;
		this.loggingEnabled = loggingEnabled;
		this.logErrorsOnly = logErrorsOnly;
		this.vibrateOnConnect = vibrateOnConnect;
		this.startOnBoot = startOnBoot;
		// The list is stored as given, not copied, so later changes to the caller's list show up
		// in the record.
		this.rules = rules;
		this.startDirectly = startDirectly;
		this.forceIptables = forceIptables;
		this.forceSuperUser = forceSuperUser;
	}

	/**
	 * Dynamic DNS constructor; rules stays the fresh empty list from its initializer.
	 */
	public ServerConfig(String uniqueId, String name, String type, boolean strictSsl, String wifiName, String password, String updateUrl, int providerPosition, String username, String hostname, int updateIntervalMinutes, boolean loggingEnabled, boolean logErrorsOnly, boolean useLocalIp, boolean vibrateOnConnect, boolean alwaysUpdate, boolean startOnBoot, boolean startDirectly, boolean wifiAutoStart) {
		this.uniqueId = uniqueId;
		this.name = name;
		this.type = type;
		this.strictSsl = strictSsl;
		this.wifiName = wifiName;
		this.password = password;
		this.updateUrl = updateUrl;
		this.providerPosition = providerPosition;
		this.username = username;
		this.hostname = hostname;
		this.updateIntervalMinutes = updateIntervalMinutes;
		this.loggingEnabled = loggingEnabled;
		this.logErrorsOnly = logErrorsOnly;
		this.useLocalIp = useLocalIp;
		this.vibrateOnConnect = vibrateOnConnect;
		this.alwaysUpdate = alwaysUpdate;
		this.startOnBoot = startOnBoot;
		this.startDirectly = startDirectly;
		this.wifiAutoStart = wifiAutoStart;
	}
}
