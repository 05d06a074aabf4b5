/*
 * Seven-day statistics view. Current stats come from getMonthlyStats and previous ones from
 * getWeekSavers, both through prepareStats.
 */
package app.cache.fragments;

import app.stats.report.SavingsReportBase;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.settings.ConnectionStats;

/**
 * Display the most recent seven days in a contiguous block
 */
public class LastSevenDaysStats extends StatisticsFragment {

	/**
	 * At most six series are drawn.
	 */
	public LastSevenDaysStats() {
		maxSlices = 6;
	}

	@Override
	public List<ConnectionStats> loadCurrentStats(SavingsReportBase r) {
		return prepareStats(r.getMonthlyStats());
	}

	@Override
	public List<ConnectionStats> loadPreviousStats(SavingsReportBase r) {
		return prepareStats(r.getWeekSavers());
	}

	@Override
	public String[] getPeriodLabels() {
		calendar.setTime(new Date());
		String[]labels = new String[7]; 
		// Filling runs from index 6 down to 0, moving the shared calendar back one day after each
		// label. If today is the 10th, labels[6] is the 10th and labels[0] is the 4th, and the
		// calendar ends seven days back.
		for (int i = 6; i >= 0; --i) {
			labels[i] = monthLabel() + "/" + dayLabel();
			advanceDay(-1);
		}
		return labels;
	}
	
	public final void advanceDay(int amount) {
		calendar.add(Calendar.DATE, amount);
	}

	@Override
	public Object getSource() {
		return this;
	}
}
