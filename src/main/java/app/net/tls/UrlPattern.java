package app.net.tls;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlPattern {

    public static final Pattern URL_PATTERN = Pattern.compile("((.*)://)?([^/:]*)(:([\\d*]*))?");
    public final Pattern schemePattern;
    public final Pattern hostPattern;
    public final Pattern portPattern;

    public UrlPattern(String patternString) {
        Matcher patternMatcher = URL_PATTERN.matcher(patternString);

        // A string URL_PATTERN rejects, such as one with a path, becomes a host-only pattern with
        // null scheme and port.
        Pattern scheme = null, host = null, port = null;
        if (patternMatcher.matches()) {
            scheme = toPattern(patternMatcher.group(2));
            host = toPattern(patternMatcher.group(3));
            port = buildPortPattern(patternString, patternMatcher.group(2), patternMatcher.group(5));
        } else {
            // it is just a host
            host = toPattern(patternString);
        }

        this.schemePattern = scheme;
        this.hostPattern = host;
        this.portPattern = port;
    }

    public static boolean isValidPattern(String patternString) {

        Matcher patternMatcher = URL_PATTERN.matcher(patternString);

        if (patternMatcher.matches()) {
            if (!isValidScheme(patternMatcher.group(2))) return false;
            if (!isValidHost(patternMatcher.group(3))) return false;
            if (!isValidPort(patternMatcher.group(5))) return false;
        } else {
            return isValidHost(patternString);
        }
        return true;
    }

    public static boolean isValidScheme(String scheme) {
        // TODO to implement
        return true;
    }

    public static boolean isValidHost(String host) {
        // Checking for invalid characters
        if (host.matches(".*[^_0-9a-zA-Z\\.\\-\\*].*")) {
            return false;
        }

        // Checking for starting or ending with . or -
        if (host.matches("[\\.\\-]+.*") || host.matches(".*[\\.\\-]+")) {
            return false;
        }

        return true;
    }

    public static boolean isValidPort(String port) {
        // TODO to implement
        return true;
    }

    public Pattern getHostPattern() {
        return hostPattern;
    }

    public Pattern getPortPattern() {
        return portPattern;
    }

    public Pattern getSchemePattern() {
        return schemePattern;
    }

    public final Pattern toPattern(String keyword) {
        if (keyword == null) return  null;

        // Dots are escaped before stars expand, so the dot added by the expansion stays a
        // wildcard: "*.b.com" becomes "*\.b\.com", then ".*\.b\.com".
        String regex = keyword.replaceAll("\\.", "\\\\.");
        regex = regex.replaceAll("\\*", "\\.\\*");

        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }

    public final Pattern buildPortPattern(String patternString,
                                     String schemePattern,
                                     String portPattern) {
        String port = portPattern;
        if (port == null || port.isEmpty() ) {
            try {
                URL patternUrl = new URL(patternString);
                int patternPort = patternUrl.getPort();
                if (patternPort == -1) {
                    patternPort = patternUrl.getDefaultPort();
                }
                port = Integer.toString(patternPort);
            } catch (MalformedURLException e) {
                if (schemePattern != null && schemePattern.equals("*")) {
                    port = "(80|443)";
                } else {
                    port = null;
                }
            }
        }
        return toPattern(port);
    }
}
