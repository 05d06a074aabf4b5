package app.cache.fragments;

import android.content.Context;
import android.os.AsyncTask;

import app.settings.DateUtils;

import java.util.Calendar;

/**
 * Monthly statistics fragment.  Shows the user how much data was saved per month.
 */
public class MonthlyStats extends SavingsFragment {
	
	@Override
	public AsyncTask<Context, Void, Void> createUsageTask() {
		return new MonthlyLoadTask();
	}

	@Override
	public String getSavedLabel() {
		return "per month";
	}
	
	@Override
	public int getXAxisMax() {
		return 5;
	}
	
	@Override
	public int getXAxisMin() {
		return -1;
	}

	public class MonthlyLoadTask extends AsyncTask<Context, Void, Void> {

		@Override
		public Void doInBackground(Context... params) {
			usageData = gatherMonthlyTopSavers(acctDomain);
			labels = new String[4];
			Calendar c = Calendar.getInstance();
			// Builds four labels, oldest first: i runs from -3 to 0, so labels[0] is three months
			// back and labels[3] is the current month.
			for (int i = -3; i <= 0; ++i) {
				c.setTimeInMillis(DateUtils.offsetTimeMillis(null, i, null, 0, 0, 0, 0, 0));
				// Calendar.MONTH is zero-based, so 1 is added; a date in March becomes "3/<day>".
				labels[i + 3] = (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void nuts) {
			super.onPostExecute(nuts);
			// The charts are built only when isAdded() is true, because the task can finish after the
			// fragment has gone.
			if (isAdded()) {
				setupCharts();
			}
		}
	}

}
