/*
 * Extracts the signed integer after "MoboPendingUrl/" in a path: "/x/MoboPendingUrl/-42/y" gives
 * -42, and a path without it gives null.
 */
package app.cache.storage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to parse pending URL id
 */

public class PendingUrlParser {
  public static final Pattern PENDING_PATTERN =
          Pattern.compile(".*MoboPendingUrl/(-?\\d+)/.*");

  public static Integer parsePendingId(String path) {
    return parseId(path, PENDING_PATTERN);
  }

  public static Integer parseId(String path, Pattern pattern) {
    Matcher matcher = pattern.matcher(path);
    if (matcher.matches()) {
      // Digits too large for an int, such as 99999999999, make Integer.valueOf throw
      // NumberFormatException.
      String idStr = matcher.group(matcher.groupCount());
      return Integer.valueOf(idStr);
    } else {
      return null;
    }
  }
}
