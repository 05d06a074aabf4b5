package com.velledex.common.config.notification;

import com.velledex.common.config.MoboConfigBase;
import java.util.Random;

/**
 * A reminder: when it starts, how often it repeats (an interval, fixed times of day, or random times within time frames) and the notification it shows.
 */
public class ReminderConfig implements MoboConfigBase {
	private static final long serialVersionUID = 638888385889935367L;

	private String identifier;
	private long startAtMillis;
	private NotificationConfig notification;
	private int maxReminders;
	private long intervalMillis;
	private long[] timeOfDayTriggersMillis;
	private long[] timeframeRandom = new long[0];
	private boolean notificationDriven;
	private int notificationBase = 400;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public long getStartAtMillis() {
		return startAtMillis;
	}

	public void setStartAtMillis(long startAtMillis) {
		this.startAtMillis = startAtMillis;
	}

	public NotificationConfig getNotification() {
		return notification;
	}

	public void setNotification(NotificationConfig notification) {
		this.notification = notification;
	}

	public int getMaxReminders() {
		return maxReminders;
	}

	public void setMaxReminders(int maxReminders) {
		this.maxReminders = maxReminders;
	}

	public long getIntervalMillis() {
		return intervalMillis;
	}

	public void setIntervalMillis(long intervalMillis) {
		this.intervalMillis = intervalMillis;
	}

	public long[] getTimeOfDayTriggersMillis() {
		return timeOfDayTriggersMillis;
	}

	public void setTimeOfDayTriggersMillis(long[] timeOfDayTriggersMillis) {
		this.timeOfDayTriggersMillis = timeOfDayTriggersMillis;
	}

	public long[] getTimeframeRandom() {
		return timeframeRandom;
	}

	public void setTimeframeRandom(long[] timeframeRandom) {
		this.timeframeRandom = timeframeRandom;
	}

	public boolean isNotificationDriven() {
		return notificationDriven;
	}

	public void setNotificationDriven(boolean notificationDriven) {
		this.notificationDriven = notificationDriven;
	}

	public int getNotificationBase() {
		return notificationBase;
	}

	public void setNotificationBase(int notificationBase) {
		this.notificationBase = notificationBase;
	}

	private static final Random RANDOM = new Random();

	/**
	 * A random time within the time frame at the index: timeframeRandom holds pairs of
	 * [start, end] offsets in milliseconds.
	 */
	public long getRandomTime(int index) {
		long start = timeframeRandom[2 * index];
		long end = timeframeRandom[2 * index + 1];
		return end <= start ? start : start + (long) (RANDOM.nextDouble() * (end - start));
	}

	private boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private boolean onlyNotifyForActiveLicense;

	public boolean isOnlyNotifyForActiveLicense() {
		return onlyNotifyForActiveLicense;
	}

	public void setOnlyNotifyForActiveLicense(boolean onlyNotifyForActiveLicense) {
		this.onlyNotifyForActiveLicense = onlyNotifyForActiveLicense;
	}

	@Override
	public void validate() throws IllegalArgumentException {
		if (timeframeRandom != null && timeframeRandom.length % 2 != 0) {
			throw new IllegalArgumentException("timeframeRandom needs start and end pairs: " + identifier);
		}
	}

}
