/*
 * Statistics view covering the period since install. Current stats are gathered into a new list
 * and previous stats come from getAllSavers, and both pass through prepareStats. Period labels are
 * "month/year" strings written into the shared calendar-driven label slots.
 */
package app.cache.fragments;

import app.settings.ConnectionStats;
import app.settings.DateUtils;
import app.stats.report.SavingsReportBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InstallPeriodStats extends StatisticsFragment {

	@Override
	public List<ConnectionStats> loadCurrentStats(SavingsReportBase r) {
		ArrayList<ConnectionStats> all = new ArrayList<ConnectionStats>();
		// gatherAllTopSavers fills the list that is passed in, so an empty list is created here
		// for it.
		r.gatherAllTopSavers(all);
		return prepareStats(all);
	}

	@Override
	public List<ConnectionStats> loadPreviousStats(SavingsReportBase r) {
		return prepareStats(r.getAllSavers());
	}

	@Override
	public String[] getPeriodLabels() {
		String[]labels = new String[0]; 
		if (this.labels != null && this.labels.size() > 0) {
			// The label count comes from the first entry's point count, not from labels.size(). Only the
			// first and last slots are filled, and the rest stay null.
			int size = this.labels.get(0).getItemCount();
			labels = new String[size];
			long firstInstallTime;
			try {
				// Any failure while reading the package's install time falls back to the current
				// time, so the first label is still built from a valid timestamp.
				firstInstallTime = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).firstInstallTime;
			}
			catch (Exception e) {
				firstInstallTime = System.currentTimeMillis();
			}
			calendar.setTimeInMillis(DateUtils.offsetTimeMillis(new Date(firstInstallTime),-1, null, null, null, null, null, null));
			// monthLabel and yearLabel read the shared calendar, so each setTimeInMillis must come
			// before its label. For example, with a size of 5, slot 0 gets the install-based date
			// and slot 4 gets the current date.
			labels[0] = monthLabel() + "/" + yearLabel();
			calendar.setTimeInMillis(System.currentTimeMillis());
			labels[--size] = monthLabel() + "/" + yearLabel();
		}
		return labels;
	}

	@Override
	public Object getSource() {
		return this;
	}	
}
