/*
 * Reads and writes product rows in the products table as ProductForClient objects. Products are
 * listed by category through queryProducts, which builds the SELECT with SqlUtils and maps each
 * row with ProductRowMapper. clear empties the products and licenses tables together in one
 * transaction.
 */
package app.cache.store2;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.WifiSecureType;
import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import net.dalvebex.db.SqlUtils;
import app.core.data.local.db.ColumnDefinition;
import app.core.traffic.data.schema.usage.ProductColumns;
import app.billing.prefs.Work;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

public class ProductDao extends BaseDao implements app.billing.prefs.ProductDao {

	public final static Logger log = MoboLogger.INSTANCE.getLogger(ProductDao.class.getName());
	public static Logger getLogger() {
		return log;
	}

	/**
	 * Column names from ProductColumns, in definition order; getProductsFor selects them.
	 */
	public final String[] columns;

	/**
	 * Constructor of class ProductDao
	 *
	 * @param ContextWrapperInterface
	 */
	public ProductDao(DatabaseProvider ContextWrapperInterface) {
		super(ContextWrapperInterface);

		List<String> tcols = new LinkedList<String>();
		ColumnDefinition[] columns = ProductColumns.getColumns();
		for (ColumnDefinition def : columns) {
			tcols.add(def.getName());
		}
		this.columns = tcols.toArray(new String[0]);

	}

	@Override
	public void insertRecord(String productId, String productName, long oid, String shortDesc, String longDesc,
			String termsConditions, String category, long createDate, long updateDate, String productBillingMethod) throws SQLException {

		ColumnValues values = new ColumnValues();
		values.putString("product_id", productId);
		values.putString("product_name", productName);
		values.putLong("oid", oid);
		values.putString("short_description", shortDesc);
		values.putString("long_description", longDesc);
		values.putString("terms_and_conditions", termsConditions);
		values.putString("product_category", category);
		values.putLong("create_date", createDate);
		values.putLong("update_date", updateDate);
		values.putString("product_billing", productBillingMethod);

		long id = this.connection.insertRow("products", values);
		// An insertRow result of -1 is turned into an SQLException that includes the values that
		// failed.
		if (id == -1) {
			throw new SQLException("There was an error creating a new row, for values: " + values.toString());
		}

	}

	@Override
	public List<ProductForClient> getProductsFor(WifiSecureType secure) throws SQLException {

		// The category column is compared with the text of the secure type, so stored categories
		// must match that text exactly.
		return queryProducts(this.columns, "product_category" + "=? ",
				new String[] { secure.toString() }, null, null, null, false);
	}

	public final List<ProductForClient> queryProducts(String[] columns, String where, String[] params, String groupBy,
			String having, String sort, boolean distinct) throws SQLException {

		String select = SqlUtils.buildSelectQuery("products", columns,
				where, groupBy, having, sort, QueryClauses.LIMIT);
		return connection.queryList(select, params, new ProductRowMapper(), false);
	}

	@Override
	public void clear() throws SQLException {

		runInTransaction(new Work () {

			@Override
			public void execute() throws SQLException {

				// Both deletes run in one transaction, so products and licenses are cleared
				// together.
				int rows = connection.delete("products", null, null);
				getLogger().warn("Deleted " + rows + " rows from products");

				rows = connection.delete("licenses", null, null);
				getLogger().warn("Deleted " + rows + " rows from licenses");
			}
		});

	}

	public static class ProductRowMapper implements RowMapper<ProductForClient> {

		@Override
		public ProductForClient map(RowReader cursor) throws SQLException {

			ProductForClient product = new ProductForClient();

			if (cursor.hasColumn("product_id"))
				product.setProductId(cursor.readString("product_id"));

			if (cursor.hasColumn("oid"))
				product.setOid(cursor.readLong("oid"));

			if (cursor.hasColumn("product_name"))
				product.setProductName(cursor.readString("product_name"));

			if (cursor.hasColumn("short_description"))
				product.setShortDescription(cursor.readString("short_description"));
			// Empty text replaces null, whether the value was null in the row or the column was
			// missing, so callers never see null descriptions or terms.
			if (product.getShortDescription() == null) {
				product.setShortDescription("");
			}

			if (cursor.hasColumn("long_description"))
				product.setLongDescription(cursor.readString("long_description"));
			if (product.getLongDescription() == null) {
				product.setLongDescription("");
			}

			if (cursor.hasColumn("terms_and_conditions"))
				product.setTermsAndConditions(cursor.readString("terms_and_conditions"));
			if (product.getTermsAndConditions() == null) {
				product.setTermsAndConditions("");
			}

			if (cursor.hasColumn("product_category"))
				product.setProductCategory(cursor.readString("product_category"));

			if (cursor.hasColumn("create_date"))
				product.setCreateDate(new Date(cursor.readLong("create_date")));

			if (cursor.hasColumn("update_date"))
				product.setUpdateDate(new Date(cursor.readLong("update_date")));

			if (cursor.hasColumn("product_billing")) {
				// The stored text must match a ProductBillingMethod constant name exactly; any
				// other text makes valueOf throw IllegalArgumentException.
				product.setProductBillingMethod(ProductBillingMethod.valueOf(cursor.readString("product_billing")));
			}

			return product;
		}
	}

	@Override
	public int insertProduct(ProductForClient product) throws SQLException {

		ColumnValues values = new ColumnValues();
		values.putString("product_id", product.getProductId());
		values.putString("product_name", product.getProductName());
		values.putLong("oid", product.getOid());
		values.putString("short_description", product.getShortDescription());
		values.putString("long_description", product.getLongDescription());
		values.putString("terms_and_conditions", product.getTermsAndConditions());
		// Category, both dates and billing method are dereferenced, so each must be non-null or
		// this throws NullPointerException.
		values.putString("product_category", product.getProductCategory().toString());
		values.putLong("create_date", product.getCreateDate().getTime());
		values.putLong("update_date", product.getUpdateDate().getTime());
		values.putString("product_billing", product.getProductBillingMethod().toString());

		// This updates the row whose product_id matches and returns how many rows changed; when no
		// row matches it returns 0 and writes nothing.
		return this.connection.update("products",
				values,
				"product_id" + "=?",
				new String[] { product.getProductId() });
	}

}
