package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;

/**
 * Base of the configs of an outside (tunnel) protocol, such as OpenVpnOutsideProtocolConfig.
 */
public class OutsideProtocolConfig implements MoboConfigBase {
	private static final long serialVersionUID = 6241793011539428815L;

	private OutsideProtocol protocol = OutsideProtocol.NONE;
	private String name;

	public OutsideProtocol getProtocol() {
		return protocol;
	}

	public void setProtocol(OutsideProtocol protocol) {
		this.protocol = protocol;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private boolean notifyAuthFailure;

	public boolean isNotifyAuthFailure() {
		return notifyAuthFailure;
	}

	public void setNotifyAuthFailure(boolean notifyAuthFailure) {
		this.notifyAuthFailure = notifyAuthFailure;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}

	/**
	 * The outside protocols, each with the config class that describes it.
	 */
	public enum OutsideProtocol {
		NONE(null),
		OPENVPN(OpenVpnOutsideProtocolConfig.class);

		private final Class<? extends OutsideProtocolConfig> configClass;

		OutsideProtocol(Class<? extends OutsideProtocolConfig> configClass) {
			this.configClass = configClass;
		}

		public Class<? extends OutsideProtocolConfig> getConfigClass() {
			return configClass;
		}

		/**
		 * The protocol with that name, ignoring case.
		 */
		public static OutsideProtocol lookup(String name) throws NotFoundException {
			for (OutsideProtocol p : values()) {
				if (p.name().equalsIgnoreCase(name)) {
					return p;
				}
			}
			throw new NotFoundException("Unknown outside protocol: " + name);
		}

		/**
		 * The protocol whose config class has that simple name.
		 */
		public static OutsideProtocol lookupByClass(String className) throws NotFoundException {
			for (OutsideProtocol p : values()) {
				if (p.configClass != null && p.configClass.getSimpleName().equals(className)) {
					return p;
				}
			}
			throw new NotFoundException("No outside protocol for config class: " + className);
		}
	}
}
