package app.db.usage;

import app.core.data.local.db.ColumnDefinition;

/**
 * The monthly_statistics table: the user_statistics columns, rolled up per month.
 */
public class MonthlyStatisticsTable extends UserStatisticsTable {
  public MonthlyStatisticsTable() {
    super("monthly_statistics", definitions());
  }

  public static ColumnDefinition[] definitions() {
    return UserStatisticsTable.buildColumns();
  }

  public static final String[] indexStatements = new String[] {
      "create index idx_monthly_statistics_create_date on monthly_statistics(create_date)"
  };

  @Override
  public String[] getIndexes() {
    return indexStatements;
  }
}
