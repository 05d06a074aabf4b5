package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class BandwidthManagedConfigBase implements MoboConfigBase {
	private static final long serialVersionUID = 525974665726676420L;

	private DomainMatcherConfig[] domains = new DomainMatcherConfig[0];
	private String[] contentTypes = new String[0];

	public DomainMatcherConfig[] getDomains() {
		return domains;
	}

	public void setDomains(DomainMatcherConfig[] domains) {
		this.domains = domains;
	}

	public String[] getContentTypes() {
		return contentTypes;
	}

	public void setContentTypes(String[] contentTypes) {
		this.contentTypes = contentTypes;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
