/*
 * Builds an Account2 from one database row. The uid column is always read and passed to the
 * constructor. Every other column is copied onto the account only when the row has it and its
 * value is not null, so a query may select any subset of these columns. Integer flag columns
 * become booleans by comparing them with zero.
 */
package app.account;

import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;

import java.sql.SQLException;

/**
 * Maps a DB row to an Account object.
 */
public class AccountRowMapper implements RowMapper<Account2> {

	/**
	 * True only when the row has the column and its value is not null. Because of the &&, isNull
	 * is asked only about columns the row actually has.
	 */
	public static boolean isColumnPresent(RowReader row, String columnName) throws SQLException {
		return row.hasColumn(columnName) && !row.isNull(columnName);
	}

	@Override
	public Account2 map(RowReader row) throws SQLException {
		// uid is read with no presence check, so every row passed in must carry it.
		Account2 account = new Account2(row.readIntAt(row.findColumnIndex("uid")));

		if (isColumnPresent(row, "oid")) {
			account.setOid(row.readLongAt(row.findColumnIndex("oid")));
		}

		if (isColumnPresent(row, "url")) {
			account.setUrlRaw(row.readStringAt(row.findColumnIndex("url")));
		}

		if (isColumnPresent(row, "cache_max")) {
			account.setMaxCacheSize(row.readIntAt(row.findColumnIndex("cache_max")));
		}

		if (isColumnPresent(row, "enabled")) {
			// Any nonzero value reads as true: 2 gives true, 0 gives false.
			account.setEnabled((row.readIntAt(row.findColumnIndex("enabled")) != 0));
		}

		if (isColumnPresent(row, "app_type")) {
			account.setAppType(row.readStringAt(row.findColumnIndex("app_type")));
		}

		if (isColumnPresent(row, "app_type_force")) {
			// The column and setter names differ here: app_type_force is stored through setAppKey.
			account.setAppKey(row.readStringAt(row.findColumnIndex("app_type_force")));
		}

		if (isColumnPresent(row, "site_config_oid")) {
			account.setSiteConfigOid(row.readLongAt(row.findColumnIndex("site_config_oid")));
		}

		if (isColumnPresent(row, "server_oid")) {
			account.setServerOid(row.readLongAt(row.findColumnIndex("server_oid")));
		}

		if (isColumnPresent(row, "cache_size")) {
			account.setCacheSize(row.readLongAt(row.findColumnIndex("cache_size")));
		}

		if (isColumnPresent(row, "mmc_confirmed")) {
			// mmc_confirmed is stored through setSyncOverride, with the same nonzero-is-true rule.
			account.setSyncOverride(row.readIntAt(row.findColumnIndex("mmc_confirmed")) != 0);
		}

		if (isColumnPresent(row, "site_config_url")) {
			account.setSiteConfigUrl(row.readStringAt(row.findColumnIndex("site_config_url")));
		}

		if (isColumnPresent(row, "is_template")) {
			account.setTemplate(row.readIntAt(row.findColumnIndex("is_template")) != 0);
		}

		if (isColumnPresent(row, "template_uid")) {
			account.setTemplateUid(row.readIntAt(row.findColumnIndex("template_uid")));
		}

		if (isColumnPresent(row, "is_url_regex")) {
			account.setRegexMatch(row.readIntAt(row.findColumnIndex("is_url_regex")) != 0);
		}

		return account;
	}
}
