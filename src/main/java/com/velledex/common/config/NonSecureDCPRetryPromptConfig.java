/*
 * Pairs a set of request matchers with one prompt HTML config. getPromptHtmlForRequest returns
 * that prompt config when any matcher accepts the hostname and request. getPromptHtml(address,
 * request) renders the response by delegating to the prompt config, and returns null when none is
 * set.
 */
package com.velledex.common.config;

import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.text.ParseException;

public class NonSecureDCPRetryPromptConfig implements MoboConfigBase {
    private static final long serialVersionUID = 4754829975971250736L;
    private NonSecureDCPRetryPromptHtmlConfig promptHtml;
	private RequestMatcherConfig[] retryableRequests;
	
	
	public NonSecureDCPRetryPromptHtmlConfig getPromptHtml() {
		return promptHtml;
	}
	
	 /**
	  * Returns null if either field is unset or no matcher accepts the request. A null request
	  * passes null header and path to each matcher. The first match ends the loop.
	  */
	 public NonSecureDCPRetryPromptHtmlConfig getPromptHtmlForRequest(String hostname, HttpRequest2 request){
	        NonSecureDCPRetryPromptHtmlConfig out = null;
	        if(retryableRequests != null && promptHtml != null){
	            for (RequestMatcherConfig c : retryableRequests) {
	                if(c.isMatch(true, hostname, request == null ? null : request.getHeaderString(), request == null ? null : request.getRequestLine().getPath())){
	                    out = promptHtml;
	                    break;
	                }
	            }
	        }
	        return out;
	    }
	public RequestMatcherConfig[] getRetryableRequests() {
		return retryableRequests;
	}
	public void setPromptHtml(NonSecureDCPRetryPromptHtmlConfig promptHtml) {
		this.promptHtml = promptHtml;
	}
	public void setRetryableRequests(RequestMatcherConfig[] retryableRequests) {
		// Stores a copy, so later changes to the caller's array do not affect matching.
		this.retryableRequests = retryableRequests.clone();
	}
	@Override
	public void validate() {
		// The matchers and the prompt are checked only when matchers are configured. In that case
		// a missing prompt is rejected, so a matching request always has a prompt to show.
		if(retryableRequests != null){
			for(RequestMatcherConfig c : retryableRequests){
				c.validate();
			}
			if(promptHtml == null){
				throw new IllegalArgumentException("promptHtml must be configured");
			}
			promptHtml.validate();
		}
	}
	
	/**
	 * If promptHtml is null it will just return null, so it is safe to call
	 * even if no prompt is configured
	 * 
	 * @param address
	 *            the URL being modified. It should have the
	 *            scheme + host + port if present.
	 * @throws ParseException
	 */
	public HttpResponse getPromptHtml(String address, HttpRequest2 request) throws ParseException {
		if(promptHtml == null){
            return null;
        }
        else{
            return promptHtml.getPromptHtml(address, request);
        }
	}
}
