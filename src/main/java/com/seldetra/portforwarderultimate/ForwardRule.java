/*
 * Serializable record of one forwarding rule. IptablesRuleManager reads its ports, destHost,
 * useDnat, customRule and templates, and puts the port and host strings into shell commands
 * unchanged.
 */
package com.seldetra.portforwarderultimate;

import java.io.Serializable;

public final class ForwardRule implements Serializable {
	
	public String name = "";
	public String note = "";
	public boolean disabled = false;
	
	public boolean enabled = true;
	public String protocol = "";
	
	public int index = 0;
	public String sourcePort = "";
	public String destPort = "";
	
	public boolean useDnat = false;
	public String destHost = "";
	
	public boolean customRule = false;
	public String addTemplate = "";
	public String removeTemplate = "";

	
	/**
	 * Sets only the fields the rule manager reads. enabled stays true, disabled false, protocol
	 * "", index 0 and note "".
	 */
	public ForwardRule(String name, String sourcePort, String destPort, boolean useDnat, String destHost, boolean customRule, String addTemplate, String removeTemplate) {
		this.name = name;
		this.sourcePort = sourcePort;
		this.destPort = destPort;
		this.useDnat = useDnat;
		this.destHost = destHost;
		this.customRule = customRule;
		this.addTemplate = addTemplate;
		this.removeTemplate = removeTemplate;
	}
	
}
