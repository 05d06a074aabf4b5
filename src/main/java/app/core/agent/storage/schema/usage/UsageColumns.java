package app.core.agent.storage.schema.usage;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

/**
 * The licenses table: the licences offered and held, as LicenseDao writes and reads them.
 */
public class UsageColumns extends DbTable {
  public UsageColumns() {
    super("licenses", all());
  }

  public static ColumnDefinition[] all() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("license_id", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("product_id", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("license_name", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("license_type", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("license_duration", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("license_level", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("license_expiration_date", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("short_description", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("long_description", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("product_price", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("provider_local_price", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("product_billing", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("boku_service_id", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("purchase_button_text_active", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("purchase_button_text_inactive", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("promo_text_1", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("display_sequence", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("available_for_purchase", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("provider_enabled", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("trial_period_ms", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("cancelled_date", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_provider_expiration", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("mmc_purchase_report", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("resub_deferred", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("create_date", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("update_date", ColumnDefinition.ColumnType.INTEGER, "not null default 0")
    };
  }
}
