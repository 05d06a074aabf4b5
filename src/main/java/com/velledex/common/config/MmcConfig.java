package com.velledex.common.config;

/**
 * The management console: its address (a setting points it at this machine in tests) and the CA fingerprints it is pinned to.
 */
public class MmcConfig implements MoboConfigBase {
	private static final long serialVersionUID = 205199655373707828L;

	private String hostAddr;
	private String[] caFingerprints = new String[0];

	public String getHostAddr() {
		return hostAddr;
	}

	public void setHostAddr(String hostAddr) {
		this.hostAddr = hostAddr;
	}

	public String[] getCaFingerprints() {
		return caFingerprints;
	}

	public void setCaFingerprints(String[] caFingerprints) {
		this.caFingerprints = caFingerprints;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
