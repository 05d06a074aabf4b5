package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class AuthRequesterConfig implements MoboConfigBase {
	private static final long serialVersionUID = 154355277736024524L;

	private RequestHeadersConfig requests = new RequestHeadersConfig();

	public RequestHeadersConfig getRequests() {
		return requests;
	}

	public void setRequests(RequestHeadersConfig requests) {
		this.requests = requests;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}

	public static class RequestHeadersConfig implements MoboConfigBase {
		private static final long serialVersionUID = 1L;
		private String header = "X-mobo-proxy-authorization";

		public String getHeader() {
			return header;
		}

		public void setHeader(String header) {
			this.header = header;
		}

		@Override
		public void validate() throws IllegalArgumentException {
		}
	}
}
