package app.core.data.local.db;

/**
 * One column of a table: name, SQL type and the constraint text that follows them in the create
 * statement (may be null).
 */
public class ColumnDefinition {

    public enum ColumnType {
        INTEGER("integer"),
        TEXT("text");

        private final String type;

        ColumnType(String type) {
            this.type = type;
        }

        /** The SQL type name. */
        public String getType() {
            return type;
        }
    }

    private final String columnName;
    private final ColumnType columnType;
    private final String constraint;

    public ColumnDefinition(String columnName, ColumnType columnType, String constraint) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.constraint = constraint;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getName() {
        return columnName;
    }

    public String name() {
        return columnName;
    }

    public ColumnType getColumnType() {
        return columnType;
    }

    /** The column's part of the create table statement. */
    @Override
    public String toString() {
        return columnName + " " + columnType.getType() + (constraint == null ? "" : " " + constraint);
    }
}
