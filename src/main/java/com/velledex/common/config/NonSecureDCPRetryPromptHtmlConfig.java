/*
 * Renders the retry prompt through the CacheResponseConfig base and supplies one template
 * variable, BYPASS_COOKIE. That variable holds a cookie string built from the configured cookie
 * name and the request's Host header. getPromptHtml sets the variables and fetches the response
 * while locked on this object, so concurrent calls cannot put one request's cookie into another's
 * response.
 */
package com.velledex.common.config;

import com.velledex.web.net.InetHelper;

import dns.transport.Headers;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.text.ParseException;
import java.util.ArrayList;

public class NonSecureDCPRetryPromptHtmlConfig extends CacheResponseConfig {

    private static final String BYPASS_COOKIE_VAR_NAME = "BYPASS_COOKIE";
    private static final long serialVersionUID = 13674189812428155L;
    private String bypassCookieName="4CB1314A-52C7-43B8-9E97-DFBEA9EDB9AB";

	private String makeCookieValue(HttpRequest2 request) {
		StringBuilder bypassCookie = new StringBuilder(bypassCookieName);
                
        bypassCookie.append("=1");
        
        // For a Host whose base domain is d, the value becomes name=1;domain=.d. Without a Host
        // header it is just name=1, so the cookie applies only to the exact host.
        String host = request.getHeaders().getFirst(Headers.Name2.HOST);
        if(host != null){
            String domain = InetHelper.toBaseDomain(host);
            
            //add domain to cookie so the cookie goes for subdomains as well.
            bypassCookie.append(";domain=.");
            bypassCookie.append(domain);
        }
		return bypassCookie.toString();
	}

	
    
    private WriteRequestConfig.ParsedRequestValue[] makeVars(String address, HttpRequest2 request){
        ArrayList<WriteRequestConfig.ParsedRequestValue> vars;
        vars = new ArrayList<WriteRequestConfig.ParsedRequestValue>();
        vars.add(new WriteRequestConfig.ParsedRequestValue(BYPASS_COOKIE_VAR_NAME, makeCookieValue(request)));
        return vars.toArray(new WriteRequestConfig.ParsedRequestValue[0]);
    }
    
    public String getBypassCookieName() {
		return bypassCookieName;
	}

    public HttpResponse getPromptHtml(String url, HttpRequest2 req) throws ParseException{
        
        // setVars and getResponse must run as one step under this lock, or another thread's
        // variables could be used in between.
        synchronized (this) {
            setVars(makeVars(url, req));
            return getResponse(url, req, 0);
        }
    }

    public void setBypassCookieName(String bypassCookieName) {
		this.bypassCookieName = bypassCookieName;
	}
}
