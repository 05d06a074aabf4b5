package app.cache.fragments;

import android.content.Context;
import android.os.AsyncTask;

import app.settings.DateUtils;

import java.util.Calendar;

/**
 * Weekly statistics fragment.  Shows the user how much data was saved per week.
 */
public class WeeklyStats extends SavingsFragment {
	
	@Override
	public AsyncTask<Context, Void, Void> createUsageTask() {
		return new WeeklyLoadTask();
	}

	@Override
	public String getSavedLabel() {
		return "per week";
	}

	@Override
	public int getXAxisMax() {
		return 4;
	}
	
	@Override
	public int getXAxisMin() {
		return -1;
	}

	public class WeeklyLoadTask extends AsyncTask<Context, Void, Void> {

		@Override
		public Void doInBackground(Context... params) {
			usageData = gatherTopSavers(acctDomain);
			labels = new String[4];
			Calendar c = Calendar.getInstance();
			// Four labels, one per week, from three weeks ago to the current week. Each is the
			// month and day of the offset date, with the month raised from zero-based.
			for (int i = -3; i <= 0; ++i) {
				c.setTimeInMillis(DateUtils.offsetTimeMillis(null, null, i, 0, 0, 0, 0, 0));
				labels[i + 3] = (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void nuts) {
			super.onPostExecute(nuts);
			// setupCharts runs only when isAdded() holds, since the task may complete after the
			// fragment has been detached.
			if (isAdded()) {
				setupCharts();
			}
		}
	}
}
