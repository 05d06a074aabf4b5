package com.velledex.common.config;

/**
 * A canned POST: a request matching url, headers and body (regular expressions) is answered by the response handler.
 */
public class WriteRequestConfig implements MoboConfigBase {
	private static final long serialVersionUID = 245741711115968502L;

	private String url;
	private String headers;
	private String body;
	private WriteResponseConfig response;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public WriteResponseConfig getResponse() {
		return response;
	}

	public void setResponse(WriteResponseConfig response) {
		this.response = response;
	}

	public boolean isMatch(String requestUrl, String headerText, String bodyText) {
		return RequestMatcherConfig.find(url, requestUrl) && RequestMatcherConfig.find(headers, headerText) && RequestMatcherConfig.find(body, bodyText);
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}

	public static class WriteResponseConfig implements MoboConfigBase {
		private static final long serialVersionUID = 1L;
		private String handler;
		private ReplacementValuesConfig[] replacements;

		public String getHandler() {
			return handler;
		}

		public void setHandler(String handler) {
			this.handler = handler;
		}

		public ReplacementValuesConfig[] getReplacements() {
			return replacements;
		}

		public void setReplacements(ReplacementValuesConfig[] replacements) {
			this.replacements = replacements;
		}

		/**
		 * The values the handler fills into its canned response: each replacement's regex is looked
		 * for in the url, then the request's headers, then its body, and its first group (or the whole
		 * match) is kept under the replacement's name. The account's uid goes in as "uid".
		 */
		public java.util.Map<String, Object> getReplacementValues(String requestUrl, dns.transport.HttpRequest2 request, int uid) {
			java.util.Map<String, Object> values = new java.util.HashMap<String, Object>();
			values.put("uid", Integer.valueOf(uid));
			if (replacements == null) {
				return values;
			}
			String[] texts = { requestUrl, request == null ? null : request.getHeaderString(),
					request == null ? null : request.getBodyString() };
			for (ReplacementValuesConfig replacement : replacements) {
				if (replacement.getName() == null || replacement.getRegex() == null) {
					continue;
				}
				java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(replacement.getRegex());
				for (String text : texts) {
					if (text == null) {
						continue;
					}
					java.util.regex.Matcher m = pattern.matcher(text);
					if (m.find()) {
						values.put(replacement.getName(), m.groupCount() > 0 ? m.group(1) : m.group());
						break;
					}
				}
			}
			return values;
		}

		@Override
		public void validate() throws IllegalArgumentException {
		}
	}

	public static class ReplacementValuesConfig implements MoboConfigBase {
		private static final long serialVersionUID = 1L;
		private String name;
		private String regex;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getRegex() {
			return regex;
		}

		public void setRegex(String regex) {
			this.regex = regex;
		}

		@Override
		public void validate() throws IllegalArgumentException {
		}
	}

	/**
	 * A named value taken from a request, put into a canned response.
	 */
	public static class ParsedRequestValue {
		private final String name;
		private final String value;

		public ParsedRequestValue(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}
