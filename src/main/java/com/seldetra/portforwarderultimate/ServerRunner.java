/*
 * Picks a handler from server.type in the constructor: IptablesRuleManager for "pf1" and
 * DynDnsUpdater for "dydns1". start and stop send their calls to that handler. Any other type
 * leaves both handlers null and makes start and stop return false.
 */
package com.seldetra.portforwarderultimate;

import android.content.Context;
import android.util.Log;

import java.util.Timer;

public final class ServerRunner {
	public Context context;
	public ServerConfig server;
	
	// Server types
	public IptablesRuleManager pfHandler;			// pf1
	public DynDnsUpdater dnsHandler;				// dydns1
	
	public ServerRunner(Context context, ServerConfig server) {
		this.context = context;
		this.server = server;
		
		// Only the handler that matches the type is created. The other field stays null, and start
		// and stop use the same type checks.
		if(server.type.equals("pf1")) {
			pfHandler = new IptablesRuleManager(this.context, server);
		} else if(server.type.equals("dydns1")) {
			dnsHandler = new DynDnsUpdater(this.context, server);
		}
	}
	
	
	public final boolean start() {
		boolean started = true;
		Log.e("TESTT","Starting 2: "+server.type);
		if(server.type.equals("pf1")) {
			started = pfHandler.startAll();
		} else if(server.type.equals("dydns1")) {
			DynDnsUpdater updater = dnsHandler;
			updater.sendUpdateBroadcast("Started Dynamic DNS updates...", "");
			updater.running = true;
			int minutes = updater.config.updateIntervalMinutes;
			// update period in milliseconds, at least one minute
			int period = (minutes <= 0 ? 1 : minutes) * 60 * 1000;
			updater.updateTimer = new Timer();
			// The first update runs one full period after start, not at once. Timer.schedule with
			// a period repeats with a fixed delay between runs.
			updater.updateTimer.schedule(new UpdateTimerTask(updater), period, period);
		} else {
			started = false;
		}
		
		return started;
	}
	
	
	public final boolean stop() {		
		if(server.type.equals("pf1")) {
			return pfHandler.stopAll();
		} else if(server.type.equals("dydns1")) {
			return dnsHandler.stop();
		}
		
		return false;
	}
}
