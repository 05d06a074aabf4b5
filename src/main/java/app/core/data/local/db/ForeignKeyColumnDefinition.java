package app.core.data.local.db;

/**
 * A foreign key from a column of this table to a column of another; the column itself is defined
 * by its own ColumnDefinition, so this adds only the constraint.
 */
public class ForeignKeyColumnDefinition extends ColumnDefinition {

    private final String referenceTableName;
    private final String referenceColumnName;

    public ForeignKeyColumnDefinition(String columnName, String referenceTableName, String referenceColumnName) {
        super(columnName, ColumnType.INTEGER, null);
        this.referenceTableName = referenceTableName;
        this.referenceColumnName = referenceColumnName;
    }

    public String getReferenceTableName() {
        return referenceTableName;
    }

    public String getReferenceColumnName() {
        return referenceColumnName;
    }

    @Override
    public String toString() {
        return "foreign key(" + getColumnName() + ") references " + referenceTableName + "(" + referenceColumnName + ")";
    }
}
