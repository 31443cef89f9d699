/*
 * Turns a server's forward rules into iptables commands, runs them as one script through
 * ShellCommand and reports the result by broadcast. startAll appends rules with -A and stopAll
 * deletes them with -D. Both build their lists the same way and share the script path, the binary
 * choice and one reused Intent. running is set true by startAll and cleared by stopAll and by
 * every error broadcast. Both methods return true on every path, so callers learn of a failure
 * only from the broadcast's data_type.
 */
package com.seldetra.portforwarderultimate;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public final class IptablesRuleManager {
	Context context;
	ServerConfig server;
	String serviceName = "BroadcastService";
	String broadcastAction = "com.seldetra.serverthreadupdate";
	/**
	 * One Intent is reused for every broadcast. Each send sets all eight extras again, so stale
	 * values from an earlier message are overwritten.
	 */
	Intent broadcastIntent;
	/**
	 * True from startAll until stopAll or an error broadcast clears it.
	 */
	boolean running = false;
	
	public IptablesRuleManager(Context context, ServerConfig server) {
		this.context = context;
		this.server = server;
		
		// The action is the package_name resource plus "update", replacing the field's initial
		// value. Receivers must register for this exact action.
		broadcastAction = context.getResources().getString(R.string.package_name) + "update";
		broadcastIntent = new Intent(broadcastAction);
	}
	
	
	/**
	 * Marks the manager stopped and always broadcasts, whatever loggingEnabled and logErrorsOnly say. It
	 * pauses 100 ms before and after sending.
	 */
	private void sendErrorBroadcast(String message, String connection_ip) {
		running = false;

		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}

		broadcastIntent.putExtra("time", new Date().getTime());
		broadcastIntent.putExtra("from", "ClassThreadPF");
		broadcastIntent.putExtra("server_uniqueid", server.uniqueId);
		broadcastIntent.putExtra("server_name", server.name);
		broadcastIntent.putExtra("server_type", server.type);
		broadcastIntent.putExtra("connection_ip", connection_ip);
		// "error_stop" tells listeners that a start or stop failed and the manager is no longer
		// running.
		broadcastIntent.putExtra("data_type", "error_stop");
		broadcastIntent.putExtra("data_message", message);
		context.sendBroadcast(broadcastIntent);
		
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * The intent is filled only when loggingEnabled is on, and sent only when logErrorsOnly is
	 * also off.
	 */
	private void sendUpdateBroadcast(String message, String connection_ip) {
		if(server.loggingEnabled==true) {
			broadcastIntent.putExtra("time", new Date().getTime());
			broadcastIntent.putExtra("from", "ClassThreadPF");
			broadcastIntent.putExtra("server_uniqueid", server.uniqueId);
			broadcastIntent.putExtra("server_name", server.name);
			broadcastIntent.putExtra("server_type", server.type);
			broadcastIntent.putExtra("connection_ip", connection_ip);
			broadcastIntent.putExtra("data_type", "update");
			broadcastIntent.putExtra("data_message", message);
			
			if(server.logErrorsOnly==false)
				context.sendBroadcast(broadcastIntent);
		}
	}
	
	
	/**
	 * Delete commands are rebuilt from the rules as they are now. iptables -D removes only a rule
	 * whose spec matches exactly, so the rules that startAll added are matched only if the ports,
	 * destHost, useDnat and templates have not changed since then.
	 */
	public final boolean stopAll() {	// remove all
		running = false;
		
		try {
			// The file name depends only on filesPath and uniqueId, so startAll and stopAll for
			// one server write the same script.
			String ptable_script = DataAccess.getInstance().filesPath + "portforwarderultimate_" + server.uniqueId + ".sh";
			// iptablesPath is the default binary. The next two lines can override it with the
			// plain command name.
			String iptables = DataAccess.getInstance().iptablesPath;
			
			// useSystemIptables or forceIptables forces the plain "iptables" command instead of the
			// built-in one.
			if(DataAccess.getInstance().useSystemIptables) iptables = "iptables";
			if(server.forceIptables) iptables = "iptables";
			
			ArrayList<String> commands_iptables = new ArrayList<String>();
			
			// Each built-in rule gives two commands: the nat PREROUTING rule and an INPUT accept
			// for the source port. For example, sourcePort "8080" and destPort "80" without DNAT
			// give "... -D PREROUTING -t nat -p tcp --dport 8080 -j REDIRECT --to-port 80".
			for(ForwardRule rule : server.rules) {
				if(rule.customRule==false) {
					if(rule.useDnat==true) {
						commands_iptables.add(iptables + " -D PREROUTING -t nat -p tcp --dport " + rule.sourcePort + " -j DNAT --to " + rule.destHost + ":" + rule.destPort);
						commands_iptables.add(iptables + " -D INPUT -p tcp --dport " + rule.sourcePort + " -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT");
					} else {
						commands_iptables.add(iptables + " -D PREROUTING -t nat -p tcp --dport " + rule.sourcePort + " -j REDIRECT --to-port " + rule.destPort);
						commands_iptables.add(iptables + " -D INPUT -p tcp --dport " + rule.sourcePort + " -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT");
					}
				} else {
					// Custom rules replace %sourceport%, %destport% and %desthost% with the rule's
					// strings. CRLF is turned into LF so each template line splits off as its own
					// command.
					String template = rule.addTemplate;
					template = template.replace("%sourceport%", rule.sourcePort).replace("%destport%", rule.destPort).replace("%desthost%", rule.destHost);
					template = template.replace("\r\n", "\n");
					
					String template_remove = rule.removeTemplate;
					template_remove = template_remove.replace("%sourceport%", rule.sourcePort).replace("%destport%", rule.destPort).replace("%desthost%", rule.destHost);
					template_remove = template_remove.replace("\r\n", "\n");
					
					// The binary is put in front of each removeTemplate line, so template lines
					// must leave it out. "-D FORWARD -p udp --dport %sourceport%" with sourcePort
					// "53" becomes "iptables -D FORWARD -p udp --dport 53".
					for(String ul : template_remove.split("\n")) {
						Log.i("IPT REM",ul);
						commands_iptables.add(iptables + " " + ul);
					}
				}	
			}

			// The script name depends on the server, so the commands are passed with this
			// per-server path and the server's forceSuperUser setting.
			ShellCommand sc_put = ShellCommand.create(ptable_script, commands_iptables.toArray(new String[commands_iptables.size()]), server.forceSuperUser);
			String errtxt = sc_put.execute();

			int ec = sc_put.exitCode;
			String rt = sc_put.output;
			
			// A non-null return from execute or a non-zero exitCode counts as failure. The message
			// then includes all three values.
			if(errtxt!=null || ec!=0) {
				errtxt = "IPTables, rules removing error. Error: \"" + errtxt + "\" - Exit code: " + ec + " - Returned: \"" + rt + "\"";
				sendErrorBroadcast(errtxt, "");
				return true;
			} else {
				sendUpdateBroadcast("IPTables, rules removed. Exit code: " + ec + " - Returned: \"" + rt + "\"", "");
				return true;
			}
		} catch (Exception e) {
			String errtxt = "Error stopping all: " + e.toString();
			
			// This path honours loggingEnabled but ignores logErrorsOnly. It sends data_type "error" rather
			// than "error_stop", and running stays false.
			if(server.loggingEnabled==true) {
				broadcastIntent.putExtra("time", new Date().getTime());
				broadcastIntent.putExtra("from", "ClassThreadPF");
				broadcastIntent.putExtra("server_uniqueid", server.uniqueId);
				broadcastIntent.putExtra("server_name", server.name);
				broadcastIntent.putExtra("server_type", server.type);
				broadcastIntent.putExtra("connection_ip", "");
				broadcastIntent.putExtra("data_type", "error");
				broadcastIntent.putExtra("data_message", errtxt);
				context.sendBroadcast(broadcastIntent);
				
				try {
					Thread.sleep(100);
				} catch (Exception e2) {
				}
			}
		}
		
		return true;
	}


	
	/**
	 * iptables -A appends unconditionally. Calling startAll twice without stopAll in between adds
	 * each rule twice.
	 */
	public final boolean startAll() {	// add all
		running = true;
		
		try {
			String ptable_script = DataAccess.getInstance().filesPath + "portforwarderultimate_" + server.uniqueId + ".sh";
			String iptables = DataAccess.getInstance().iptablesPath;
			
			if(DataAccess.getInstance().useSystemIptables) iptables = "iptables";
			if(server.forceIptables) iptables = "iptables";
			
			ArrayList<String> commands_iptables = new ArrayList<String>();
			
			for(ForwardRule rule : server.rules) {
				if(rule.customRule==false) {
					if(rule.useDnat==true) {
						// With DNAT, destHost and destPort are joined as "host:port". For example,
						// destHost "h" and destPort "80" give "--to h:80".
						commands_iptables.add(iptables + " -A PREROUTING -t nat -p tcp --dport " + rule.sourcePort + " -j DNAT --to " + rule.destHost + ":" + rule.destPort);
						commands_iptables.add(iptables + " -A INPUT -p tcp --dport " + rule.sourcePort + " -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT");
					} else {
						commands_iptables.add(iptables + " -A PREROUTING -t nat -p tcp --dport " + rule.sourcePort + " -j REDIRECT --to-port " + rule.destPort);
						commands_iptables.add(iptables + " -A INPUT -p tcp --dport " + rule.sourcePort + " -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT");
					}
				} else {
					String template = rule.addTemplate;
					template = template.replace("%sourceport%", rule.sourcePort).replace("%destport%", rule.destPort).replace("%desthost%", rule.destHost);
					template = template.replace("\r\n", "\n");
					
					String template_remove = rule.removeTemplate;
					template_remove = template_remove.replace("%sourceport%", rule.sourcePort).replace("%destport%", rule.destPort).replace("%desthost%", rule.destHost);
					template_remove = template_remove.replace("\r\n", "\n");
					
					// Only addTemplate lines are run here. The removeTemplate text built above is
					// not used in this method.
					for(String ul : template.split("\n")) {
						Log.i("IPT ADD",ul);
						commands_iptables.add(iptables + " " + ul);
					}
				}	
			}

			
			ShellCommand sc_put = ShellCommand.create(ptable_script, commands_iptables.toArray(new String[commands_iptables.size()]), server.forceSuperUser);
			String errtxt = sc_put.execute();

			int ec = sc_put.exitCode;
			String rt = sc_put.output;
			
			if(errtxt!=null || ec!=0) {
				errtxt = "IPTables, adding rules error. Error: \"" + errtxt + "\" - Exit code: " + ec + " - Returned: \"" + rt + "\"";
				sendErrorBroadcast(errtxt, "");
				return true;
			} else {
				sendUpdateBroadcast("IPTables, rules added. Exit code: " + ec + " - Returned: \"" + rt + "\"", "");
				return true;
			}
		} catch (Exception e) {
			String errtxt = "Error starting all: " + e.toString();
			// Unlike stopAll's catch, an exception here goes through sendErrorBroadcast. It
			// broadcasts "error_stop" whatever the logging settings are, and clears running.
			sendErrorBroadcast(errtxt, "");
			return true;
		}
	}	


}
