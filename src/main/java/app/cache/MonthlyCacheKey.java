/*
 * Gives a statistics record month-level identity: two keys are equal when referrerDomain,
 * statSource and bondMode match and their date values fall in the same calendar month and year. A
 * hashed collection therefore holds one entry per such group.
 */
package app.cache;

import app.settings.WifiSecurityHelper;
import app.core.util.lang.HashBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class MonthlyCacheKey extends ConnectionStats2 {

	/**
	 * Compares MONTH and YEAR in the default time zone, so the same month in different years gives
	 * false.
	 */
	public static boolean sameMonth(Date date1, Date date2)
	{
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);

		return	(cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (!(obj instanceof MonthlyCacheKey))
		{
			return false;
		}	
		ConnectionStats2 other = (MonthlyCacheKey) obj;

		Date dateOther = new Date(other.getDate());
		Date dateThis = new Date(date);
		
		boolean retval = (WifiSecurityHelper.equalsNullSafe(referrerDomain, other.getReferrerDomain(), true) && 
				WifiSecurityHelper.equalsNullSafe(statSource, other.getStatSource(), true) && 
				sameMonth(dateThis,dateOther) &&  
				bondMode == other.bondMode);
		
		return retval;
	}
	
    @Override
	public int hashCode()
	{
		// Hashes only calendar month, year and bondMode, which equal keys always share.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(date));
		// Example: zero-based month 2 and bondMode 1 contribute 31*2+1 = 63 on top of 31*12*year.
		return 31 * (cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH)) + Objects.hashCode(bondMode);
	}
}
