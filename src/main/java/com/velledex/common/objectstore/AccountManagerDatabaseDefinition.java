package com.velledex.common.objectstore;

import app.cache.store2.SimpleSQLDatabaseDefinition;
import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;
import net.dalvebex.db.Database;

import java.sql.SQLException;

/**
 * The account store database: one "account" table with the columns AccountManagerSql reads and
 * writes (one row per site account; uids 0..2 are the reserved accounts, templates are marked by
 * is_template).
 */
public class AccountManagerDatabaseDefinition extends SimpleSQLDatabaseDefinition {

    public static final DbTable ACCOUNT_TABLE = new DbTable("account", new ColumnDefinition[] {
            new ColumnDefinition("oid", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
            new ColumnDefinition("url", ColumnDefinition.ColumnType.TEXT, "null"),
            new ColumnDefinition("cache_max", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
            new ColumnDefinition("enabled", ColumnDefinition.ColumnType.INTEGER, "not null default 1"),
            new ColumnDefinition("uid", ColumnDefinition.ColumnType.INTEGER, "not null unique"),
            new ColumnDefinition("app_type", ColumnDefinition.ColumnType.TEXT, "null"),
            new ColumnDefinition("app_type_force", ColumnDefinition.ColumnType.TEXT, "null"),
            new ColumnDefinition("site_config_oid", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
            new ColumnDefinition("server_oid", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
            new ColumnDefinition("cache_size", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
            new ColumnDefinition("mmc_confirmed", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
            new ColumnDefinition("site_config_url", ColumnDefinition.ColumnType.TEXT, "null"),
            new ColumnDefinition("is_template", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
            new ColumnDefinition("template_uid", ColumnDefinition.ColumnType.INTEGER, "null"),
            new ColumnDefinition("is_url_regex", ColumnDefinition.ColumnType.INTEGER, "not null default 0")
    });

    public AccountManagerDatabaseDefinition() {
        super("Accounts", "accounts.db", 1, new DbTable[] { ACCOUNT_TABLE });
    }

    /**
     * Version 1 is the only version so far.
     */
    @Override
    public void upgrade(Database db, int oldVersion, int newVersion) throws SQLException {
    }
}
