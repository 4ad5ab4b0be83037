/*
 * Stand-in for the outside SQL library's table reference: a table named in a statement.
 */
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlIdentifier;

/**
 * Reference to a table.
 */
public class TableReference {
    private final SqlIdentifier tableName;

    public TableReference(final SqlIdentifier tableName) {
        this.tableName = tableName;
    }

    public SqlIdentifier getTableName() {
        return tableName;
    }
}
