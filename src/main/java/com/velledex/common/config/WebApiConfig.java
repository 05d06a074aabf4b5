package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The web API of an auth provider: its base address; each call (AuthProviderConfig.Calls) is the
 * path named by the call's wire name under it.
 */
public class WebApiConfig implements MoboConfigBase {
	private static final long serialVersionUID = 480199912514911753L;

	private String url;

	/**
	 * @throws NotFoundException when no API address is configured
	 */
	public URL getUrl(AuthProviderConfig.Calls call) throws NotFoundException, MalformedURLException {
		if (url == null || url.isEmpty())
			throw new NotFoundException("No web API address for " + call);
		return new URL(url + "/" + call);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
