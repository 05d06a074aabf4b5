package app.net.tls;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Collection of useful URL/URI utils
 */
public final class UrlUtils {
    /**
     * Not meant to be instantiated
     */
    public UrlUtils() {
        // Throws so that even a reflective call cannot create an instance.
        throw new AssertionError();
    }

    /**
     * Converts url string w/o path to one w/ path
     * @param url the url
     * @return the URL
     * @throws MalformedURLException if invalid url
     */
    public static URL toUrlWithRoot(String url) throws MalformedURLException {
        URL u = new URL(url);

        if (u.getPath().length() == 0) {
            u = new URL(u, "/");
        }

        return u;
    }

    /**
     * Trims the url and removes one trailing slash
     */
    public static String trimTrailingSlash(String url) {
        url = url.trim();

        // Only one slash is removed: "a//" becomes "a/".
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return url;
    }

    /**
     * Characters kept unencoded by percentEncodeWith: '%', digits and letters.
     * A space marks a character that is not kept as is.
     */
    public static final char[] pathSafeChars =
            "                                     %          0123456789       ABCDEFGHIJKLMNOPQRSTUVWXYZ      abcdefghijklmnopqrstuvwxyz                                                                                                                                     ".toCharArray();

    /**
     * Replacement characters used by percentEncodeWith: space is written as '+'
     */
    public static final char[] formSafeChars =
            "                                +                                                                                                                                                                                                                               ".toCharArray();


    /**
     * Characters kept unencoded in the path portion by percentEncodeUrlWith.
     * A space marks a character that gets percent-encoded.
     */
    public static final char[] uriSafeChars =
            "                                 !  $ &'()*+,-./0123456789:; = ?@ABCDEFGHIJKLMNOPQRSTUVWXYZ    _ abcdefghijklmnopqrstuvwxyz                                                                                                                                     ".toCharArray();


    /**
     * Percent-encodes a unicode string including characters above 8-bits.
     * @param url The URL string to encode.
     * @return The percent-encoded string
     */
    public static String percentEncodeUtf8(String url) throws UnsupportedEncodingException {
        return percentEncodeWith(url, "UTF-8");
    }


    /**
     * Percent-encodes a string: characters not in the safe table are written as
     * '%' followed by the hex value of each of their UTF-8 bytes. Only "UTF-8" is accepted.
     */
    public static String percentEncodeWith(String url, String enc) throws UnsupportedEncodingException {
        if (!enc.equalsIgnoreCase("UTF-8")) {
            throw new UnsupportedEncodingException("Only works for UTF-8");
        }

        StringBuilder sb = new StringBuilder(url.length());

        for (int pos = 0; pos < url.length(); pos++) {
            // Characters are looked up by code point. Unlisted ones become '%' plus two lower-case hex
            // digits for each UTF-8 byte, for example '/' (47) becomes "%2f".
            int chara = url.codePointAt(pos);

            if (chara < pathSafeChars.length && pathSafeChars[chara] != ' ') {
                sb.append(url.charAt(pos));
            } else if (chara < pathSafeChars.length && formSafeChars[chara] != ' ') {
                sb.append(formSafeChars[chara]);
            } else {
                appendPercentUtf8(sb, chara);
                pos += Character.charCount(chara) - 1;
            }
        }

        return sb.toString();
    }

