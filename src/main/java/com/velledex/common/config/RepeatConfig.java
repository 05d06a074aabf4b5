package com.velledex.common.config;

/**
 * A repeat: how many times, and the interval in days.
 */
public class RepeatConfig implements MoboConfigBase {
	private static final long serialVersionUID = 595408406017843838L;

	private int repeatCount;
	private long interval;

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
