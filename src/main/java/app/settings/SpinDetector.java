package app.settings;

import com.velledex.utilities.logging.MoboLogger;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Keeps count of how many times an action is called in a fixed time window.
 */
public class SpinDetector
{
	public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(SpinDetector.class.getSimpleName());

	/**
	 * 500 microseconds is 500,000 nanoseconds.
	 */
	public static final long DEFAULT_MIN_INTERVAL_NANOS = TimeUnit.MICROSECONDS.toNanos(500);

	public final String name;

	public final long maxCount;

	public final long windowMillis;

	public final long maxIdleMillis;

	public final long minIntervalNanos;

	public int count;

	public long windowStartMillis;

	public long lastCheckMillis;

	public long lastCallNanos;

	public SpinDetector(String name, long maxCount, long windowMillis)
	{
		this(name, maxCount, windowMillis, 0);
	}

	public SpinDetector(String name, long maxCount, long windowMillis, long maxIdleMillis)
	{
		this(name, maxCount, windowMillis, maxIdleMillis, DEFAULT_MIN_INTERVAL_NANOS);
	}

	public SpinDetector(String name, long maxCount, long windowMillis, long maxIdleMillis, long minIntervalNanos)
	{
		this.name = name;
		this.maxCount = maxCount;
		this.windowMillis = windowMillis;
		this.maxIdleMillis = maxIdleMillis;
		this.minIntervalNanos = minIntervalNanos;
	}

	/**
	 * checkSpin without returning the count.
	 */
	public boolean isSpinning(boolean reset)
	{
		return checkSpin(reset, null);
	}

	/**
	 * Counts a call and checks whether the count within the time window exceeds the allowed limit
	 * set in the constructor.
	 *
	 * @param reset
	 * 		if true, the counter is reset to 0 and false is returned.
	 * @param rCount
	 * 		if not null, receives the current count in its first element.
	 *
	 * @return true if spinning and false if not
	 */
	public boolean checkSpin(boolean reset, int[] rCount)
	{
		long now = 0;
		// nanoTime is read only after the first recorded call; now stays 0 otherwise.
		if (lastCallNanos > 0)
		{
			now = System.nanoTime();
		}

		// Only count calls that come within the minimum interval of the last one
		boolean withinInterval = lastCallNanos == 0 || ((lastCallNanos > 0)
				? (now - lastCallNanos)
				: 0) <= minIntervalNanos;
		lastCallNanos = (now != 0) ? now : System.nanoTime();

		boolean ret;
		boolean spin;
		if (!reset && withinInterval)
		{
			spin = false;
			// ret stays true only when the count exceeds maxCount inside the window.
			ret = true;
			count += 1;
			long movingNow = System.currentTimeMillis();
			if (windowStartMillis == 0)
			{
				windowStartMillis = movingNow;
			}

			long elapsedTime = movingNow - windowStartMillis;
			if (elapsedTime <= windowMillis)
			{
				// With maxCount 10, the 11th call within windowMillis reports spinning.
				if (count > maxCount)
				{
					LOGGER.error("Spin detected {}: count={} time={}<{}", name, count, elapsedTime, windowMillis);
					spin = true;
				}
				else if (maxIdleMillis > 0 && movingNow - lastCheckMillis > maxIdleMillis)
				{
					spin = true;
					ret = false;
				}
				else if ((count & 0xF) == 0)
				{
					LOGGER.warn("Spin check {}: count={} time={}<{}", name, count, elapsedTime, windowMillis);
					ret = false;
				}
				else
				{
					LOGGER.debug("Spin check {}: count={} time={}<{}", name, count, elapsedTime, windowMillis);
					ret = false;
				}
			}
			else
			{
				// Window elapsed: count restarts without reporting a spin.
				spin = true;
				ret = false;
			}
			lastCheckMillis = movingNow;
		}
		else
		{
			spin = true;
			ret = false;
		}

		if (rCount != null)
		{
			rCount[0] = count;
		}

		// Here spin means reset the window, not that spinning was reported; the reported count is
		// taken before this.
		if (spin)
		{
			windowStartMillis = 0;
			count = 0;
		}

		return ret;
	}
}
