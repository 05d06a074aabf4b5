package app.cache.fragments;

import app.stats.report.SavingsReportBase;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.settings.ConnectionStats;

/**
 * Display the last four weeks including today in a contiguous block
 */
public class LastFourWeeksStats extends StatisticsFragment {

	/**
	 * At most six series are drawn, as in the seven-day view, even though only four week labels
	 * are built.
	 */
	public LastFourWeeksStats() {
		maxSlices = 6;
	}

	@Override
	public List<ConnectionStats> loadCurrentStats(SavingsReportBase r) {
		return prepareStats(r.getMonthlyTopSavers());
	}

	@Override
	public List<ConnectionStats> loadPreviousStats(SavingsReportBase r) {
		return prepareStats(r.getTodaySavers());
	}

	@Override
	public String[] getPeriodLabels() {
		calendar.setTime(new Date());
		String[]labels = new String[4]; 
		// Fills from index 3 backwards: today first, then one week earlier per slot, so labels[0]
		// is three weeks back. WEEK_OF_MONTH with add moves by whole weeks across month ends.
		for (int i = 3; i >= 0; --i) {
			labels[i] = monthLabel() + "/" + dayLabel();
			advanceWeek(-1);
		}
		return labels;
	}
	
	public final void advanceWeek(int amount) {
		calendar.add(Calendar.WEEK_OF_MONTH, amount);
	}

	@Override
	public Object getSource() {
		return this;
	}
	

}
