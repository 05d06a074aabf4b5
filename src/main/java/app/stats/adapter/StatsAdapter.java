/*
 * Feeds a ListView with a mixed list of statistics rows and picks a row layout from the runtime
 * class of each entry in items. String entries become section headers, a TotalStats becomes one
 * totals block, and a ConnectionStats becomes either an account row or a domain row, depending on
 * its type string. getItemViewType sorts each position into a code, and RowType turns that code
 * back into a case in getView. getView then inflates or reuses a view and writes formatted text
 * into it. The caller fills items and sets context before the list asks for views, and each
 * account-row bind overwrites the shared percent field.
 */
package app.stats.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.settings.ConnectionStats;
import app.settings.StringUtils;
import app.stats.report.SavingsReportBase;
import agent.console.TotalStats;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class StatsAdapter extends BaseAdapter {
    /**
     * Row kinds, each with a fixed code. The codes 0 to 3 also serve as Android view-type numbers,
     * so they must stay distinct and below getViewTypeCount, which counts these constants.
     */
    public enum RowType {
        HEADER(0),
        ACCOUNT_ROW(1),
        DOMAIN_ROW(2),
        TOTAL_ROW(3);

        public final int code;

        RowType(int code) {
            this.code = code;
        }

        /**
         * Searches the four constants in order and returns null for a code that none of them
         * carries.
         */
        public static RowType fromCode(int code) {

            for (RowType e : RowType.values()) {
                if (e.code == code) {
                    return e;
                }
            }

            return null;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Caches the TextViews of one row so that a recycled view skips findViewById. Header rows fill
     * only titleView; account and domain rows fill all five.
     */
    public static class ViewHolder {
        public TextView titleView;
        public TextView supplementalView1;
        public TextView supplementalView2;
        public TextView supplementalView3;
        public TextView supplementalView4;
    }

    /**
     * Groups thousands and keeps one decimal, so a speedup of 2.666 is shown as 2.7.
     */
    public final DecimalFormat speedFormat = new DecimalFormat("#,##0.0");
    /**
     * Formats the whole-number percent computed in getView; a value with no fraction prints as
     * digits only, so 25 shows as 25.
     */
    public final DecimalFormat percentFormat = new DecimalFormat("###.##");

    /**
     * Must be set before the list calls getView, which passes it to LayoutInflater.from for every
     * inflate.
     */
    public Context context;
    /**
     * Holds Strings, TotalStats and ConnectionStats in display order. getCount reports zero if
     * this is replaced by null.
     */
    public List<Object> items;
    /**
     * Written on every account-row bind and read back for that row's text, so between binds it
     * holds the figure of the account row bound last.
     */
    public long percent = 0;

    public StatsAdapter() {
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * TotalStats is tested before ConnectionStats, and only ConnectionStats is checked against the
     * account marker. An entry of any other class falls through to the BaseAdapter default.
     */
    @Override
    public int getItemViewType(int position) {
        Object currentObject = this.items.get(position);

        if (currentObject instanceof String) {
            return RowType.HEADER.getCode();

        } else if (currentObject instanceof TotalStats) {
            return RowType.TOTAL_ROW.getCode();

        } else if (currentObject instanceof ConnectionStats) {
            // Only an exact, case-sensitive match of the four-character type "(a) " marks an
            // account row. Every other ConnectionStats, including one whose type is null, becomes
            // a domain row.
            if ("(a) ".equals(((ConnectionStats) currentObject).getType())) {
                return RowType.ACCOUNT_ROW.getCode();
            }

            return RowType.DOMAIN_ROW.getCode();
        }

        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowType rowType = RowType.fromCode(getItemViewType(position));

        // Each case casts the entry to the class that getItemViewType matched for this position,
        // so the two methods must be changed together.
        switch (rowType) {
            case HEADER:
                // Headers are inflated fresh on each call rather than recycled, so the larger text
                // size set below never carries over to a header with another title.
                convertView = LayoutInflater.from(context)
                        .inflate(LayoutRes.list_header, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(ViewIds.header_text_view);
                convertView.setTag(holder);
                ViewHolder mainHolder = (ViewHolder) convertView.getTag();
                String title = (String) getItem(position);
                // These three titles, compared ignoring case, get 30sp text; any other title keeps
                // the size given in the layout.
                if (title.equalsIgnoreCase("App Statistics")
                        || title.equalsIgnoreCase("Totals")
                        || title.equalsIgnoreCase("Cached Domains")) {
                    mainHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                }
                mainHolder.titleView.setText(title);
                break;
            case ACCOUNT_ROW:
                // ListView hands back only a view built for the same view type. A non-null
                // convertView here therefore already carries a ViewHolder tag with all five fields
                // set.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(LayoutRes.list_domain_item, parent, false);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.titleView =
                            (TextView) convertView.findViewById(ViewIds.domain_text_view);
                    viewHolder.supplementalView1 = (TextView) convertView
                            .findViewById(ViewIds.debug_domain_textview_supplemental1);
                    viewHolder.supplementalView2 = (TextView) convertView
                            .findViewById(ViewIds.debug_domain_textview_supplemental2);
                    viewHolder.supplementalView3 = (TextView) convertView
                            .findViewById(ViewIds.debug_domain_textview_supplemental3);
                    viewHolder.supplementalView4 = (TextView) convertView
                            .findViewById(ViewIds.debug_domain_textview_supplemental4);
                    convertView.setTag(viewHolder);
                }
                ViewHolder itemHolder = (ViewHolder) convertView.getTag();
                ConnectionStats item = (ConnectionStats) items.get(position);
                itemHolder.titleView.setText(item.getName());

                double seconds = 0;
                double readTime = 0;

                // This stays zero when there is no average rate, and the speedup below is then
                // shown as zero.
                if (item.getAverageRate() > 0) {
                    // Divides the gap between end and start time by the average rate per thousand
                    // units. For example, start 250, end 1000 and average rate 500 give 750 / 0.5
                    // = 1500.
                    seconds = (double) (item.getEndTime() - item.getStartTime())
                            / (((double) item.getAverageRate()) / 1000.0);
                }

                // With minimum rate 250 and end time 1000, readTime is 1000 / 0.25 = 4000, so with
                // the 1500 above the speedup is 4000 / 1500, printed as 2.7X. A zero minimum rate
                // leaves readTime at zero, and the speedup then shows 0.0X.
                if (item.getMinRate() > 0) {
                    readTime = (double) item.getEndTime() /
                            (((double) item.getMinRate()) / 1000.0);
                }

                long perc = 0;
                // Computes start time as a share of end time, rounded half up by adding 0.5 before
                // truncation. For example, 250 of 1000 gives 25.5, which is stored as 25. If
                // either value is zero or below, the percentage stays zero.
                if (item.getStartTime() > 0 && item.getEndTime() > 0) {
                    perc = (long) (((double) item.getStartTime()) * 100.0 /
                            (double) item.getEndTime() + 0.5);
                }

                this.percent = perc;

                // Forced visible on each bind, so a recycled row always shows its fourth line.
                itemHolder.supplementalView4.setVisibility(View.VISIBLE);
                itemHolder.supplementalView1.setText("Bytes: " +
                        SavingsReportBase.formatBytes(item.getStartTime(), true) +
                        " cache " + SavingsReportBase.formatBytes(item.getEndTime(), true) +
                        " total" + " (" + percentFormat.format(percent) + "%)");


                itemHolder.supplementalView2
                        .setText("Speedup: " + speedFormat.format(seconds > 0 ? readTime / seconds : 0) + "X");

                itemHolder.supplementalView3.setText("Cache: " + item.getStatus() + " items " +
                        SavingsReportBase.formatBytes(item.getVariance(), true));

                itemHolder.supplementalView4.setText("Dups: " + item.getLoss() + " items " +
                        SavingsReportBase.formatBytes(item.getJitter(), true));
                break;

            case DOMAIN_ROW:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(LayoutRes.list_domain_item, parent, false);
                    ViewHolder viewHolderItem = new ViewHolder();
                    viewHolderItem.titleView =
                            (TextView) convertView.findViewById(ViewIds.domain_text_view);
                    viewHolderItem.supplementalView1 = (TextView) convertView
                            .findViewById(ViewIds.debug_domain_textview_supplemental1);
                    viewHolderItem.supplementalView2 = (TextView) convertView
                            .findViewById(ViewIds.debug_domain_textview_supplemental2);
                    viewHolderItem.supplementalView3 = (TextView) convertView
                            .findViewById(ViewIds.debug_domain_textview_supplemental3);
                    viewHolderItem.supplementalView4 = (TextView) convertView
                            .findViewById(ViewIds.debug_domain_textview_supplemental4);
                    convertView.setTag(viewHolderItem);
                }

                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                ConnectionStats entry = (ConnectionStats) items.get(position);
                // Domain rows are titled with the address, whereas account rows use the name.
                viewHolder.titleView.setText(entry.getAddress());


                String supplementalData1 = "Bytes: " + SavingsReportBase.formatBytes(entry.getRecovered(), true) + " total " + SavingsReportBase.formatBytes(entry.getStartTime(), true) + " from cache";

                // The compressed and video lines are appended only when their byte figures are
                // positive, so the first field holds one, two or three lines.
                if (entry.getLastSeen() > 0)
                    supplementalData1 += "\nCompressed: " + SavingsReportBase.formatBytes(entry.getMisses(), true) + " actual " + SavingsReportBase.formatBytes(entry.getLastSeen(), true) + " orig " + entry.getPacketsLost() + " reqs " + entry.getBytesReceived() + " larger";

                if (entry.getDuration() > 0)
                    supplementalData1 += "\nVideo: " + entry.getCount() + " reqs " + SavingsReportBase.formatBytes(entry.getDuration(), true) + " saved";

                viewHolder.supplementalView1.setText(supplementalData1);

                viewHolder.supplementalView2.setText("Cacheable: " + SavingsReportBase.formatBytes(entry.getMinLatency(), true) + " total " + SavingsReportBase.formatBytes(entry.getAttempts(), true) + " tracked " + SavingsReportBase.formatBytes(entry.getFirstSeen(), true) + " repeat");

                viewHolder.supplementalView3.setText("Connections: " + entry.getSpeedDown() + " for " + StringUtils.formatDuration(entry.getSpeedUp()));

                viewHolder.supplementalView4.setText("Requests: " + entry.getTimeouts() + " total " + entry.getCachedRequestCount() + " from cache" + "\nEncrypted: " + SavingsReportBase.formatBytes(entry.getRetransmits(), true) + " http " + SavingsReportBase.formatBytes(entry.getHits(), true) + " https ");
                break;

            case TOTAL_ROW:
                // The totals row is inflated only when no view is recycled; its figures are filled every time.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(LayoutRes.debug_totals_row, parent, false);
                }
                TotalStats totals = (TotalStats) this.items.get(position);

                ViewGroup group = (ViewGroup) convertView;

                final int childCount = group.getChildCount();
                // Lists the TextViews in the totals layout that the chain below may fill. The
                // video savings title id matches no branch, so its text stays as the layout sets
                // it.
                final int[] taskIcons =
                        {ViewIds.textView10, ViewIds.textView11, ViewIds.textView12, ViewIds.textView20, ViewIds.textView21, ViewIds.textView30, ViewIds.textView31, ViewIds.textView40, ViewIds.textView41, ViewIds.textView50, ViewIds.textView51, ViewIds.textView60, ViewIds.textView61, ViewIds.textView70, ViewIds.textView71, ViewIds.textView80, ViewIds.textView81, ViewIds.textView90, ViewIds.textView91, ViewIds.debug_totals_row_video_savings_title, ViewIds.debug_totals_row_video_savings_requests_throttled, ViewIds.debug_totals_row_video_savings_bytes_saved};

                // Looks up each id and sets its text. The value shown depends only on which id
                // matched, not on that id's place in the array.
                for (int i = 0; i < taskIcons.length; i++) {
                    TextView view = (TextView) convertView.findViewById(taskIcons[i]);

                    if (taskIcons[i] == ViewIds.textView10) {
                        view.setText(totals.totalCount + " total");
                    } else if (taskIcons[i] == ViewIds.textView11) {
                        view.setText(totals.activeCount + " active");
                    } else if (taskIcons[i] == ViewIds.textView12) {
                        view.setText(totals.fileCount + " files");
                    } else if (taskIcons[i] == ViewIds.textView20) {
                        view.setText(SavingsReportBase.formatBytes(totals.httpBytes, true) + " http");
                    } else if (taskIcons[i] == ViewIds.textView21) {
                        view.setText(SavingsReportBase.formatBytes(totals.httpsBytes, true) + " https");
                    } else if (taskIcons[i] == ViewIds.textView30) {
                        view.setText(SavingsReportBase.formatBytes(totals.totalBytesA, true) + " total");
                    } else if (taskIcons[i] == ViewIds.textView31) {
                        view.setText(SavingsReportBase.formatBytes(totals.cacheBytesA, true) + " from cache");
                    } else if (taskIcons[i] == ViewIds.textView40) {
                        view.setText(SavingsReportBase.formatBytes(totals.totalBytesB, true) + " total");
                    } else if (taskIcons[i] == ViewIds.textView41) {
                        view.setText(SavingsReportBase.formatBytes(totals.cacheBytesB, true) + " from cache");
                    } else if (taskIcons[i] == ViewIds.textView50) {
                        view.setText(SavingsReportBase.formatBytes(totals.totalBytesC, true) + " total");
                    } else if (taskIcons[i] == ViewIds.textView51) {
                        view.setText(SavingsReportBase.formatBytes(totals.cacheBytesC, true) + " from cache");
                    } else if (taskIcons[i] == ViewIds.textView60) {
                        view.setText(SavingsReportBase.formatBytes(totals.networkBytes, true) + " from network");
                    } else if (taskIcons[i] == ViewIds.textView61) {
                        view.setText(SavingsReportBase.formatBytes(totals.cacheBytesD, true) + " from cache");
                    } else if (taskIcons[i] == ViewIds.textView70) {
                        view.setText(totals.countA + " count");
                    } else if (taskIcons[i] == ViewIds.textView71) {
                        view.setText(StringUtils.formatDuration(totals.durationMs) + " duration");
                    } else if (taskIcons[i] == ViewIds.textView80) {
                        view.setText(totals.countB + " count");
                    } else if (taskIcons[i] == ViewIds.textView81) {
                        view.setText(totals.cacheCountB + " from cache");
                    } else if (taskIcons[i] == ViewIds.textView90) {
                        view.setText(SavingsReportBase.formatBytes(totals.bytesBefore, true) + " -> " + SavingsReportBase.formatBytes(totals.bytesAfter, true));
                    } else if (taskIcons[i] == ViewIds.textView91) {
                        // The saving is before minus after: 5000 bytes before and 3000 after give
                        // 2000.
                        view.setText(SavingsReportBase.formatBytes(totals.bytesBefore - totals.bytesAfter, true) + " savings");
                    } else if (taskIcons[i] == ViewIds.debug_totals_row_video_savings_requests_throttled) {
                        view.setText(totals.requestsThrottled + " requests");
                    } else if (taskIcons[i] == ViewIds.debug_totals_row_video_savings_bytes_saved) {
                        view.setText(SavingsReportBase.formatBytes(totals.bytesSaved, true) + " saved");
                    }
                }
                break;

            default:
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Returns 4, one per RowType. ListView sizes its recycling pools by this count, and the
        // count must cover every code that getItemViewType returns.
        return RowType.values().length;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only forwards to BaseAdapter, which tells observing list views to rebind. Call it after
        // changing items.
        super.notifyDataSetChanged();
    }
}
