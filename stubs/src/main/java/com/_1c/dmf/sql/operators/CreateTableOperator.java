/*
 * Stand-in for the outside SQL library's table definition, as introspection reads it from the
 * database: the table's name and its columns.
 */
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlIdentifier;

import java.util.List;

/**
 * Definition of a table.
 */
public class CreateTableOperator {
    private final SqlIdentifier tableName;
    private final List<Column> columns;

    public CreateTableOperator(final SqlIdentifier tableName, final List<Column> columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    public SqlIdentifier getTableName() {
        return tableName;
    }

    public List<Column> getColumns() {
        return columns;
    }

    /**
     * Column of a table.
     */
    public static class Column {
        private final SqlIdentifier name;

        public Column(final SqlIdentifier name) {
            this.name = name;
        }

        public SqlIdentifier getName() {
            return name;
        }
    }
}
