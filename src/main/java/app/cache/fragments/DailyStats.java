/*
 * Per-day variant of SavingsFragment. A DailyLoadTask fills the inherited usageData and labels
 * fields off the UI thread, then builds the charts in onPostExecute only while the fragment is
 * still added. The x-axis range of -1 to 7 reaches one unit past each end of the label indices 0
 * to 6.
 */
package app.cache.fragments;

import android.content.Context;
import android.os.AsyncTask;

import app.settings.DateUtils;

import java.util.Calendar;

/**
 * Daily statistics fragment.  Shows the user how much data was saved per day.
 */
public class DailyStats extends SavingsFragment {
	
	@Override
	public AsyncTask<Context, Void, Void> createUsageTask() {
		return new DailyLoadTask();
	}

	@Override
	public String getSavedLabel() {
		return "per day";
	}

	@Override
	public int getXAxisMax() {
		return 7;
	}
	
	@Override
	public int getXAxisMin() {
		return -1;
	}

	public class DailyLoadTask extends AsyncTask<Context, Void, Void> {

		@Override
		public Void doInBackground(Context... params) {
			usageData = gatherDailyTopSavers(acctDomain);
			labels = new String[7];
			Calendar c = Calendar.getInstance();
			// Each offset i from -6 to 0 goes to DateUtils.offsetTimeMillis and lands at index i +
			// 6, so -6 fills labels[0] and 0 fills labels[6]. Calendar.MONTH is zero-based, which
			// is why 1 is added before the "month/day" text is built.
			for (int i = -6; i <= 0; ++i) {
				c.setTimeInMillis(DateUtils.offsetTimeMillis(null, null, null, i, 0, 0, 0, 0));
				labels[i + 6] = (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void nuts) {
			super.onPostExecute(nuts);
			if (isAdded()) {
				setupCharts();
			}
		}
	}
}
