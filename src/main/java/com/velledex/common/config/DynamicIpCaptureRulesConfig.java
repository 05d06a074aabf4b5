package com.velledex.common.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Capture rules made at run time for the IP addresses a captured domain resolved to, keyed by the
 * address text; each lives for the DNS time-to-live of its answer.
 */
public class DynamicIpCaptureRulesConfig implements MoboConfigBase {
	private static final long serialVersionUID = 2862013770950521733L;

	private Map<String, DynamicIpCaptureRule> rules;

	public DynamicIpCaptureRulesConfig() {
		this(new HashMap<String, DynamicIpCaptureRule>());
	}

	public DynamicIpCaptureRulesConfig(Map<String, DynamicIpCaptureRule> rules) {
		this.rules = rules;
	}

	public Map<String, DynamicIpCaptureRule> getRules() {
		return rules;
	}

	public void setRules(Map<String, DynamicIpCaptureRule> rules) {
		this.rules = rules;
	}

	@Override
	public void validate() throws IllegalArgumentException {
		if (rules == null) {
			rules = new HashMap<String, DynamicIpCaptureRule>();
		}
	}

	/**
	 * A capture rule for one address, valid for ttl seconds from its creation.
	 */
	public static class DynamicIpCaptureRule implements Serializable {
		private static final long serialVersionUID = 1L;
		private final CaptureRuleConfig rule;
		private final long expiresAtMillis;

		public DynamicIpCaptureRule(CaptureRuleConfig rule, long ttlSeconds) {
			this.rule = rule;
			this.expiresAtMillis = System.currentTimeMillis() + ttlSeconds * 1000L;
		}

		public CaptureRuleConfig getRule() {
			return rule;
		}

		public boolean isExpired() {
			return System.currentTimeMillis() >= expiresAtMillis;
		}
	}
}