    private static void appendPercentUtf8(StringBuilder sb, int chara) throws UnsupportedEncodingException {
        for (byte b : new String(Character.toChars(chara)).getBytes("UTF-8")) {
            sb.append('%');
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
    }

    public static String percentEncodeUrl(String url) throws UnsupportedEncodingException {
        return percentEncodeUrlWith(url, "UTF-8");
    }

    /**
     * Takes a complete URL string and percent encodes the path portion of it. This is
     * useful when given a url string with spaces or other special characters that should
     * be %20 (space) encoded
     *
     * @param url The URL to encode
     * @return The encoded version of the URL
     */
    public static String percentEncodeUrlWith(String url, String enc) throws UnsupportedEncodingException {
        if (!enc.equalsIgnoreCase("UTF-8")) {
            throw new UnsupportedEncodingException("Only works for UTF-8");
        }

        // Only the part before the first '?' is encoded; the query and everything after it are
        // copied as they are. With no '?', the whole string is encoded, so '#' becomes "%23".
        int qIndex = url.indexOf('?');

        if (qIndex < 0) {
            qIndex = url.length();
        }

        StringBuilder sb = new StringBuilder(url.length());

        for (int i = 0; i < qIndex; i++) {
            int chara = url.codePointAt(i);

            if (chara >= uriSafeChars.length || uriSafeChars[chara] == ' ') {
                // Unsafe character
                appendPercentUtf8(sb, chara);
                i += Character.charCount(chara) - 1;
            } else {
                sb.append(url.charAt(i));
            }
        }

        if (qIndex < url.length()) {
            sb.append(url.substring(qIndex));
        }

        return sb.toString();
    }


    /**
     * This method extracts the second level domain and top level domain
     * from a full domain. It takes special care of country codes following
     * a third-level domain.
     */
    public static String baseDomain(String domain) {
        int index = domain.lastIndexOf('.');

        // A last label of two characters counts as a country code, so one more level is kept.
        if ((index > 0) && (index == domain.length() - 3)) {
            // Two-letter country code: keep one more level
            index = domain.lastIndexOf('.', index - 1);
        }

        if (index > 0) {
            index = domain.lastIndexOf('.', index - 1);

            // strip subdomains
            if (index != -1) {
                domain = domain.substring(index + 1);
            }
        }

        return domain;
    }

    /**
     * Gives the parent path of a path.
     *
     * /a/b/c/d -> /a/b/c/
     * /a/ -> /
     * */
    public static String parentPath(String path) {
        // An empty path gives null. So do "/" and "a", because no slash is left before the last
        // segment.
        if (path.length() < 1) {
            return null;
        }

        // index of the last character
        int baseIndex = path.length() - 1;

        if (path.charAt(baseIndex) == '/') {
            // still in the path just ignore the trailing slash
            baseIndex--;
        }

        if (baseIndex >= 0) {
            baseIndex = path.lastIndexOf('/', baseIndex);
        }

        if (baseIndex < 0 || baseIndex >= path.length()) {
            return null;
        }

        return path.substring(0, baseIndex + 1);
    }


    /**
     * Gives the file just above the URL given. If there is no parent
     * throws a NotFoundException.
     *
     * http://google.com/mail -> http://google.com/
     *
     * @throws MalformedURLException
     * @throws NotFoundException
     */
    public static URL parentUrl(URL url) throws MalformedURLException, NotFoundException {
        // getFile includes any query string, so it takes part in finding the parent.
        String file = parentPath(url.getFile());

        if (file == null)
            throw new NotFoundException("No parent found: " + url);

        return new URL(url, file);
    }

    /**
     * Gives the file part of an url string, or the string itself if it is not a valid URL.
     *
     * http://google.com/foo/bar -> /foo/bar
     */
    public static String pathOf(String url) {
        String path = url;

        try {
            // When the string cannot be parsed, the input is returned as is.
            path = new URL(url).getFile();
        } catch (MalformedURLException e) {
        }

        return path;
    }

    public static String resolveUrl(String baseUrlSpec, String urlSpec) throws MalformedURLException {
        URL baseUrl = new URL(baseUrlSpec);

        URL resolvedUrl = new URL(baseUrl, urlSpec);

        return resolvedUrl.toString();
    }


    /**
     * Checks whether the host of urlDoc is the base domain of urlSpec or a subdomain of it.
     *
     * @param urlDoc  URL of the page being loaded/asked for
     * @param urlSpec URL of the frame the content is headed to
     */
    public static boolean matchesDomain(String urlDoc, String urlSpec) {
        try {
            URL u1 = new URL(urlDoc);
            return matchesDomainSpec(u1, urlSpec);
        } catch (MalformedURLException me) {
        }

        return false;
    }

    public static boolean matchesDomainSpec(URL u1, String urlSpec) {
        try {
            URL u2 = new URL(urlSpec);
            return hostEndsWithDomain(u1, u2);
        } catch (MalformedURLException me) {
        }

        return false;
    }

    /**
     * Checks whether the host of u1 is the base domain of u2's host or a subdomain of it
     */
    public static boolean hostEndsWithDomain(URL u1, URL u2) {
        String host = baseDomain(u2.getHost());
        String host1 = u1.getHost();

        // The leading dot keeps "notexample.com" from matching "example.com".
        return host1.equals(host) || host1.endsWith("." + host);
    }


    /**
     * Pattern used for validating an email address
     */
    public static Pattern emailPattern;

    /**
     * Ensures the email address is valid
     */
    public static synchronized boolean isValidEmail(String addr) {
        if (emailPattern == null) {
            // The pattern is compiled on first use under the class lock. The top-level domain must
            // be 2 to 6 letters.
            emailPattern = Pattern.compile("^[\\w!#$%&’*+/=?`{|}~^-]+(?:\\.[\\w!#$%&’*+/=?`{|}~^-]+)*@" +
                    "(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$");
        }

        return emailPattern.matcher(addr.trim()).matches();
    }

    public static boolean isUrlAllowed(String url1, List<UrlPattern> aliases, String url2) {
        return isAllowedUrl(url1, aliases, url2, false);
    }

    public static boolean isAllowedUrl(String url1, List<UrlPattern> aliases, String url2, boolean ignorePort) {
        try {
            // Two "about:blank" values match before parsing, because parsing them would throw.
            if (url1.equals("about:blank") && url2.equals("about:blank")) {
                return true;
            }

            URL u1 = new URL(url1);
            URL u2 = new URL(url2);

            Integer port = null;

            if (!ignorePort) {
                // When ignorePort is set, the port is left null, so only the host is compared.
                port = (u2.getPort() == -1 ? u2.getDefaultPort() : u2.getPort());
            }

            return hostPortMatches(u1, aliases, u2.getHost(), port);
        } catch (MalformedURLException e) {
            logger.warn("Bad URL, no match: url1=" + url1 + " url2=" + url2);
        }

        return false;
    }

    public static boolean isWithinBaseUrl(String baseUrl, List<UrlPattern> aliases, String targetUrl, boolean ignoreCase) {
        try {
            return isWithinBase(new URL(baseUrl), aliases, new URL(targetUrl), ignoreCase);
        } catch (MalformedURLException e) {
            if (targetUrl.length() > 0 && !targetUrl.startsWith("about:") && !targetUrl.startsWith("javascript:"))
                logger.warn("Invalid url: base=" + baseUrl + " url=" + targetUrl);
        }

        return false;
    }

    public static boolean isWithinBase(URL baseUrl, List<UrlPattern> aliases, URL targetUrl, boolean ignoreCase) {
        // Normalize URL by trimming the file component of latest entry assuming it corresponds to a file
        if (baseUrl.getFile().length() > 1 && !baseUrl.getFile().endsWith("/")) {
            try {
                baseUrl = parentUrl(baseUrl);
            } catch (Exception e) {
                logger.warn("Unable to normalize base URL: " + baseUrl);
            }
        }

        // The target path must start with the whole base path. The host must match exactly, or
        // else through an alias with its port.
        return protocolMatches(baseUrl, aliases, targetUrl) &&
                baseUrl.getFile().regionMatches(ignoreCase, 0, targetUrl.getFile(), 0, baseUrl.getFile().length()) &&
                (baseUrl.getHost().equalsIgnoreCase(targetUrl.getHost()) ||
                        hostPortMatches(baseUrl, aliases, targetUrl.getHost(),
                                (targetUrl.getPort() == -1 ? targetUrl.getDefaultPort() : targetUrl.getPort())));
    }

    public static boolean isSameUrl(String url1, String url2) {
        return isSameUrlWithAliases(url1, null, url2);
    }

    /**
     * Compares two URL w/ aliases and trimming of ending slash
     */
    public static boolean isSameUrlWithAliases(String url1, List<UrlPattern> aliases, String url2) {
        return compareUrls(url1, aliases, url2, true, true, false);
    }

    public static boolean compareUrls(String url1, List<UrlPattern> aliases, String url2, boolean ignoreCase,
                                      boolean trim, boolean isPath) {
        try {
            // For handling cases where the URL is "about:blank" for instance
            if (url1.startsWith("about:") || url2.startsWith("about:")) {
                return url1.equals(url2);
            }

            if (trim) {
                // trim trailing slash if set
                url1 = trimTrailingSlash(url1);
                url2 = trimTrailingSlash(url2);
            } else {
                // just in case
                url1 = url1.trim();
                url2 = url2.trim();
            }

            URL u1 = new URL(url1);
            URL u2 = new URL(url2);

            if (!protocolMatches(u1, aliases, u2)) {
                // Not same scheme
                return false;
            } else if (!hostPortMatches(u1, aliases, u2.getHost(), (u2.getPort() == -1 ? u2.getDefaultPort() : u2.getPort()))) {
                // Not same host or aliased
                return false;
            } else {
                // Just compare files or paths
                String f1 = (isPath ? u1.getPath() : u1.getFile());
                String f2 = (isPath ? u2.getPath() : u2.getFile());

                // The length is the longer of the two, so paths of different lengths never match.
                // This makes it a full equality check, with optional case.
                return f1.regionMatches(ignoreCase, 0, f2, 0, Math.max(f1.length(), f2.length()));
            }
        } catch (MalformedURLException e) {
            logger.warn("Error parsing URL(s), using simple compare: url1=" + url1 + " url2=" + url2);
            // The fallback always ignores case, whatever ignoreCase says.
            return  url1.equalsIgnoreCase(url2);
        }
    }


    /**
     * Checks if host matches alias w/ matching pattern or not
     */
    public static boolean matchesAlias(String host, List<UrlPattern> aliases) {
        if (aliases != null && !aliases.isEmpty()) {
            for (UrlPattern alias : aliases) {
                if (alias.getHostPattern().matcher(host).matches()) {
                    // Matched host alias
                    logger.trace("Matched alias: " + alias);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks if host matches an alias whose port pattern matches hostPort,
     * or which has no port pattern and the ports are equal
     */
    public static boolean matchesAliasPort(String host, int hostPort, int urlPort, List<UrlPattern> aliases) {
        if (aliases != null && !aliases.isEmpty()) {
            for (UrlPattern alias : aliases) {
                if (alias.getHostPattern().matcher(host).matches()) {
                    // Matched host alias
                    if (((alias.getPortPattern() == null && urlPort == hostPort) ||
                            (alias.getPortPattern() != null && alias.getPortPattern().matcher(Integer.toString(hostPort)).matches())))
                        return true;
                }
            }
        }

        return false;
    }


    /**
     * Checks if host and port matches url w/ aliases
     */
    public static boolean urlMatchesHost(String url, List<UrlPattern> aliases, String host, Integer port) {
        try {
            return hostPortMatches(new URL(url), aliases, host, port);
        } catch (MalformedURLException e) {
            logger.warn("Bad URL, no match: url=" + url + " host=" + host + ":" + port);
        }

        return false;
    }

    public static boolean hostPortMatches(URL url, List<UrlPattern> aliases, String host, Integer port) {
        if (port != null) {
            int urlPort = url.getPort();

            if (urlPort == -1) {
                urlPort = url.getDefaultPort();
            }

            int hostPort = port;

            // A port of -1 is treated as the URL's default port.
            if (hostPort == -1) {
                hostPort = url.getDefaultPort();
            }

            // A matching alias port wins even when the ports differ. Otherwise different ports
            // fail before the hosts are compared.
            if (matchesAliasPort(host, hostPort, urlPort, aliases)) {
                // Host alias port matches
                return true;
            } else if (urlPort != hostPort) {
                // Not same port
                return false;
            }
            // Host may not be an alias
        }

        // Compare host
        if (url.getHost().equalsIgnoreCase(host)) {
            // Host equals
            return true;
        } else if (matchesAlias(host, aliases)) {
            // Host matches aliased
            return true;
        } else {
            return false;
        }
    }

    public static boolean protocolMatches(URL u1, List<UrlPattern> aliases, URL u2) {
        if (u1.getProtocol().equalsIgnoreCase(u2.getProtocol())) {
            // Same protocol/scheme
            return true;
        } else if (aliases != null) {
            for (UrlPattern alias : aliases) {
                // A scheme alias is checked against u2's scheme and host only.
                if (alias.getSchemePattern() != null &&
                        alias.getSchemePattern().matcher(u2.getProtocol()).matches() &&
                        alias.getHostPattern().matcher(u2.getHost()).matches()) {
                    // Matched alias
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Percent-encodes the url if it contains a space after the first character
     */
    public static String encodeIfNeeded(String url) {
        // A space at index 0 does not trigger encoding. The encoding exception cannot happen,
        // because UTF-8 is fixed.
        if (url.indexOf(' ') > 0) {
            try {
                url = percentEncodeUrl(url);
            } catch (UnsupportedEncodingException ue) {
            }
        }

        return url;
    }

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(UrlUtils.class.getName());
}
