/*
 * Converts between epoch milliseconds and HTTP-date text in US locale. One SimpleDateFormat is
 * kept per thread because that class is not thread-safe. Each getDateFormat call sets the zone to
 * GMT before returning it, so parse and format interpret times the same way.
 */
package dns.transport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HttpDate extends Date {
	private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		public synchronized SimpleDateFormat initialValue() {
			return new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
		}
	};

	public static SimpleDateFormat getDateFormat() {
		SimpleDateFormat f = dateFormat.get();
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f;
	}

	public static long parseHttpDate(String dateStr) throws ParseException {
		SimpleDateFormat dateFormat = getDateFormat();
		return dateFormat.parse(dateStr).getTime();
	}

	public static String formatHttpDate(long date) {
		SimpleDateFormat dateFormat = getDateFormat();
		return dateFormat.format(date);
	}

	@Override
	public String toString() {
		throw null;
	}

}
