package com.velledex.common.config;

import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * A canned HTTP response: status, reason, header block (ending with an empty line) and body. ${NAME} in headers or body is replaced by the value of the variable NAME (setVars).
 */
public class CacheResponseConfig implements MoboConfigBase {
	private static final long serialVersionUID = 559933333430815718L;

	private int status = 200;
	private String reason = "OK";
	private String headers = "\r\n";
	private String body;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	private transient WriteRequestConfig.ParsedRequestValue[] vars;

	public void setVars(WriteRequestConfig.ParsedRequestValue[] vars) {
		this.vars = vars;
	}

	/**
	 * The raw status line (with its line end) and body of the response.
	 */
	public RawResponse getResponse() {
		// the header text starts with the line break that ends the status line (ProxyConfig's default)
		return new RawResponse("HTTP/1.1 " + status + " " + (reason == null ? "" : reason) + substitute(headers == null ? "\r\n\r\n" : headers), substitute(body));
	}

	/**
	 * The response as an HttpResponse for the given request (url and account uid are there for
	 * subclasses that vary the response).
	 */
	public HttpResponse getResponse(String url, HttpRequest2 request, int accountUid) throws ParseException {
		String h = substitute(headers == null ? "\r\n" : headers);
		String b = substitute(body);
		return new HttpResponse(status, reason, h, b == null ? new byte[0] : b.getBytes(StandardCharsets.UTF_8));
	}

	private String substitute(String text) {
		if (text == null || vars == null) {
			return text;
		}
		for (WriteRequestConfig.ParsedRequestValue v : vars) {
			text = text.replace("${" + v.getName() + "}", v.getValue() == null ? "" : v.getValue());
		}
		return text;
	}

	@Override
	public void validate() throws IllegalArgumentException {
		if (status < 100 || status > 999) {
			throw new IllegalArgumentException("Invalid response status: " + status);
		}
	}


	public static class RawResponse {
		private final String statusLine;
		private final String body;

		RawResponse(String statusLine, String body) {
			this.statusLine = statusLine;
			this.body = body;
		}

		public String getStatusLine() {
			return statusLine;
		}

		public String getBody() {
			return body;
		}
	}
}
